package com.qualcomm.ltebc.aidl;

parcelable EnableSignalLevelMonitoring;
