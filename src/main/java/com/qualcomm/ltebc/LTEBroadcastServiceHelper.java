/*
 * Runs the service side of a streaming broadcast interface. Client apps call the binder stub to
 * register, create instance ids, start and stop services and query the service list, and each
 * request is written as JSON over a connection that LTEAppHelper's connection manager keys by app
 * instance id. Replies arrive through LTEBroadcastSocketCallback.receivedData, are dispatched by
 * message type on pool threads, and are forwarded to the client callback stored for the app
 * instance id found in each message. The shared maps tie the paths together: the callback map
 * routes notifications, the active services map lets destroy stop what is still running, and the
 * two streaming-service maps let a blocking getStreamingServices wait for its asynchronous reply.
 * The hosting service must call serviceOnCreate, serviceStartCommand and serviceOnDestroy from its
 * lifecycle, and the shutdown timer stops it through the stored intent.
 */
package com.qualcomm.ltebc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.ltebc.aidl.BroadcastCoverageNotification;
import com.qualcomm.ltebc.aidl.DeregisterStreamingApp;
import com.qualcomm.ltebc.aidl.GetStreamingServices;
import com.qualcomm.ltebc.aidl.ILTEStreamingService;
import com.qualcomm.ltebc.aidl.ILTEStreamingServiceCallback;
import com.qualcomm.ltebc.aidl.JsonUtils;
import com.qualcomm.ltebc.aidl.MpdUpdateNotification;
import com.qualcomm.ltebc.aidl.RegisterStreamingApp;
import com.qualcomm.ltebc.aidl.ServiceErrorNotification;
import com.qualcomm.ltebc.aidl.ServiceInitiatedNotification;
import com.qualcomm.ltebc.aidl.ServiceStalledNotification;
import com.qualcomm.ltebc.aidl.ServiceStartedNotification;
import com.qualcomm.ltebc.aidl.ServiceStoppedNotification;
import com.qualcomm.ltebc.aidl.ServiceUpdatesAvailable;
import com.qualcomm.ltebc.aidl.SetOptIn;
import com.qualcomm.ltebc.aidl.SetServiceClassFilter;
import com.qualcomm.ltebc.aidl.StartStreamingService;
import com.qualcomm.ltebc.aidl.StopStreamingService;
import com.qualcomm.ltebc.aidl.StreamingServices;
import com.qualcomm.ltebc.connection.ISocketCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Holds one eagerly created instance, so every binder call, socket callback and lifecycle call
 * shares the same maps and monitors; the constructor is private and getInstance is the only way to
 * reach it.
 */
public class LTEBroadcastServiceHelper {
    private static final String TAG                 = "LTE Service";
    private static final String TAG_SOCKET          = "LTE Service Socket";
    /**
     * Return codes of the binder methods and sendJsonRequest: 0 means the JSON was written, and 1
     * covers a refused caller, an uninitialized MSP, a missing connection manager, a failed write
     * or a caught exception.
     */
    private static final int SUCCESS                = 0;
    private static final int FAILURE                = 1;

    /**
     * Maps a service handle taken from a started notification to the app instance id that owns it.
     * serviceStarted adds entries, serviceStopped removes them, and releaseService stops whatever
     * is left, possibly from several worker threads at once.
     */
    private static Map<Integer, String> activeServiceIdsMap = Collections.synchronizedMap(new HashMap<Integer, String>());
    /**
     * Routes notifications: the key is the app instance id carried in each JSON message and the
     * value is the client callback passed to register. createAppInstanceId stores a null value,
     * which the notification handlers treat like a missing entry, so such an id receives nothing
     * until register replaces the value.
     */
    private static Map<String, ILTEStreamingServiceCallback> _callbackMap = Collections.synchronizedMap(new HashMap<String, ILTEStreamingServiceCallback>());
    /* singleton */
    private static LTEBroadcastServiceHelper ourInstance = new LTEBroadcastServiceHelper();

    /* Default MSP host */
    private String HOST = "localhost";

    /**
     * Set only when every manifest permission was granted in serviceOnCreate, and used there to
     * read the msi_ip property.
     */
    private ConfigurationManager configurationManager = null;
    /**
     * connectionMonitor guards connectionMonitorFlag: register sets the flag to true before
     * connecting and waits on the monitor while it stays true, and
     * LTEBroadcastSocketCallback.connected clears it and notifies. Checking the flag before
     * waiting means a connect that finishes first is not missed.
     */
    private Object connectionMonitor = new Object();
    private boolean connectionMonitorFlag = true;

    /* Broadcast service intent */
    private Intent lteBroadcastServiceIntent = null;
    /**
     * Multiplier applied to LTEAppHelper.shutDownTimerValue to get the countdown length in
     * milliseconds; a value of 2 gives 2 * 60000 = 120000 ms, and 0.5 gives 30000 ms.
     */
    private long CONVERT_TO_MILLI_SECS = 60000;

    /**
     * The countdown started by ShutDownTask, or null when none is pending; cancelShutdownTimer
     * cancels it and sets it back to null.
     */
    private CountDownTimer shutDownTimerTask = null;

    //Map to hold Streaming Services with appInstanceId as key and new StreamingServices()  as value which contains service info list as well
    private Map<String, StreamingServices> streamingServicesMap = Collections.synchronizedMap(new HashMap<String, StreamingServices>());
    
    //Map to hold Streaming Services with appInstanceId as key and new ServicesResponseSynchronization() object as value which contains synch objects as well
    private Map<String, ServicesResponseSynchronization> streamingServicesLockMap = Collections.synchronizedMap(new HashMap<String, ServicesResponseSynchronization>());


    /**
     * Private, so the eagerly built ourInstance stays the only instance.
     */
    private LTEBroadcastServiceHelper() {}

    /* Return the singleton instance */
    public static LTEBroadcastServiceHelper getInstance ()
    {
        return ourInstance;
    }

    /* Stores the intent the service was started with */
    public void serviceStartCommand(Intent intent, int flags, int startId) {
        // Kept for serviceStopSelf, which stops the service with this exact intent; until this
        // runs the intent is null and a stop request does nothing. flags and startId are not used.
        lteBroadcastServiceIntent = intent;
    }

