package com.qualcomm.ltebc.aidl;

parcelable SetOptIn;
