package com.qualcomm.ltebc.aidl;

parcelable E911Notification;
