/*
 * Singleton behind the root service binder. A client calls initialize with an app id and a
 * callback: the app id is stored by calling uid, the callback by app id, and the callback is also
 * registered to watch for client death. Initialize then polls until MSP initialization finishes
 * and returns 0 or 1. The static error and E911 senders first wait up to 5 s for the first
 * initialize, then fan out to the stored callbacks. When a client dies, its entries are removed
 * from both stores and its authentication store is reset. serviceOnCreate must run before
 * initialize, because initialize reads mTheApp.
 */
package com.qualcomm.ltebc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.ltebc.aidl.E911Notification;
import com.qualcomm.ltebc.aidl.ILTERootService;
import com.qualcomm.ltebc.aidl.ILTERootServiceCallback;
import com.qualcomm.ltebc.aidl.InitializeRoot;
import com.qualcomm.ltebc.aidl.ServiceErrorNotification;
import com.qualcomm.ltebc.aidl.SetServiceClassFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LTERootServiceHelper {

    private static final String TAG = "LTE Root Service";
    /**
     * Upper bound, in ms, that each notification sender waits on rootInitLock for the first
     * initialize.
     */
    private static final long rootInitLockWaitTime = 5000L;
    /**
     * Set by initialize and never reset, so after the first initialize the senders no longer wait,
     * even across service restarts.
     */
    private static boolean serviceInitializeCalled = false;
    /**
     * Result codes returned by initialize; ROOT_FAILURE also caps the accepted mspInitResult.
     */
    private static final int ROOT_SUCCESS = 0;
    private static final int ROOT_FAILURE = 1;
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, String> appIdStore = Collections.synchronizedMap(new HashMap<Integer, String>());
    private static Object rootInitLock = new Object();
    private static Map<String, ILTERootServiceCallback> _callbackMap = Collections.synchronizedMap(new HashMap<String, ILTERootServiceCallback>());
    private static LTERootServiceHelper ourInstance = new LTERootServiceHelper();
    /**
     * Assigned in serviceOnCreate; until then it is null, and initialize dereferences it.
     */
    private LTEAppHelper mTheApp = null;
    // Registered client callbacks, watched for client death
    private SubRemoteCallbackList remoteCallbackList = new SubRemoteCallbackList();
    /**
     * Binder returned by LTERootService.onBind. Its methods run on binder threads, so
     * getCallingUid inside them gives the client's uid.
     */
    public final ILTERootService.Stub LTERootServiceImpl = new ILTERootService.Stub() {

        @Override
        public int carrierSpecificRequest(String info) throws RemoteException {
            // Ignores info and always reports 0.
            return 0;
        }

        @Override
        public int initialize(InitializeRoot initRootInfo, ILTERootServiceCallback cb) throws RemoteException {
            Log.i(TAG, "initialize()");
            // Starts as ROOT_FAILURE.
            int _initializeFlag = 1;
            String appId = initRootInfo.getAppId();
            int uid = getCallingUid();
            appIdStore.put(uid, appId);
            Log.i(TAG, "initialize for appId:" + appId + " uid:" + uid);

            //keep the IBinder object here for error notification on getting error
            if (cb != null) {
                _callbackMap.put(appId, cb);
                remoteCallbackList.register(cb);
                Log.i(TAG, "ILTERootServiceCallback : remoteCallbackList.register(cb) called: appInstanceId= " + appId + "cb = " + cb);
                Log.i(TAG, "ILTERootServiceCallback : _callbackMap value at initialize= " + _callbackMap.entrySet().iterator().next().getValue());
                // Wakes any notification sender blocked waiting for the first initialize.
                synchronized (rootInitLock) {
                    serviceInitializeCalled = true;
                    Log.i(TAG, " Notify   rootInitLock ");
                    rootInitLock.notifyAll();
                }
            } else {
                Log.i(TAG, "  ILTERootServiceCallback is NULL ");
            }
            // Also marks initialize as done when no callback was given, but without notifyAll, so
            // current waiters sleep out their timeout.
            serviceInitializeCalled = true;

            Log.d(TAG, "Root initialize()  MSP State : " + LTEAppHelper.getInstance().mspState);
            int counter = 0;
            int waitTime = 100; // in msec
            // Polls while MSP is uninitialized and mspInitResult is still 0, for at most 200
            // rounds.
            while (!mTheApp.isMSPInitialized() && counter < 200 && mTheApp.mspInitResult == 0) {
                Log.i(TAG, "register : MSP is not initialized, sleeping for " + waitTime + " ms");
                counter++;
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Sleeps are 100 ms, then 50 ms from then on (50 is not above 50), so the worst
                // case is 100 + 199 × 50 = 10,050 ms.
                if (waitTime > 50) {
                    waitTime = (int) (waitTime * 0.5);
                }
                // During E911 the method returns success at once, skipping the MSP result check.
                if (LTEAppHelper.getInstance().e911State == LTEAppHelper.E911State.E911_STATE_IN) {
                    Log.i(TAG, "Root initialize() : e911State is E911_STATE_IN and returning ROOT_SUCCESS");
                    // Runs on the thread pool so this binder call can return first.
                    // serviceInitializeCalled is already true, so the task's sendE911Notification
                    // does not wait.
                    new HandleE911Indication().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    LTEBCFactory.getInstance().getCarrierInstance().initAuthenticationStore();
                    return LTERootServiceHelper.ROOT_SUCCESS;
                }
            }
            // Success needs MSP initialized and an mspInitResult that is nonzero and at most 1, so
            // 1 or any negative value; 2, for example, gives ROOT_FAILURE.
            if (mTheApp.isMSPInitialized() && mTheApp.mspInitResult != 0
                    && mTheApp.mspInitResult <= LTERootServiceHelper.ROOT_FAILURE) {
                _initializeFlag = LTERootServiceHelper.ROOT_SUCCESS;
                // The authentication store is initialized only when the carrier requires
                // authentication, an authentication object exists, and that object reports
                // authentication as not required.
                if (LTEBCFactory.getInstance().getCarrierInstance().isCarrierAuthenticationRequired()
                        && LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null
                        && !LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isAuthenticationRequired()) {
                    LTEBCFactory.getInstance().getCarrierInstance().initAuthenticationStore();
                }
            } else {
                Log.i(TAG, "initialize : MSP is not initialized");
                _initializeFlag = LTERootServiceHelper.ROOT_FAILURE;
            }
            Log.i(TAG, "_initializeFlag : " + _initializeFlag);

            return _initializeFlag;
        }

        @Override
        //SetServiceClassFilter defined in com/qualcomm/ltebc/aidl/SetServiceClassFilter.java
        public boolean setMSDCSCList(SetServiceClassFilter scList) throws RemoteException {
            // Stays false for a null filter or list, or when the carrier has no authentication
            // object; otherwise the result comes from that object, keyed by the caller's uid.
            boolean _flag = false;
            int uid = getCallingUid();

            if (scList != null && scList.getServiceClassList() != null) {
                Log.i(TAG, "RootService setMSDCSCList uid: " + uid + " : " + scList.getServiceClassList().toString());
                _flag = false;

                if (LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null) {
                    _flag = LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().setServiceClassList(uid, scList.getServiceClassList());
                    Log.i(TAG, "RootService _flag = " + _flag);
                }
            } else {
                Log.i(TAG, "RootService setMSDCSCList failed, bad params");
            }
            return _flag;
        }

        @Override
        public String getVersion() throws RemoteException {
            String _version = "20.09.02";
            Log.i(TAG, "RootService getVersion(): " + _version);
            return _version;
        }

        // The String parameter is unused; the task only waits 20 ms and then broadcasts the
        // in-E911 state.
        class HandleE911Indication extends AsyncTask<String, Void, Void> {

            @Override
            protected Void doInBackground(String... params) {
                Log.i(TAG, "LTERootService HandleE911Indication  : doInBackground");
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendE911Notification(LTEAppHelper.E911State.E911_STATE_IN);
                return null;
            }

        }

    };

    private LTERootServiceHelper() {
    }

    public static LTERootServiceHelper getInstance() {
        return ourInstance;
    }

    public static String getServiceAidlClassName() {
        return ILTERootService.class.getName();
    }

    public void serviceOnStart(Intent intent, int flags, int startId) {

        // Cleared first and set at the end only for a null intent, so the flag describes the
        // latest start.
        LTEAppHelper.isServiceIntentNull = false;
        // Called every time a client starts the service by using startService(Intent)
        Log.i(TAG, "onStartCommand(): intent = " + intent + ", flags = " + flags + ", startId = " + startId);
        boolean isIntentFromBootReceiver = false;
        if (intent != null) {
            // A null intent is treated as not coming from the boot receiver.
            isIntentFromBootReceiver = intent.getBooleanExtra("isBootComplete", false);
        }
        Log.i(TAG, "onStartCommand(): isIntentFromBootReceiver = " + isIntentFromBootReceiver);
        ArrayList<String> myPermissionList = LTEBCFactory.getInstance().getCarrierInstance().getManifestDeniedPermissionsList();

        // If the carrier lists denied manifest permissions, the permission activity is shown,
        // except on a boot start, where nothing further happens. Only with no denied permissions
        // does the app initialize config and connect the eMBMS service.
        if (LTEAppHelper.getInstance() != null && myPermissionList != null && myPermissionList.size() > 0) {
            if (!isIntentFromBootReceiver) {
                Log.i(TAG, "onStartCommand(): missing Manifest.permission");
                LTEAppHelper.getInstance().showRequestPermissionActivity();
            }
        } else if (LTEAppHelper.getInstance() != null) {
            LTEAppHelper.getInstance().handleInitConfigandConnectEmbmsService();
        }

        if (intent == null) {
            LTEAppHelper.isServiceIntentNull = true;
        }
    }

    /**
     * Must run before any initialize call, since it assigns mTheApp. It also takes the shutdown
     * lock, cancels a pending MSP shutdown timer and resets both LTEAppHelper flags.
     */
    public void serviceOnCreate() {

        mTheApp = LTEAppHelper.getInstance();

        int _keepAliveCount = mTheApp.shutdownLockOn();
        Log.i(TAG, "LTERootService created : keepAliveCount = " + _keepAliveCount);
        // the list of an earlier instance of the service was killed at its destroy
        remoteCallbackList = new SubRemoteCallbackList();
        if (LTEAppHelper.getInstance().mspShutDownTimer != null) {
            Log.i(TAG, "mspShutDownTimer is cancelled");
            LTEAppHelper.getInstance().mspShutDownTimer.cancel();
            LTEAppHelper.getInstance().mspShutDownTimer = null;
        }
        LTEAppHelper.isBindCalled = false;
        LTEAppHelper.isServiceIntentNull = false;
    }

    /**
     * Only _callbackMap is cleared; appIdStore keeps its uids, so later notifications find app ids
     * without callbacks and skip them.
     */
    public void serviceOnDestroy() {

        _callbackMap.clear();
        // Releases the lock taken by shutdownLockOn in serviceOnCreate.
        LTEAppHelper.getInstance().shutdownLockOff();
        LTEAppHelper.isBindCalled = false;
        LTEAppHelper.isServiceIntentNull = false;

        //Kill all callbacks
        remoteCallbackList.kill();
        Log.i(TAG, "remoteCallbackList.kill() called");

    }

    /**
     * Returns the live synchronized map, not a copy; callers iterating it need to synchronize on
     * it.
     */
    public static Map<Integer, String> getAppIdStore() {
        return appIdStore;
    }

    public static Map<String, ILTERootServiceCallback> getCallback() {
        return _callbackMap;
    }

    /**
     * Broadcasts to every app id that has a callback. If initialize has not yet happened, the
     * caller blocks up to 5 s. Because the wait is an if and not a loop, a timeout or early wakeup
     * just proceeds.
     */
    public static void errorNotification(int mspErrorId) {

        Log.i(TAG, "errorNotification   " + mspErrorId + " _callbackMap size : " + _callbackMap.size());
        synchronized (rootInitLock) {
            if (!serviceInitializeCalled) {
                try {
                    Log.i(TAG, "errorNotification: : waiting for rootInit Lock ... ");
                    rootInitLock.wait(rootInitLockWaitTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.i(TAG, "errorNotification callbackMap size : " + _callbackMap.size());
        //Send error notification to all registered applications
        for (Map.Entry<String, ILTERootServiceCallback> entry : new ArrayList<Map.Entry<String, ILTERootServiceCallback>>(_callbackMap.entrySet())) {
            String appId = entry.getKey();
            Log.i(TAG, "errorNotification appId : " + appId);
            reportErrorNotification(mspErrorId, appId);
        }
    }

    /**
     * appId must be non-null. An empty appId targets every app id in appIdStore; those without a
     * callback are skipped in reportErrorNotification.
     */
    public static void errorNotification(int mspErrorId, String appId) {

        Log.i(TAG, "errorNotification   " + mspErrorId + " _callbackMap size : " + _callbackMap.size());
        synchronized (rootInitLock) {
            if (!serviceInitializeCalled) {
                try {
                    Log.i(TAG, "errorNotification: : waiting for rootInit Lock ... ");
                    rootInitLock.wait(rootInitLockWaitTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if (appId.isEmpty()) {
            //Loop for all apps
            Collection<String> appIds = new ArrayList<String>(appIdStore.values());
            if (!appIds.isEmpty()) {
                for (String app : appIds) {
                    reportErrorNotification(mspErrorId, app);
                }
            }
        } else {
            //Loop only for the app requested
            reportErrorNotification(mspErrorId, appId);
        }
    }

    /**
     * Sends 1 for E911_STATE_IN and 0 for any other state to each app id in appIdStore that has a
     * callback, after the same bounded wait as the error senders.
     */
    public static void sendE911Notification(LTEAppHelper.E911State e911State) {
        Log.i(TAG, "sendE911Notification   E911State : " + e911State);
        synchronized (rootInitLock) {
            if (!serviceInitializeCalled) {
                try {
                    Log.i(TAG, "sendE911Notification: : waiting for rootInit Lock ... ");
                    rootInitLock.wait(rootInitLockWaitTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        Collection<String> appIds = new ArrayList<String>(appIdStore.values());
        if (!appIds.isEmpty()) {
            for (String app : appIds) {
                int e911Value = 0;
                if (e911State == LTEAppHelper.E911State.E911_STATE_IN) {
                    e911Value = 1;
                }    //flag indicating E911 state change: 0 - normal, 1 - in E911
                E911Notification e911Notification = new E911Notification(e911Value, app);

                ILTERootServiceCallback cb = _callbackMap.get(app);
                if (cb != null) {
                    //let the carrier cancel the middleware upgrade timer depending on the e911 state
                    LTEBCFactory.getInstance().getCarrierInstance().cancelMiddlewareUpgradeTimer(e911Value);
                    Log.i(TAG, "  calling MSDC API e911Notification  ");
                    try {
                        cb.e911Notification(e911Notification);
                    } catch (RemoteException e) {
                        Log.i(TAG, "  RemoteException while calling MSDC API e911Notification  ");
                    }
                }
            }
        }
    }

    /**
     * Builds a ServiceErrorNotification with an empty message and its JSON form, then calls the
     * app's callback. The callback is read again because a client death can remove it between the
     * two lookups. Catching every exception keeps one failing app from stopping the callers'
     * loops.
     */
    private static void reportErrorNotification(int mspErrorId, String appId) {

        if (_callbackMap.get(appId) != null) {
            try {
                Log.i(TAG, "Invoking errorNotification() callback for " + appId);
                //Send error notification to application
                ServiceErrorNotification notification = new ServiceErrorNotification();
                notification.setErrorId(mspErrorId);
                notification.setErrorMsg("");
                notification.setAppInstanceId(appId);
                String jsonStr = notification.createJSONString();
                Log.i(TAG, "JSON : " + jsonStr);
                notification.setJsonString(jsonStr);
                ILTERootServiceCallback cb = _callbackMap.get(appId);

                Log.i(TAG, "  calling MSDC API errorNotification  ");

                if (cb != null) {
                    cb.errorNotification(notification);
                } else {
                    Log.d(TAG, "  root service callback is null  ");
                }

            } catch (RemoteException e) {
                Log.i(TAG, "Exception in errorNotification of LTERootService :");
            } catch (Exception e) {
                Log.e(TAG, "Exception in errorNotification of LTERootService :");
            }
        } else {
            Log.i(TAG, "errorNotification : callbackMap is NULL  ");
        }
    }

    /**
     * Called by RemoteCallbackList when a registered client's process dies. It maps the callback
     * back to its app id, then to a uid, resets that uid's authentication store (with -1 when no
     * uid matched), and drops the entries from both stores.
     */
    private class SubRemoteCallbackList extends RemoteCallbackList<ILTERootServiceCallback> {

        @Override
        public void onCallbackDied(ILTERootServiceCallback callback) {
            Log.i(TAG, "SubRemoteCallbackList : onCallbackDied() called for ILTERootServiceCallback");
            super.onCallbackDied(callback);
            String appId = getAppId(callback);
            int uid = getUid(appId);
            Log.i(TAG, "SubRemoteCallbackList : appId = " + appId + ", uid = " + uid);
            LTEBCFactory.getInstance().getCarrierInstance().resetAuthenticationStore(uid);

            if (callback != null) {
                remoteCallbackList.unregister(callback);
                Log.i(TAG, "ILTERootServiceCallback : remoteCallbackList.unregister(callback) called");
            } else {
                Log.i(TAG, "ILTERootServiceCallback : remoteCallbackList.unregister(callback) is not called : cb is null");
            }

            //Remove the callback and identifier information from the store.
            if (appId != null && _callbackMap != null && _callbackMap.size() > 0) {
                Log.i(TAG, "ILTERootServiceCallback : remove " + appId + " from _callbackMap");
                _callbackMap.remove(appId);
            }
            if (uid != -1 && appIdStore != null && appIdStore.size() > 0) {
                Log.i(TAG, "ILTERootServiceCallback : remove " + uid + " from appIdStore");
                appIdStore.remove(uid);
            }
        }
    }

    /**
     * Linear search over a snapshot of _callbackMap, returning the first app id whose callback
     * equals the given one, or null. onCallbackDied receives the same object that initialize
     * stored, so equals finds it.
     */
    private String getAppId(ILTERootServiceCallback callback) {

        String _identifier = null;
        Log.i(TAG, "cb value at getIdentifier : ILTERootServiceCallback = " + callback);

        if (callback != null) {
            if (_callbackMap != null && !_callbackMap.isEmpty() && _callbackMap.size() != 0) {

                Log.i(TAG, "_callbackMap size at getIdentifier= " + _callbackMap.size());
                Iterator<Map.Entry<String, ILTERootServiceCallback>> _iteratorMap = new ArrayList<Map.Entry<String, ILTERootServiceCallback>>(_callbackMap.entrySet()).iterator();

                if (_iteratorMap != null) {

                    try {
                        while (_iteratorMap.hasNext()) {
                            Map.Entry<String, ILTERootServiceCallback> _keyValuePair = _iteratorMap.next();
                            if (_keyValuePair != null) {
                                if (_keyValuePair.getValue().equals(callback)) {
                                    _identifier = _keyValuePair.getKey();
                                    Log.i(TAG, "ILTERootServiceCallback : _identifier == " + _identifier);
                                    break;
                                } else {
                                    Log.i(TAG, "ILTERootServiceCallback : _keyValuePair does not find value");
                                }
                            } else {
                                Log.i(TAG, "ILTERootServiceCallback : _keyValuePair is null.");
                            }
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "ILTERootServiceCallback : _keyValuePair exception" + e.toString());
                    }
                } else {
                    Log.i(TAG, "ILTERootServiceCallback : _iteratorMap is null.");
                }

            } else {
                Log.i(TAG, "ILTERootServiceCallback : _callbackMap is null or empty or of 0 size.");
            }
        } else {
            Log.i(TAG, "ILTERootServiceCallback : callback object is null.");
        }

        return _identifier;
    }

    /**
     * Returns the first uid whose app id matches ignoring case, or -1 for a null or unknown app
     * id. If two uids share an app id, the uid returned depends on HashMap order.
     */
    private int getUid(String appid) {
        int newUid = -1;
        if (appid != null) {
            for (Map.Entry<Integer, String> entry : new ArrayList<Map.Entry<Integer, String>>(appIdStore.entrySet())) {
                int key = entry.getKey();
                String val = entry.getValue();

                Log.i(TAG, "ILTERootServiceCallback getUid : key = " + key + "val = " + val);
                if (val.equalsIgnoreCase(appid)) {
                    newUid = key;
                    Log.i(TAG, "ILTERootServiceCallback getUid matched, newUid = " + newUid);
                    break;
                }
            }
        }
        Log.i(TAG, "ILTERootServiceCallback return, newUid = " + newUid);
        return newUid;
    }

}
