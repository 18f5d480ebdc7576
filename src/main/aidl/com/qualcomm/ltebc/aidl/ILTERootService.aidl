package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.aidl.ILTERootServiceCallback;
import com.qualcomm.ltebc.aidl.InitializeRoot;
import com.qualcomm.ltebc.aidl.SetServiceClassFilter;

interface ILTERootService {
    int initialize(in InitializeRoot initRootInfo, ILTERootServiceCallback cb);
    String getVersion();
    boolean setMSDCSCList(in SetServiceClassFilter scList);
    int carrierSpecificRequest(String info);
}
