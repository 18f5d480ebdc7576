/*
 * Stand-in for the device's eMBMS service (the modem side), which LTEEmbmsLink binds as
 * com.qualcomm.embms/.EmbmsService. It is not the modem: it keeps the state a modem reports
 * (registered callback, active TMGIs, coverage, signal, E911 state, version) and answers each
 * request through IEmbmsServiceCallback on its own thread, as the service does. The play*
 * methods let the start and tests act as the modem.
 */
package stubs;

import android.os.RemoteException;

import com.qualcomm.embms.IEmbmsService;
import com.qualcomm.embms.IEmbmsServiceCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EmbmsServiceStandIn extends IEmbmsService.Stub {

    public static final int SUCCESS = 0;
    public static final int E911_OUT = 0;
    public static final int E911_IN = 1;

    /** The version the service reports; from x.5.1 the app asks for the E911 state first. */
    public volatile String version = "1.5.1";
    public volatile int e911State = E911_OUT;
    public volatile float snr = 10f;
    public volatile float excessSnr = 3f;
    /** PLMNs in the 6-byte form of getPLMNListResponse: MCC and MNC, a space after a 2-digit MNC. */
    public volatile String[] plmns = {"310260"};
    public final Set<Integer> enabledLogPacketIds = new LinkedHashSet<>();
    public final List<byte[]> deliveredLogPackets = new ArrayList<>();
    public volatile byte[] interestedTmgis = new byte[0];

    private final Set<Long> activeTmgis = new LinkedHashSet<>();
    private final Set<Long> availableTmgis = new LinkedHashSet<>();
    private final ExecutorService responder = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "embms-responder");
        t.setDaemon(true);
        return t;
    });
    private volatile IEmbmsServiceCallback callback;

    private interface Response {
        void send(IEmbmsServiceCallback cb) throws RemoteException;
    }

    private void respond(Response response) {
        responder.execute(() -> {
            IEmbmsServiceCallback cb = callback;
            if (cb != null) {
                try {
                    response.send(cb);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public synchronized long[] activeTmgis() {
        return activeTmgis.stream().mapToLong(Long::longValue).toArray();
    }

    private static long toLong(byte[] tmgi) {
        long value = 0;
        for (byte b : tmgi) {
            value = (value << 8) + (b & 0xff);
        }
        return value;
    }

    private static byte[] toBytes(Set<Long> tmgis) {
        byte[] bytes = new byte[tmgis.size() * 6];
        int i = 0;
        for (long tmgi : tmgis) {
            for (int j = 0; j < 6; j++) {
                bytes[i++] = (byte) (tmgi >>> (8 * (5 - j)));
            }
        }
        return bytes;
    }

    // ---- IEmbmsService ----

    @Override
    public int registerCallback(int debugTraceId, IEmbmsServiceCallback cb) {
        callback = cb;
        return SUCCESS;
    }

    @Override
    public int deregisterCallback(int debugTraceId, IEmbmsServiceCallback cb) {
        if (cb != null && callback != null && cb.asBinder() == callback.asBinder()) {
            callback = null;
        }
        return SUCCESS;
    }

    @Override
    public int enable(int debugTraceId) {
        respond(cb -> cb.enableResponse(debugTraceId, SUCCESS, "rmnet_embms0", 1));
        return SUCCESS;
    }

    @Override
    public int disable(int debugTraceId) {
        respond(cb -> cb.disableResponse(debugTraceId, SUCCESS));
        return SUCCESS;
    }

    @Override
    public synchronized int activateTMGI(int debugTraceId, byte[] tmgi, int preemptionPriority, int[] saiList, int[] earfcnList) {
        activeTmgis.add(toLong(tmgi));
        availableTmgis.add(toLong(tmgi));
        byte[] active = toBytes(activeTmgis);
        respond(cb -> {
            cb.activateTMGIResponse(debugTraceId, SUCCESS, tmgi);
            cb.activeTMGIListNotification(debugTraceId, active);
        });
        return SUCCESS;
    }

    @Override
    public synchronized int deactivateTMGI(int debugTraceId, byte[] tmgi) {
        activeTmgis.remove(toLong(tmgi));
        byte[] active = toBytes(activeTmgis);
        respond(cb -> {
            cb.deactivateTMGIResponse(debugTraceId, SUCCESS, tmgi);
            cb.activeTMGIListNotification(debugTraceId, active);
        });
        return SUCCESS;
    }

    @Override
    public synchronized int getAvailableTMGIList(int debugTraceId) {
        byte[] available = toBytes(availableTmgis);
        respond(cb -> cb.availableTMGIListNotification(debugTraceId, available));
        return SUCCESS;
    }

    @Override
    public int getActiveLogPacketIDs(int debugTraceId, int[] supportedLogPacketIdList) {
        int[] active = Arrays.stream(supportedLogPacketIdList == null ? new int[0] : supportedLogPacketIdList)
                .filter(enabledLogPacketIds::contains).toArray();
        respond(cb -> cb.activeLogPacketIDsResponse(debugTraceId, active));
        return SUCCESS;
    }

    @Override
    public synchronized int deliverLogPacket(int debugTraceId, int logPacketId, byte[] logPacket) {
        deliveredLogPackets.add(logPacket);
        return SUCCESS;
    }

    @Override
    public synchronized int getSignalStrength(int debugTraceId) {
        int count = activeTmgis.size();
        byte[] active = toBytes(activeTmgis);
        float[] snrs = {snr};
        float[] excess = {excessSnr};
        respond(cb -> cb.signalStrengthResponse(debugTraceId, SUCCESS, new int[] {1}, snrs, excess, new int[] {count}, active));
        return SUCCESS;
    }

    @Override
    public int getTime(int debugTraceId) {
        long now = System.currentTimeMillis();
        respond(cb -> cb.timeResponse(debugTraceId, SUCCESS, now, false, false, 0, 0));
        return SUCCESS;
    }

    @Override
    public String getVersion(int debugTraceId) {
        return version;
    }

    /** Parameter code 0 sets the per-object content control and 1 the status control. */
    @Override
    public int contentDescription(int debugTraceId, byte[] tmgi, int numberOfParameter, int[] parameterCode, int[] parameterValue) {
        int content = 0;
        int status = 0;
        for (int i = 0; i < numberOfParameter; i++) {
            if (parameterCode[i] == 0) {
                content = parameterValue[i];
            } else if (parameterCode[i] == 1) {
                status = parameterValue[i];
            }
        }
        int contentControl = content;
        int statusControl = status;
        respond(cb -> cb.contentDescriptionPerObjectControl(debugTraceId, tmgi, contentControl, statusControl));
        return SUCCESS;
    }

    @Override
    public int getPLMNListRequest(int debugTraceId) {
        StringBuilder list = new StringBuilder();
        for (String plmn : plmns) {
            list.append(String.format("%-6s", plmn));
        }
        byte[] bytes = list.toString().getBytes(StandardCharsets.US_ASCII);
        respond(cb -> cb.getPLMNListResponse(debugTraceId, bytes));
        return SUCCESS;
    }

    @Override
    public int getInterestedTMGIListResponse(int debugTraceId, byte[] tmgiList) {
        interestedTmgis = tmgiList;
        return SUCCESS;
    }

    /** Asks the state; 0 means the request is taken and e911Notification will tell the state. */
    @Override
    public int getE911State(int debugTraceId) {
        int state = e911State;
        respond(cb -> cb.e911Notification(debugTraceId, state));
        return SUCCESS;
    }

    // ---- the modem's own events ----

    public void playCoverage(int state) {
        respond(cb -> cb.broadcastCoverageNotification(0, state));
    }

    public void playE911(int state) {
        e911State = state;
        respond(cb -> cb.e911Notification(0, state));
    }

    public void playRadioState(int state) {
        respond(cb -> cb.radioStateNotification(0, state));
    }

    public void playInterestedTmgiListRequest() {
        respond(cb -> cb.getInterestedTMGIListRequest(0));
    }
}
