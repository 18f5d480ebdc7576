package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.aidl.DeleteAllCapturedFiles;
import com.qualcomm.ltebc.aidl.DeleteFile;
import com.qualcomm.ltebc.aidl.DeregisterFdApp;
import com.qualcomm.ltebc.aidl.FdServices;
import com.qualcomm.ltebc.aidl.FileList;
import com.qualcomm.ltebc.aidl.GetCapturedFileList;
import com.qualcomm.ltebc.aidl.GetFileDeliveryServices;
import com.qualcomm.ltebc.aidl.GetFileDownloadState;
import com.qualcomm.ltebc.aidl.GetRunningFdServices;
import com.qualcomm.ltebc.aidl.ILTEFileDeliveryServiceCallback;
import com.qualcomm.ltebc.aidl.RegisterFdApp;
import com.qualcomm.ltebc.aidl.RunningFdServiceList;
import com.qualcomm.ltebc.aidl.SetOptIn;
import com.qualcomm.ltebc.aidl.SetServiceClassFilter;
import com.qualcomm.ltebc.aidl.SetStorageLocation;
import com.qualcomm.ltebc.aidl.StartCapture;
import com.qualcomm.ltebc.aidl.StopAllPendingCaptures;
import com.qualcomm.ltebc.aidl.StopCapture;

interface ILTEFileDeliveryService {
    String getVersion();
    int createAppInstanceId(String appId, out String[] appInstanceId);
    int deleteAppInstanceId(String appId, String appInstanceId);
    int register(in RegisterFdApp regInfo, ILTEFileDeliveryServiceCallback cb);
    int deregister(in DeregisterFdApp regInfo, ILTEFileDeliveryServiceCallback cb);
    int setServiceClassFilter(in SetServiceClassFilter serviceClassInfo);
    FdServices getFileDeliveryServices(in GetFileDeliveryServices info);
    int startCapture(in StartCapture info);
    int stopCapture(in StopCapture info);
    int stopAllPendingCaptures(in StopAllPendingCaptures info);
    FileList getCapturedFileList(in GetCapturedFileList info);
    int deleteFile(in DeleteFile info);
    int deleteAllCapturedFiles(in DeleteAllCapturedFiles info);
    int setOptIn(in SetOptIn optIn);
    RunningFdServiceList getRunningFdServices(in GetRunningFdServices info);
    int setStorageLocation(in SetStorageLocation info);
    int getFileDownloadState(in GetFileDownloadState info);
}
