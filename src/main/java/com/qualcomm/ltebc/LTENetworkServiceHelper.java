/*
 * Backs an Android bound service that lets client apps register for LTE broadcast network
 * notifications over a local socket to HOST and LTEAppHelper.msiPort. Clients call the binder stub
 * to get an app instance id and register a callback under it; that opens one socket connection per
 * id through the app's connection manager, and later requests are sent as JSON on that connection.
 * Replies arrive on LTENetworkSocketCallback, are routed by message type on a thread pool, and are
 * forwarded to the callback stored for the id in the shared static map. The service forwards its
 * lifecycle here: serviceOnCreate rebuilds the death-tracking list and host, serviceOnDestroy
 * clears the map and kills the list, and a shutdown timer stops the service through the intent
 * saved at start.
 */
package com.qualcomm.ltebc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.RemoteCallbackList;
import android.util.Log;

import com.qualcomm.ltebc.aidl.BroadcastCoverageNotification;
import com.qualcomm.ltebc.aidl.DeregisterNetwork;
import com.qualcomm.ltebc.aidl.DisableSignalLevelMonitoring;
import com.qualcomm.ltebc.aidl.EnableSignalLevelMonitoring;
import com.qualcomm.ltebc.aidl.ILTENetworkService;
import com.qualcomm.ltebc.aidl.ILTENetworkServiceCallback;
import com.qualcomm.ltebc.aidl.JsonUtils;
import com.qualcomm.ltebc.aidl.RegisterNetwork;
import com.qualcomm.ltebc.aidl.RoamingNotification;
import com.qualcomm.ltebc.aidl.SignalLevelNotification;
import com.qualcomm.ltebc.connection.ISocketCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class LTENetworkServiceHelper {

    private static final String TAG = "LTE-Network Service:";

    private static final String TAG_SOCKET = "LTE Network Socket";

    private ConfigurationManager configurationManager = null;

    /**
     * connectionMonitor and its flag form a one-shot handshake between register() and
     * LTENetworkSocketCallback.connected(). register raises the flag before connecting and waits
     * at most 250 ms while it stays raised; connected() lowers it and wakes the waiter.
     */
    private final Object connectionMonitor = new Object();
    private boolean connectionMonitorFlag = true;

    /**
     * Return codes of the binder methods, 0 for success and 1 for failure; register also compares
     * LTEAppHelper.mspInitResult against NETWORK_SUCCESS.
     */
    private static final int NETWORK_SUCCESS = 0;

    private static final int NETWORK_FAILURE = 1;

    /**
     * Static, so it outlives a service instance; serviceOnCreate resets it to the msi_ip property
     * or localhost each time it gets past the permission check.
     */
    private static String HOST = "localhost";

    /**
     * Maps app instance id to client callback, shared by binder threads, socket threads and the
     * death callback through Collections.synchronizedMap. A value may be null (createAppInstanceId
     * stores one), and get() returns null both for that and for an absent id, so every lookup here
     * treats both as unregistered.
     */
    private static Map<String, ILTENetworkServiceCallback> _callbackMap
            = Collections.synchronizedMap(new HashMap<String, ILTENetworkServiceCallback>());

    private Intent lteNetworkServiceIntent = null;

    /**
     * Multiplier from minutes to milliseconds: a shutDownTimerValue of 5 gives 5 × 60000 = 300000
     * ms.
     */
    private long CONVERT_TO_MILLI_SECS = 60 * 1000;

    /**
     * Holds the most recent shutdown countdown so cancelShutdownTimer can stop it; null when none
     * is pending.
     */
    private CountDownTimer shutDownTimerTask = null;

    /**
     * Eagerly built single instance that is never replaced, so its fields (saved intent, timer,
     * monitor) carry over between service instances.
     */
    private static LTENetworkServiceHelper ourInstance = new LTENetworkServiceHelper();

    public static LTENetworkServiceHelper getInstance() {
        return ourInstance;
    }

    private LTENetworkServiceHelper() {
    }

    /**
     * Only stores the start intent; serviceStopSelf needs it to call stopService and stops nothing
     * until this has run at least once.
     */
    public void serviceStartCommand(Intent intent, int flags, int startId) {

        lteNetworkServiceIntent = intent;
    }


    public void serviceOnCreate() {

        // shutdownLockOn returns the keep-alive count, logged here; serviceOnDestroy calls
        // shutdownLockOff to balance it.
        int _keepAliveCount = LTEAppHelper.getInstance().shutdownLockOn();
        Log.i(TAG, "LTENetworkService created : " + "keepAliveCount = " + _keepAliveCount);
        // the list of an earlier instance of the service was killed at its destroy
        remoteCallbackList = new SubRemoteCallbackList();

        // A non-empty list of denied manifest permissions stops the service at once and skips
        // loading the host. Android calls onCreate before onStartCommand, so on the first creation
        // the saved intent can still be null, in which case serviceStopSelf does nothing.
        ArrayList<String> myPermissionList = LTEBCFactory.getInstance().getCarrierInstance().getManifestDeniedPermissionsList();

        if (myPermissionList != null && myPermissionList.size() > 0) {
            Log.i(TAG, "onCreate() some of the permissions were not granted stopSelf()");
            serviceStopSelf();

        } else {
            // Load some configuration
            configurationManager = LTEAppHelper.getInstance().getConfigurationManager();
            Properties properties = configurationManager.getProperties();

            // The msi_ip property overrides the host; when it is absent the host falls back to
            // localhost instead of keeping a value from an earlier run.
            if (properties.getProperty("msi_ip") != null) {
                HOST = properties.getProperty("msi_ip");
            } else {
                HOST = "localhost";
            }
        }
    }


    public void serviceOnDestroy() {

        // The map is cleared before the list is killed; after kill() the list takes no more
        // registrations until serviceOnCreate replaces it.
        _callbackMap.clear();

        LTEAppHelper.getInstance().shutdownLockOff();

        remoteCallbackList.kill();
        Log.i(TAG, "remoteCallbackList.kill() called");
    }

    /**
     * Cleans up after a client process dies: the base class runs first, then the dead callback is
     * mapped back to its app instance id by a linear search, and that id's socket is closed and
     * its map entry dropped. If the callback is not found in the map, nothing more happens.
     */
    public class SubRemoteCallbackList extends RemoteCallbackList<ILTENetworkServiceCallback> {
        @Override
        public void onCallbackDied(ILTENetworkServiceCallback callback) {
            Log.i(TAG, "SubRemoteCallbackList : onCallbackDied() called for ILTENetworkServiceCallback");
            super.onCallbackDied(callback);

            String _identifier = getIdentifier(callback);

            if (_identifier != null && LTEAppHelper.getInstance() != null) {
                try {
                    LTEAppHelper.getInstance().getConnectionMgr().close(_identifier);

                    // Removal comes after close, so if close throws, the catch skips this line and
                    // the entry stays in the map.
                    _callbackMap.remove(_identifier);

                } catch (Exception e) {
                    Log.i(TAG, "Exception in onCallbackDied() call for ILTENetworkServiceCallback : " + e.toString());
                }
            }
        }
    }

    /**
     * Initial list, so register and serviceOnDestroy have a non-null list even before
     * serviceOnCreate replaces it.
     */
    SubRemoteCallbackList remoteCallbackList =
            new SubRemoteCallbackList();

    /**
     * Stops the service through the saved start intent; a SecurityException from stopService is
     * logged and not rethrown.
     */
    private void serviceStopSelf() {
        if (lteNetworkServiceIntent != null) {
            try {
                LTEApplication.getInstance().getApplicationContext().stopService(lteNetworkServiceIntent);
            } catch (SecurityException e) {
                Log.e(TAG, "SecurityException e = " + e.toString());
            }
        }
    }

    /**
     * Closes the socket of every id in the map, including ids whose callback is still null, but
     * leaves the entries in place. The try wraps the whole loop, so an exception from one close
     * skips every later id.
     */
    public static void closeMSPConnection() {

        if (_callbackMap != null) {

            // The ArrayList copy is built from toArray of the synchronized view, which holds the
            // map's lock, so the loop walks a stable snapshot and later map changes cause no
            // ConcurrentModificationException.
            Iterator<Map.Entry<String, ILTENetworkServiceCallback>> _iteratorMap =
                    new ArrayList<Map.Entry<String, ILTENetworkServiceCallback>>(_callbackMap.entrySet()).iterator();

            if (_iteratorMap != null) {

                try {

                    while (_iteratorMap.hasNext()) {

                        Map.Entry<String, ILTENetworkServiceCallback> _keyValuePair = _iteratorMap.next();

                        if (_keyValuePair != null) {

                            String _identifier = _keyValuePair.getKey();

                            if (_identifier != null) {

                                Log.i(TAG, "closeMSPConnection : _identifier == " + _identifier);

                                LTEAppHelper.getInstance().getConnectionMgr().close(_identifier);
                            }
                        } else {
                            Log.i(TAG, "closeMSPConnection : _keyValuePair is null.");
                        }
                    }
                } catch (Exception e) {
                    Log.i(TAG, "closeMSPConnection : Exception is : " + e.getMessage());
                }
            } else {
                Log.i(TAG, "closeMSPConnection : _iteratorMap is NULL ");
            }
        } else {
            Log.i(TAG, "closeMSPConnection : _callbackMap is NULL ");
        }
    }

    /**
     * Reverse lookup from callback to app instance id: walks a snapshot of the map and returns the
     * key of the first equal value in iteration order. Returns null when the callback is null, the
     * map is empty, nothing matches, or the walk throws. Cost grows linearly with the number of
     * ids.
     */
    public String getIdentifier(ILTENetworkServiceCallback callback) {
        String _identifier = null;

        Log.i(TAG, "cb value at getIdentifier : " + "ILTENetworkServiceCallback = " + callback);

        if (callback != null) {

            if (_callbackMap != null && !_callbackMap.isEmpty() && _callbackMap.size() != 0) {

                Log.i(TAG, "_callbackMap size at getIdentifier= " + _callbackMap.size());

                Iterator<Map.Entry<String, ILTENetworkServiceCallback>> _iteratorMap =
                        new ArrayList<Map.Entry<String, ILTENetworkServiceCallback>>(_callbackMap.entrySet()).iterator();

                if (_iteratorMap != null) {

                    try {

                        while (_iteratorMap.hasNext()) {

                            Map.Entry<String, ILTENetworkServiceCallback> _keyValuePair =
                                    _iteratorMap.next();

                            if (_keyValuePair != null) {

                                // Entries created by createAppInstanceId may still hold a null callback
                                if (callback.equals(_keyValuePair.getValue())) {

                                    _identifier = _keyValuePair.getKey();

                                    Log.i(TAG, "ILTENetworkServiceCallback : _identifier == " + _identifier);

                                    break;
                                } else {
                                    Log.i(TAG, "ILTENetworkServiceCallback : _keyValuePair does not find value");
                                }

                            } else {
                                Log.i(TAG, "ILTENetworkServiceCallback : _keyValuePair is null.");
                            }
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "ILTENetworkServiceCallback : _keyValuePair exception" + e.toString());
                    }

                    Log.i(TAG, "_callbackMap size : " + _callbackMap.size());

                } else {
                    Log.i(TAG, "ILTENetworkServiceCallback : _iteratorMap is null.");
                }

            } else {
                Log.i(TAG, "ILTENetworkServiceCallback : _callbackMap is null or empty or of 0 size.");
            }
        } else {
            Log.i(TAG, "ILTENetworkServiceCallback : callback object is null.");
        }

        return _identifier;
    }

    /**
     * Cancels and forgets the pending countdown, so a second call only logs.
     */
    public void cancelShutdownTimer() {

        if (shutDownTimerTask != null) {

            Log.i(TAG, "shutDownTimerTask is cancelled");

            shutDownTimerTask.cancel();

            shutDownTimerTask = null;
        } else {
            Log.i(TAG, "shutDownTimerTask is null");
        }
    }

    /**
     * A shutDownTimerValue of 0 stops the service at once; any other value starts a countdown of
     * that many minutes. An earlier timer is not cancelled here; only the field is overwritten, so
     * cancelShutdownTimer reaches just the newest one.
     */
    public void initShutdowntimer() {

        if (LTEAppHelper.getInstance().shutDownTimerValue != 0) {
            ShutDownTask task = new ShutDownTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Log.e(TAG, "sKeepAlive is 0 and shut down timer task starts ");
        } else {
            Log.e(TAG, "stopself() ");
            serviceStopSelf();
        }
    }

    /**
     * The countdown is built and started in onPreExecute, which AsyncTask runs on the thread that
     * called executeOnExecutor; doInBackground only logs. When the countdown ends, onFinish stops
     * the service unless cancelShutdownTimer ran first.
     */
    private class ShutDownTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.e(TAG, "onPreExecute() shutDownTimer  :" +
                    LTEAppHelper.getInstance().shutDownTimerValue);

            long invalidateTime = (long) (LTEAppHelper.getInstance().shutDownTimerValue * CONVERT_TO_MILLI_SECS);

            // Ticks come once per second and are ignored; only onFinish acts.
            shutDownTimerTask = new CountDownTimer(invalidateTime, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    Log.e(TAG, "ShutDownTask : shut down timer finish ,");
                    serviceStopSelf();
                }
            };
            shutDownTimerTask.start();

            Log.e(TAG, "ShutDownTask : timer is started ");
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            Log.e(TAG, "doInBackground() shutDownTimer  :" +
                    LTEAppHelper.getInstance().shutDownTimerValue);

            return null;
        }
    }


    /**
     * Routes each received JSON message by its type id to one handler; ids with no case are
     * dropped without a log. Tasks run on AsyncTask's shared thread pool, so several messages can
     * be handled at once and finish out of arrival order.
     */
    private class HandleProcessJsonMsg extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            String msg = params[0];

            int typeId = JsonUtils.GetMsgTypeId(msg);

            Log.i(TAG, "LTENetworkService ProcessJsonMsg : Type is " + typeId);

            // One case goes to processMsiSuccess, which acts on success replies; the others
            // forward a notification to the client callback for the message's id.
            switch (typeId) {

                case 24:

                    broadcastCoverageNotification(msg);

                    break;

                case 36:

                    signalLevelNotification(msg);

                    break;

                case 30:

                    processMsiSuccess(msg);

                    break;

                case 43:

                    processRoamingNotification(msg);

                    break;

            }

            return null;
        }
    }


    /**
     * Parses the message into a notification, looks up the callback by its app instance id, and
     * invokes it; exceptions from the remote call are logged and swallowed. With no callback for
     * the id, absent or stored as null, the message is dropped with an error log.
     */
    public static void broadcastCoverageNotification(String jsonMsg) {
        Log.i(TAG, "LTENetworkService::broadcastCoverageNotification()");

        BroadcastCoverageNotification notification = new BroadcastCoverageNotification();
        notification.setJsonString(jsonMsg);
        if (_callbackMap.get(notification.getAppInstanceId()) != null) {
            try {
                Log.i(TAG, "Invoking broadcastCoverageNotification() callback " +
                        " app instance id: " + notification.getAppInstanceId());
                _callbackMap.get(notification.getAppInstanceId()).broadcastCoverageNotification(notification);
            } catch (Exception e) {
                Log.e(TAG, "Exception in LTENetworkService::broadcastCoverageNotification() " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Client has not registered a callback for this service app instance id: " + notification.getAppInstanceId());
        }
    }

    /**
     * Same lookup-and-invoke pattern as broadcastCoverageNotification, calling
     * signalLevelNotification on the client.
     */
    public static void signalLevelNotification(String jsonMsg) {
        Log.i(TAG, "LTENetworkService::signalLevelNotification()");

        SignalLevelNotification notification = new SignalLevelNotification();
        notification.setJsonString(jsonMsg);
        if (_callbackMap.get(notification.getAppInstanceId()) != null) {
            try {
                Log.i(TAG, "Invoking signalLevelNotification() callback " +
                        " app instance id: " + notification.getAppInstanceId());
                _callbackMap.get(notification.getAppInstanceId()).signalLevelNotification(notification);
            } catch (Exception e) {
                Log.e(TAG, "Exception in LTENetworkService::signalLevelNotification() " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Client has not registered a callback for this service app instance id: " + notification.getAppInstanceId());
        }
    }


    /**
     * Handles success replies by the request type they answer. Only the deregister case acts: it
     * closes the socket for the id carried in the reply, completing deregister(), which already
     * removed the map entry and sent the request. Other request types are only logged.
     */
    private void processMsiSuccess(String jsonMsg) {

        int requestTypeId = JsonUtils.GetRequestTypeIdOfSuccessMsg(jsonMsg);

        Log.i(TAG, "processMsiSuccess requestTypeId is " + requestTypeId);

        switch (requestTypeId) {

            // Success reply to a deregister request
            case 38:

                String identifier = JsonUtils.GetAppInstanceId(jsonMsg);

                // A reply with no app instance id closes nothing.
                if (identifier != null) {
                    try {
                        Log.i(TAG, "deregister : close connection for " + identifier);
                        LTEAppHelper.getInstance().getConnectionMgr().close(identifier);
                    } catch (Exception e) {
                        Log.i(TAG, "Exception in deregister() while closing connection : " + e.toString());
                    }
                }

                break;
        }

    }


    /**
     * Same lookup-and-invoke pattern, calling roamingNotification on the client.
     */
    private void processRoamingNotification(String jsonMsg) {
        Log.i(TAG, "LTENetworkService::processRoamingNotification()");

        RoamingNotification notification = new RoamingNotification();
        notification.setJsonString(jsonMsg);
        if (_callbackMap.get(notification.getAppInstanceId()) != null) {
            try {
                Log.i(TAG, "Invoking RoamingNotification() callback " +
                        " app instance id: " + notification.getAppInstanceId());
                _callbackMap.get(notification.getAppInstanceId()).roamingNotification(notification);
            } catch (Exception e) {
                Log.e(TAG, "Exception in LTENetworkService::RoamingNotification() " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Client has not registered a callback for this service app instance id: " + notification.getAppInstanceId());
        }
    }


    /**
     * Binder entry points for clients; each returns NETWORK_SUCCESS or NETWORK_FAILURE and catches
     * its own exceptions. deregister and the monitoring requests send only after register has
     * stored a non-null callback for the id.
     */
    public final ILTENetworkService.Stub LTENetworkServiceImpl = new ILTENetworkService.Stub() {
        // Waits for initialization, connects a socket for the id, waits briefly for connected(),
        // stores the callback and its death tracking, then writes the registration JSON. The
        // result says only whether that write was accepted, not what the reply was.
        public int register(RegisterNetwork regInfo, ILTENetworkServiceCallback cb) {
            int result = NETWORK_FAILURE;
            try {
                Log.i(TAG, "register ILTENetworkService callbacks app instance id: " + regInfo.getAppInstanceId());

                // Polls until isMSPInitialized() turns true, mspInitResult leaves NETWORK_SUCCESS,
                // the E911 state becomes E911_STATE_IN, or 200 rounds pass. The first sleep is 100
                // ms and each later one 50 ms, so the longest wait is 100 + 199 × 50 = 10050 ms;
                // an interrupt is logged and the loop goes on.
                int counter = 0;
                int sleepTime = 100;

                while (!LTEAppHelper.getInstance().isMSPInitialized()
                        && LTEAppHelper.getInstance().mspInitResult == NETWORK_SUCCESS
                        && counter < 200
                        && LTEAppHelper.getInstance().e911State != LTEAppHelper.E911State.E911_STATE_IN) {

                    Log.i(TAG, "register : MSP is not initialized, sleeping for " + sleepTime + " ms");
                    counter++;
                    try {
                        Thread.sleep(sleepTime);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Halve the wait while it is above 50 ms
                    if (sleepTime > 50) {
                        sleepTime *= 0.5;
                    }
                }

                if (!LTEAppHelper.getInstance().isMSPInitialized()
                        || LTEAppHelper.getInstance().mspInitResult == NETWORK_SUCCESS) {
                    Log.i(TAG, "register : MSP is not initialized");
                    return NETWORK_FAILURE;
                }

                if (LTEAppHelper.getInstance().getConnectionMgr() == null) {
                    Log.e(TAG, "Unable to get connection manager.");
                    return NETWORK_FAILURE;
                }

                // Use incoming AppIntanceId for the identifier
                LTENetworkSocketCallback callBackType = new LTENetworkSocketCallback();

                int msiPort = LTEAppHelper.msiPort;
                Log.d(TAG, "Trying to connect " + HOST + ":" + msiPort + " : " + regInfo.getAppInstanceId());

                // The flag is raised before connect, so a connected() that fires during connect
                // lowers it first and the wait below is skipped rather than running the full 250
                // ms.
                synchronized (connectionMonitor) {
                    connectionMonitorFlag = true;
                }
                try {
                    LTEAppHelper.getInstance().getConnectionMgr().connect(
                            HOST, msiPort, regInfo.getAppInstanceId(), callBackType);

                    Log.d(TAG, "Connect to " + HOST + ":" + msiPort);

                } catch (IOException e) {
                    Log.e(TAG, "Unable to connect.");
                    e.printStackTrace();
                    return NETWORK_FAILURE;
                }

                // Waits at most 250 ms for connected(); register goes on after that even if no
                // connected() arrived, and the later write decides the result.
                synchronized (connectionMonitor) {
                    try {
                        if (connectionMonitorFlag) {
                            connectionMonitor.wait(250);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // NetworkServiceRegister
                String jsonReq = regInfo.getJsonString();
                Log.i(TAG, "register: " + jsonReq);
                // The callback is stored even when null and replaces any earlier one for the id;
                // only non-null callbacks go into remoteCallbackList, which lets onCallbackDied
                // clean up after the client dies.
                _callbackMap.put(regInfo.getAppInstanceId(), cb);

                if (cb != null) {
                    remoteCallbackList.register(cb);
                    Log.i(TAG, "ILTENetworkServiceCallback : remoteCallbackList.register(cb) called: " +
                            "appInstanceId= " + regInfo.getAppInstanceId() + "cb = " + cb);
                    Log.i(TAG, "ILTENetworkServiceCallback : _callbackMap value at register= " +
                            _callbackMap.entrySet().iterator().next().getValue());
                } else {
                    Log.i(TAG, "ILTENetworkServiceCallback : " +
                            "remoteCallbackList.register(cb) is not called : cb is null");
                }

                result = sendJsonRequest(regInfo.getAppInstanceId(), jsonReq);

            } catch (Exception e) {
                Log.i(TAG, "exception in register ILTENetworkService callback : " + e.toString() + " (return NETWORK_FAILURE)");
                e.printStackTrace();
            }

            return result;
        }

        // Unregisters the callback, sends the request, then removes the map entry whatever the
        // send result; the socket is closed later by processMsiSuccess when the success reply
        // arrives. processRequest must run before the remove, because it refuses ids with no
        // stored callback.
        public int deregister(DeregisterNetwork regInfo, ILTENetworkServiceCallback cb) {
            int result = NETWORK_FAILURE;

            try {
                Log.i(TAG, "deregister ILTENetworkService app instance id: " + regInfo.getAppInstanceId());

                // With MSP uninitialized during E911, success is reported without touching the
                // callback list, the map or the socket.
                if (!LTEAppHelper.getInstance().isMSPInitialized()
                        && LTEAppHelper.getInstance().e911State == LTEAppHelper.E911State.E911_STATE_IN) {
                    Log.i(TAG, "deregister : E911_STATE_IN State : SUCCESS ");

                    result = NETWORK_SUCCESS;

                } else {
                    if (cb != null) {
                        remoteCallbackList.unregister(cb);
                        Log.i(TAG, "LTENetworkService : remoteCallbackList.unregister(cb) called");
                    } else {
                        Log.i(TAG, "LTENetworkService : remoteCallbackList.unregister(cb) is not called : cb is null");
                    }
                    result = processRequest(regInfo.getAppInstanceId(), regInfo.getJsonString(), "deregister");

                    _callbackMap.remove(regInfo.getAppInstanceId());
                }

            } catch (Exception e) {
                Log.i(TAG, "exception in deregister ILTENetworkService callback : " + e.toString() + " (return NETWORK_FAILURE)");
                e.printStackTrace();

                result = NETWORK_FAILURE;
            }
            return result;
        }

        // Sent only when the id has a stored callback and MSP is initialized; otherwise
        // NETWORK_FAILURE with nothing written.
        public int disableSignalLevelMonitoring(DisableSignalLevelMonitoring regInfo) {
            int result = NETWORK_FAILURE;

            try {

                result = processRequest(regInfo.getAppInstanceId(), regInfo.getJsonString(), "disableSignalLevelMonitoring");

            } catch (Exception e) {
                Log.i(TAG, "exception in disableSignalLevelMonitoring ILTENetworkService callback : " + e.toString() + " (return NETWORK_FAILURE)");
                e.printStackTrace();
                result = NETWORK_FAILURE;
            }
            return result;
        }

        // Same gating through processRequest as disableSignalLevelMonitoring.
        public int enableSignalLevelMonitoring(EnableSignalLevelMonitoring regInfo) {
            int result = NETWORK_FAILURE;

            try {

                result = processRequest(regInfo.getAppInstanceId(), regInfo.getJsonString(), "enableSignalLevelMonitoring");

            } catch (Exception e) {
                Log.i(TAG, "exception in enableSignalLevelMonitoring ILTENetworkService callback : " + e.toString() + " (return NETWORK_FAILURE)");
                e.printStackTrace();
                result = NETWORK_FAILURE;
            }

            return result;
        }

        // Builds the id as appId + "_NET_" + current time in ms, so appId "demo" at 1234 ms gives
        // "demo_NET_1234", and two calls with one appId in the same millisecond give the same id.
        // When appInstanceId is null, the array made here is local, so the caller never sees the
        // id although its map entry exists.
        public int createAppInstanceId(String appId, String[] appInstanceId) {
            int result = NETWORK_FAILURE;

            try {

                if (appInstanceId == null) {
                    appInstanceId = new String[]{""};
                }

                appInstanceId[0] = appId + "_NET_" + System.currentTimeMillis();

                Log.i(TAG, "createAppInstanceId: " + appInstanceId[0]);

                // Until register stores a callback, processRequest and the notification handlers
                // treat this id as unregistered.
                _callbackMap.put(appInstanceId[0], null);

                result = NETWORK_SUCCESS;
            } catch (Exception e) {
                Log.i(TAG, "exception in createAppInstanceId ILTENetworkService callback : " + e.toString() + " (return NETWORK_FAILURE)");
                e.printStackTrace();

                result = NETWORK_FAILURE;
            }

            return result;
        }

        /**
         * get the version
         *
         * @return library version
         */
        public String getVersion() {
            String version = "";

            try {

                Log.i(TAG, "StreamingServices: " + "20.09.02");

                version = "20.09.02";
            } catch (Exception e) {
                Log.i(TAG, "exception in getVersion ILTENetworkService callback : " + e.toString() + " (return empty)");
                e.printStackTrace();

                version = "";
            }

            return version;
        }

    };

    /**
     * Socket events for one registration; only connected and receivedData do work, the others only
     * log.
     */
    public class LTENetworkSocketCallback implements ISocketCallback {
        public LTENetworkSocketCallback() {
            Log.d(TAG_SOCKET, "callBackType constructed being Initialized");
        }

        public void timeout() {
            Log.d(TAG_SOCKET, "socket got timed out");
        }

        public void close_socket() {
            Log.d(TAG_SOCKET, "socket got closed");
        }

        public void disconnected() {
            Log.d(TAG_SOCKET, "Socket disconnected");
        }

        /**
         * doSelect runs once across connections: after it succeeds the done flag makes later
         * connections skip it, while an IOException leaves the flag unset so the next connected()
         * tries again. The monitor is then signalled so register stops waiting.
         */
        public void connected() {
            Log.d(TAG_SOCKET, "Registering the app with MSP");

            if (LTEAppHelper.getInstance() != null && !LTEAppHelper.getInstance().getConnectionMgr().isDoSelectDone()) {
                try {
                    LTEAppHelper.getInstance().getConnectionMgr().doSelect();
                    LTEAppHelper.getInstance().getConnectionMgr().setDoSelectDone(true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            synchronized (connectionMonitor) {
                connectionMonitorFlag = false;
                connectionMonitor.notifyAll();
            }

        }

        /**
         * Hands the raw message to ProcessJsonMsg, so parsing and client calls run on the thread
         * pool, not on the socket callback thread.
         */
        public void receivedData(String rxmsg) {
            Log.d(TAG_SOCKET, "LTENetworkSocketCallback, Data has been received : " + rxmsg);
            ProcessJsonMsg(rxmsg);
        }

        public void datasend() {
            Log.d(TAG_SOCKET, "Data has been send successfully");
        }

    }

    /**
     * Each message gets its own HandleProcessJsonMsg task on the shared thread pool.
     */
    public void ProcessJsonMsg(String msg) {

        Log.i(TAG, "ProcessJsonMsg" + msg);

        new HandleProcessJsonMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg);
    }

    /**
     * NETWORK_SUCCESS only when write_message returns true; a missing connection manager or a
     * false return gives NETWORK_FAILURE.
     */
    private int sendJsonRequest(String id, String msg) {
        Log.e(TAG, "sendJsonRequest: Sending msg. Id: " + id);
        int res = NETWORK_FAILURE;
        if (LTEAppHelper.getInstance().getConnectionMgr() == null) {
            Log.e(TAG, "sendJsonRequest: Unable to get connection manager.");
        } else if (LTEAppHelper.getInstance().getConnectionMgr().write_message(id, msg) == true) {
            res = NETWORK_SUCCESS;
        }
        return res;
    }

    /**
     * Gate shared by deregister and the monitoring calls: an id with no stored callback, or MSP
     * not initialized, yields NETWORK_FAILURE without sending; otherwise the result of
     * sendJsonRequest is returned. If LTEAppHelper.getInstance() is null the initialization check
     * is skipped and the send is tried.
     */
    private int processRequest(String appInstanceId, String jsonReq, String requestName) {
        int result = NETWORK_FAILURE;

        Log.i(TAG, requestName + ": callbacks app instance id: " + appInstanceId);

        if (_callbackMap.get(appInstanceId) == null) {

            Log.i(TAG, "No callbacks have been registered. Ignoring request");

        } else if (LTEAppHelper.getInstance() != null && !LTEAppHelper.getInstance().isMSPInitialized()) {

            Log.i(TAG, "MSP is not initialized");

        } else {

            Log.i(TAG, "requestName: " + jsonReq);
            result = sendJsonRequest(appInstanceId, jsonReq);

        }

        return result;
    }

}
