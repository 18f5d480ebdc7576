package com.qualcomm.ltebc.aidl;

parcelable RegisterNetwork;
