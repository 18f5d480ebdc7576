package com.qualcomm.ltebc.aidl;

parcelable InaccessibleLocation;
