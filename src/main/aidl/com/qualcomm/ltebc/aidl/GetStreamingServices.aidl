package com.qualcomm.ltebc.aidl;

parcelable GetStreamingServices;
