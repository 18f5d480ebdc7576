/*
 * Keeps an APN feature connection alive from a Runnable, asking the feature manager to refresh it
 * and sleeping between refreshes, until the connection manager stops reporting it alive.
 */
package com.qualcomm.ltebc.apn;

import android.util.Log;

import com.qualcomm.ltebc.LTEBCFactory;

public class KeepConnectionAlive implements Runnable {

   private static final String TAG = "APNSettings";
   String apnFeature;

   public KeepConnectionAlive(String apnFeature){
      this.apnFeature = apnFeature;
   }

    @Override
    public void run() {
       // An interrupt during the sleep, or any other exception, ends the loop and the thread.
       try {
          // This runs before the first isConnectionAlive check, so the loop starts from a freshly
          // initialized count.
          APNConnectionManager.getInstance().initializeConnectionCount(apnFeature);
          while(APNConnectionManager.getInstance().isConnectionAlive(apnFeature)){
            Log.i(TAG, "KeepConnectionAlive run() : apnFeature = " + apnFeature);
             //resume the connection for every 50 seconds
             LTEBCFactory.getInstance().getAPNFeatureManager().keepConnectionAlive(apnFeature);
             Thread.sleep(APNFeatureHelper.keepAliveThreadSleepTime);
          }
       } catch (Exception e) {
          e.printStackTrace();
       }
    }
}