    /* Helper routine to be called whenever the service is created */
    public void serviceOnCreate() {
        // shutdownLockOn returns the current keep-alive count, which is only logged here;
        // serviceOnDestroy balances it with shutdownLockOff.
        int _keepAliveCount = LTEAppHelper.getInstance().shutdownLockOn();

        Log.i(TAG, "LTEBroadcastServiceHelper created : keepAliveCount = " + _keepAliveCount);
        // the list of an earlier instance of the service was killed at its destroy
        remoteCallbackList = new SubRemoteCallbackList();

        // Permissions the carrier instance reports as denied in the manifest. A non-empty list
        // stops the service at once and skips reading the configuration, which leaves HOST at its
        // current value.
        ArrayList<String> myPermissionList = LTEBCFactory.getInstance().getCarrierInstance().getManifestDeniedPermissionsList();

        if (myPermissionList != null && myPermissionList.size() > 0) {

            Log.i(TAG, "onCreate() some of the permissions were not granted stopSelf()");

            serviceStopSelf();

        } else {

            // The MSP host comes from the msi_ip property and falls back to localhost when the
            // property is absent; register connects to this host on LTEAppHelper.msiPort.
            configurationManager = LTEAppHelper.getInstance().getConfigurationManager();

            Properties properties = configurationManager.getProperties();

            if (properties.getProperty("msi_ip") != null) {
                HOST = properties.getProperty("msi_ip");
            } else {
                HOST = "localhost";
            }
        }
    }


    /* Helper routine to be called whenever the service is destroyed */
    public void serviceOnDestroy ()
    {
        // Stop requests go out first, while each app's connection and callback entry still exist,
        // because sendJsonRequest writes on the connection keyed by the app instance id. Clearing
        // the callback map afterwards means later notifications find no callback and are only
        // logged.
        releaseService();


        // clear the callback list at shutdown, then kill the remote callback list
        _callbackMap.clear();

        // Balances the shutdownLockOn made in serviceOnCreate.
        LTEAppHelper.getInstance().shutdownLockOff();

        // After kill, the list drops every registered callback and register on it returns false,
        // which is why serviceOnCreate builds a fresh list.
        remoteCallbackList.kill();
        Log.i(TAG, "remoteCallbackList.kill() called");
    }

    /* Use the service intent and stop the current service */
    private void serviceStopSelf() {
        // With no stored intent there is nothing to stop with, so the call does nothing. A
        // SecurityException from stopService is logged and not rethrown.
        if (lteBroadcastServiceIntent != null) {
            try {
                LTEApplication.getInstance().getApplicationContext().stopService(lteBroadcastServiceIntent);
            } catch (SecurityException e) {
                Log.e(TAG, "SecurityException e = " + e.toString());
            }
        }
    }


