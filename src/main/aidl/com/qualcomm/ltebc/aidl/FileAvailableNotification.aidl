package com.qualcomm.ltebc.aidl;

parcelable FileAvailableNotification;
