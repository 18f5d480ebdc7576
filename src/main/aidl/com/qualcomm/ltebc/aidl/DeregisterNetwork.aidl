package com.qualcomm.ltebc.aidl;

parcelable DeregisterNetwork;
