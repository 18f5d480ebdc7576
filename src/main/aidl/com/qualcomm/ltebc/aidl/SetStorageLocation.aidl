package com.qualcomm.ltebc.aidl;

parcelable SetStorageLocation;
