package com.qualcomm.embms;

import com.qualcomm.embms.IEmbmsServiceCallback;

interface IEmbmsService {
    int registerCallback(int debugTraceId, IEmbmsServiceCallback cb);
    int deregisterCallback(int debugTraceId, IEmbmsServiceCallback cb);
    int enable(int debugTraceId);
    int disable(int debugTraceId);
    int activateTMGI(int debugTraceId, in byte[] tmgi, int preemptionPriority, in int[] saiList, in int[] earfcnList);
    int deactivateTMGI(int debugTraceId, in byte[] tmgi);
    int getAvailableTMGIList(int debugTraceId);
    int getActiveLogPacketIDs(int debugTraceId, in int[] supportedLogPacketIdList);
    int deliverLogPacket(int debugTraceId, int logPacketId, in byte[] logPacket);
    int getSignalStrength(int debugTraceId);
    int getTime(int debugTraceId);
    String getVersion(int debugTraceId);
    int contentDescription(int debugTraceId, in byte[] tmgi, int numberOfParameter, in int[] parameterCode, in int[] parameterValue);
    int getPLMNListRequest(int debugTraceId);
    int getInterestedTMGIListResponse(int debugTraceId, in byte[] tmgiList);
    int getE911State(int debugTraceId);
}
