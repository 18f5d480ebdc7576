package com.qualcomm.ltebc.aidl;

parcelable FileDownloadFailureNotification;
