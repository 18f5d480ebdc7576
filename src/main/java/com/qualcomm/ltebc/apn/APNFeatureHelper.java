package com.qualcomm.ltebc.apn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qualcomm.ltebc.LTEApplication;

import java.util.Arrays;

/**
 * The APNFeatureHelper class used for the MNO provided APN Feature functionality using Android APIs.
 *
 */
 public class APNFeatureHelper {

    /**
     * Created on first use, and the same instance is returned afterwards.
     */
    private static APNFeatureHelper apnFeatureHelper = null;
    private static final String TAG = "APNSettings";
    /**
     * Looked up once from LTEApplication.applicationContext and then cached. That context must be
     * set before the first call.
     */
    private static  ConnectivityManager connectivityManager = null;
    /**
     * Cached the same way as the ConnectivityManager, through the same application context.
     */
    private static TelephonyManager telephonyManager = null;

    public static final int waitTimeForDesiredConnection = 100;
    public static final int maxCountForDesiredConnectionRetry = 50;
    public static final int keepAliveThreadSleepTime = 50000;
    public static final int networkCallbackSleepTime = 10000;

    /**
     * Gets the APNFeatureHelper instance
     * @return instance of APNFeatureHelper
     */
    public static APNFeatureHelper getInstance(){
        Log.i(TAG, "getInstance");
        if(apnFeatureHelper == null) {
            apnFeatureHelper = new APNFeatureHelper();
        }
        return apnFeatureHelper;
    }

    /**
     * Gets the ConnectivityManager instance
     * @return instance of ConnectivityManager
     */
    public static ConnectivityManager getConnectivityManager() {
        Log.i(TAG, "getConnectivityManager");
        if(connectivityManager == null) {
            connectivityManager =
                    (ConnectivityManager) LTEApplication.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * Gets the TelephonyManager instance
     * @return instance of TelephonyManager
     */
    public static TelephonyManager getTelephonyManager() {
        Log.i(TAG, "getTelephonyManager");
        if(telephonyManager == null) {
            telephonyManager =
                    (TelephonyManager) LTEApplication.applicationContext.
                            getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    /**
     * Starts using the APN feature.
     * @param apnFeature the name of the APN feature
     * @param networkTypeProvisioned LTE code
     * @param url network url
     * @param networkCapabilities LTE capabilities
     * @return the result of the APN settings call, or 2 if no capability or feature is available
     */
    public int startUsingAPNFeatureHelper(String apnFeature, String networkTypeProvisioned,
                                          String url, int[] networkCapabilities) {

        int _resultFlag;
        //1.Check for the availability of supported android version >= android21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          Log.i(TAG, "startUsingAPNFeature: apnFeature = " + apnFeature +
                        " registerNetworkCallbackUsingAndroid() invoked");

            Log.i(TAG, "startUsingAPNFeature: networkCapabilities = " +
                    Arrays.toString(networkCapabilities) +
                                " registerNetworkCallbackUsingAndroid() invoked");
            Integer[] _updatedNwCapabilities = null;
            // Verify NET_CAPABILITY of Android from the given networkCapabilities
            if (networkCapabilities != null && networkCapabilities.length > 0) {
                Log.i(TAG, "startUsingAPNFeature : verify NET_CAPABILITY from the given networkCapabilities");
                _updatedNwCapabilities =
                        APNConnectionManager.getInstance().printGivenNetCapabilities(networkCapabilities);
            } else if (apnFeature != null && !apnFeature.isEmpty()) {
                // Verify NET_CAPABILITY of Android from the apnFeature
                Log.i(TAG, "startUsingAPNFeature : verify NET_CAPABILITY from the apnFeature");
                // Find network capabilities of Android from the apn name
                _updatedNwCapabilities =
                        APNConnectionManager.getInstance().mapAPNFeature(apnFeature);
            }
            Log.i(TAG, "startUsingAPNFeature: _updatedNwCapabilities = " +
                                Arrays.toString(_updatedNwCapabilities));
            // When apnFeature is non-empty, mapAPNFeature always returns one element. The array is
            // therefore null only when both inputs are null or empty.
            if(_updatedNwCapabilities != null && _updatedNwCapabilities.length > 0) {
                // Register a network callback for the capabilities
                _resultFlag = AndroidAPNSettings.getInstance().registerNetworkCallbackUsingAndroid(
                        networkTypeProvisioned, url, _updatedNwCapabilities);
            } else {
                Log.i(TAG, "startUsingAPNFeature: _updatedNwCapabilities = " +
                        Arrays.toString(_updatedNwCapabilities)
                        + "; startUsingNetworkFeature() not invoked");
                // 2 signals that nothing was registered because neither capabilities nor a feature
                // name were given.
                _resultFlag = IAPNFeatureManager.SKIP_APN;
                Log.i(TAG, "startUsingAPNFeature: _updatedNwCapabilities not available, skipping APN functionity ");
            }

        } else {
            //1.Check for the availability of supported android version < android21
            if (apnFeature != null && !apnFeature.isEmpty()) {
                Log.i(TAG, "startUsingAPNFeature: apnFeature = " + apnFeature +
                        "; startUsingAndroidAPNSettings() invoked");
                // To start 'startUsingAndroidAPNSettings'
                _resultFlag = AndroidAPNSettings.getInstance().startUsingAndroidAPNSettings(
                        apnFeature, networkTypeProvisioned, url);
            } else {
                Log.i(TAG, "startUsingAPNFeature: apnFeature = " + apnFeature +
                        "; startUsingNetworkFeature() not invoked");
                _resultFlag = IAPNFeatureManager.SKIP_APN;
                Log.i(TAG, "startUsingAPNFeature: apnFeature not available, skipping APN functionity ");
            }
        }
        return _resultFlag;
    }

    /**
     * Stops using the APN feature.
     * @param apnFeature the name of the APN feature
     * @param networkCapabilities LTE capabilities
     * @return the result of the APN settings call, or 1 if no feature is available
     */
    public int stopUsingAPNFeatureHelper(String apnFeature, int[] networkCapabilities) {
        int _resultFlag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Integer[] _updatedNwCapabilities = null;
            // Verify NET_CAPABILITY of Android from the given networkCapabilities
            if (networkCapabilities != null && networkCapabilities.length > 0) {
                Log.i(TAG, "stopUsingAPNFeature : verify NET_CAPABILITY from the given networkCapabilities");
                _updatedNwCapabilities =
                        APNConnectionManager.getInstance().printGivenNetCapabilities(networkCapabilities);
            } else if (apnFeature != null && !apnFeature.isEmpty()) {
                // Verify NET_CAPABILITY of Android from the apnFeature
                Log.i(TAG, "stopUsingAPNFeature : verify NET_CAPABILITY from the apnFeature");
                // Find network capabilities of Android from the apn name
                _updatedNwCapabilities =
                        APNConnectionManager.getInstance().mapAPNFeature(apnFeature);
            }
            Log.i(TAG, "stopUsingAPNFeature: _updatedNwCapabilities = " +
                    Arrays.toString(_updatedNwCapabilities));
            // Unregister the network callback for the capabilities
            _resultFlag = AndroidAPNSettings.getInstance().
                    unregisterNetworkCallbackUsingAndroid(_updatedNwCapabilities);
        } else {
            if (apnFeature != null && !apnFeature.isEmpty()) {
                Log.i(TAG, "stopUsingAPNFeature: apnFeature = " + apnFeature +
                        "; stopUsingAndroidAPNSettings() invoked");
                // To start 'stopUsingAndroidAPNSettings'
                _resultFlag = AndroidAPNSettings.getInstance().stopUsingAndroidAPNSettings(apnFeature);
            } else {
                Log.i(TAG, "stopUsingAPNFeature: apnFeature = " + apnFeature +
                        "; stopUsingNetworkFeature() NOT invoked");
                // On this path a missing feature yields 1, whereas the start method yields 2.
                _resultFlag = IAPNFeatureManager.SUCCESS_APN;
            }
        }
        return _resultFlag;
    }
}
