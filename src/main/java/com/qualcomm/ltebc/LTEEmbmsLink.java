/*
 * Bridges the app to a separate eMBMS system service over Android service binding. A lazily
 * created singleton binds to one of two service packages, registers a Binder callback once the
 * service connects, and tracks bind-pending and auto-reconnect state in static flags. Static
 * request methods forward calls through the shared remote interface, tag each call with a rolling
 * trace ID and map failures to negative link codes. Incoming callbacks check their arguments,
 * unpack 6-byte TMGIs and ASCII PLMN bytes, then hand each event to an AsyncTask on the thread
 * pool, most of them only while MSP is initialized or initializing. connectToEmbms must succeed
 * and the service must connect before requests return anything but the not-connected code.
 */
package com.qualcomm.ltebc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.embms.IEmbmsService;
import com.qualcomm.embms.IEmbmsServiceCallback;
import com.qualcomm.ltebc.LTEAppHelper.E911State;
import com.qualcomm.ltebc.LTEAppHelper.MSPState;
import com.qualcomm.ltebc.embmslinkasync.ProcessActivateTMGIResponse;
import com.qualcomm.ltebc.embmslinkasync.ProcessActiveLogPacketIDsResponse;
import com.qualcomm.ltebc.embmslinkasync.ProcessActiveTMGIListNotification;
import com.qualcomm.ltebc.embmslinkasync.ProcessAvailableTMGIListNotification;
import com.qualcomm.ltebc.embmslinkasync.ProcessBroadcastCoverageNotification;
import com.qualcomm.ltebc.embmslinkasync.ProcessCellGlobalIdNotification;
import com.qualcomm.ltebc.embmslinkasync.ProcessContentDescriptionPerObjectControl;
import com.qualcomm.ltebc.embmslinkasync.ProcessDeactivateTMGIResponse;
import com.qualcomm.ltebc.embmslinkasync.ProcessDisableResponse;
import com.qualcomm.ltebc.embmslinkasync.ProcessEnableResponse;
import com.qualcomm.ltebc.embmslinkasync.ProcessGetInterestedTMGIListReq;
import com.qualcomm.ltebc.embmslinkasync.ProcessGetPLMNListResponse;
import com.qualcomm.ltebc.embmslinkasync.ProcessOosNotification;
import com.qualcomm.ltebc.embmslinkasync.ProcessRadioStateNotification;
import com.qualcomm.ltebc.embmslinkasync.ProcessReconnectedToEmbmsService;
import com.qualcomm.ltebc.embmslinkasync.ProcessSaiNotification;
import com.qualcomm.ltebc.embmslinkasync.ProcessSignalStrengthResponse;
import com.qualcomm.ltebc.embmslinkasync.ProcessTimeResponse;

import java.util.ArrayList;

public class LTEEmbmsLink {
    private final static String TAG = "LTE Embms Link";
    /**
     * Application helper singleton captured at construction; the callback stub asks it for MSP
     * state, and onEmbmsServiceConnected reports the connection to it.
     */
    private LTEAppHelper mTheApp = null;

    // EMBMS service interfaces
    public static IEmbmsService sEmbmsIRemoteService = null;

    /**
     * Together with the shared interface above, these flags describe the link. The interface is
     * null unless connected. This flag is true from an accepted bindService call until
     * onEmbmsServiceConnected runs, and while it is set connectToEmbms does not bind again.
     */
    private static boolean sEmbmsConnectionPending = false;
    /**
     * True after a live service dropped while the binding is kept, so the platform can reconnect
     * it; the next onServiceConnected is then treated as a reconnection and replays state.
     */
    private static boolean sEmbmsAutoReconnectPending = false;
    /**
     * State codes from e911Notification: only 1 selects the E911 IN path in
     * ProcessE911Notification, and every other value, not just 0, is handled as OUT.
     */
    public final static int E911_OUT_STATE = 0;
    public final static int E911_IN_STATE = 1;
    private static LTEEmbmsLink sInstance = null;

    /**
     * Link result codes. Requests start at the success value, which a connected call replaces with
     * the service's own return value. The negative values report no connection, a Binder
     * RemoteException, or any other exception or rejected input.
     */
    private static final int EMBMS_LINK_SUCCESS = 100;
    private static final int EMBMS_LINK_ERROR_NOT_CONNECTED = -1;
    private static final int EMBMS_LINK_ERROR_REMOTE_EXCEPTION = -2;
    private static final int EMBMS_LINK_OTHER_ERROR = -3;

