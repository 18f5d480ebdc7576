package com.qualcomm.ltebc.aidl;

parcelable FileDownloadProgress;
