package com.qualcomm.ltebc.aidl;

parcelable ServiceStoppedNotification;
