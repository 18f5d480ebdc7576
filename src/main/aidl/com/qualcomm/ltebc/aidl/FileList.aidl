package com.qualcomm.ltebc.aidl;

parcelable FileList;
