package com.qualcomm.ltebc.aidl;

parcelable StopStreamingService;
