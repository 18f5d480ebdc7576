/*
 * Android service that exposes the LTERootServiceHelper binder and tracks in
 * LTEAppHelper.isBindCalled whether a client is bound. Binding and rebinding set the flag.
 * Unbinding clears it and stops the service. Creation, start and destruction are handed to the
 * helper, which keeps the callback stores.
 */
package com.qualcomm.ltebc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/*
 * Class containing definitions for LTERootService.
 */
public class LTERootService extends Service {

    private static final String TAG = "LTE Root Service";

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind() called intent = " + intent);
        // Cleared again by onUnbind and by the helper's onCreate and onDestroy handling.
        LTEAppHelper.isBindCalled = true;
        // Return stub invoked by MSDC
        return LTERootServiceHelper.getInstance().LTERootServiceImpl;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "onRebind() called intent = " + intent);
        LTEAppHelper.isBindCalled = true;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind() called intent = " + intent);
        LTEAppHelper.isBindCalled = false;
        Log.i(TAG, "Stopping self");
        // onUnbind runs once no client is bound, so stopping here ends the service even if it was
        // also started.
        stopSelf();
        // The default result is false, so a later bind goes through onBind, which sets
        // isBindCalled again.
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand()");
        LTERootServiceHelper.getInstance().serviceOnStart(intent, flags, startId);
        Log.i(TAG, "onStartCommand(): LTEApplication.isServiceIntentNull = " + LTEAppHelper.isServiceIntentNull + ", return android default START_STICKY");
        // A sticky restart delivers a null intent, which serviceOnStart records in
        // isServiceIntentNull.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate()");
        super.onCreate();
        LTERootServiceHelper.getInstance().serviceOnCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        LTERootServiceHelper.getInstance().serviceOnDestroy();
    }

}
