package com.qualcomm.ltebc.apn;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The APNConnectionManager class used for the mapping APN features, creation of network
 * capability, etc.
 */
public class APNConnectionManager {

    /**
     * All state below is static, so every instance returned by getInstance shares the same counts,
     * maps and timers.
     */
    private static final String TAG = "APNSettings";
    private static  APNConnectionManager apnConnectionManager = null;
    /**
     * Per-feature connection count. A missing key, or a null or empty feature name, reads as 0,
     * which isConnectionAlive treats as not connected.
     */
    private static ConcurrentHashMap<String, Integer> connectionInformation =
            new ConcurrentHashMap<String, Integer>();

    public static ConcurrentHashMap<String, ConnectivityManager.NetworkCallback> networkCallbackMap =
                                new ConcurrentHashMap<String, ConnectivityManager.NetworkCallback>();

    public static ConcurrentHashMap<String, Network> networkObjectMap =
            new ConcurrentHashMap<String, Network>();

   private static Map<String, Integer> apnFeatureMapInfo = new HashMap<String, Integer>();

    private static final int STOP_APN_FEATURE_TIMER = 5000; //unit is in milli-seconds

    /**
     * Holds at most one APNTimerTask per feature. The task is reused when that feature is
     * scheduled again.
     */
    private static ConcurrentHashMap<String, APNTimerTask> apnTimerTaskMap =
            new ConcurrentHashMap<String, APNTimerTask>();


    public static APNConnectionManager getInstance(){
        Log.i(TAG, "getInstance");
        if(apnConnectionManager == null) {
            apnConnectionManager = new APNConnectionManager();
        }
        return apnConnectionManager;
    }


    /**
     * Cancels the APN timer task
     * @param apnFeature the name of the APN feature
     */
    public synchronized void cancelAPNTimerTask(String apnFeature) {
        APNTimerTask apnTask = apnTimerTaskMap.get(apnFeature);
        if(apnTask != null) {
            Log.i(TAG, "cancelAPNTimerTask for " + apnFeature);
            apnTask.cancel(apnFeature);
        }
        // The entry is removed even when no task was stored, so the next schedule call always
        // starts from a fresh task.
        apnTimerTaskMap.remove(apnFeature);
    }

    /**
     * apnTimerTaskMap contains instance APNTimerTask for every featureApn
     * @param apnFeature the name of the APN feature
     * @param apnTaskCallBack callback interface
     * @param requestCode LTE code
     * @return 1, or the callback result if scheduling failed
     */
    public synchronized int scheduleAPNTimerTask(String apnFeature,
                          IAPNTimerTask apnTaskCallBack, int requestCode) {
        APNTimerTask apnTask = apnTimerTaskMap.get(apnFeature);
        int result = 1;
        // Cancelling a task whose timer is still pending also decrements the count. Rescheduling
        // within the 5000 ms window therefore costs one decrement now and another when the new
        // timer fires: a count of 2 becomes 1 now and 0 at expiry.
        if(apnTask != null) {
            apnTask.cancel(apnFeature);
            Log.i(TAG, "scheduleAPNTimerTask for " + apnFeature);
            result = apnTask.schedule(apnTaskCallBack, requestCode);
        } else {
            apnTask = new APNTimerTask(apnFeature);
            Log.i(TAG, "scheduleAPNTimerTask for " + apnFeature);
            result = apnTask.schedule(apnTaskCallBack, requestCode);
            // The task is stored even if scheduling threw. In that case its timer is null, so a
            // later cancel does not decrement again.
            apnTimerTaskMap.put(apnFeature, apnTask);
        }
        return result;
    }

    /**
     * Checking the APN connection is alive or not.
     * @param apnFeature the name of the APN feature
     * @return boolean true - Yes or false - NO
     */
    public synchronized boolean isConnectionAlive(String apnFeature) {

        Log.i(TAG, "isConnectionAlive : apnFeature = " + apnFeature);
        boolean _isConnectionAlive = false;

        if(getConnectionCount(apnFeature) > 0) {
            _isConnectionAlive = true;
        } else {
            Log.i(TAG, "isConnectionAlive : " + apnFeature + " is not connected.");
        }

        Log.i(TAG, "isConnectionAlive : _isConnectionAlive = " + _isConnectionAlive);

        return _isConnectionAlive;
    }