    /* Release all the active services in this app */
    private void releaseService() {
        Log.i(TAG, "releaseService() called");

        // Iterates over a copy of the handles because serviceStopped may remove entries on a
        // worker thread during the loop. Entries are not removed here; each one leaves the map
        // only when its stop notification is handled.
        for (Integer serviceId : new ArrayList<Integer>(activeServiceIdsMap.keySet())) {
            try {

                // The stored value supplies the app instance id, so each stop request is written
                // on the connection of the app that started it. The call goes through the binder
                // stub directly and therefore runs the same authentication and MSP checks as a
                // client call.
                StopStreamingService stopServiceInfo = new StopStreamingService(activeServiceIdsMap.get(serviceId), serviceId);

                LTEBroadcastServiceImpl.stopStreamingService(stopServiceInfo);

                Log.d(TAG, "stopping DASH Service:" + serviceId);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the connection-manager connection for every app instance id in the callback map,
     * including ids from createAppInstanceId that never registered a callback, and leaves the map
     * itself unchanged. The single try surrounds the whole loop, so the first exception from close
     * ends it and the remaining ids are skipped.
     */
    public void closeMSPConnection(){
        String    _identifier = null;

        if(_callbackMap != null){
            // Walks a snapshot of the entries, so concurrent register or deregister calls cannot
            // change the collection during iteration.
            Iterator<Map.Entry<String, ILTEStreamingServiceCallback>> _iteratorMap = new ArrayList<Map.Entry<String, ILTEStreamingServiceCallback>>(_callbackMap.entrySet()).iterator();

            if(_iteratorMap != null){
                try{
                    while(_iteratorMap.hasNext()){
                        Map.Entry<String, ILTEStreamingServiceCallback> _keyValuePair = _iteratorMap.next();

                        if(_keyValuePair != null){
                            _identifier = _keyValuePair.getKey();

                            if(_identifier != null){
                                Log.i(TAG, "closeMSPConnection : _identifier == " + _identifier);

                                LTEAppHelper.getInstance().getConnectionMgr().close(_identifier);
                            }
                        }
                        else{
                            Log.i(TAG, "closeMSPConnection : _keyValuePair is null.");
                        }
                    }
                }
                catch(Exception e){
                    Log.i(TAG, "closeMSPConnection : Exception is : " + e.getMessage());
                }
            }
            else{
                Log.i(TAG, "closeMSPConnection : _iteratorMap is NULL ");
            }
        }
        else{
            Log.i(TAG, "closeMSPConnection : _callbackMap is NULL ");
        }
    }

    /**
     * Reverse lookup from a callback to the app instance id that owns it. It scans a snapshot of
     * the callback map and returns the key of the first entry whose value equals the given
     * callback. It returns null when the callback is null, the map is empty or no entry matches.
     * onCallbackDied uses the result to find what to clean up.
     */
    public String getIdentifier(ILTEStreamingServiceCallback callback){
        String                              _identifier = null;

        Log.i(TAG, "cb value at getIdentifier : IILTEStreamingServiceCallbackCallback = " + callback);

        if(callback != null) {
            if(_callbackMap != null && !_callbackMap.isEmpty() && _callbackMap.size() != 0){

                Log.i(TAG, "_callbackMap size at getIdentifier= " + _callbackMap.size());

                Iterator<Map.Entry<String, ILTEStreamingServiceCallback>> _iteratorMap = new ArrayList<Map.Entry<String, ILTEStreamingServiceCallback>>(_callbackMap.entrySet()).iterator();

                if(_iteratorMap != null){
                    try{
                        while(_iteratorMap.hasNext()){
                            Map.Entry<String, ILTEStreamingServiceCallback> _keyValuePair = _iteratorMap.next();

                            if(_keyValuePair != null){
                                // entries created by createAppInstanceId hold a null callback
                                if(callback.equals(_keyValuePair.getValue())){

                                    _identifier = _keyValuePair.getKey();

                                    Log.i(TAG, "IILTEStreamingServiceCallbackCallback : _identifier == " + _identifier);

                                    break;
                                }
                                else{
                                    Log.i(TAG, "IILTEStreamingServiceCallbackCallback : _keyValuePair does not find value");
                                }
                            }
                            else{
                                Log.i(TAG, "IILTEStreamingServiceCallbackCallback : _keyValuePair is null.");
                            }
                        }
                    }
                    catch(Exception e){
                        Log.i(TAG, "IILTEStreamingServiceCallbackCallback : _keyValuePair exception" + e.toString());
                    }
                }
                else{
                    Log.i(TAG, "IILTEStreamingServiceCallbackCallback : _iteratorMap is null.");
                }
            }
            else{
                Log.i(TAG, "IILTEStreamingServiceCallbackCallback : _callbackMap is null or empty or of 0 size.");
            }
        }
        else{
            Log.i(TAG, "IILTEStreamingServiceCallbackCallback : callback object is null.");
        }

        return _identifier;
    }

    /**
     * Cancels and forgets the pending shutdown countdown so the service keeps running; calling it
     * with no timer only writes a log line.
     */
    public void cancelShutdownTimer(){
        if(shutDownTimerTask != null){
            Log.i(TAG,"shutDownTimerTask is cancelled");
            shutDownTimerTask.cancel();
            shutDownTimerTask = null;
        }
        else{
            Log.i(TAG,"shutDownTimerTask is null");
        }
    }

    /**
     * Starts the delayed self-stop, or stops at once when LTEAppHelper.shutDownTimerValue is
     * exactly 0.
     */
    public void initShutdowntimer(){
        if(LTEAppHelper.getInstance().shutDownTimerValue != 0.0){
            ShutDownTask shutDownTask = new ShutDownTask();
            // The countdown is built in ShutDownTask.onPreExecute, which runs on the thread
            // calling executeOnExecutor, so the CountDownTimer's callbacks are delivered on that
            // thread's looper.
            shutDownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            Log.e(TAG,"sKeepAlive is 0 and shut down timer task starts ");
        }
        else{
            Log.e(TAG,"stopself() ");
            serviceStopSelf();
        }

    }


    /* Callbacks to LTEMW */

    private void serviceStarted(String jsonMsg) {
        // Parses the started notification and forwards it to the callback registered for its app
        // instance id. The handle is then recorded even when no callback exists, so releaseService
        // can still stop the service at destroy.
        ServiceStartedNotification notification = new ServiceStartedNotification();
        notification.setJsonString(jsonMsg);

        // The map is read twice. If deregister removes the entry between the check and the call,
        // the second get yields null and the resulting exception lands in the catch below, which
        // logs and continues.
        if(_callbackMap.get(notification.getAppInstanceId()) != null) {
            try {
                Log.i(TAG, "Invoking serviceStarted() callback for " + notification.getAppInstanceId());
                _callbackMap.get(notification.getAppInstanceId()).serviceStarted(notification);
            } catch (Exception e) {
                Log.i(TAG, "Exception in serviceStarted of LTEBroadcastService");
            }
        } else {
            Log.i(TAG, "cb is null while serviceStarted app instance id: " + notification.getAppInstanceId());
        }


        /* add entry to active services map */
        activeServiceIdsMap.put(notification.getServiceHandle(), notification.getAppInstanceId());
    }

    /**
     * Forwards type 40 and 41 messages unparsed: only the app instance id is pulled out to find
     * the callback, and the client receives the raw JSON string. Exceptions from the callback are
     * dropped without logging.
     */
    private void carrierSpecificNotification(String jsonMsg) {

        final String appInstanceId = JsonUtils.GetAppInstanceId(jsonMsg);

        if (_callbackMap.get(appInstanceId) != null) {
            try{
                Log.i(TAG, "Invoking carrierSpecificNotification() callback for app instance id: " + appInstanceId);
                _callbackMap.get(appInstanceId).carrierSpecificNotification(jsonMsg);
            } catch (Exception e){
            }
        } else {
            Log.i(TAG, "cb is null while carrierSpecificNotification app instance id: " + appInstanceId);
        }

    }

    /**
     * Forwards the stop to the client and then removes the handle from the active services map.
     * The removal happens whether or not a callback exists, so releaseService will not send a
     * second stop for that handle.
     */
    private void serviceStopped(String jsonMsg) {
        ServiceStoppedNotification notification = new ServiceStoppedNotification();
        notification.setJsonString(jsonMsg);

        if(_callbackMap.get(notification.getAppInstanceId()) != null) {
            try{

                Log.i(TAG, "Invoking serviceStopped() callback for app instance id: " + notification.getAppInstanceId());

                _callbackMap.get(notification.getAppInstanceId()).serviceStopped(notification);
            } catch (Exception e){
            }
        } else {
            Log.i(TAG, "cb is null while serviceStopped app instance id: " + notification.getAppInstanceId());
        }

        activeServiceIdsMap.remove(notification.getServiceHandle());
    }

    /**
     * Forwards a parsed MPD update to the client's mpdUpdated. Like the other handlers, it skips
     * ids without a callback and drops callback exceptions silently.
     */
    private void mpdUpdated(String jsonMsg) {
        MpdUpdateNotification notification = new MpdUpdateNotification();
        notification.setJsonString(jsonMsg);

        if(_callbackMap.get(notification.getAppInstanceId()) != null) {
            try {

                Log.i(TAG, "Invoking mpdUpdated() callback for app instance id: " + notification.getAppInstanceId());

                _callbackMap.get(notification.getAppInstanceId()).mpdUpdated(notification);
            } catch (Exception e){
            }
        } else {
            Log.i(TAG, "cb is null while mpdUpdated app instance id: " + notification.getAppInstanceId());
        }
    }
    /**
     * Logs the error id before routing, so errors for apps without a callback still appear in the
     * log.
     */
    private void serviceError(String jsonMsg) {
        ServiceErrorNotification notification = new ServiceErrorNotification();
        notification.setJsonString(jsonMsg);

        Log.i(TAG, " serviceError " + notification.getErrorId());

        if(_callbackMap.get(notification.getAppInstanceId()) != null) {
            try{

                Log.i(TAG, "Invoking serviceError() callback for app instance id: " + notification.getAppInstanceId());

                _callbackMap.get(notification.getAppInstanceId()).serviceError(notification);
            } catch (Exception e){
            }
        } else {
            Log.i(TAG, "cb is null while serviceError app instance id: " + notification.getAppInstanceId());
        }
    }
    /**
     * Same routing as the other handlers: parse, look up the callback by app instance id, call
     * serviceStalled, and ignore any failure.
     */
    private void serviceStalled(String jsonMsg) {
        ServiceStalledNotification notification = new ServiceStalledNotification();
        notification.setJsonString(jsonMsg);

        if(_callbackMap.get(notification.getAppInstanceId()) != null) {
            try {
                Log.i(TAG, "Invoking serviceStalled() callback for app instance id: " + notification.getAppInstanceId());

                _callbackMap.get(notification.getAppInstanceId()).serviceStalled(notification);
            } catch (Exception e){
            }
        } else {
            Log.i(TAG, "cb is null while serviceStalled app instance id: " + notification.getAppInstanceId());
        }
    }

    /**
     * Routes type 28 messages to serviceInitiated on the client callback.
     */
    private void serviceInitiated(String jsonMsg) {
        ServiceInitiatedNotification notification = new ServiceInitiatedNotification();

        notification.setJsonString(jsonMsg);

        if( _callbackMap.get(notification.getAppInstanceId()) != null) {
            try {

                Log.i(TAG, "Invoking serviceInitiated() callback for app instance id: " + notification.getAppInstanceId());

                _callbackMap.get(notification.getAppInstanceId()).serviceInitiated(notification);
            } catch (Exception e){
            }
        } else {
            Log.i(TAG, "cb is null while serviceInitiated app instance id: " + notification.getAppInstanceId());
        }
    }

    /**
     * Routes type 23 messages to the client's serviceUpdatesAvailable; this handler only notifies
     * and does not touch streamingServicesMap.
     */
    private void serviceUpdatesAvailable(String jsonMsg) {
        ServiceUpdatesAvailable notification = new ServiceUpdatesAvailable();

        notification.setJsonString(jsonMsg);

        if(_callbackMap.get(notification.getAppInstanceId()) != null) {
            try {
                Log.i(TAG, "Invoking serviceUpdatesAvailable() callback for app instance id: " + notification.getAppInstanceId());
                _callbackMap.get(notification.getAppInstanceId()).serviceUpdatesAvailable(notification);
            } catch (Exception e){
            }
        } else {
            Log.i(TAG, "cb is null while serviceUpdateAvailable app instance id: " + notification.getAppInstanceId());
        }
    }

    /**
     * Unlike the other handlers, this one logs the exception message and stack trace when the
     * client call fails.
     */
    private void broadcastCoverageNotification(String jsonMsg) {
        BroadcastCoverageNotification notification = new BroadcastCoverageNotification();

        notification.setJsonString(jsonMsg);


        if(_callbackMap.get(notification.getAppInstanceId()) != null) {
            try{
                Log.i(TAG, "Invoking broadcastCoverageNotification() callback for app instance id: " + notification.getAppInstanceId());
                _callbackMap.get(notification.getAppInstanceId()).broadcastCoverageNotification(notification);
            } catch(Exception e) {
                Log.e(TAG,"Exception in broadcastCoverageNotification() "+e.getMessage());
                e.printStackTrace();
            }
        } else {
            Log.i(TAG,"Client has not registered a callback for this service. app instance id " + notification.getAppInstanceId());
        }
    }

    /**
     * Handles type 30 success replies by switching on the request type id inside the message. Only
     * request type 2 has an action; any other value is logged and ignored.
     */
    private void processMsiSuccess(String jsonMsg){

        String identifier = null;

        final int requestTypeId = JsonUtils.GetRequestTypeIdOfSuccessMsg(jsonMsg);

        Log.i(TAG, "processMsiSuccess jsonMsg is " + jsonMsg);
        Log.i(TAG, "processMsiSuccess requestTypeId is " + requestTypeId);

        switch (requestTypeId){
            // success reply to a deregister request
            case 2:{

                // The connection is closed here, when the success reply arrives, and not in
                // deregister itself, so the deregister request has already been written before its
                // connection goes away.
                identifier = JsonUtils.GetAppInstanceId(jsonMsg);

                if(identifier != null){
                    try {

                        Log.i(TAG,"deregister : close connection for " + identifier);
                        // Dropping the lock entry as well means a later type 18 reply for this id
                        // finds no ServicesResponseSynchronization, and processServices returns
                        // before notifying.
                        LTEAppHelper.getInstance().getConnectionMgr().close(identifier);

                        synchronized (streamingServicesLockMap) {
                            streamingServicesLockMap.remove(identifier);
                        }

                    } catch (Exception e) {
                        Log.i(TAG, "Exception in deregister() while closing connection : " + e.toString());
                    }
                }
            }
            break;
        }


    }

    /* Callbacks END */


    public class LTEBroadcastSocketCallback implements ISocketCallback {

        /**
         * register hands a new instance to the connection manager on every call. Being an inner
         * class, it reaches the helper's connectionMonitor and ProcessJsonMsg.
         */
        public LTEBroadcastSocketCallback() {
            Log.d(TAG_SOCKET, "callBackType constructed being Initialized");
        }

        /**
         * timeout, close_socket and disconnected only log; nothing here removes callbacks or map
         * entries when a socket drops.
         */
        @Override
        public void timeout() {

            Log.d(TAG_SOCKET, "socket got timed out");
        }

        @Override
        public void close_socket() {

            Log.d(TAG_SOCKET, "socket got closed");
        }

        public void disconnected() {

            Log.d(TAG_SOCKET, "Socket disconnected");
        }

        /**
         * Called once a connection is up. The first successful call runs doSelect on the
         * connection manager and marks it done, so later connections skip it. If doSelect throws,
         * the mark stays unset and the next connection tries again.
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

            // The flag is cleared under the monitor before notifying, so a register thread that
            // has not yet reached wait sees false and does not wait at all.
            synchronized (connectionMonitor) {
                //accessing global flag
                connectionMonitorFlag = false;

                //releases the lock for all threads waiting on connectionMonitor
                connectionMonitor.notifyAll();
            }
        }

        /**
         * Hands the raw message to ProcessJsonMsg, which moves parsing and the client calls onto a
         * pool thread.
         */
        public void receivedData(String rxMsg) {
            Log.d(TAG_SOCKET, "Data has been received : " + rxMsg);
            ProcessJsonMsg(rxMsg);
        }

        public void datasend() {
            Log.d(TAG_SOCKET, "Data has been send successfully");
        }

    }

    /**
     * Each message gets its own AsyncTask on THREAD_POOL_EXECUTOR, which runs tasks in parallel.
     * Two messages can therefore be handled at the same time and finish out of arrival order, so
     * the shared maps must stay synchronized.
     */
    public void ProcessJsonMsg(String msg) {
        Log.i(TAG, "ProcessJsonMsg" + msg);

        new HandleProcessJsonMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg);
    }

    private class HandleProcessJsonMsg extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... msgs) {

            // Dispatches on the message type id read from the JSON; a type with no case below is
            // silently ignored.
            String msg = msgs[0];
            final int typeId = JsonUtils.GetMsgTypeId(msg);

            Log.i(TAG, "LTEBroadcastService ProcessJsonMsg : Msg is " + msg);
            Log.i(TAG, "LTEBroadcastService ProcessJsonMsg : Type is " + typeId);

            switch (typeId) {

                case 26:
                    serviceError(msg);
                    break;

                case 21:
                    mpdUpdated(msg);
                    break;

                case 24:
                    broadcastCoverageNotification(msg);
                    break;

                case 20:
                    serviceStopped(msg);
                    break;
                case 19:
                    serviceStarted(msg);
                    break;
                case 25:
                    serviceStalled(msg);
                    break;
                // Type 18 carries the answer to a getStreamingServices request and wakes the
                // caller waiting for it.
                case 18:
                    processServices(msg);
                    break;
                case 28:
                    serviceInitiated(msg);
                    break;
                case 30:
                    processMsiSuccess(msg);
                    break;

                case 23:
                    serviceUpdatesAvailable(msg);
                    break;
                // Types 40 and 41 share one handler.
                case 40:
                case 41:
                    carrierSpecificNotification(msg);
                    break;
            }

            return null;
        }
    }


