package com.qualcomm.ltebc.aidl;

parcelable InsufficientStorage;
