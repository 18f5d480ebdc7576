package com.qualcomm.ltebc.aidl;

parcelable GetFileDownloadState;
