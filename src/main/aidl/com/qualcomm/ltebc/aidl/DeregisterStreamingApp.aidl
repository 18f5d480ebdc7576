package com.qualcomm.ltebc.aidl;

parcelable DeregisterStreamingApp;
