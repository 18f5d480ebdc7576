package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.aidl.DeregisterNetwork;
import com.qualcomm.ltebc.aidl.DisableSignalLevelMonitoring;
import com.qualcomm.ltebc.aidl.EnableSignalLevelMonitoring;
import com.qualcomm.ltebc.aidl.ILTENetworkServiceCallback;
import com.qualcomm.ltebc.aidl.RegisterNetwork;

interface ILTENetworkService {
    String getVersion();
    int createAppInstanceId(String appId, out String[] appInstanceId);
    int register(in RegisterNetwork regInfo, ILTENetworkServiceCallback cb);
    int deregister(in DeregisterNetwork regInfo, ILTENetworkServiceCallback cb);
    int enableSignalLevelMonitoring(in EnableSignalLevelMonitoring regInfo);
    int disableSignalLevelMonitoring(in DisableSignalLevelMonitoring regInfo);
}
