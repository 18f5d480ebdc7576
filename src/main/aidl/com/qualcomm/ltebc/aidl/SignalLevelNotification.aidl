package com.qualcomm.ltebc.aidl;

parcelable SignalLevelNotification;