    /**
     * Gets the connection count of the APN feature.
     * @param apnFeature the name of the APN feature
     * @return integer connection number
     */
    public synchronized int getConnectionCount(String apnFeature) {

        Log.i(TAG, "getConnectionCount : apnFeature = " + apnFeature);
        int _countOfConnection = 0;

        // The null and empty checks must come first. ConcurrentHashMap.containsKey(null) throws
        // NullPointerException, so the guard makes a null feature return 0 instead.
        if(apnFeature != null && !apnFeature.isEmpty()) {
            if(connectionInformation != null && !connectionInformation.isEmpty()) {
                boolean _doesMapContainFeature = connectionInformation.containsKey(apnFeature);
                Log.i(TAG, "getConnectionCount : _doesMapContainFeature = " + _doesMapContainFeature);
                if(_doesMapContainFeature) {
                    _countOfConnection = connectionInformation.get(apnFeature);
                } else {
                    Log.i(TAG, "getConnectionCount : map does not contain " + apnFeature + " feature.");
                }
            } else {
                Log.i(TAG, "getConnectionCount : map is empty or null");
            }
        } else {
            Log.i(TAG, "getConnectionCount : apnFeature is empty or null");
        }

        Log.i(TAG, "getConnectionCount : connection count for  " + apnFeature + " feature = " + _countOfConnection);
        return _countOfConnection;
    }

    /**
     * Initialize the connection count using the APN fetaure as key.
     * @param apnFeature the name of the APN feature
     */
    public synchronized void initializeConnectionCount(String apnFeature) {
        Log.i(TAG, "initializeConnectionCount : apnFeature = " + apnFeature);
        if (connectionInformation != null) {
            // Sets the count to 1 whatever it was before, and unlike incrementConnectionCount
            // leaves any pending stop timer running. A null feature makes ConcurrentHashMap.put
            // throw.
            connectionInformation.put(apnFeature, 1);
        } else {
            Log.i(TAG, "initializeConnectionCount : map is empty or null");
        }
    }

    /**
     * Increments the connection count of the APN feature.
     * @param apnFeature the name of the APN feature
     */
    public synchronized void incrementConnectionCount(String apnFeature) {
        Log.i(TAG, "incrementConnectionCount : apnFeature = " + apnFeature);
        if (connectionInformation != null) {
            // A missing feature counts from 0, so the first increment stores 1. The pending stop
            // timer is cancelled afterwards, and that cancel decrements too: with a count of 1 and
            // a timer pending, the count goes 1 → 2 → 1.
            connectionInformation.put(apnFeature, getConnectionCount(apnFeature) + 1);
            cancelAPNTimerTask(apnFeature);
        } else {
            Log.i(TAG, "incrementConnectionCount : map is empty or null");
        }
    }

    /**
     * Decrements the connection count of the APN feature.
     * @param apnFeature the name of the APN feature
     */
    public synchronized void decrementConnectionCount(String apnFeature) {
        Log.i(TAG, "decrementConnectionCount : apnFeature = " + apnFeature);
        if (connectionInformation != null) {
            // The count never goes below 0. A decrement at 0 is ignored.
            if(getConnectionCount(apnFeature) > 0) {
                connectionInformation.put(apnFeature, getConnectionCount(apnFeature) - 1);
            } else {
                Log.i(TAG, "decrementConnectionCount : ignored since count is not > zero");
            }
        } else {
            Log.i(TAG, "decrementConnectionCount : map is empty or null");
        }
    }

    /**
     * Resets the connection count of the APN feature.
     * @param feature the name of the APN feature
     */
    public synchronized void resetConnectionCount(String feature) {
        Log.i(TAG, "resetConnectionCount : apnFeature = " + feature);
        if (connectionInformation != null) {
            // Same effect as initializeConnectionCount: the count becomes 1 regardless of its
            // current value.
            connectionInformation.put(feature, 1);
        } else {
            Log.i(TAG, "resetConnectionCount : map is empty or null");
        }
    }

    /**
     * Decrement the connection count by one for the APN feature and checks whether  stop is called or not.
     * @param apnFeature the name of the APN feature
     * @return boolean true - Yes or false - NO
     */
    public synchronized boolean isStopCallNeeded(String apnFeature) {
        Log.i(TAG, "isStopCallNeeded : apnFeature = " + apnFeature);
        boolean _isStopCallNeeded = false;

        // Only a count above 1 is changed here. Worked cases: 3 becomes 2 and returns false; 1
        // returns true and stays at 1; 0 or a missing feature returns false.
        if(getConnectionCount(apnFeature) <= 0) {
            Log.i(TAG, "isStopCallNeeded : stopUsingNetworkFeature is not called since connection count <= zero");
        } else if(getConnectionCount(apnFeature) > 1) {
            Log.i(TAG, "isStopCallNeeded : connection count > 1, count decremented by 1");
            decrementConnectionCount(apnFeature);
        } else if(getConnectionCount(apnFeature) == 1) {
            Log.i(TAG, "isStopCallNeeded : connection count is 1, count decremented to zero and stop is called");
            _isStopCallNeeded = true;
        }

        Log.i(TAG, "isStopCallNeeded : _isStopCallNeeded = " + _isStopCallNeeded);

        return _isStopCallNeeded;
    }

