/*
 * Android bound service whose lifecycle callbacks all forward to the LTENetworkServiceHelper
 * singleton. Binding hands out that helper's binder and cancels its shutdown timer. Unbinding
 * closes the MSP connection and starts the timer again. Creation, start and destruction are passed
 * straight to the helper.
 */
package com.qualcomm.ltebc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/*
 * Class containing definitions for the LTENetworkService
 * This class implements the Service
 *
 */
public class LTENetworkService extends Service {
    private static final String TAG = "LTE-Network Service:";

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind() called");
        LTENetworkServiceHelper.getInstance().cancelShutdownTimer();
        // Every client gets the same binder object held by the helper singleton.
        return LTENetworkServiceHelper.getInstance().LTENetworkServiceImpl;
    }

    @Override
    public void onRebind(final Intent intent) {
        Log.i(TAG, "  onRebind() ");
        LTENetworkServiceHelper.getInstance().cancelShutdownTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "OnStartCommand() called");
        LTENetworkServiceHelper.getInstance().serviceStartCommand(intent, flags, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind() called");
        LTENetworkServiceHelper.closeMSPConnection();
        // The shutdown timer starts only after the MSP connection is closed, and a later bind or
        // rebind cancels it.
        LTENetworkServiceHelper.getInstance().initShutdowntimer();
        super.onUnbind(intent);
        // Returning true makes Android call onRebind, not onBind, when clients bind again, so
        // onRebind must cancel the timer as well.
        return true;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate()");
        super.onCreate();
        LTENetworkServiceHelper.getInstance().serviceOnCreate();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        LTENetworkServiceHelper.getInstance().serviceOnDestroy();
        super.onDestroy();
    }
}
