package com.qualcomm.ltebc.aidl;

parcelable InitializeRoot;
