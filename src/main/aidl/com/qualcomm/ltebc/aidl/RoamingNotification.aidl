package com.qualcomm.ltebc.aidl;

parcelable RoamingNotification;
