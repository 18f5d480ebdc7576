package com.qualcomm.ltebc.aidl;

parcelable StopCapture;
