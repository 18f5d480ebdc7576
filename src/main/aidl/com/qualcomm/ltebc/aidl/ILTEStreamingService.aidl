package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.aidl.DeregisterStreamingApp;
import com.qualcomm.ltebc.aidl.GetStreamingServices;
import com.qualcomm.ltebc.aidl.ILTEStreamingServiceCallback;
import com.qualcomm.ltebc.aidl.RegisterStreamingApp;
import com.qualcomm.ltebc.aidl.SetOptIn;
import com.qualcomm.ltebc.aidl.SetServiceClassFilter;
import com.qualcomm.ltebc.aidl.StartStreamingService;
import com.qualcomm.ltebc.aidl.StopStreamingService;
import com.qualcomm.ltebc.aidl.StreamingServices;

interface ILTEStreamingService {
    String getVersion();
    int createAppInstanceId(String appId, out String[] appInstanceId);
    int deleteAppInstanceId(String appId, String appInstanceId);
    int register(in RegisterStreamingApp regInfo, ILTEStreamingServiceCallback cb);
    int deregister(in DeregisterStreamingApp regInfo, ILTEStreamingServiceCallback cb);
    int setServiceClassFilter(in SetServiceClassFilter serviceClassInfo);
    StreamingServices getStreamingServices(in GetStreamingServices info);
    int startStreamingService(in StartStreamingService serviceInfo);
    int stopStreamingService(in StopStreamingService serviceInfo);
    int setOptIn(in SetOptIn optIn);
}
