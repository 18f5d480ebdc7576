package com.qualcomm.ltebc.aidl;

parcelable ActiveFileDownloadStateInfoList;
