package com.qualcomm.ltebc.aidl;

parcelable DeregisterFdApp;
