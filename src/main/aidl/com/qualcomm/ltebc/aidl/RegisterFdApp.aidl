package com.qualcomm.ltebc.aidl;

parcelable RegisterFdApp;
