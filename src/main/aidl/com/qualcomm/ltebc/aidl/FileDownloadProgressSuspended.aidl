package com.qualcomm.ltebc.aidl;

parcelable FileDownloadProgressSuspended;
