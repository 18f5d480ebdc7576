package com.qualcomm.ltebc.aidl;

parcelable DisableSignalLevelMonitoring;
