/*
 * Robolectric shadow of LTEEmbmsLink's native methods: part of the stand-in for the native
 * library "msp". What the eMBMS link reports goes on to MspEngine, which records it and acts on
 * what the engine acts on.
 */
package stubs;

import com.qualcomm.ltebc.LTEEmbmsLink;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these in place of LTEEmbmsLink's native callbacks. Most of them pass an event
 * name and their raw arguments to the engine's generic report. TMGI activation and deactivation,
 * coverage, reconnection, the interested-TMGI request and signal strength call their own engine
 * methods instead. Each callback that returns an int returns a fixed 0.
 */
@Implements(LTEEmbmsLink.class)
public class ShadowLTEEmbmsLink {

    private static MspEngine engine() {
        return MspEngine.get();
    }

    @Implementation
    protected int jenableResponse(int responseCode, String interfaceName, int interfaceIndex) {
        engine().report("enableResponse", responseCode, interfaceName, interfaceIndex);
        return 0;
    }

    @Implementation
    protected int jdisableResponse(int responseCode) {
        engine().report("disableResponse", responseCode);
        return 0;
    }

    @Implementation
    protected int jactivateTMGIResponse(int responseCode, long tmgi) {
        engine().jactivateTMGIResponse(responseCode, tmgi);
        return 0;
    }

    @Implementation
    protected int jdeactivateTMGIResponse(int responseCode, long tmgi) {
        engine().jdeactivateTMGIResponse(responseCode, tmgi);
        return 0;
    }

    @Implementation
    protected int javailableTMGIListNotification(long[] tmgiList) {
        engine().report("availableTMGIListNotification", (Object) tmgiList);
        return 0;
    }

    @Implementation
    protected int jactiveTMGIListNotification(long[] tmgiList) {
        engine().report("activeTMGIListNotification", (Object) tmgiList);
        return 0;
    }

    @Implementation
    protected int jbroadcastCoverageNotification(int coverage) {
        engine().jbroadcastCoverageNotification(coverage);
        return 0;
    }

    @Implementation
    protected int joosNotification(int oosReason, long[] tmgiList) {
        engine().report("oosNotification", oosReason, tmgiList);
        return 0;
    }

    @Implementation
    protected void jtimeResponse(int responseCode, long timeSeconds, long timeNanoSeconds,
                                 boolean additionalInfo, boolean dayLightSaving, int leapSeconds, long localTimeOffset) {
        engine().report("timeResponse", responseCode, timeSeconds, timeNanoSeconds, additionalInfo,
                dayLightSaving, leapSeconds, localTimeOffset);
    }

    @Implementation
    protected int jsaiNotification(int[] campedSAIList, int[] numberofSAIperGroup, int[] availableSAIList) {
        engine().report("saiNotification", campedSAIList, numberofSAIperGroup, availableSAIList);
        return 0;
    }

    @Implementation
    protected int jcellGlobalIdNotification(String mcc, String mnc, String cellId) {
        engine().report("cellGlobalIdNotification", mcc, mnc, cellId);
        return 0;
    }

    @Implementation
    protected int jactiveLogPacketIDsResponse(int[] activeLogPacketIdList) {
        engine().report("activeLogPacketIDsResponse", (Object) activeLogPacketIdList);
        return 0;
    }

    @Implementation
    protected void jreconnectedToEmbmsService() {
        engine().jreconnectedToEmbmsService();
    }

    @Implementation
    protected int jradioStateNotification(int state) {
        engine().report("radioStateNotification", state);
        return 0;
    }

    @Implementation
    protected void jcontentDescriptionPerObjectControl(long tmgi, int perObjectContentControl, int perObjectStatusControl) {
        engine().report("contentDescriptionPerObjectControl", tmgi, perObjectContentControl, perObjectStatusControl);
    }

    @Implementation
    protected void jgetPLMNListResponse(String[] mccList, String[] mncList) {
        engine().report("getPLMNListResponse", mccList, mncList);
    }

    @Implementation
    protected void jgetInterestedTMGIListRequest() {
        engine().jgetInterestedTMGIListRequest();
    }

    @Implementation
    protected int jsignalStrengthResponse(int responseCode, int[] mbsfnAreaIds, float[] snr,
                                          float[] excessSnr, int[] numberOfTmgiPerMbsfn, long[] perTmgiMbsfnAreaAndStatus) {
        engine().jsignalStrengthResponse(responseCode, mbsfnAreaIds, snr, excessSnr);
        return 0;
    }
}