    /**
     * Build the APN feature map
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized void buildAPNFeatureMap() {

        Log.i(TAG, "buildAPNFeatureMap : init");

        // Filled only on the first call. Later calls leave the map as it is. Both methods that
        // touch this plain HashMap are synchronized on the instance.
        if ((apnFeatureMapInfo != null) && (apnFeatureMapInfo.isEmpty())) {

            Log.i(TAG, "buildAPNFeatureMap : updating map");

            apnFeatureMapInfo.put("enableMMS", NetworkCapabilities.NET_CAPABILITY_MMS);            // 0
            apnFeatureMapInfo.put("enableSUPL", NetworkCapabilities.NET_CAPABILITY_SUPL);          // 1
            apnFeatureMapInfo.put("enableDUN", NetworkCapabilities.NET_CAPABILITY_DUN);            // 2
            // enableDUN and enableDUNAlways map to the same capability, so the two names yield
            // identical requests.
            apnFeatureMapInfo.put("enableDUNAlways", NetworkCapabilities.NET_CAPABILITY_DUN);      // 2
            // enableHIPRI has no capability of its own and requests plain internet.
            apnFeatureMapInfo.put("enableHIPRI", NetworkCapabilities.NET_CAPABILITY_INTERNET);     // 12
            apnFeatureMapInfo.put("enableFOTA", NetworkCapabilities.NET_CAPABILITY_FOTA);          // 3
            apnFeatureMapInfo.put("enableIMS", NetworkCapabilities.NET_CAPABILITY_IMS);            // 4
            apnFeatureMapInfo.put("enableCBS", NetworkCapabilities.NET_CAPABILITY_CBS);            // 5

        } else {
            Log.i(TAG, "buildAPNFeatureMap : map is already updated");
        }
    }

    /**
     * Returns the map associated APN feature and NetworkCapabilities values
     * @param feature the name of the APN feature
     * @return NetworkCapabilities values, for example NET_CAPABILITY_SUPL, etc.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized Integer[] mapAPNFeature(String feature) {

        buildAPNFeatureMap();

        Log.i(TAG, "mapAPNFeature : feature = " + feature);
        // The -1 is never returned, because every path below assigns a value.
        int capability = -1;
        boolean _doesMapContainFeature = false;

        if( (apnFeatureMapInfo != null) && (! apnFeatureMapInfo.isEmpty()) ) {
            _doesMapContainFeature = apnFeatureMapInfo.containsKey(feature);
            Log.i(TAG, "mapAPNFeature : _doesMapContainFeature = " + _doesMapContainFeature);
            if(_doesMapContainFeature) {
                capability = apnFeatureMapInfo.get(feature);
            } else {
                Log.i(TAG, "mapAPNFeature : map does not contain " + feature + " feature.");
            }
        } else {
            Log.i(TAG, "mapAPNFeature : map is empty or null");
        }

        // Unknown feature names are taken as a numeric capability, or fall back to NET_CAPABILITY_INTERNET
        if(!_doesMapContainFeature) {
            Log.i(TAG, "mapAPNFeature : map does not contain APN feature or map is empty");
            try {
                // A numeric feature string such as "9" is passed through as a capability without
                // checking it against known values. A null or non-numeric name throws
                // NumberFormatException and falls back to internet.
                capability = Integer.parseInt(feature);
            } catch (NumberFormatException e) {
                Log.e(TAG, "mapAPNFeature : received NumberFormatException - " + e.toString());
                Log.i(TAG, "mapAPNFeature : Adding default capability");
                capability = NetworkCapabilities.NET_CAPABILITY_INTERNET;
            }
        }

        Log.i(TAG, "mapAPNFeature : capability = " + capability);
        // Always a one-element array, so callers never receive an empty result.
        Integer[] _updatedNwCapabilities = { capability };

        return _updatedNwCapabilities;
    }

    /**
     * Prints the given network capabilities
     * @param networkCapabilities, given network capabilities array
     * @return the given network capabilities without duplicates
     */
    public synchronized Integer[] printGivenNetCapabilities(int[] networkCapabilities) {
        Log.i(TAG, "printGivenNetCapabilities: ");
        // Duplicates are dropped and order is not kept: {12, 0, 12} gives two entries in
        // unspecified order. A null array throws NullPointerException at the loop.
        HashSet<Integer> _newNetCapList = new HashSet<Integer>();
        for (int _netCap : networkCapabilities) {
            Log.i(TAG, "printGivenNetCapabilities: _netCap =" + _netCap);
            _newNetCapList.add(_netCap);
        }

        Log.i(TAG, "printGivenNetCapabilities: updated networkCapability is " + _newNetCapList);
        return  _newNetCapList.toArray(new Integer[_newNetCapList.size()]);
    }