    /*****************************************************************************
     * EMBMS Functions
     *****************************************************************************/
    private final ServiceConnection mEmbmsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Forwarded to a synchronized method of this instance so that connection events update
            // the shared flags in step with connectToEmbms and disconnectFromEmbms.
            Log.i(TAG, "onServiceConnection received from EMBMS service");
            LTEEmbmsLink.this.onEmbmsServiceConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The platform calls this when the service process goes away while the binding
            // remains; the binding is not released here, so a later onServiceConnected can follow.
            Log.i(TAG, "onServiceDisconnected received for EMBMS service."); // disconnected
            LTEEmbmsLink.this.onEmbmsServiceDisconnected();
        }
    };

    /**
     * Last trace ID handed out; it starts at -1 so the first getTraceId call returns 0.
     */
    private static int traceId = -1;

    /**
     * Lazy singleton; the lock stops two first callers from each building an instance and binding
     * separately.
     */
    public static synchronized LTEEmbmsLink getInstance() {
        if (sInstance == null) {
            sInstance = new LTEEmbmsLink();
        }
        return sInstance;
    }

    /**
     * Do not allow instances to be made from outside
     */
    private LTEEmbmsLink() {
        Log.i(TAG, "Creating Embms Link");
        mTheApp = LTEAppHelper.getInstance();
    }

    /**
     * Establishes a connection to the EMBMS service. If the connection is already
     * established, does nothing.
     * 
     * @return True, if connection is successfully established/already existed and
     *         false, otherwise.
     */
    synchronized public boolean connectToEmbms() {
        Log.i(TAG, "connectToEmbms");
        boolean ret = true;
        // Binds only when there is no interface, no bind in flight and no kept binding awaiting
        // reconnect; otherwise it returns true without acting, so repeated calls never stack
        // bindings.
        if (sEmbmsIRemoteService == null && sEmbmsConnectionPending == false
                && sEmbmsAutoReconnectPending == false) {
            Log.i(TAG, "Connecting to EMBMS Service");
            try {
                Intent intent = new Intent();
                // enableEmbmsSim is a Boolean that may be null; only an explicit true selects the
                // alternate service package, and null or false fall back to the default one.
                if ((LTEAppHelper.enableEmbmsSim != null) && (LTEAppHelper.enableEmbmsSim)) {
                    Log.i(TAG, "Connecting to com.qualcomm.embms1 ");
                    intent.setClassName("com.qualcomm.embms1", "com.qualcomm.embms1.EmbmsService");
                } else {
                    Log.i(TAG, "Connecting to com.qualcomm.embms ");
                    intent.setClassName("com.qualcomm.embms", "com.qualcomm.embms.EmbmsService");
                }
                // BIND_AUTO_CREATE starts the service if needed. A true return only means the bind
                // was accepted; the interface arrives later in onServiceConnected, so only the
                // pending flag is set here.
                ret = LTEApplication.getInstance().getApplicationContext()
                        .bindService(intent, mEmbmsConnection, Context.BIND_AUTO_CREATE);
                if (ret == false) {
                    Log.e(TAG, "Could not connect to EMBMS Service. Service may not exist");
                } else {
                    sEmbmsConnectionPending = true;
                }
            } catch (SecurityException e) {
                // A binding failure of any kind leaves both flags unchanged, so a later
                // connectToEmbms call tries again.
                Log.e(TAG, "Security Exception: The LTE Service does not have permission to bind"
                        + " to the EMBMS service.");
                ret = false;
            } catch (Exception e) {
                Log.e(TAG, "Exception: The LTE Service does not bind to the EMBMS service.");
                e.printStackTrace();
                ret = false;
            }
        } else {
            Log.i(TAG, "Already connected (or connecting) to EMBMS Service");
        }
        return ret;
    }

    /**
     * Handles a connection event from the EMBMS service and registers the
     * callbacks with it.
     * 
     * @return False if registering the callbacks or the app setup failed. True otherwise
     */
    synchronized private boolean onEmbmsServiceConnected(IBinder service) {
        boolean ret = true;
        // A connect event counts only while a bind or auto-reconnect is pending; after
        // disconnectFromEmbms has cleared both flags, a late event is dropped without touching the
        // interface.
        if (!sEmbmsConnectionPending && !sEmbmsAutoReconnectPending) {
            Log.i(TAG, " Received a stale or out of sequence EMBMS Service connection event. Ignoring !");
            return ret;
        }
        Log.i(TAG, " Connected to EMBMS Service");

        // set the remote service instance
        sEmbmsIRemoteService = IEmbmsService.Stub.asInterface(service);

        // Register callback with the EMBMS service.
        if (sEmbmsIRemoteService != null) {
            // registered separates a Binder failure during registration from success; only a
            // successful registration goes on to notify the app helper and, for reconnections, to
            // replay state.
            boolean registered = true;
            try {
                Log.i(TAG, "registering EMBMS callbacks");
                // Each call to the service carries a fresh trace ID from getTraceId, logged next
                // to the call so the two sides' logs can be matched.
                int _localTraceID = getTraceId();
                Log.i(TAG, "registerCallback traceId: " + _localTraceID);
                sEmbmsIRemoteService.registerCallback(_localTraceID, mIEmbmsCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception in EMBMS registerCallback");
                ret = false;
                registered = false;
            }
            if (registered) {
                // After a successful registration, the app helper's result becomes this method's
                // result.
                ret = mTheApp.onEmbmsServiceConnected();
                // The reconnect task runs only for a reconnection with MSP already initialized; on
                // a first connection, or with MSP uninitialized, nothing is replayed.
                if (sEmbmsAutoReconnectPending) {
                    Log.i(TAG, "Detected a reconnection with EMBMS service");
                    if (mTheApp.isMSPInitialized()) {
                        try {
                            new ProcessReconnectedToEmbmsService().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {});
                        } catch (UnsatisfiedLinkError e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(TAG, "MSP is not initialized");
                    }
                }
            }
        }
        // Both flags are cleared whether registration succeeded or failed, so any further connect
        // event is ignored until a new bind or a disconnect sets a flag again.
        sEmbmsAutoReconnectPending = false;
        sEmbmsConnectionPending = false;
        return ret;
    }

    synchronized private boolean onEmbmsServiceDisconnected() {
        boolean ret = true;
        Log.i(TAG, "EMBMS service has disconnected unexpectedly.");
        // Only a link that was live moves to auto-reconnect; if the drop comes while the first
        // bind is still pending, the interface is already null and the flags stay as they were.
        // The method returns true in both cases.
        if (null != sEmbmsIRemoteService) {
            Log.i(TAG, "Waiting for auto-reconnection with EMBMS service");
            sEmbmsAutoReconnectPending = true;
            sEmbmsIRemoteService = null;
            sEmbmsConnectionPending = false;
        }
        return ret;
    }

    /**
     * Deregisters the callbacks and unbinds from the EMBMS service.
     * 
     * @return False if deregistering the callbacks failed. True otherwise
     */
    synchronized public boolean disconnectFromEmbms() {
        Log.i(TAG, "disconnectFromEmbms");
        boolean ret = true;
        // release callback
        if (sEmbmsIRemoteService != null) {
            // Callbacks are deregistered only over a live interface; during a pending bind or an
            // auto-reconnect there is no interface to call, so this step is skipped and only the
            // unbind below applies.
            try {
                Log.i(TAG, "deregistering EMBMS callbacks");
                int _localTraceID = getTraceId();
                Log.i(TAG, "deregisterCallback traceId: " + _localTraceID);
                sEmbmsIRemoteService.deregisterCallback(_localTraceID, mIEmbmsCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception in EMBMS deregisterCallback");
                ret = false;
            }
        }
        // The unbind below runs while a binding is held: connected, bind pending or awaiting
        // auto-reconnect. Deregistering comes first so the service stops calling back before the
        // binding goes away.
        Log.i(TAG, "Unbinding from EMBMS service getApplicationContext: " + LTEApplication.getInstance().getApplicationContext()
                + ", mEmbmsConnection :" + mEmbmsConnection + ", sEmbmsIRemoteService: " + sEmbmsIRemoteService);
        if (LTEApplication.getInstance().getApplicationContext() != null && mEmbmsConnection != null
                && (sEmbmsIRemoteService != null || sEmbmsConnectionPending || sEmbmsAutoReconnectPending)) {
            Log.i(TAG, "Unbinding from EMBMS service");
            LTEApplication.getInstance().getApplicationContext().unbindService(mEmbmsConnection);

        }

        // Clearing all three fields returns the link to its initial state, so the next
        // connectToEmbms binds afresh and any late onServiceConnected is treated as stale.
        sEmbmsIRemoteService = null;
        sEmbmsConnectionPending = false;
        sEmbmsAutoReconnectPending = false;

        return ret;
    }

    /*
     * public defined EMBMS interface functions
     */
    public native int jenableResponse(int responseCode, String interfaceName, int interfaceIndex);

    /**
     * Native entry points, one per service event, which take TMGIs as longs rather than byte
     * groups; they are instance methods, so callers reach them through the singleton.
     */
    public native int jdisableResponse(int responseCode);

    public native int jactivateTMGIResponse(int responseCode, long tmgi);

    public native int jdeactivateTMGIResponse(int responseCode, long tmgi);

    public native int javailableTMGIListNotification(long[] tmgiList);

    public native int jactiveTMGIListNotification(long[] tmgiList);

    public native int jbroadcastCoverageNotification(int coverage);

    public native int joosNotification(int oos_reason, long[] tmgiList);

    /**
     * Takes the time already split by timeResponse into whole seconds and a nanosecond remainder.
     */
    public native void jtimeResponse(int responseCode, long timeSeconds, long timeNanoSeconds,
            boolean additionalInfo, boolean dayLightSaving, int leapSeconds, long localTimeOffset);

    public native int jsaiNotification(int[] campedSAIList, int[] numberofSAIperGroup,
            int[] availableSAIList);

    public native int jcellGlobalIdNotification(String mcc, String mnc, String cellId);
    public native int jactiveLogPacketIDsResponse(int[] activeLogPacketIdList);
    public native void jreconnectedToEmbmsService();
    public native int jradioStateNotification(int state);
    public native void jcontentDescriptionPerObjectControl(long tmgi, int perObjectContentControl,
            int perObjectStatusControl);

    public native void jgetPLMNListResponse(String[] MCCList, String[] MNCList);

    public native void jgetInterestedTMGIListRequest();

    /**
     * Takes the area, SNR and count arrays as received, plus the TMGIs that signalStrengthResponse
     * unpacked into longs.
     */
    public native int jsignalStrengthResponse(int responseCode, int[] mbsfnAreaIds, float[] snr,
            float[] excessSnr, int[] numberOfTmgiPerMbsfn, long[] perTmgiMbsfnAreaAndStatus);

    /**
     * Reads a big-endian int from the first four bytes of b.
     */
    public static int byteArrayToInt(byte[] b) {
        return byteArrayToInt(b, 0);
    }

    /**
     * Builds a big-endian int from b[offset] to b[offset+3]. Each byte is masked to 0..255 so sign
     * extension cannot reach higher bits, then shifted by 24, 16, 8 and 0; since the shifted bytes
     * do not overlap, adding equals OR-ing. For {0x00,0x00,0x01,0x02} the sum is 256 + 2 = 258.
     * Fewer than four bytes past offset throws ArrayIndexOutOfBoundsException.
     */
    public static int byteArrayToInt(byte[] b, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i + offset] & 0x000000FF) << shift;
        }
        return value;
    }

    /**
     * Folds every byte of b into a long, most significant first, each masked to 0..255. For the
     * 6-byte arrays this file passes in, the result lies between 0 and 2^48 - 1; for example
     * {0,0,0,0,1,2} gives 258.
     */
    public static long tmgiByteArrayToLong(byte[] b, int offset) {
        long value = 0;
        for (int i = 0; i < b.length; i++) {
            value = (value << 8) + (b[i] & 0xff);
        }
        return value;
    }

    /**
     * Packs the low 48 bits of tmgiLong into six big-endian bytes; the byte casts discard
     * everything above bit 47. So 0x010203040506L gives {1,2,3,4,5,6}, while 2^48 gives six zero
     * bytes. tmgiByteArrayToLong reverses this exactly only for values from 0 to 2^48 - 1.
     */
    static byte[] longTotmgiByteArray(long tmgiLong) {
        return new byte[] { (byte) (tmgiLong >>> 40), (byte) (tmgiLong >>> 32),
                (byte) (tmgiLong >>> 24), (byte) (tmgiLong >>> 16), (byte) (tmgiLong >>> 8),
                (byte) (tmgiLong) };
    }

    /**
     * Inverse of byteArrayToInt: unsigned shifts by 24, 16, 8 and 0 put the most significant byte
     * first, so 258 becomes {0,0,1,2} and -1 becomes four 0xFF bytes.
     */
    public static byte[] intToByteArray(int value) {
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            int offset = (b.length - 1 - i) * 8;
            b[i] = (byte) ((value >>> offset) & 0xFF);
        }
        return b;
    }

    /**
     * Returns a new array holding A's bytes followed by B's; neither input is altered, and a null
     * argument throws NullPointerException when its length is read.
     */
    public static byte[] concat(byte[] A, byte[] B) {
        byte[] C = new byte[A.length + B.length];
        System.arraycopy(A, 0, C, 0, A.length);
        System.arraycopy(B, 0, C, A.length, B.length);
        return C;
    }

    /*****************************************************************************
     * Implementation of App to EMBMS connectionless functions
     **************************************************************************/

    public void bind() {
        // A true result means a bind was accepted or a binding already exists, not that the
        // interface is usable yet; the static requests still return the not-connected code until
        // onServiceConnected has run.
        if (connectToEmbms()) {
            Log.e(TAG, "connected to the EMBMS service");
        } else {
            Log.e(TAG, "Not connected to the EMBMS service");
        }
    }

    /**
     * The pattern shared by the static requests below: check the shared interface, and if it is
     * present, tag the call with a new trace ID and return the service's code. Without an
     * interface the result is -1 and the service is never called.
     */
    public static int enable() {
        Log.i(TAG, "EMBMS enable called");
        int ret = EMBMS_LINK_SUCCESS;
        if (sEmbmsIRemoteService != null) {
            try {
                int _localTraceID = getTraceId();
                Log.i(TAG, "EMBMS enable traceId: " + _localTraceID);
                // The service's return value replaces the initial success code, so the caller sees
                // whatever the service reports.
                ret = sEmbmsIRemoteService.enable(_localTraceID);
            } catch (RemoteException e1) {
                Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                e1.printStackTrace();
                // A RemoteException, such as one from a dead service process, maps to -2; any
                // other exception is caught separately and maps to -3.
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
            } catch (Exception e2) {
                Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                e2.printStackTrace();
                ret = EMBMS_LINK_OTHER_ERROR;
            }
        } else {
            Log.e(TAG, "Not connected to the EMBMS service");
            ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
        }
        return ret;
    }

    /**
     * Same request pattern as enable, forwarding to the service's disable.
     */
    public static int disable() {
        Log.i(TAG, "EMBMS disable called");
        int ret = EMBMS_LINK_SUCCESS;
        if (sEmbmsIRemoteService != null) {
            try {
                int _localTraceID = getTraceId();
                Log.i(TAG, "EMBMS disable traceId: " + _localTraceID);
                ret = sEmbmsIRemoteService.disable(_localTraceID);
            } catch (RemoteException e1) {
                Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                e1.printStackTrace();
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
            } catch (Exception e2) {
                Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                e2.printStackTrace();
                ret = EMBMS_LINK_OTHER_ERROR;
            }
        } else {
            Log.e(TAG, "Not connected to the EMBMS service");
            ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
        }
        return ret;
    }

    public static int activateTmgi(long tmgi, int[] saiList, int[] earFcnList) {
        Log.i(TAG, "EMBMS activateTmgi called");
        // Null lists are only logged here; whether they reach the service as null is decided
        // further down.
        if (null == saiList) {
            Log.i(TAG, "saiList is NULL");
        }
        if (null == earFcnList) {
            Log.i(TAG, "earFcnList is NULL");
        }
        int ret = EMBMS_LINK_SUCCESS;
        if (sEmbmsIRemoteService != null) {
            try {
                Log.i(TAG, "activate tmgi= " + tmgi);
                // The TMGI is packed into the 6-byte form the service takes; bits above 47 are
                // lost, so only values below 2^48 go through unchanged.
                byte[] tmgiBytes = longTotmgiByteArray(tmgi);
                if (null != saiList) {
                    for (int i = 0; i < saiList.length; i++) {
                        Log.i(TAG, "saiList[" + i + "] = " + saiList[i]);
                    }
                } else {
                    // With the alternate service selected, a null list is replaced by an empty
                    // array; with the default service a null list is passed through as null.
                    if ((LTEAppHelper.enableEmbmsSim != null) && (LTEAppHelper.enableEmbmsSim)) {
                        saiList = new int[] {};
                    }
                }
                if (null != earFcnList) {
                    for (int i = 0; i < earFcnList.length; i++) {
                        Log.i(TAG, "earFcnList[" + i + "] = " + earFcnList[i]);
                    }
                } else {
                    if ((LTEAppHelper.enableEmbmsSim != null) && (LTEAppHelper.enableEmbmsSim)) {
                        earFcnList = new int[] {};
                    }
                }
                int _localTraceID = getTraceId();
                Log.i(TAG, "EMBMS activateTMGI traceId: " + _localTraceID);

                // The preemption priority is read from the shared LTEAppHelper field at call time
                // rather than supplied by the caller.
                ret = sEmbmsIRemoteService.activateTMGI(_localTraceID, tmgiBytes,
                        LTEAppHelper.sPreemptionPriority, saiList, earFcnList);
            } catch (RemoteException e1) {
                Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                e1.printStackTrace();
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
            } catch (Exception e2) {
                Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                e2.printStackTrace();
                ret = EMBMS_LINK_OTHER_ERROR;
            }
        } else {
            Log.e(TAG, "Not connected to the EMBMS service");
            ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
        }
        return ret;
    }

    /**
     * Same request pattern with the TMGI packed into six bytes; as in activateTmgi, any bits above
     * 47 are dropped.
     */
    public static int deactivateTmgi(long tmgi) {
        Log.i(TAG, "EMBMS deactivateTmgi called");
        int ret = EMBMS_LINK_SUCCESS;
        if (sEmbmsIRemoteService != null) {
            try {
                Log.i(TAG, "deactivate tmgi= " + tmgi);
                byte[] tmgiBytes = longTotmgiByteArray(tmgi);
                int _localTraceID = getTraceId();
                Log.i(TAG, "EMBMS deactivateTMGI traceId: " + _localTraceID);

                ret = sEmbmsIRemoteService.deactivateTMGI(_localTraceID, tmgiBytes);
            } catch (RemoteException e1) {
                Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                e1.printStackTrace();
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
            } catch (Exception e2) {
                Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                e2.printStackTrace();
                ret = EMBMS_LINK_OTHER_ERROR;
            }
        } else {
            Log.e(TAG, "Not connected to the EMBMS service");
            ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
        }
        return ret;
    }

    /**
     * Plain request that carries only a trace ID.
     */
    public static int getAvailableTMGIList() {
        Log.i(TAG, "EMBMS getAvailableTMGIList called");
        int ret = EMBMS_LINK_SUCCESS;
        if (sEmbmsIRemoteService != null) {
            try {
                int _localTraceID = getTraceId();
                Log.i(TAG, "EMBMS getAvailableTMGIList traceId: " + _localTraceID);

                ret = sEmbmsIRemoteService.getAvailableTMGIList(_localTraceID);
            } catch (RemoteException e1) {
                Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                e1.printStackTrace();
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
            } catch (Exception e2) {
                Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                e2.printStackTrace();
                ret = EMBMS_LINK_OTHER_ERROR;
            }
        } else {
            Log.e(TAG, "Not connected to the EMBMS service");
            ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
        }
        return ret;
    }

    public static int getActiveLogPacketIDs(int[] supportedLogPacketIdList) {
        Log.i(TAG, "EMBMS getActiveLogPacketIDs called");
        // A null or empty list is only logged and is still forwarded to the service as given.
        if (null != supportedLogPacketIdList && supportedLogPacketIdList.length > 0) {
            for (int i = 0; i < supportedLogPacketIdList.length; i++) {
                Log.i(TAG, "supportedLogPacketIdList[" + i + "] = " + supportedLogPacketIdList[i]);
            }
        } else {
            Log.i(TAG, "EMBMS getActiveLogPacketIDs supportedLogPacketIdList is NULL");
        }

        int ret = EMBMS_LINK_SUCCESS;
        if (sEmbmsIRemoteService != null) {
            try {
                int _localTraceID = getTraceId();
                Log.i(TAG, "EMBMS getActiveLogPacketIDs traceId: " + _localTraceID);

                ret = sEmbmsIRemoteService.getActiveLogPacketIDs(_localTraceID,
                        supportedLogPacketIdList);
            } catch (RemoteException e1) {
                Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                e1.printStackTrace();
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
            } catch (Exception e2) {
                Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                e2.printStackTrace();
                ret = EMBMS_LINK_OTHER_ERROR;
            }
        } else {
            Log.e(TAG, "Not connected to the EMBMS service");
            ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
        }
        return ret;
    }

    public static int deliverLogPacket(int logPacketId, byte[] rawLogPacket) {
        Log.i(TAG, "EMBMS deliverLogPacket called. logPacketId = " + logPacketId);

        int ret = EMBMS_LINK_SUCCESS;
        // Input is checked before the connection. A null or empty packet returns -3 even when no
        // service is bound, so the not-connected code is only seen for a non-empty packet.
        if (null == rawLogPacket) {
            Log.i(TAG, "EMBMS deliverLogPacket - log packet is null");
            ret = EMBMS_LINK_OTHER_ERROR;
        } else if (rawLogPacket.length <= 0) {
            Log.i(TAG, "EMBMS deliverLogPacket - log packet length = " + rawLogPacket.length);
            ret = EMBMS_LINK_OTHER_ERROR;
        } else {
            if (sEmbmsIRemoteService != null) {
                try {
                    Log.i(TAG,
                            "EMBMS sending over log packet to embms service. rawLogPacket length = "
                                    + rawLogPacket.length);

                    int _localTraceID = getTraceId();
                    Log.i(TAG, "EMBMS deliverLogPacket traceId: " + _localTraceID);

                    ret = sEmbmsIRemoteService.deliverLogPacket(_localTraceID, logPacketId,
                            rawLogPacket);
                } catch (RemoteException e1) {
                    Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                    e1.printStackTrace();
                    ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
                } catch (Exception e2) {
                    Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                    e2.printStackTrace();
                    ret = EMBMS_LINK_OTHER_ERROR;
                }
            } else {
                Log.e(TAG, "Not connected to the EMBMS service");
                ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
            }
        }
        return ret;
    }

    public static int getSignalStrength() {
        Log.i(TAG, "EMBMS getSignalStrength called");
        int ret = EMBMS_LINK_SUCCESS;
        if (sEmbmsIRemoteService != null) {
            try {
                int _localTraceID = getTraceId();
                Log.i(TAG, "EMBMS getSignalStrength traceId: " + _localTraceID);

                ret = sEmbmsIRemoteService.getSignalStrength(_localTraceID);
            } catch (RemoteException e1) {
                Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                e1.printStackTrace();
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
            } catch (Exception e2) {
                Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                e2.printStackTrace();
                ret = EMBMS_LINK_OTHER_ERROR;
            }
        } else {
            Log.e(TAG, "Not connected to the EMBMS service");
            ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
        }
        return ret;
    }

    public static int getTime() {
        Log.i(TAG, "EMBMS getTime called");
        int ret = EMBMS_LINK_SUCCESS;
        if (sEmbmsIRemoteService != null) {
            try {
                int _localTraceID = getTraceId();
                Log.i(TAG, "EMBMS getTime traceId: " + _localTraceID);

                ret = sEmbmsIRemoteService.getTime(_localTraceID);
            } catch (RemoteException e1) {
                Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                e1.printStackTrace();
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
            } catch (Exception e2) {
                Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                e2.printStackTrace();
                ret = EMBMS_LINK_OTHER_ERROR;
            }
        } else {
            Log.e(TAG, "Not connected to the EMBMS service");
            ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
        }
        return ret;

    }

    public static String getVersion() {
        // Default returned on every failure path, so "0.0.0" cannot be told apart from a failed or
        // unconnected call; unlike the int requests, errors here produce no negative code.
        String version = "0.0.0";
        Log.i(TAG, "EMBMS getVersion called");
        if (sEmbmsIRemoteService != null) {
            try {
                int _localTraceID = getTraceId();
                Log.i(TAG, "EMBMS getVersion traceId: " + _localTraceID);
                version = sEmbmsIRemoteService.getVersion(_localTraceID);
            } catch (RemoteException e1) {
                Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                e1.printStackTrace();
            } catch (Exception e2) {
                Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                e2.printStackTrace();
            }
        } else {
            Log.e(TAG, "Not connected to the EMBMS service");
        }
        return version;
    }

    public static int contentDescription(long tmgi, int numberOfParameter, int[] parameterCode,
            int[] parameterValue) {
        Log.i(TAG, "EMBMS contentDescription called");
        int ret = EMBMS_LINK_SUCCESS;
        // Validation comes before the connection check. A negative count, null arrays with a
        // positive count, or array lengths that differ from each other or from the count each
        // return -3. A count of 0 with both arrays null or empty passes and is forwarded as is,
        // while a count of 2 with lengths 2 and 3 is rejected.
        if (numberOfParameter < 0) {
            Log.i(TAG, "Invalid value for numberOfParameter: " + numberOfParameter);
            ret = EMBMS_LINK_OTHER_ERROR;
        } else if ((null == parameterCode || null == parameterValue) && (numberOfParameter > 0)) {
            Log.i(TAG, "Invalid value for parameters");
            ret = EMBMS_LINK_OTHER_ERROR;
        } else {
            // A null array counts as length 0, so the comparison below treats null and empty
            // arrays alike.
            int parameterCodeLen = 0;
            int parameterValueLen = 0;
            if (null != parameterCode) {
                parameterCodeLen = parameterCode.length;
            }
            if (null != parameterValue) {
                parameterValueLen = parameterValue.length;
            }
            if ((parameterCodeLen != parameterValueLen) || (parameterCodeLen != numberOfParameter)) {
                Log.i(TAG, "Invalid number of parameters");
                ret = EMBMS_LINK_OTHER_ERROR;
            } else {
                if (sEmbmsIRemoteService != null) {
                    try {
                        byte[] tmgiBytes = longTotmgiByteArray(tmgi);
                        int _localTraceID = getTraceId();
                        Log.i(TAG, "EMBMS contentDescription traceId: " + _localTraceID);

                        ret = sEmbmsIRemoteService.contentDescription(_localTraceID, tmgiBytes,
                                numberOfParameter, parameterCode, parameterValue);
                    } catch (RemoteException e1) {
                        Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                        e1.printStackTrace();
                        ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
                    } catch (Exception e2) {
                        Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                        e2.printStackTrace();
                        ret = EMBMS_LINK_OTHER_ERROR;
                    }
                } else {
                    Log.e(TAG, "Not connected to the EMBMS service");
                    ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
                }
            }
        }
        return ret;
    }

    public static int getPLMNListRequest() {
        Log.i(TAG, "EMBMS getPLMNListRequest called");
        int ret = EMBMS_LINK_SUCCESS;
        if (sEmbmsIRemoteService != null) {
            try {
                int _localTraceID = getTraceId();
                Log.i(TAG, "EMBMS getPLMNListRequest traceId: " + _localTraceID);
                ret = sEmbmsIRemoteService.getPLMNListRequest(_localTraceID);
            } catch (RemoteException e1) {
                Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                e1.printStackTrace();
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
            } catch (Exception e2) {
                Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                e2.printStackTrace();
                ret = EMBMS_LINK_OTHER_ERROR;
            }
        } else {
            Log.e(TAG, "Not connected to the EMBMS service");
            ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
        }
        return ret;
    }

    /**
     * Answers the service's interested-TMGI request. Every TMGI is packed into consecutive 6-byte
     * groups, the groups are unpacked again and compared with the inputs, and the bytes are sent
     * only if all of them match. A null list counts as empty and sends a zero-length array.
     */
    public static int getInterestedTMGIListResponse(long[] TMGIList) {
        Log.i(TAG, "EMBMS getInterestedTMGIListResponse called");
        int ret = EMBMS_LINK_SUCCESS;
        int tmgiListLen = 0;
        boolean isConversionSuccessful = true;

        if (null != TMGIList) {
            tmgiListLen = TMGIList.length;
        }
        Log.i(TAG, "getInterestedTMGIListResponse Num of TMGIs " + tmgiListLen);

        // Six bytes per TMGI; for example, three TMGIs make an 18-byte array laid out back to back
        // in input order.
        byte[] tmgiByteArray = new byte[tmgiListLen * 6];
        long[] convertedTMGIList = new long[tmgiListLen];
        int dstPos = 0;
        int srcPos = 0;

        for (int i = 0; i < tmgiListLen; i++) {
            byte[] tmgi = longTotmgiByteArray(TMGIList[i]);
            Log.i(TAG, "Input TMGI[" + i + "] = " + TMGIList[i] + " tmgi len = " + tmgi.length);
            System.arraycopy(tmgi, 0, tmgiByteArray, dstPos, 6);
            dstPos += 6;
        }

        // Convert the packed bytes back to verify the round trip
        for (int i = 0, j = 0; i < tmgiByteArray.length; i += 6) {
            byte[] tmgi = new byte[6];
            System.arraycopy(tmgiByteArray, srcPos, tmgi, 0, 6);
            srcPos += 6;
            // Each group decodes to a value from 0 to 2^48 - 1, so a negative input, or one of
            // 2^48 or more, fails the comparison below; 2^48, for instance, packs to six zeros and
            // decodes to 0.
            long tmgiLong = LTEEmbmsLink.tmgiByteArrayToLong(tmgi, 0);
            Log.i(TAG, "After converting byte array back to TMGI = " + tmgiLong);
            convertedTMGIList[j++] = tmgiLong;
        }

        if (tmgiListLen == convertedTMGIList.length) {
            for (int i = 0; i < tmgiListLen; i++) {
                if (TMGIList[i] == convertedTMGIList[i]) {
                    Log.i(TAG, "TMGI[" + i + "] = " + TMGIList[i] + " converted TMGI[" + i + "] = "
                            + convertedTMGIList[i]);
                } else {
                    isConversionSuccessful = false;
                }
            }
        } else {
            isConversionSuccessful = false;
        }
        // A single mismatched TMGI blocks the whole response and returns -3; nothing is sent to
        // the service.
        if (!isConversionSuccessful) {
            Log.e(TAG,
                    "TMGI not successfully converted to byte array. Not sending the response to embms service");
            ret = EMBMS_LINK_OTHER_ERROR;

        } else {
            Log.e(TAG,
                    "TMGI successfully converted to byte array. Sending the response to embms service");
            if (sEmbmsIRemoteService != null) {
                try {
                    Log.i(TAG, "Sending getInterestedTMGIListResponse " + " debugTraceId: "
                            + _cachedDebugTraceId);
                    // Uses the trace ID cached by the last getInterestedTMGIListRequest callback
                    // instead of a new one, so the reply carries the ID of the request it answers;
                    // the value is 0 until such a request arrives.
                    ret = sEmbmsIRemoteService.getInterestedTMGIListResponse(_cachedDebugTraceId,
                            tmgiByteArray);
                } catch (RemoteException e1) {
                    Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                    e1.printStackTrace();
                    ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
                } catch (Exception e2) {
                    Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                    e2.printStackTrace();
                    ret = EMBMS_LINK_OTHER_ERROR;
                }
            } else {
                Log.e(TAG, "Not connected to the EMBMS service");
                ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
            }
        }
        return ret;
    }

    /**
     * Trace ID of the most recent getInterestedTMGIListRequest; it is written in the callback stub
     * and read by getInterestedTMGIListResponse.
     */
    private static int _cachedDebugTraceId = 0;

    public static int getTraceId() {
        // Returns 0, 1, 2 and so on up to 32768; the call after 32768 resets the counter to -1,
        // and the increment brings it back to 0. The counter is static, so instance and static
        // callers share one sequence.
        if (traceId == 32768) {
            traceId = -1;
        }
        traceId++;
        Log.i(TAG, "Using debugTraceId: " + traceId);
        return traceId;
    }

    /**
     * Runs an E911 state change off the Binder thread. args[0] is the trace ID and args[1] the
     * state from e911Notification. The shared e911State in LTEAppHelper is updated first, then the
     * actions depend on the previous state and the MSP state.
     */
    private class ProcessE911Notification extends AsyncTask<Integer, Void, Void> {
        protected Void doInBackground(Integer... args) {
            Log.d(TAG, "ProcessE911Notification : doInBackground");
            int debugTraceId = args[0];
            int state = args[1];
            E911State prevState = LTEAppHelper.getInstance().e911State;

            Log.d(TAG, "e911Notification  debugTraceId: " + debugTraceId + " state: " + state);
            Log.d(TAG, "e911Notification  MSP State : " + LTEAppHelper.getInstance().mspState);
            if (state == E911_IN_STATE) {
                LTEAppHelper.getInstance().e911State = E911State.E911_STATE_IN;
            } else {
                LTEAppHelper.getInstance().e911State = E911State.E911_STATE_OUT;
            }

            // A repeat of the current state ends the task here, before any MSP action and before
            // IntentSender is told, so only real transitions are broadcast.
            if (prevState == LTEAppHelper.getInstance().e911State) {
                Log.d(TAG, "duplicate e911Notification from EMBMS return from here : ");
                return null;
            }
            E911State e911State = LTEAppHelper.getInstance().e911State;
            Log.d(TAG, "e911Notification E911State : " + e911State);

            if (e911State == E911State.E911_STATE_OUT) {
                // Leaving E911 from the unknown state with MSP idle initializes MSP here; this is
                // why e911Notification is not gated on MSP access like the other callbacks.
                if (prevState == E911State.E911_STATE_UNKNOWN
                        && (LTEAppHelper.getInstance().mspState == MSPState.MSP_STATE_IDLE)) {
                    Log.d(TAG, "e911Notification Calling  initializeMSP : "
                            + LTEAppHelper.getInstance().mspState);
                    LTEAppHelper.getInstance().initializeMSP();
                } else if (LTEAppHelper.getInstance().mspState == MSPState.MSP_STATE_SHUTDOWN
                        || (prevState == E911State.E911_STATE_IN && (LTEAppHelper.getInstance().mspState
                                == MSPState.MSP_STATE_IDLE))) {
                    // Otherwise, leaving E911 with MSP shut down, or with MSP idle right after an
                    // E911 IN, informs the root service, triggers the carrier alarm action and
                    // shuts the app down. Any other OUT combination takes no MSP action and only
                    // reaches the broadcast below.
                    Log.d(TAG, "e911Notification  prev_e911_State : " + prevState);
                    LTERootServiceHelper.getInstance().sendE911Notification(E911State.E911_STATE_OUT);
                    LTEBCFactory.getInstance().getCarrierInstance().triggerAlarmAction(2000L);
                    LTEAppHelper.getInstance().shutdownApp();
                }

            } else {
                Log.d(TAG, "e911Notification Handling E911 IN ");
                // The root service is told about E911 IN only when MSP is not idle.
                if (LTEAppHelper.getInstance().mspState != MSPState.MSP_STATE_IDLE) {
                    LTERootServiceHelper.getInstance().sendE911Notification(E911State.E911_STATE_IN);
                }
                // An exception from stopping the HTTP service is logged and swallowed, so roaming
                // monitoring and MSP are still shut down after it.
                try {
                    LTEAppHelper.getInstance().shutDownHttpService();
                }catch(Exception e){
                    Log.e(TAG, "e911Notification Exception in shutDownHttpService() " + e.getMessage());
                }
                LTEAppHelper.getInstance().shutDownRoamingMonitoring();
                // MSP is stopped only when it is running; other MSP states are left as they are.
                if (LTEAppHelper.getInstance().mspState == MSPState.MSP_STATE_RUNNING) {
                    LTEAppHelper.getInstance().shutDownMSP();
                }
            }

            // Reached after the state-specific actions above with the newly stored state; a
            // duplicate notification returned earlier and never gets here.
            IntentSender.getInstance()
                    .processE911Notification(LTEAppHelper.getInstance().e911State);

            return null;
        }
    }

    /**
     * Binder callback registered with the service. Its methods run on Binder threads, so each one
     * checks and converts its arguments there and hands the work to an AsyncTask on
     * THREAD_POOL_EXECUTOR, with debugTraceId as the task parameter.
     */
    private final IEmbmsServiceCallback.Stub mIEmbmsCallback = new IEmbmsServiceCallback.Stub() {

        // Events are accepted only once MSP is initialized or its initialization is pending;
        // otherwise each gated callback logs and drops the event, and nothing queues it for later.
        private boolean isMSPAccessPossible() {
            return mTheApp.isMSPInitialized()
                    || mTheApp.isMSPInitPending();
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder object, so it returns itself.
            return this;
        }

        @Override
        public void enableResponse(int debugTraceId, int responseCode, String interfaceName,
                int interfaceIndex) throws RemoteException {
            Log.i(TAG, "enableResponse notification received responseCode: " + responseCode
                    + " interfaceIndex: " + interfaceIndex + " debugTraceId: " + debugTraceId);

            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }

            // A missing interface name is replaced with the text "null" so the task always gets a
            // string, and a success code of 0 is changed to 1 so the response reads as a failure.
            if (null == interfaceName) {
                Log.e(TAG,
                        "Error in processing enableResponse notification interfaceName is null");
                interfaceName = "null";
                if (responseCode == 0) {
                    Log.e(TAG,
                            "enableResponse notification responseCode has been erroneously set"
                                    + " to SUCCESS. Resetting it to a failure code so that MSP retries enable again");
                    responseCode = 1;
                }
            } else {
                Log.i(TAG, "enableResponse interfaceName = " + interfaceName);
            }
            try {
                // An UnsatisfiedLinkError raised while the task is built or submitted is printed
                // and the event is dropped; the same guard wraps each task start in these
                // callbacks except e911Notification.
                new ProcessEnableResponse(responseCode, interfaceName, interfaceIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        debugTraceId);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

        }

        @Override
        public void disableResponse(int debugTraceId, int responseCode) throws RemoteException {
            Log.i(TAG, "disableResponse notification received" + " debugTraceId: " + debugTraceId);

            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            try {
                new ProcessDisableResponse(responseCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, debugTraceId);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

        }

        @Override
        public void activateTMGIResponse(int debugTraceId, int responseCode, byte[] tmgi)
                throws RemoteException {
            Log.i(TAG, "EMBMS activateTMGIResponse  received" + " debugTraceId: " + debugTraceId);
            long tmgiLong;

            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            // The TMGI must be exactly six bytes; null or any other length drops the response with
            // only a log entry.
            if (null == tmgi) {
                Log.e(TAG, "Error: invalid tmgi value is null");
                return;
            }
            if (tmgi.length != 6) {
                Log.e(TAG, "Error: invalid tmgi byte list size=" + tmgi.length);
                return;
            }
            // Six bytes decode to a value from 0 to 2^48 - 1, the same range longTotmgiByteArray
            // packs for requests.
            tmgiLong = tmgiByteArrayToLong(tmgi, 0);
            Log.i(TAG, "activateTMGIResponse tmgi: " + tmgiLong);
            try {
                new ProcessActivateTMGIResponse(responseCode, tmgiLong).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        debugTraceId);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

        }

        @Override
        public void deactivateTMGIResponse(int debugTraceId, int responseCode, byte[] tmgi)
                throws RemoteException {
            Log.i(TAG, "EMBMS deactivateTMGIResponse received" + " debugTraceId: " + debugTraceId);
            long tmgiLong;
            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            if (null == tmgi) {
                Log.e(TAG, "Error: invalid tmgi value is null");
                return;
            }
            if (tmgi.length != 6) {
                Log.e(TAG, "Error: invalid tmgi byte list size=" + tmgi.length);
                return;
            }
            tmgiLong = tmgiByteArrayToLong(tmgi, 0);
            Log.i(TAG, "deactivateTMGIResponse tmgi: " + tmgiLong);
            try {
                new ProcessDeactivateTMGIResponse(responseCode, tmgiLong).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        debugTraceId);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

        }

        @Override
        public void activeTMGIListNotification(int debugTraceId, byte[] tmgiList)
                throws RemoteException {
            Log.i(TAG, "activeTMGIListNotification TMGI list length " + tmgiList.length
                    + " debugTraceId: " + debugTraceId);

            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }

            // Entries are consecutive 6-byte TMGIs. Integer division drops any trailing partial
            // group, so 13 bytes give two TMGIs and the last byte is ignored.
            int tmgiListLen = tmgiList.length / 6;
            Log.i(TAG, "activeTMGIListNotification Num of TMGIs " + tmgiListLen);

            long[] tmgis = new long[tmgiListLen];
            for (int j = 0; j < tmgiListLen; j++) {
                byte[] tmgi = new byte[6];
                System.arraycopy(tmgiList, j * 6, tmgi, 0, 6);
                tmgis[j] = tmgiByteArrayToLong(tmgi, 0);
            }
            try {
                new ProcessActiveTMGIListNotification(tmgis).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        debugTraceId);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

            // The intent broadcast gets only the TMGI count and runs once the task is submitted,
            // not after it finishes; it is skipped when the MSP gate drops the event.
            IntentSender.getInstance().processActiveTMGIListUpdate(tmgiListLen);

        }

        @Override
        public void broadcastCoverageNotification(int debugTraceId, int state)
                throws RemoteException {
            Log.i(TAG, "broadcastCoverageNotification state=" + state + " debugTraceId: "
                    + debugTraceId);

            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            try {
                new ProcessBroadcastCoverageNotification(state).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        debugTraceId);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

        }

        @Override
        public void availableTMGIListNotification(int debugTraceId, byte[] tmgiList)
                throws RemoteException {
            Log.i(TAG, "availableTMGIListNotification TMGI list length " + tmgiList.length
                    + " debugTraceId: " + debugTraceId);

            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }

            // Same 6-byte unpacking as activeTMGIListNotification, but no intent broadcast
            // follows.
            int tmgiListLen = tmgiList.length / 6;
            Log.i(TAG, "availableTMGIListNotification Num of TMGIs " + tmgiListLen);

            long[] tmgis = new long[tmgiListLen];
            for (int j = 0; j < tmgiListLen; j++) {
                byte[] tmgi = new byte[6];
                System.arraycopy(tmgiList, j * 6, tmgi, 0, 6);
                tmgis[j] = tmgiByteArrayToLong(tmgi, 0);
            }
            try {
                new ProcessAvailableTMGIListNotification(tmgis).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        debugTraceId);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

        }

        @Override
        public void oosNotification(int debugTraceId, int reason, byte[] tmgiList)
                throws RemoteException {
            Log.i(TAG, "oosNotification reason=" + reason + " TMGI list length " + tmgiList.length
                    + " debugTraceId: " + debugTraceId);

            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }

            // Same 6-byte unpacking; the reason is passed through unchanged together with the TMGI
            // list.
            int tmgiListLen = tmgiList.length / 6;
            Log.i(TAG, "oosNotification Num of TMGIs " + tmgiListLen);

            long[] tmgis = new long[tmgiListLen];
            for (int j = 0; j < tmgiListLen; j++) {
                byte[] tmgi = new byte[6];
                System.arraycopy(tmgiList, j * 6, tmgi, 0, 6);
                tmgis[j] = tmgiByteArrayToLong(tmgi, 0);
            }
            try {
                new ProcessOosNotification(reason, tmgis).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        debugTraceId);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }

        @Override
        public void actDeactTMGIResponse(int debugTraceId, int actResponseCode, byte[] actTMGI,
                int deactResponseCode, byte[] deactTMGI) throws RemoteException {
            // Only logged: no task is started and the MSP gate is not consulted.
            Log.i(TAG, "actDeactTMGIResponse received" + " debugTraceId: " + debugTraceId);
        }

        @Override
        public void signalStrengthResponse(int debugTraceId, int responseCode, int[] MBSFN_Area_ID,
                float[] SNR, float[] excessSNR, int[] numberOfTMGIperMBSFN, byte[] ActiveTMGIList)
                        throws RemoteException {
            Log.i(TAG, "signalStrengthResponse received " + " debugTraceId: " + debugTraceId);

            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }

            // Only the TMGI bytes are unpacked, in 6-byte groups as above; the area, SNR and count
            // arrays are handed to the task as received.
            int tmgiListLen = ActiveTMGIList.length / 6;
            long[] tmgis = new long[tmgiListLen];
            for (int j = 0; j < tmgiListLen; j++) {
                byte[] tmgi = new byte[6];
                System.arraycopy(ActiveTMGIList, j * 6, tmgi, 0, 6);
                tmgis[j] = tmgiByteArrayToLong(tmgi, 0);
            }
            try {
                new ProcessSignalStrengthResponse(responseCode, MBSFN_Area_ID, SNR, excessSNR, numberOfTMGIperMBSFN, tmgis).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, debugTraceId);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

        }

        @Override
        public void timeResponse(int debugTraceId, int responseCode, long timeMseconds,
                boolean additionalInfo, boolean dayLightSaving, int leapSeconds,
                long localTimeOffset) throws RemoteException {
            Log.i(TAG, "timeResponse received " + " debugTraceId: " + debugTraceId);

            Log.i(TAG, "timeResponse: [responseCode, timeMseconds, additionalInfo, "
                    + "dayLightSaving, leapSeconds, localTimeOffsetint] = [" + responseCode + ", "
                    + timeMseconds + ", " + additionalInfo + ", " + dayLightSaving + ", "
                    + leapSeconds + ", " + localTimeOffset + "]");
            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }

            // Splits milliseconds into whole seconds and a nanosecond remainder: 1234567 ms gives
            // 1234 s and 567 × 1,000,000 = 567000000 ns. Java division truncates toward zero, so
            // -1500 ms gives -1 s and -500000000 ns.
            long timeSeconds = timeMseconds / 1000;
            long timeNanoSeconds = (timeMseconds - (timeSeconds * 1000)) * 1000000;

            try {
                new ProcessTimeResponse(responseCode, timeSeconds, timeNanoSeconds, additionalInfo,
                        dayLightSaving, leapSeconds, localTimeOffset).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, debugTraceId);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

        }

        @Override
        public void saiNotification(int debugTraceId, int[] campedSAIList,
                int[] numberofSAIperGroup, int[] availableSAIList) throws RemoteException {
            Log.i(TAG, "saiNotification received " + " debugTraceId: " + debugTraceId);

            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }

            try {
                new ProcessSaiNotification(campedSAIList, numberofSAIperGroup, availableSAIList).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, debugTraceId);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

        }

        @Override
        public void cellGlobalIdNotification(int debugTraceId, String mcc, String mnc,
                String cellId) throws RemoteException {
            Log.i(TAG, "cellGlobalIdNotification " + " debugTraceId: " + debugTraceId + " mcc: "
                    + mcc + " mnc: " + mnc + " cellId: " + cellId);

            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }

            try {
                new ProcessCellGlobalIdNotification(mcc, mnc, cellId).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, debugTraceId);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

        }

        @Override
        public void activeLogPacketIDsResponse(int debugTraceId,
                int[] activeLogPacketIdList) throws RemoteException {
            Log.i(TAG, "activeLogPacketIDsResponse received " + " debugTraceId: " + debugTraceId);

            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }

            // The list length is logged and each ID listed before the whole array is handed to the
            // task unchanged.
            int activeLogPacketIdListLen = activeLogPacketIdList.length;
            Log.i(TAG,
                    "activeLogPacketIDsResponse Num of active Log Packet Ids "
                            + activeLogPacketIdListLen);
            if (activeLogPacketIdListLen > 0) {
                for (int i = 0; i < activeLogPacketIdListLen; i++) {
                    Log.i(TAG, "activeLogPacketIdList[" + i + "] = " + activeLogPacketIdList[i]);
                }
            }

            try {
                new ProcessActiveLogPacketIDsResponse(activeLogPacketIdList).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, debugTraceId);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

        }

        @Override
        public void radioStateNotification(int debugTraceId, int state) throws RemoteException {
            Log.i(TAG, "radioStateNotification " + " debugTraceId: " + debugTraceId + " state: "
                    + state);

            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }

            try {
                Log.d(TAG, "radioStateNotification");
                // The state goes both to the task constructor and, after the trace ID, into the
                // task parameters.
                new ProcessRadioStateNotification(state).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, debugTraceId, state);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

            // The radio state is broadcast after the task is submitted whenever the MSP gate
            // passes.
            IntentSender.getInstance().processRadioStateNotification(state);

        }

        @Override
        public void e911Notification(int debugTraceId, int state) throws RemoteException {
            Log.d(TAG, "e911Notification");
            // Unlike the other handlers, this one is neither gated on MSP access nor wrapped in
            // the UnsatisfiedLinkError guard; ProcessE911Notification receives the trace ID and
            // the state as its two parameters.
            new ProcessE911Notification().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, debugTraceId, state);

        }

        @Override
        public void contentDescriptionPerObjectControl(int debugTraceId, byte[] tmgi,
                int perObjectContentControl, int perObjectStatusControl) throws RemoteException {
            Log.i(TAG, "contentDescriptionPerObjectControl received " + " debugTraceId: "
                    + debugTraceId);
            long tmgiLong;

            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            if (null == tmgi) {
                Log.e(TAG, "Error: invalid tmgi value is null");
                return;
            }
            if (tmgi.length != 6) {
                Log.e(TAG, "Error: invalid tmgi byte list size=" + tmgi.length);
                return;
            }
            tmgiLong = tmgiByteArrayToLong(tmgi, 0);
            Log.i(TAG, "contentDescriptionPerObjectControl tmgi: " + tmgiLong);
            try {
                new ProcessContentDescriptionPerObjectControl(tmgiLong, perObjectContentControl,
                        perObjectStatusControl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        debugTraceId);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }

        // Maps the ASCII digit bytes 0x30 to 0x39 to '0' to '9' and 0x20 to a space; any other
        // byte becomes 'e', which getPLMNListResponse treats as invalid. For example, 0x41 maps to
        // 'e'.
        public char convertPLMNByteToChar(byte value) {
            char ret = 'e';
            switch (value) {
                case 0x30:
                    ret = '0';
                    break;
                case 0x31:
                    ret = '1';
                    break;
                case 0x32:
                    ret = '2';
                    break;
                case 0x33:
                    ret = '3';
                    break;
                case 0x34:
                    ret = '4';
                    break;
                case 0x35:
                    ret = '5';
                    break;
                case 0x36:
                    ret = '6';
                    break;
                case 0x37:
                    ret = '7';
                    break;
                case 0x38:
                    ret = '8';
                    break;
                case 0x39:
                    ret = '9';
                    break;
                case 0x20:
                    ret = ' ';
                    break;
                default:
                    break;
            }
            return ret;
        }

        @Override
        public void getPLMNListResponse(int debugTraceId, byte[] plmnList) throws RemoteException {
            String[] MCCList;
            String[] MNCList;
            Log.i(TAG, "getPLMNListResponse received " + " debugTraceId: " + debugTraceId);
            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            if (null == plmnList) {
                Log.e(TAG, "Error: invalid plmnList is null");
                return;
            }
            if (plmnList.length == 0) {
                Log.e(TAG, "Error: invalid plmnList is empty");
                return;
            }
            // Each PLMN takes six bytes; a total not divisible by six is logged, rendered through
            // convertPLMNByteToChar for diagnosis, and dropped.
            if (plmnList.length % 6 != 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < plmnList.length; i++) {
                    sb.append(convertPLMNByteToChar(plmnList[i]));
                }
                Log.e(TAG, "Error: invalid plmnList byte list size = " + plmnList.length
                        + " value = " + sb.toString() + " NOTE: 'e' indicates error");
                return;
            }
            ArrayList<String> mccArrayList = new ArrayList<String>();
            ArrayList<String> mncArrayList = new ArrayList<String>();
            int noOfPLMNs = plmnList.length / 6;
            Log.e(TAG, "plmnList has " + plmnList.length + " bytes. Number of PLMNs = "
                    + noOfPLMNs);
            // Walks the list six bytes at a time: three MCC digits, then two MNC digits and a
            // sixth byte that is either a third MNC digit or a space. ASCII "31026 " gives MCC
            // "310" and MNC "26"; "310260" gives MNC "260".
            for (int count = 0; count < plmnList.length;) {
                StringBuffer mccSB = new StringBuffer();
                mccSB.append(convertPLMNByteToChar(plmnList[count]));
                mccSB.append(convertPLMNByteToChar(plmnList[count + 1]));
                mccSB.append(convertPLMNByteToChar(plmnList[count + 2]));
                // Any non-digit or space in the MCC aborts the whole response, including PLMNs
                // already parsed, so no partial list reaches the task.
                if (convertPLMNByteToChar(plmnList[count]) != 'e'
                        && convertPLMNByteToChar(plmnList[count]) != ' '
                        && convertPLMNByteToChar(plmnList[count + 1]) != 'e'
                        && convertPLMNByteToChar(plmnList[count + 1]) != ' '
                        && convertPLMNByteToChar(plmnList[count + 2]) != 'e'
                        && convertPLMNByteToChar(plmnList[count + 2]) != ' ') {
                    Log.e(TAG, "MCC: " + mccSB.toString());
                    mccArrayList.add(mccSB.toString());
                } else {
                    Log.e(TAG, "Error: Invalid value for MCC: " + mccSB.toString());
                    return;
                }
                StringBuffer mncSB = new StringBuffer();
                mncSB.append(convertPLMNByteToChar(plmnList[count + 3]));
                mncSB.append(convertPLMNByteToChar(plmnList[count + 4]));
                // A trailing space marks a two-digit MNC and is left out rather than appended;
                // bytes 3 and 4 must still be digits.
                if (convertPLMNByteToChar(plmnList[count + 5]) != ' ') {
                    mncSB.append(convertPLMNByteToChar(plmnList[count + 5]));
                }
                if (convertPLMNByteToChar(plmnList[count + 3]) != 'e'
                        && convertPLMNByteToChar(plmnList[count + 3]) != ' '
                        && convertPLMNByteToChar(plmnList[count + 4]) != 'e'
                        && convertPLMNByteToChar(plmnList[count + 4]) != ' '
                        && convertPLMNByteToChar(plmnList[count + 5]) != 'e') {
                    Log.e(TAG, "MNC: " + mncSB.toString());
                    mncArrayList.add(mncSB.toString().trim());
                } else {
                    Log.e(TAG, "Error: Invalid value for MCC: " + mncSB.toString());
                    return;
                }
                count = count + 6;
            }
            // Cross-check that every PLMN produced exactly one MCC and one MNC before anything is
            // passed on.
            if (noOfPLMNs != mccArrayList.size() || mccArrayList.size() != mncArrayList.size()) {
                Log.e(TAG,
                        "Error: Did not construct MCC and MNC arrays correctly. "
                                + "noOfPLMNs " + noOfPLMNs + " MCC size = " + mccArrayList.size()
                                + " MNC size = " + mncArrayList.size());
                return;
            }

            // Parallel arrays: index i of MCCList and MNCList together form one PLMN.
            MCCList = mccArrayList.toArray(new String[mccArrayList.size()]);
            MNCList = mncArrayList.toArray(new String[mncArrayList.size()]);

            for (int i = 0; i < MCCList.length; i++) {
                Log.i(TAG, "MCC[" + i + "] = " + MCCList[i] + " MNC[" + i + "] = " + MNCList[i]);
            }

            try {
                new ProcessGetPLMNListResponse(MCCList, MNCList).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, debugTraceId);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

        }

        @Override
        public void getInterestedTMGIListRequest(int debugTraceId) throws RemoteException {
            // Cached before the MSP gate, so even a dropped request updates the ID that
            // getInterestedTMGIListResponse will echo back.
            _cachedDebugTraceId = debugTraceId;

            Log.i(TAG, "getInterestedTMGIListRequest received " + " debugTraceId: " + debugTraceId);
            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }

            try {
                new ProcessGetInterestedTMGIListReq().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        debugTraceId);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

        }
    };
}
