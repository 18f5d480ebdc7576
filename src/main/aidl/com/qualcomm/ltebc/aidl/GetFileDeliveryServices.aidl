package com.qualcomm.ltebc.aidl;

parcelable GetFileDeliveryServices;