    /**
     * Returns the network request for the associated capability
     * @param capability, the capability value, for example NET_CAPABILITY_SUPL
     * @return a network request object for the corresponding capability over cellular transport
     */
    public synchronized NetworkRequest getNetworkRequestForCapability(Integer[] capability) {
        Log.i(TAG, "getNetworkRequestForCapability : capability = " + java.util.Arrays.toString(capability));
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Every capability is added to the same builder, so the request needs a network offering
        // all of them at once. A null element throws NullPointerException when unboxed.
        for (Integer _cap :  capability) {
            builder.addCapability(_cap);
        }
        builder.addTransportType(0);
        NetworkRequest request = builder.build();
        return request;
    }

    /**
     * Updates the networkObjectMap with the given apnFeature as key and its associated network object
     * @param apnFeature, the apn name, for example dun, supl, etc
     * @param network, the network object for the apnFeature
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized void updateNetworkObjectMap(String apnFeature, Network network) {
            Log.i(TAG, "updateNetworkObjectMap : apnFeature = " + apnFeature
                    +" network = " + network);
            if (networkObjectMap != null) {
                // A later call for the same feature replaces the stored Network.
                networkObjectMap.put(apnFeature, network);
            } else {
                Log.i(TAG, "updateNetworkObjectMap : map is empty or null");
            }
    }

    /**
     * Removes the associated network object for the given apnFeature from the networkObjectMap
     * @param apnFeature, the apn name, for example dun, supl, etc
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized void removeNetworkObjectFromMap(String apnFeature) {
        Log.i(TAG, "removeNetworkObjectFromMap : apnFeature = " + apnFeature);
        if (networkObjectMap != null) {
            networkObjectMap.remove(apnFeature);
        } else {
            Log.i(TAG, "removeNetworkObjectFromMap : map is empty or null");
        }
    }

    /**
     * Returns the network object for the given APN feature object
     * @param apnFeature, the apn name, for example dun, supl, etc
     * @return a network object for the corresponding apnFeature name
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized Network getNetworkObjectForFeature(String apnFeature) {
        Log.i(TAG, "getNetworkObjectForFeature : apnFeature = " + apnFeature);
        Network _network = null;

        // Returns early because ConcurrentHashMap rejects null keys in containsKey.
        if (apnFeature == null || apnFeature.isEmpty()) {
            Log.i(TAG, "getNetworkObjectForFeature : apnFeature = " + apnFeature
                    + " is null or empty");
            return _network;
        }

        if (networkObjectMap != null && !networkObjectMap.isEmpty()) {
            boolean _doesMapContainsFeature = networkObjectMap.containsKey(apnFeature);
            Log.i(TAG, "getNetworkObjectForFeature : _doesMapContainsFeature = " + _doesMapContainsFeature);
            if (_doesMapContainsFeature) {
                _network = networkObjectMap.get(apnFeature);
            }
        } else {
            Log.i(TAG, "getNetworkObjectForFeature : networkObjectMap is null or empty");
        }

        return _network;
    }

    /**
     * Updates the networkCallbackMap with the given apnFeature as key and its associated networkCallback object
     * @param apnFeature, the apn name, for example dun, supl, etc
     * @param nwCallback, the network callback for the apnFeature
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized void updateNetworkCallbackMap(String apnFeature,
                                                     ConnectivityManager.NetworkCallback nwCallback) {
        Log.i(TAG, "updateNetworkCallbackMap : apnFeature = " + apnFeature
                +", nwCallback = " + nwCallback);
        if (networkCallbackMap != null) {
            // Replaces any callback already stored for this feature, and that earlier callback can
            // no longer be retrieved through the map.
            networkCallbackMap.put(apnFeature, nwCallback);
        } else {
            Log.i(TAG, "updateNetworkCallbackMap : map is empty or null");
        }
    }

    /**
     * Returns the networkCallback object for the given apnFeature
     * @param apnFeature, the apn name, for example dun, supl, etc
     * @return a networkCallback object for the corresponding apnFeature name
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized ConnectivityManager.NetworkCallback getNetworkCallbackForFeature(String apnFeature) {
        Log.i(TAG, "getNetworkCallbackForFeature : apnFeature = " + apnFeature);
        ConnectivityManager.NetworkCallback _nwCallback = null;

        if (apnFeature == null || apnFeature.isEmpty()) {
            Log.i(TAG, "getNetworkCallbackForFeature : apnFeature = " + apnFeature
                    + " is null or empty");
        } else if (networkCallbackMap != null && !networkCallbackMap.isEmpty()) {
            boolean _doesMapContainsFeature = networkCallbackMap.containsKey(apnFeature);
            Log.i(TAG, "getNetworkCallbackForFeature : _doesMapContainsFeature = " + _doesMapContainsFeature);
            if (_doesMapContainsFeature) {
                _nwCallback = networkCallbackMap.get(apnFeature);
            }
        } else {
            Log.i(TAG, "getNetworkCallbackForFeature : networkCallbackMap is null or empty");
        }

        // Remove the entry from networkCallbackMap on finding the entry for respective feature
        if (_nwCallback != null) {
            Log.i(TAG, "getNetworkCallbackForFeature : _nwCallback is available, updating networkCallbackMap");
            // Each stored callback is handed out once. A second call for the same feature returns
            // null until updateNetworkCallbackMap stores another.
            networkCallbackMap.remove(apnFeature);
        } else {
            Log.i(TAG, "getNetworkCallbackForFeature : _nwCallback is null");
        }

        return _nwCallback;
    }

    /**
     * One instance per feature. It owns at most one Timer, and each schedule creates a new Timer
     * with its own thread.
     */
    private class APNTimerTask {

