package com.qualcomm.ltebc.aidl;

parcelable ServiceStartedNotification;
