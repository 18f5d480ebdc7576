/*
 * Default carrier implementation in which authentication, parameter checking, upgrade and library
 * copying are no-ops or return fixed values. The remaining methods talk to Android system services
 * through the context held by LTEApplication. triggerAlarmAction schedules a wake-up broadcast to
 * LTEBroadcastReceiver, and manageBootReceiverState toggles LTEBroadcastBootReceiver. The
 * permission and cell info queries report failures by logging and returning empty or null results
 * instead of throwing.
 */
package com.qualcomm.ltebc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 *  LTEBroadcastCarrierImpl
 *
 *  Description: Default carrier implementation; authentication and middleware upgrade
 *  are not used.
 */

public class LTEBroadcastCarrierImpl implements ILTEBroadcastCarrier {

    private static final String TAG = "LTE Root Service";

    @Override
    public int verifyAppParams(String appParamsStr) {
        // Returns 0 for any input, including null.
        return 0;
    }

    @Override
    public ILTEBCAuthentication getAuthentication() {
        // Returns null, matching isCarrierAuthenticationRequired returning false.
        return null;
    }

    @Override
    public Object getMiddlewareUpgrade() {
        return null;
    }

    public boolean isCarrierConfigChanged() {
        return false;
    }

    @Override
    public boolean isCarrierAuthenticationRequired () { return false; }

    public void initAuthenticationStore() {}

    public void resetAuthenticationStore(int requesterUID){}

    public void cancelMiddlewareUpgradeTimer (int interval) {}

    public void updateMiddlewareUpgradeURI() {}

    /**
     * Schedules a one-shot alarm tmo milliseconds after the current wall-clock time; it wakes the
     * device and broadcasts ALARM_ACTION to LTEBroadcastReceiver, which forwards it to
     * ReceiverHelper. Example: tmo = 30000 fires about 30 seconds later.
     */
    public void triggerAlarmAction(long tmo) {
        AlarmManager am = (AlarmManager) LTEApplication.getInstance().getApplicationContext().getSystemService(
                                Context.ALARM_SERVICE);
        Intent i = new Intent( LTEApplication.getInstance().getApplicationContext(), LTEBroadcastReceiver.class);
        i.setAction(LTEAppHelper.ALARM_ACTION);
        // Request code 0 and the same explicit intent yield the same PendingIntent on every call,
        // so a later call replaces any alarm still pending from an earlier one.
        PendingIntent pi = PendingIntent.getBroadcast( LTEApplication.getInstance().
                getApplicationContext(), 0, i, 0);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + tmo, pi);
    }

    public String getLibraryName () {
        // System.loadLibrary maps this name to libmsp.so.
        return "msp";
    }

    public void copyCarrierLibrary () { }

    @Override
    public void manageBootReceiverState(boolean enabled) {
        Log.i(TAG, "manageBootReceiverState : enabled = " + enabled);
        PackageManager packageManager = LTEApplication.getInstance().getApplicationContext().getPackageManager();
        ComponentName componentName = new ComponentName(LTEApplication.getInstance().getApplicationContext(),
                LTEBroadcastBootReceiver.class);
        // DONT_KILL_APP keeps the running process alive while the component state changes, and the
        // setting persists across restarts.
        packageManager.setComponentEnabledSetting(componentName,
                enabled
                        ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        Log.i(TAG, "manageBootReceiverState : boot receiver is " +
            (enabled ? "enabled" : "disabled"));
    }

    @Override
    public void receivedPackageReplacedBroadcast() {
        Log.i(TAG, "[EVENT] row receivedPackageReplacedBroadcast ignored");

    }

    @Override
    public ArrayList<String> getManifestDeniedPermissionsList()    {
        PackageInfo packageInfo;
        ArrayList<String> permissionList = new ArrayList<>();

        Log.i(TAG, "[EVENT] row getManifestDeniedPermissionsList invoked");

        try {

            // Below API 23 permissions are granted at install time, so the method returns an empty
            // list there.
            if(Build.VERSION.SDK_INT >= 23) {
                // CHANGE_NETWORK_STATE is not a runtime permission and may be reported as not
                // granted; if it is the only denied permission, the list is treated as empty
                Log.i(TAG, "getManifestDeniedPermissionsList - looking for Android SDK = " + Build.VERSION.SDK_INT);

                permissionList.clear();

                packageInfo = LTEApplication.getInstance().getApplicationContext().getPackageManager().getPackageInfo(
                        LTEApplication.getInstance().getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS
                );

                if (packageInfo.requestedPermissions != null) {
                    for (String permission : packageInfo.requestedPermissions) {
                        Log.i(TAG, "getManifestDeniedPermissionsList - look for permission ; " + permission);
                        // Only platform permissions are checked; custom or vendor permissions are
                        // skipped even if not granted.
                        if (permission.startsWith("android.permission")) {
                            if (LTEApplication.getInstance().getApplicationContext().checkSelfPermission(permission)
                                != PackageManager.PERMISSION_GRANTED) {
                                permissionList.add(permission);
                                Log.i(TAG, "getManifestDeniedPermissionsList - permission = " + permission + " (not GRANTED)");
                            }
                        }
                    }
                }

                // Example: requesting INTERNET (granted) and CHANGE_NETWORK_STATE (denied) leaves
                // a one-entry list that is cleared here, but if another permission is also denied,
                // both entries are kept.
                if((permissionList != null) && (permissionList.size() == 1)
                            && permissionList.contains("android.permission.CHANGE_NETWORK_STATE")) {
                    permissionList.clear();
                    Log.i(TAG, "getManifestDeniedPermissionsList - ignoring CHANGE_NETWORK_STATE, possibility of user app, APN functionality may not work");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws before the loop runs, so the list returned in this case is
            // empty.
            Log.e(TAG, "getManifestDeniedPermissionsList NameNotFoundException occurred while retrieving packageInfo : " + e.getMessage());
        }
        return permissionList;
    }

    @Override
    public List<CellInfo> getAllCellInfo(TelephonyManager tMgr) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, NullPointerException
    {
        // Stays null when the telephony call returns null or throws.
        List<CellInfo> cellList = null;
        try    {
            cellList  = tMgr.getAllCellInfo();

            if (cellList != null) {
                Log.i(TAG, "getCurrentPLMNsAndRoamingState: cellList size = " + cellList.size());
            }

        } catch (SecurityException se)  {
            Log.i(TAG, "getCellPLMN() SecurityException = " + se.toString());
        } catch (Exception se)  {
            // A null tMgr also ends here, since its NullPointerException is caught, so none of the
            // declared exception types leave this method.
            Log.i(TAG, "getCellPLMN() Exception = " + se.toString());
        }
        return cellList;
    }
}