    /**
     * Runs the shutdown countdown. All the real work is in onPreExecute; doInBackground only
     * writes a log line.
     */
    private class ShutDownTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.e(TAG,"onPreExecute() shutDownTimer  :" + LTEAppHelper.getInstance().shutDownTimerValue);

            // The length is shutDownTimerValue times 60000 ms, truncated to long; with 1.5 the
            // countdown lasts 90000 ms, ticking every 1000 ms with an empty onTick.
            // cancelShutdownTimer can stop it before onFinish runs.
            shutDownTimerTask = new CountDownTimer((long) (LTEAppHelper.getInstance().shutDownTimerValue * CONVERT_TO_MILLI_SECS), 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // When the countdown ends without being cancelled, the service is stopped
                    // through the stored start intent.
                    Log.e(TAG, "ShutDownTask : shut down timer finish ,");

                    serviceStopSelf();

                }
            };

            shutDownTimerTask.start();
            Log.e(TAG, "ShutDownTask : timer is started ");
        }

        @Override
        protected Void doInBackground(Void... params) {

            Log.e(TAG,"doInBackground() shutDownTimer  :" + LTEAppHelper.getInstance().shutDownTimerValue);

            return null;
        }
    }


    /**
     * Writes msg on the connection keyed by id and maps the boolean result of write_message to
     * SUCCESS or FAILURE; a missing connection manager also gives FAILURE. Nothing is queued or
     * retried.
     */
    private int sendJsonRequest(String id, String msg) {

        Log.e(TAG, "sendJsonRequest: Sending msg. Id: " + id);

        if (LTEAppHelper.getInstance().getConnectionMgr() == null) {

            Log.e(TAG, "sendJsonRequest: Unable to get connection manager.");

            return LTEBroadcastServiceHelper.FAILURE;
        }
        boolean res = LTEAppHelper.getInstance().getConnectionMgr().write_message(id, msg);

        if (res) {
            return LTEBroadcastServiceHelper.SUCCESS;
        } else {
            return LTEBroadcastServiceHelper.FAILURE;
        }
    }

    /**
     * True once processServices has stored a response for this app instance id; the wait loop in
     * getStreamingServices polls it.
     */
    private boolean isGetStreamingServicesResponseAvailable(GetStreamingServices info) {
       boolean returnValue;
        // Synchronizing on a Collections.synchronizedMap uses the same monitor as the map's own
        // methods, so these blocks and the map's internal locking exclude each other.
        synchronized (streamingServicesMap) {
            returnValue = streamingServicesMap.containsKey(info.getAppInstanceId());
        }
        Log.i(TAG,"isGetStreamingServicesResponseAvailable for AppInstanceId : "+info.getAppInstanceId()+" is "+returnValue);
        return returnValue;
    }

    /**
     * Takes the stored response and removes it in one locked step, so each response is handed out
     * once. With no stored response it returns an empty StreamingServices, so the caller still
     * gets an object after a timeout.
     */
    private StreamingServices getStreamingServicesResponse(GetStreamingServices info) {
        StreamingServices returnValue;
        synchronized (streamingServicesMap) {
            returnValue = streamingServicesMap.get(info.getAppInstanceId());
            streamingServicesMap.remove(info.getAppInstanceId());
        }
        if(returnValue == null)
            returnValue = new StreamingServices();
        Log.i(TAG,"getStreamingServicesResponse size for AppInstanceId : "+info.getAppInstanceId()+" is "+returnValue.getServiceinfoList().size());
        return returnValue;
    }

    /**
     * Reads the flag that getStreamingServices sets to true before sending and that
     * processServices clears when the reply arrives. It expects a lock entry for the id, which
     * register creates.
     */
    private boolean isStreamingServiceFlagSet(GetStreamingServices info) {
        boolean returnValue;
        synchronized (streamingServicesLockMap) {
            returnValue = streamingServicesLockMap.get(info.getAppInstanceId()).isServiceFlag();
        }
        Log.i(TAG,"isStreamingServiceFlagSet for AppInstanceId : "+info.getAppInstanceId()+" is "+returnValue);
        return returnValue;
    }

    /**
     * put and get wrap single map calls in the map's monitor, so they also exclude the compound
     * blocks that lock the same map.
     */
    private void put(String appInstanceId, ServicesResponseSynchronization value) {
        synchronized(streamingServicesLockMap) {
            streamingServicesLockMap.put(appInstanceId,value);
        }
    }

    private ServicesResponseSynchronization get(String appInstanceId) {
        ServicesResponseSynchronization returnValue = null;
        synchronized(streamingServicesLockMap) {
            returnValue = streamingServicesLockMap.get(appInstanceId);
        }
        return returnValue;
    }

    /**
     * Stores the parsed response under its app instance id and replaces any earlier response that
     * has not been collected yet.
     */
    private void updateServicesMap(StreamingServices services) {
        synchronized (streamingServicesMap) {
            streamingServicesMap.put(services.getAppInstanceId(), services);
        }
        Log.d(TAG,"Map updated for AppInstanceId : "+services.getAppInstanceId());
    }

    /**
     * Sets the request-pending flag of the app's ServicesResponseSynchronization; putting the same
     * object back leaves the map as it was. With no entry, as before register or after deregister
     * or a client death, only a log line is written.
     */
    private void updateFlagState(String appInstanceId,boolean value) {
        ServicesResponseSynchronization servicesResponseSynchronization = get(appInstanceId);

        if(servicesResponseSynchronization!=null) {
            servicesResponseSynchronization.setServiceFlag(value);
            put(appInstanceId, servicesResponseSynchronization);
            Log.d(TAG,"service flag state updated for AppInstanceId : "+appInstanceId+" : "+value);
        }
        else {
            Log.d(TAG,"service flag state not updated for AppInstanceId : "+appInstanceId+" : "+value+", servicesResponseSynchronization object is null =  "+servicesResponseSynchronization);
        }
    }

    /**
     * Returns the per-app monitor used for the wait in getStreamingServices and the notify in
     * processServices; it expects register to have created the entry.
     */
    private Object getServiceLock(String appInstanceId) {
        return get(appInstanceId).getServiceLock();
    }

    /**
     * Completes a getStreamingServices exchange in a fixed order: store the response, clear the
     * pending flag, then notify. A waiter that wakes therefore finds the response in the map, and
     * a caller that has not started waiting sees the flag cleared and skips the wait.
     */
    private void processServices(String msg) {
        Log.d(TAG, "Enter processServices");

        StreamingServices services = new StreamingServices();
        services.setJsonString(msg);

        updateServicesMap(services);

        updateFlagState(services.getAppInstanceId(),false);

        // no lock entry once the app has deregistered or its callback died
        ServicesResponseSynchronization servicesLock = get(services.getAppInstanceId());
        if (servicesLock == null) {
            return;
        }
        // notify wakes a single thread waiting on this app's monitor.
        synchronized (servicesLock.getServiceLock()) {
            servicesLock.getServiceLock().notify();
            Log.d(TAG,"notify ServicesLock for AppInstanceId : "+services.getAppInstanceId());
        }
    }

    /* AIDL service implementation exposed to client apps */
    public final ILTEStreamingService.Stub LTEBroadcastServiceImpl = new ILTEStreamingService.Stub () {

        // Shared path for simple requests: the caller's uid must pass the carrier authentication
        // when one is configured, the MSP must be initialized, and then the JSON is written on the
        // app's connection. Any failure, including a thrown exception, returns FAILURE.
        private int processBroadcastServiceRequest(String appInstanceId, String jsonReq, String requestName) {
            try {
                Log.i(TAG, "processBroadCastServiceRequest: app instance id: " + appInstanceId);

                Log.i(TAG, "processBroadCastServiceRequest: requestName: " + requestName);

                int  uid    =   Binder.getCallingUid();

                // A null authentication object lets every uid through; only when one exists must
                // the calling uid be authenticated. The binder methods below repeat this same
                // test.
                if( (LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null)
                        && !LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isSuccessfullyAuthenticated(uid) ) {
                    Log.i(TAG,"processBroadcastServiceRequest : Invalid app. Not authenticated uid: " +uid);
                    return FAILURE;
                } else {

                    if (!LTEAppHelper.getInstance().isMSPInitialized()) {
                            Log.i(TAG, "processBroadCastServiceRequest : MSP is not initialized");
                        return FAILURE;
                    }
                    Log.i(TAG, "processBroadCastServiceRequest : " + requestName + ":" + jsonReq);
                    return sendJsonRequest(appInstanceId, jsonReq);
                }
            } catch (Exception e) {
                Log.i(TAG, "exception in processBroadcastServiceRequest ILTEStreamingService callback : " + e.toString() + " (return FAILURE)");
                e.printStackTrace();

            }
            return FAILURE;
        }

        // Authentication is checked here and again inside processBroadcastServiceRequest; the
        // returned value is the result of the shared path.
        @Override
        public int setServiceClassFilter(SetServiceClassFilter serviceClassInfo) {
            try {

                int  uid    =   Binder.getCallingUid();

                if( (LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null)
                        && !LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isSuccessfullyAuthenticated(uid) ) {
                    Log.i(TAG,"setServiceClassFilter : Invalid app. Not authenticated uid: " +uid);
                    return FAILURE;
                } else {
                    int result = processBroadcastServiceRequest(serviceClassInfo.getAppInstanceId(),
                            serviceClassInfo.getJsonString(), "setServiceClassFilter");

                    Log.i(TAG, "setServiceClassFilter: : result " + result);

                    return result;
                }
            } catch (Exception e) {
                Log.i(TAG, "exception in setServiceClassFilter ILTEStreamingService callback : " + e.toString() + " (return FAILURE)");
                e.printStackTrace();
            }

            return FAILURE;
        }

        // Only writes the start request. The service handle reaches activeServiceIdsMap later,
        // when the type 19 started notification arrives.
        @Override
        public int startStreamingService(StartStreamingService serviceInfo) {
            try {
                int uid = Binder.getCallingUid();
                int result;

                if( (LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null)
                        && !LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isSuccessfullyAuthenticated(uid) ) {
                    Log.i(TAG,"startStreamingService : Invalid app. Not authenticated uid: " +uid);
                    return FAILURE;
                } else {
                    Log.i(TAG, "startStreamingService: app instance id: " + serviceInfo.getAppInstanceId());

                    result = processBroadcastServiceRequest(serviceInfo.getAppInstanceId(),
                            serviceInfo.getJsonString(), "startStreamingService");

                    Log.i(TAG, "startStreamingService: result: " + result);

                    return result;
                }
            } catch (Exception e) {
                Log.i(TAG, "exception in startStreamingService ILTEStreamingService callback : " + e.toString() + " (return FAILURE)");
                e.printStackTrace();
            }

            return FAILURE;
        }

        // Has no check of its own; processBroadcastServiceRequest checks authentication and the
        // MSP state. releaseService also calls this method directly.
        @Override
        public int stopStreamingService(StopStreamingService serviceInfo) {
            try {
                Log.i(TAG, "stopStreamingService: app instance id: " + serviceInfo.getAppInstanceId());

                int result = processBroadcastServiceRequest(serviceInfo.getAppInstanceId(),
                        serviceInfo.getJsonString(), "stopStreamingService");

                Log.i(TAG, "stopStreamingService: result: " + result);

                return result;
            } catch (Exception e) {
                Log.i(TAG, "exception in stopStreamingService ILTEStreamingService callback : " + e.toString() + " (return FAILURE)");
                e.printStackTrace();
            }

            return FAILURE;
        }

        // Registration runs in order: authenticate, wait for MSP initialization, open the app's
        // connection and wait briefly for it, record the callback and a lock entry, then send the
        // register JSON. The return value is the result of that final write.
        @Override
        public int register(RegisterStreamingApp regInfo, ILTEStreamingServiceCallback cb) {

                
            try { 
                int uid = Binder.getCallingUid();

                if( (LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null)
                        && !LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isSuccessfullyAuthenticated(uid) ) {

                    Log.i(TAG,"register : Invalid app. Not authenticated uid: " +uid);
                    return FAILURE;

                 } else {

                    Log.i(TAG, "register LTEBroadcastService callbacks app instance id: " + regInfo.getAppInstanceId());

                    // wait for the MSP initialization, halving the sleep down to 50 ms
                    int sleepTime = 100;
                    int count=0;
                    // The loop ends when the MSP is initialized, when mspInitResult becomes
                    // nonzero, after 200 passes, or in E911_STATE_IN. The first sleep is 100 ms
                    // and every later one is 50 ms, because 50 is not above 50, so the longest
                    // wait is 100 + 199 * 50 = 10050 ms.
                    while( !LTEAppHelper.getInstance().isMSPInitialized() && (LTEAppHelper.getInstance().mspInitResult == 0) && (count <200) && (LTEAppHelper.getInstance().e911State !=  LTEAppHelper.E911State.E911_STATE_IN)) {
                        Log.i(TAG, "register : MSP is not initialized, sleeping for " + sleepTime + " ms");
                        count++;
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if(sleepTime > 50){
                            sleepTime = (int)(sleepTime * 0.5);
                        }
                    }

                    // Both must hold to go on: the MSP reports initialized and mspInitResult is
                    // nonzero. A loop that ended on the pass limit or on E911_STATE_IN therefore
                    // gives FAILURE unless both became true.
                    if (!LTEAppHelper.getInstance().isMSPInitialized() || (LTEAppHelper.getInstance().mspInitResult == 0)) {
                        Log.i(TAG, "register : MSP is not initialized");
                        return FAILURE;
                    }


                    // connect below needs the connection manager, so without one registration ends
                    // with FAILURE before any map is changed.
                    if (LTEAppHelper.getInstance().getConnectionMgr() == null) {
                        Log.e(TAG, "Unable to get connection manager.");
                        return FAILURE;
                    }

                    LTEBroadcastSocketCallback   socketCb = new LTEBroadcastSocketCallback();
                    final int msiPort = LTEAppHelper.msiPort;

                    Log.d(TAG, "Trying to connect " + HOST + ":" + msiPort + " : " + regInfo.getAppInstanceId());

                    // Resets the flag before connecting, so a connected() from an earlier
                    // registration cannot let this one skip its wait.
                    synchronized (connectionMonitor) {
                        connectionMonitorFlag = true;
                    }

                    try {
                        // The connection is keyed by the app instance id; every later
                        // sendJsonRequest and close for this app uses the same key.
                        LTEAppHelper.getInstance().getConnectionMgr().connect(HOST, msiPort, regInfo.getAppInstanceId(), socketCb);
                        Log.d(TAG,"Connect to "+HOST+":"+msiPort);
                    } catch (IOException e) {
                        Log.e(TAG,"Unable to connect.");
                        e.printStackTrace();
                        return FAILURE;
                    }

                    synchronized(connectionMonitor) {
                        try {
                            if (connectionMonitorFlag) {
                                // Waits at most 250 ms for connected(), and registration carries
                                // on after that even if connected() has not run. An interrupt is
                                // only logged.
                                connectionMonitor.wait(250);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    String jsonReq = regInfo.getJsonString();		
                    Log.i(TAG, "register: " + jsonReq);

                    // The callback is stored even when null, which still replaces the null placed
                    // by createAppInstanceId. Only a non-null callback goes into
                    // remoteCallbackList, and that list reports a dying client to onCallbackDied.
                    _callbackMap.put(regInfo.getAppInstanceId(), cb);

                    if(cb != null) {

                        remoteCallbackList.register(cb);
                        Log.i(TAG,"ILTEStreamingServiceCallback : remoteCallbackList.register(cb) called: appInstanceId= "+regInfo.getAppInstanceId()+"cb = "+cb);
                        Log.i(TAG,"ILTEStreamingServiceCallback : _callbackMap value at register= "+_callbackMap.entrySet().iterator().next().getValue());
                    } else{
                            Log.i(TAG,"ILTEStreamingServiceCallback : remoteCallbackList.register(cb) is not called : cb is null");
                        }

                    //put a ServicesResponseSynchronization object in Map against app ID
                    ServicesResponseSynchronization servicesResponseSynchronization = new ServicesResponseSynchronization();
                    // A fresh ServicesResponseSynchronization replaces any entry left for this id,
                    // so getStreamingServices has a flag and a monitor to use after registration.
                    put(regInfo.getAppInstanceId(),servicesResponseSynchronization);

                    // Written after the callback is recorded, so notifications answering the
                    // register request find it.
                    return sendJsonRequest(regInfo.getAppInstanceId(), jsonReq);
                }
            } catch (Exception e) {
                Log.i(TAG, "exception in register ILTEStreamingService callback : " + e.toString() + " (return FAILURE)");
                e.printStackTrace();
            }

            return FAILURE;
        }

        // When the MSP is initialized, the callback is removed from both the map and
        // remoteCallbackList before the deregister JSON is sent, and processMsiSuccess closes the
        // connection later on the success reply. When it is not initialized, the call reports
        // SUCCESS only in E911_STATE_IN, otherwise FAILURE, and changes no map either way.
        @Override
        public int deregister(DeregisterStreamingApp regInfo, ILTEStreamingServiceCallback cb) {
            int returnValue = FAILURE;

            try {
                Log.i(TAG, "deregister LTEBroadcastService callbacks app instance id: " + regInfo.getAppInstanceId());

                int  uid    =   Binder.getCallingUid();

                if( (LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null)
                        && !LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isSuccessfullyAuthenticated(uid) ) {
                    Log.i(TAG,"deregister : Invalid app. Not authenticated uid: " +uid);
                    return FAILURE;
                }

                if (LTEAppHelper.getInstance().isMSPInitialized()) {
                    String jsonReq = regInfo.getJsonString();
                    Log.i(TAG, "deregister: " + jsonReq);

                    _callbackMap.remove(regInfo.getAppInstanceId());

                    if(cb != null) {
                        remoteCallbackList.unregister(cb);
                        Log.i(TAG,"ILTEStreamingServiceCallback : remoteCallbackList.unregister(cb) called");
                    }
                    else {
                        Log.i(TAG,"ILTEStreamingServiceCallback : remoteCallbackList.unregister(cb) is not called : cb is null");
                    }

                    returnValue = sendJsonRequest(regInfo.getAppInstanceId(), jsonReq);
                }else
                {
                    if (LTEAppHelper.getInstance().e911State ==  LTEAppHelper.E911State.E911_STATE_IN) {
                        Log.i(TAG, "deregister : E911_STATE_IN State : SUCCESS ");
                        returnValue = SUCCESS;
                    }
                    else {
                        Log.i(TAG, "deregister : MSP is not initialized");
                    }
                }

            } catch (Exception e) {
                Log.i(TAG, "exception in deregister ILTEStreamingService callback : " + e.toString() + " (return FAILURE)");
                e.printStackTrace();
            }

            return returnValue;
        }

        // Turns the asynchronous type 18 reply into a blocking call. With timeOutSyncMsg T and
        // timeOutSyncMsgMaxLimit N, the caller waits one T and then up to N more while no response
        // is in the map, so at most (N + 1) * T ms; for example, T = 500 and N = 4 give 2500 ms.
        @Override
        public StreamingServices getStreamingServices(
                GetStreamingServices info) {
            try {
                int  uid    =   Binder.getCallingUid();

                if ( (LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null)
                        && !LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isSuccessfullyAuthenticated(uid) ) {
                    Log.i(TAG,"getStreamingServices : Invalid app. Not authenticated uid: " +uid);
                    // A refused caller gets an empty StreamingServices rather than null; only a
                    // caught exception makes this method return null.
                    return new StreamingServices();
                } else {
                    Log.i(TAG, "getStreamingServices: app instance id: " + info.getAppInstanceId());

                    if (LTEAppHelper.getInstance().isMSPInitialized()) {
                        String jsonReq = info.getJsonString();
                        Log.i(TAG, "StreamingServices: " + jsonReq);
                        // The flag is raised before the send, so a reply that arrives before the
                        // wait below clears it and the flag check then skips waiting.
                        updateFlagState(info.getAppInstanceId(), true);
                        if (sendJsonRequest(info.getAppInstanceId(), jsonReq) == SUCCESS) {
                            synchronized (getServiceLock(info.getAppInstanceId())) {
                                try {
                                    // Checked while holding the app's monitor. processServices
                                    // needs the same monitor to notify, so its notify cannot fall
                                    // between this check and the wait.
                                    if (isStreamingServiceFlagSet(info)) {
                                        getServiceLock(info.getAppInstanceId()).wait(LTEAppHelper.timeOutSyncMsg);

                                        int countTimeOutSyncMsg = 0;

                                        // wait can also return on timeout or spuriously, so the
                                        // map itself is checked until the response appears or the
                                        // count reaches the limit.
                                        while (!isGetStreamingServicesResponseAvailable(info) && countTimeOutSyncMsg < LTEAppHelper.timeOutSyncMsgMaxLimit) {
                                            Log.d(TAG, "AppInstanceId : " + info.getAppInstanceId() + "is not present in Map. Wait again.");
                                            getServiceLock(info.getAppInstanceId()).wait(LTEAppHelper.timeOutSyncMsg);
                                            countTimeOutSyncMsg++;
                                            Log.d(TAG, "countTimeOutSyncMsg = " + countTimeOutSyncMsg);
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        Log.i(TAG, "getStreamingServices : MSP is not initialized");
                    }
                    // Takes out any stored response. When the MSP is down or the send failed, this
                    // is normally an empty StreamingServices.
                    return getStreamingServicesResponse(info);
                }
            } catch (Exception e) {
                Log.i(TAG, "exception in getStreamingServices ILTEStreamingService callback : " + e.toString() + " (return null)");
                e.printStackTrace();
            }

            return null;
        }

        // Reserves a new app instance id in the callback map with a null callback and writes it
        // into slot 0 of the array; register later attaches the real callback under the same key.
        @Override
        public int createAppInstanceId(String appId, String[] appInstanceId) {
            try {

                // A null array is replaced by a local one, so the generated id is then kept only
                // in the callback map.
                if (appInstanceId == null) {
                    appInstanceId = new String[1];
                    appInstanceId[0] = "";
                }

                int  uid    =   Binder.getCallingUid();

                if( (LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null)
                        && !LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isSuccessfullyAuthenticated(uid) ) {
                    Log.i(TAG,"createAppInstanceId : Invalid app. Not authenticated uid: " +uid);
                    return FAILURE;
                } else {
                    // For appId "demo" and a clock reading of 12345 ms, this gives "demo_S_12345".
                    appInstanceId[0] = appId +"_"+ "S" +"_"+ System.currentTimeMillis();
                    Log.i(TAG, "createAppInstanceId: " + appInstanceId[0]);
                    _callbackMap.put(appInstanceId[0], null);
                    return SUCCESS;
                }
            } catch (Exception e) {
                Log.i(TAG, "exception in createAppInstanceId ILTEStreamingService callback : " + e.toString() + " (return FAILURE)");
                e.printStackTrace();
            }

            return FAILURE;
        }


        // Returns 0, which equals SUCCESS, and changes no map.
        @Override
        public int deleteAppInstanceId(String appId, String appInstanceId) throws RemoteException {
            return 0;
        }

        // Like stopStreamingService, this relies on processBroadcastServiceRequest for the
        // authentication and MSP checks.
        @Override
        public int setOptIn(SetOptIn optIn) {

            try {
                Log.i(TAG, "SetOptIn: app instance id: " + optIn.getAppInstanceId());

                int result = processBroadcastServiceRequest(optIn.getAppInstanceId(),
                        optIn.getJsonString(), "setOptIn");

                Log.i(TAG, "SetOptIn: result: " + result);

                return result;
            } catch (Exception e) {
                Log.i(TAG, "exception in setOptIn ILTEStreamingService callback : " + e.toString() + " (return FAILURE)");
                e.printStackTrace();
            }

            return FAILURE;
        }


        // Answers without authentication or an MSP check and returns a fixed string literal.
        @Override
        public String getVersion() {
            try {
                Log.i(TAG, "StreamingServices: " + "20.09.02");
                return "20.09.02";
            }
            catch (Exception e) {
                Log.i(TAG, "exception in getVersion ILTEStreamingService callback : " + e.toString() + " (return empty)");
                e.printStackTrace();
            }

            return "";
        }
    };

    /**
    * Building SubRemoteCallbackList class as a subclass of RemoteCallbackList so that
    * we could override the RemoteCallbackList callbacks
    */
    public class SubRemoteCallbackList extends RemoteCallbackList<ILTEStreamingServiceCallback>{

        public SubRemoteCallbackList(){
            super();
        }

        /**
         * RemoteCallbackList calls this when a registered client's process dies. The dead callback
         * is mapped back to its app instance id, whose connection is closed and whose callback and
         * lock entries are removed. Only the first id holding this callback is cleaned.
         */
        @Override
        public void onCallbackDied(ILTEStreamingServiceCallback callback) {
            Log.i(TAG,"SubRemoteCallbackList : onCallbackDied() called for ILTEStreamingServiceCallback");
            super.onCallbackDied(callback);

            String _identifier = getIdentifier(callback);

            if(_identifier != null){
                if(LTEAppHelper.getInstance() != null){

                    try{
                        // close, and both removals, share one try, so an exception from close
                        // skips the two removals and is only logged.
                        LTEAppHelper.getInstance().getConnectionMgr().close(_identifier);

                        _callbackMap.remove(_identifier);

                        synchronized (streamingServicesLockMap){
                            streamingServicesLockMap.remove(_identifier);
                        }

                    }
                    catch(Exception e){
                        Log.i(TAG,"Exception in onCallbackDied() call for ILTEStreamingServiceCallback : " + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Created with the instance and replaced in serviceOnCreate. register and deregister add and
     * remove clients here, and serviceOnDestroy kills it.
     */
    SubRemoteCallbackList remoteCallbackList = new SubRemoteCallbackList();
}
