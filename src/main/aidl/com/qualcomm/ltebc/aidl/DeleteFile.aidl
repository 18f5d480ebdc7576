package com.qualcomm.ltebc.aidl;

parcelable DeleteFile;
