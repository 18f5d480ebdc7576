package com.qualcomm.ltebc.aidl;

parcelable StopAllPendingCaptures;
