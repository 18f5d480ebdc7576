/*
 * Follows the same lifecycle pattern as LTEBroadcastService, delegated to the
 * LTEFileDeliveryServiceHelper singleton. Binding or rebinding cancels its shutdown timer and
 * returns its binder, while unbinding closes the MSP connection and arms the timer. Create, start
 * and destroy are passed through.
 */
package com.qualcomm.ltebc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class LTEFileDeliveryService extends Service {
    private static final String TAG = "LTE-FD Service:";

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind() called");
        LTEFileDeliveryServiceHelper.getInstance().cancelShutdownTimer();
        // Each bind returns the helper's single binder field, so all clients share one binder
        // object.
        return LTEFileDeliveryServiceHelper.getInstance().LTEFileDeliveryServiceImpl;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "OnStartCommand() called");
        LTEFileDeliveryServiceHelper.getInstance().serviceStartCommand(intent, flags, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "  onRebind() ");
        LTEFileDeliveryServiceHelper.getInstance().cancelShutdownTimer();
    }

    @Override
    public boolean onUnbind (Intent intent){
        Log.i(TAG, "onUnbind() called");
        // Close the MSP connection and start the timer after which the service shuts down
        // if no client binds again
        LTEFileDeliveryServiceHelper.getInstance().closeMSPConnection();
        LTEFileDeliveryServiceHelper.getInstance().initShutdowntimer();

        super.onUnbind(intent);
        // True requests onRebind on the next bind, so onRebind cancels the timer armed above.
        return true;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate()");
        super.onCreate();
        LTEFileDeliveryServiceHelper.getInstance().serviceOnCreate();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        LTEFileDeliveryServiceHelper.getInstance().serviceOnDestroy();
        super.onDestroy();
    }
}
