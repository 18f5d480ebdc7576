package com.qualcomm.ltebc.aidl;

parcelable RunningFdServiceList;
