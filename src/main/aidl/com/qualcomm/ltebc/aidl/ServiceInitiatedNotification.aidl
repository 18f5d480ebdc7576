package com.qualcomm.ltebc.aidl;

parcelable ServiceInitiatedNotification;
