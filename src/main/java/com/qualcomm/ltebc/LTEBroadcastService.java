/*
 * Android service shell whose lifecycle callbacks all delegate to the LTEBroadcastServiceHelper
 * singleton. Binding or rebinding cancels the helper's shutdown timer and hands out the helper's
 * binder. Unbinding closes the MSP connection and arms that timer again, so an unbind followed by
 * a rebind leaves the timer cancelled.
 */
package com.qualcomm.ltebc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 *  LTEBroadcastService
 * 
 *  Description: Broadcast service whose lifecycle is delegated to LTEBroadcastServiceHelper
 */

public class LTEBroadcastService extends Service {
    private static final String TAG = "LTE Service";

    @Override
    public IBinder onBind(Intent intent) {
        Log.i (TAG, "Service BINDING");
        LTEBroadcastServiceHelper.getInstance().cancelShutdownTimer();
        // Every client receives the same binder object held by the helper.
        return LTEBroadcastServiceHelper.getInstance().LTEBroadcastServiceImpl;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LTEBroadcastServiceHelper.getInstance().serviceStartCommand(intent, flags, startId);
        Log.i (TAG, "OnStartCommand() called, return android default START_STICKY");
        // The helper handles the start first; the return value comes unchanged from
        // Service.onStartCommand.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i (TAG, "  onRebind() ");
        LTEBroadcastServiceHelper.getInstance().cancelShutdownTimer();
    }

    @Override
    public boolean onUnbind (Intent intent){
        Log.i (TAG, "onUnbind() called");
        // Close the MSP connection and start the timer after which the service shuts down
        // if no client binds again
        LTEBroadcastServiceHelper.getInstance().closeMSPConnection();
        LTEBroadcastServiceHelper.getInstance().initShutdowntimer();
        super.onUnbind (intent);
        // Returning true makes the system call onRebind, not onBind, when a client binds again,
        // and onRebind is where the timer gets cancelled.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LTEBroadcastServiceHelper.getInstance().serviceOnCreate();
    }

    @Override
    public void onDestroy() {
        Log.i (TAG, "Service destroying");
        LTEBroadcastServiceHelper.getInstance().serviceOnDestroy();
        super.onDestroy();
        Log.d(TAG, "Service onDestroy() ..");
    }
}
