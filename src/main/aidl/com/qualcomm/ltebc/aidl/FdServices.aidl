package com.qualcomm.ltebc.aidl;

parcelable FdServices;
