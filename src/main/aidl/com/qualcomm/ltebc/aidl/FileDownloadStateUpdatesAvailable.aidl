package com.qualcomm.ltebc.aidl;

parcelable FileDownloadStateUpdatesAvailable;
