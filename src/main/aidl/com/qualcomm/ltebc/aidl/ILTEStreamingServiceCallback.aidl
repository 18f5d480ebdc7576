package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.aidl.BroadcastCoverageNotification;
import com.qualcomm.ltebc.aidl.MpdUpdateNotification;
import com.qualcomm.ltebc.aidl.ServiceErrorNotification;
import com.qualcomm.ltebc.aidl.ServiceInitiatedNotification;
import com.qualcomm.ltebc.aidl.ServiceStalledNotification;
import com.qualcomm.ltebc.aidl.ServiceStartedNotification;
import com.qualcomm.ltebc.aidl.ServiceStoppedNotification;
import com.qualcomm.ltebc.aidl.ServiceUpdatesAvailable;

interface ILTEStreamingServiceCallback {
    void serviceStarted(in ServiceStartedNotification notification);
    void serviceStopped(in ServiceStoppedNotification notification);
    void mpdUpdated(in MpdUpdateNotification notification);
    void serviceError(in ServiceErrorNotification notification);
    void serviceStalled(in ServiceStalledNotification notification);
    void serviceInitiated(in ServiceInitiatedNotification notification);
    void serviceUpdatesAvailable(in ServiceUpdatesAvailable notification);
    void broadcastCoverageNotification(in BroadcastCoverageNotification notification);
    void carrierSpecificNotification(String jsonMsg);
}
