package com.qualcomm.ltebc.aidl;

parcelable ServiceStalledNotification;
