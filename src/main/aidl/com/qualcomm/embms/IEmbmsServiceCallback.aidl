package com.qualcomm.embms;

interface IEmbmsServiceCallback {
    void enableResponse(int debugTraceId, int responseCode, String interfaceName, int interfaceIndex);
    void disableResponse(int debugTraceId, int responseCode);
    void activateTMGIResponse(int debugTraceId, int responseCode, in byte[] tmgi);
    void deactivateTMGIResponse(int debugTraceId, int responseCode, in byte[] tmgi);
    void actDeactTMGIResponse(int debugTraceId, int actResponseCode, in byte[] actTMGI, int deactResponseCode, in byte[] deactTMGI);
    void activeTMGIListNotification(int debugTraceId, in byte[] tmgiList);
    void availableTMGIListNotification(int debugTraceId, in byte[] tmgiList);
    void broadcastCoverageNotification(int debugTraceId, int state);
    void oosNotification(int debugTraceId, int reason, in byte[] tmgiList);
    void signalStrengthResponse(int debugTraceId, int responseCode, in int[] MBSFN_Area_ID, in float[] SNR, in float[] excessSNR, in int[] numberOfTMGIperMBSFN, in byte[] ActiveTMGIList);
    void timeResponse(int debugTraceId, int responseCode, long timeMseconds, boolean additionalInfo, boolean dayLightSaving, int leapSeconds, long localTimeOffset);
    void saiNotification(int debugTraceId, in int[] campedSAIList, in int[] numberofSAIperGroup, in int[] availableSAIList);
    void cellGlobalIdNotification(int debugTraceId, String mcc, String mnc, String cellId);
    void activeLogPacketIDsResponse(int debugTraceId, in int[] activeLogPacketIdList);
    void radioStateNotification(int debugTraceId, int state);
    void e911Notification(int debugTraceId, int state);
    void contentDescriptionPerObjectControl(int debugTraceId, in byte[] tmgi, int perObjectContentControl, int perObjectStatusControl);
    void getPLMNListResponse(int debugTraceId, in byte[] plmnList);
    void getInterestedTMGIListRequest(int debugTraceId);
}
