package com.qualcomm.ltebc.aidl;

parcelable SetServiceClassFilter;
