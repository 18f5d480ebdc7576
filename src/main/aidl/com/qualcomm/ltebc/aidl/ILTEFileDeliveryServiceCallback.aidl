package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.aidl.ActiveFileDownloadStateInfoList;
import com.qualcomm.ltebc.aidl.BroadcastCoverageNotification;
import com.qualcomm.ltebc.aidl.FileAvailableNotification;
import com.qualcomm.ltebc.aidl.FileDownloadFailureNotification;
import com.qualcomm.ltebc.aidl.FileDownloadProgress;
import com.qualcomm.ltebc.aidl.FileDownloadProgressSuspended;
import com.qualcomm.ltebc.aidl.FileDownloadStateUpdatesAvailable;
import com.qualcomm.ltebc.aidl.InaccessibleLocation;
import com.qualcomm.ltebc.aidl.InsufficientStorage;
import com.qualcomm.ltebc.aidl.ServiceErrorNotification;
import com.qualcomm.ltebc.aidl.ServiceUpdatesAvailable;

interface ILTEFileDeliveryServiceCallback {
    void fileAvailable(in FileAvailableNotification notification);
    void fileDownloadFailure(in FileDownloadFailureNotification notification);
    void insufficientStorage(in InsufficientStorage info);
    void inaccessibleLocation(in InaccessibleLocation info);
    void fileDownloadState(in ActiveFileDownloadStateInfoList info);
    void fileDownloadStateUpdatesAvailable(in FileDownloadStateUpdatesAvailable info);
    void fileDownloadProgress(in FileDownloadProgress info);
    void fileDownloadProgressSuspended(in FileDownloadProgressSuspended info);
    void broadcastCoverageNotification(in BroadcastCoverageNotification notification);
    void serviceUpdatesAvailable(in ServiceUpdatesAvailable notification);
    void serviceError(in ServiceErrorNotification notification);
}
