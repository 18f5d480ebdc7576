package com.qualcomm.ltebc.aidl;

parcelable StreamingServices;
