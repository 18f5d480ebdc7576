/*
 * Handles broadcast intents for the LTE broadcast root service and starts, binds and later unbinds
 * or stops that service. A boot-completed or alarm intent builds an explicit launch intent, then
 * starts and binds the service through one shared connection, unless LTEAppHelper.isBindCalled is
 * set. Media, mount and package-replaced intents are passed on to LTEAppHelper or the carrier
 * instance. The static appContext, launcherIntent and connected flag tie onReceive, the connection
 * callbacks and stopRootService together. The unbind path in stopRootService works only after
 * onReceive has built launcherIntent and the connection has reported it is connected.
 */
package com.qualcomm.ltebc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

public class ReceiverHelper {
	
	private static final String TAG = "LTE Broadcast Receiver";
	/**
	 * Context from the most recent onReceive call; stopRootService unbinds through this context.
	 */
	private static Context appContext = null;
	/**
	 * Non-null from the moment onReceive builds the start/bind intent until stopRootService clears
	 * it; onServiceConnected reads its isBootComplete extra.
	 */
	private static Intent launcherIntent = null;
	/**
	 * Set by the connection callbacks; stopRootService unbinds only while it is true.
	 */
	private static Boolean isLTERootServiceConnected = false;
	
    public static void onReceive(Context context, Intent intent) {
        Log.i(TAG, "LTEBC Broadcast has been invoked via the Broadcast Receiver...!");
        appContext = context;
        Log.i(TAG, "Received intent : " + intent.toString());
        if ((intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) ||
                (intent.getAction().equals(LTEAppHelper.ALARM_ACTION))) {            
            Log.i(TAG, "Received intent : " + intent.getAction() + " isBindCalled = " + LTEAppHelper.isBindCalled);
            // When a bind has already been reported through LTEAppHelper, nothing is started or
            // bound again.
            if (!LTEAppHelper.isBindCalled) {
                Log.i(TAG, "Starting LTEBC Root Service");
                try {
                    // The action is the service AIDL class name, and setPackage limits the intent
                    // to this app's own package.
                    launcherIntent    = new Intent(LTERootServiceHelper.getServiceAidlClassName());
                    if (appContext != null) {
                        Log.i(TAG, "pkg name = " + appContext.getPackageName());
                        launcherIntent.setPackage(appContext.getPackageName());
                        // The extra is set for the alarm action as well as for boot, whenever a
                        // context was given.
                        launcherIntent.putExtra("isBootComplete", true);
                    }
                    Log.i(TAG,
                            "Starting LTEBC Root Service : launcherIntent = " + launcherIntent.toString());
                    // The service is started before it is bound, so under Android's rules
                    // unbinding alone does not stop it.
                    LTEApplication.getInstance().getApplicationContext().startService(launcherIntent);
                    try {
                        // Blocks the calling thread for 50 ms between the start and bind requests;
                        // an interrupt is only printed.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mLtebcConnection == null) {
                        Log.i(TAG, "Received intent : mLtebcConnection is NULL ");
                    }
                    if (launcherIntent == null) {
                        Log.i(TAG, "Received intent : launcherIntent is NULL ");
                    }
                    // Binds through the application context with BIND_AUTO_CREATE; a false result
                    // is only logged and the launch intent stays set.
                    boolean ret = LTEApplication.applicationContext
                            .bindService(launcherIntent, mLtebcConnection,
                                    Context.BIND_AUTO_CREATE);
                    if (!ret) {
                        Log.e(TAG,
                                "Could not launch LTE Root Service. Service may not exist");
                    }
                } catch (SecurityException e) {
                    Log.e(TAG,
                            "Security Exception: The LTE Root Service does not have permission to bind to the LTE Root service."
                                    + e.toString());
                    e.printStackTrace();
                }
            } else {
                Log.i(TAG,
                        "LTEBC Root Service is not started since it is already running");
            }

        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT) ||
                intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL) ||
                intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED) ||
                intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            // Each of the four removal actions hands the path from the intent's data URI to
            // updateMediaRemoval.
            Log.i(TAG,"Handled media removed or path = " +
                    intent.getData().getPath());
            LTEAppHelper.getInstance().updateMediaRemoval(
                    intent.getData().getPath());
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            Log.i(TAG,"Handled media mounted or unmounted event");
            LTEAppHelper.getInstance().updateMountPoints();
        } else if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            Log.i(TAG, "[EVENT] Received ACTION_MY_PACKAGE_REPLACED, intent = " + intent);
            // Package replacement is forwarded to the carrier instance from LTEBCFactory.
            LTEBCFactory.getInstance().getCarrierInstance().receivedPackageReplacedBroadcast();
        } else {
            Log.i(TAG, "Unhandled intent : " + intent.getAction());
        }
    }
    
    /**
     * Class for interacting with the main interface of the service.
     */
    private static final ServiceConnection mLtebcConnection = new ServiceConnection() {

        // Marks the service connected and, on Android M or later, undoes the boot launch while
        // manifest permissions are still denied. Example: boot intent with isBootComplete true and
        // two denied permissions leads to stopRootService, which clears launcherIntent and
        // unbinds.
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Log.i(TAG, "Connected to remote LTEBC Root Service.");
            isLTERootServiceConnected = true;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                ArrayList<String> myPermissionList = LTEBCFactory.getInstance().getCarrierInstance().getManifestDeniedPermissionsList();
                if (LTEAppHelper.getInstance() != null &&
                        myPermissionList != null && myPermissionList.size() > 0) {
                    Log.i(TAG, "Connected to remote LTEBC Root Service.Android M");
                    // Stays false if stopRootService has already cleared launcherIntent, so no
                    // stop happens then.
                    Boolean isIntentFromBootReceiver = false;
                    if (launcherIntent != null) {
                        isIntentFromBootReceiver = launcherIntent
                                .getBooleanExtra("isBootComplete", false);
                    }
                    Log.i(TAG, "Connected to remote LTEBC Root Service.Android M isIntentFromBootReceiver = " + isIntentFromBootReceiver);
                    if (isIntentFromBootReceiver) {
                        ReceiverHelper.stopRootService();
                    }
                }
            }
        }

         public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "Disconnected from remote LTEBC service.");
            // Clearing the flag makes stopRootService skip unbindService.
            isLTERootServiceConnected = false;
         }//end onServiceDisconnected
    };
    
    /**
     * Takes one of three paths: unbind when onReceive's launch intent is still held, stopService
     * when no service intent exists and nothing is bound, otherwise only logs.
     */
    public static void stopRootService() {
        Log.i(TAG, "LTEBC stopRootService ");
        if (launcherIntent != null) {
            Log.i(TAG,
                    "LTEBC stopRootService Broadcast Receiver Intent is NOT NULL ");
            // Cleared first, so a second call does not reach this branch again.
            launcherIntent = null;
            Log.i(TAG,
                    "LTEBC stopRootService Broadcast Receiver Intent set to NULL ");
            if (mLtebcConnection == null) {
                Log.i(TAG, "mLtebcConnection is NULL ");
            }
            // Unbinds through the receiver's context and resets the flag.
            if (isLTERootServiceConnected && appContext != null
                    && mLtebcConnection != null) {
                appContext.unbindService(mLtebcConnection);
                isLTERootServiceConnected = false;
            }
        } else if ((LTEAppHelper.isServiceIntentNull) && (!LTEAppHelper.isBindCalled)) {
            Log.i(TAG, "LTEBC stopRootService Launcher service Intent"
                    + " is NULL and onBind() is not invoked");
            Log.e(TAG, " isServiceIntentNull = "
                    + LTEAppHelper.isServiceIntentNull + ", isBindCalled = "
                    + LTEAppHelper.isBindCalled);

            // A new explicit intent is built with the same action and package as the launch
            // intent, and stopService is sent only when the application context is available.
            Intent intent = new Intent(LTERootServiceHelper.getServiceAidlClassName());
            if (LTEApplication.applicationContext != null) {
                Log.i(TAG,
                        "LTEBC stopRootService: pkg name = "
                                + LTEApplication.applicationContext
                                .getPackageName());
                intent.setPackage(LTEApplication.applicationContext
                        .getPackageName());
                Log.i(TAG, "LTEBC stopRootService: Intent = "
                        + intent.toString() + " invoked stopService");
                LTEApplication.applicationContext.stopService(intent);
            }

        } else {
            Log.i(TAG, "LTEBC stopRootService : not invoked since"
                    + " launcherIntent = " + launcherIntent
                    + " isServiceIntentNull = "
                    + LTEAppHelper.isServiceIntentNull
                    + " isBindCalled = " + LTEAppHelper.isBindCalled);
        }
    }
}
