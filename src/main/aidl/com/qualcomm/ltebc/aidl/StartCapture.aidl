package com.qualcomm.ltebc.aidl;

parcelable StartCapture;