        private Timer apnTimer = null;
        private TimerTask apnTimerTask = null;
        private String apnFeature = null;

        APNTimerTask(String apnFeature) {
            this.apnFeature = apnFeature;
        }

        // Scheduling timer task
        // the timer task decrements the connection count when it expires
        private synchronized int schedule(final IAPNTimerTask apnTaskCallBack,
                             final int requestCode) {

            int result = 1;
            apnTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Takes the manager's lock, then this task's, in the order that cancel() is
                    // reached in; a task that was cancelled or replaced meanwhile does nothing.
                    synchronized (APNConnectionManager.this) {
                        synchronized (APNTimerTask.this) {
                            if (apnTimerTask != this) {
                                return;
                            }
                            Log.i(TAG, "Started executing APN timer task");
                            // The fields are cleared before the decrement. A later cancel() then finds
                            // apnTimer null and does not decrement the count a second time.
                            apnTimerTask.cancel();
                            apnTimer.cancel();
                            apnTimerTask = null;
                            apnTimer = null;
                            decrementConnectionCount(apnFeature);
                            if(apnTaskCallBack != null ) {
                                int result = apnTaskCallBack.onTimerTaskExpired(requestCode, apnFeature);
                                Log.i(TAG, "onTimerTaskExpired for " + apnFeature + " result: " + result +
                                        " requestCode: " + requestCode);
                            }
                            // Drops this feature's entry once it has fired, so the next schedule call
                            // creates a new task.
                            apnTimerTaskMap.remove(APNTimerTask.this.apnFeature);
                        }
                    }
                }
            };
            apnTimer = new Timer();
            try {
                // Fires once, 5000 ms after scheduling.
                apnTimer.schedule(apnTimerTask,
                        APNConnectionManager.STOP_APN_FEATURE_TIMER);
            } catch (Exception ex) {
                Log.i(TAG, "Exception for scheduling APN timer task" +
                       ex.getStackTrace());
                // A failed schedule is handled as an immediate expiry: the count is decremented,
                // the callback runs at once, and its result is returned in place of 1.
                apnTimerTask = null;
                apnTimer = null;
                decrementConnectionCount(apnFeature);
                if(apnTaskCallBack != null ) {
                    result = apnTaskCallBack.onTimerTaskExpired(requestCode, apnFeature);
                    Log.i(TAG, "onTimerTaskExpired for " + apnFeature + " result: " + result +
                            " requestCode: " + requestCode);
                }
            }
            return result;
        }

        // Cancel the running timer task
        private synchronized void cancel(String apnFeature) {
            if(apnTimerTask != null) {
                apnTimerTask.cancel();
                apnTimerTask = null;
            }
            // The decrement depends on apnTimer being non-null, which means scheduled but not yet
            // run or cancelled. After expiry or a failed schedule both fields are null, so no
            // extra decrement happens.
            if(apnTimer != null) {
                apnTimer.cancel();
                apnTimer = null;
                Log.i(TAG, "Cancelled running APN timer task for " + apnFeature);
                decrementConnectionCount(apnFeature);
            }
        }
    };


}
