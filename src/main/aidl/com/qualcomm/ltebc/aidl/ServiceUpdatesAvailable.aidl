package com.qualcomm.ltebc.aidl;

parcelable ServiceUpdatesAvailable;
