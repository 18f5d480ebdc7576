package com.qualcomm.ltebc.aidl;

parcelable MpdUpdateNotification;
