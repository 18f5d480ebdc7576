package com.qualcomm.ltebc.aidl;

parcelable RegisterStreamingApp;
