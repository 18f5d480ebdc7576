package com.qualcomm.ltebc.aidl;

parcelable StartStreamingService;
