package com.qualcomm.ltebc.aidl;

parcelable ServiceErrorNotification;
