package com.qualcomm.ltebc.aidl;

parcelable DeleteAllCapturedFiles;
