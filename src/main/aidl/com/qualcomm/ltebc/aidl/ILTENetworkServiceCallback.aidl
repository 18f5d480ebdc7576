package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.aidl.BroadcastCoverageNotification;
import com.qualcomm.ltebc.aidl.RoamingNotification;
import com.qualcomm.ltebc.aidl.SignalLevelNotification;

interface ILTENetworkServiceCallback {
    void broadcastCoverageNotification(in BroadcastCoverageNotification notification);
    void signalLevelNotification(in SignalLevelNotification notification);
    void roamingNotification(in RoamingNotification notification);
}
