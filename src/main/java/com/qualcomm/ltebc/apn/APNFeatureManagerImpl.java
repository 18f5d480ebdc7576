package com.qualcomm.ltebc.apn;

import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;

public class APNFeatureManagerImpl implements IAPNFeatureManager{

   private static final String TAG = "APNSettings";

    /**
     * Startup an APN feature
     *
     * Skips the request when neither an APN feature nor network capabilities are given.
    */
    @Override
    public int startUsingAPNFeature(String apnFeature,String networkTypeProvisioned,
          String url, int[] NetworkCapabilities) {

      Log.i(TAG,"startUsingAPNFeature");
      int retVal;
      // Skip only when both inputs are missing, where an empty string or a zero-length array
      // counts as missing. Either one alone still goes on to the helper, so apnFeature may be null
      // there.
      if((null == apnFeature || apnFeature.isEmpty())
          &&( null == NetworkCapabilities || NetworkCapabilities.length <=0)) {
          //dont initiate SDK level API call for APN type
          Log.i(TAG, "startUsingAPNFeature: apnFeature = " + apnFeature +
                      "; startUsingNetworkFeature() not invoked");
          Log.i(TAG, "startUsingAPNFeature: networkCapabilities = "
                     + Arrays.toString(NetworkCapabilities)+
                     "; startUsingNetworkFeature() not invoked");
          // Start reports SKIP_APN here, while stop reports SUCCESS_APN for the same input, so
          // callers can tell that no request was made.
          retVal = IAPNFeatureManager.SKIP_APN;
          Log.i(TAG,"startUsingAPNFeature: "
                      + "apnFeature or networkCapabilities not available, skipping APN functionity ");
          return retVal;//exit from apn api call
      }
      // LOLLIPOP is only logged next to the running level; nothing in this method branches on it.
      Log.i(TAG,"startUsingAPNFeature: "
         + "SDK_INT ===" + Build.VERSION.SDK_INT + ", VERSION_CODES ===" + Build.VERSION_CODES.LOLLIPOP);
      retVal = APNFeatureHelper.getInstance()
                     .startUsingAPNFeatureHelper(apnFeature, networkTypeProvisioned,
                                                          url, NetworkCapabilities);
      return retVal;
    }

   /**
    * Stop an APN feature
    *
    * Reports success without any call when neither an APN feature nor network capabilities are given.
   */
   @Override
   public int stopUsingAPNFeature(String apnFeature, int[] NetworkCapabilities) {
     int retVal;
      Log.i(TAG, "stopUsingAPNFeature");
      if((null == apnFeature || apnFeature.isEmpty())
          &&( null == NetworkCapabilities || NetworkCapabilities.length <=0)) {
          //dont initiate SDK level API call for APN type
          Log.i(TAG, "stopUsingAPNFeature: apnFeature = " + apnFeature +
                             "; stopUsingNetworkFeature() NOT invoked");
          Log.i(TAG, "stopUsingAPNFeature: networkCapabilities = "
                           + Arrays.toString(NetworkCapabilities)+
                           "; stopUsingNetworkFeature() NOT invoked");
          // Nothing could have been started for these inputs, so there is nothing to release and
          // this counts as success.
          retVal = IAPNFeatureManager.SUCCESS_APN;
          return retVal;//exit from apn api call
      }
      Log.i(TAG, "stopUsingAPNFeature: "
         + "SDK_INT ===" + Build.VERSION.SDK_INT + ", VERSION_CODES ===" + Build.VERSION_CODES.LOLLIPOP);
      retVal = APNFeatureHelper.getInstance()
                    .stopUsingAPNFeatureHelper(apnFeature, NetworkCapabilities);
      return retVal;
   }

   @Override
   public void keepConnectionAlive(String apnFeatureType){
      // Unlike start and stop, this has no null or empty check. The result of
      // startUsingNetworkFeature is discarded, so a failed renewal goes unnoticed.
      APNFeatureHelper.getConnectivityManager().
               startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, apnFeatureType);
   }
}
