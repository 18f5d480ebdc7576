package com.qualcomm.ltebc.aidl;

parcelable GetCapturedFileList;
