package com.qualcomm.ltebc.aidl;

parcelable GetRunningFdServices;
