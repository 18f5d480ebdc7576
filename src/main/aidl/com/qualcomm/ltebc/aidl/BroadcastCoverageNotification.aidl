package com.qualcomm.ltebc.aidl;

parcelable BroadcastCoverageNotification;
