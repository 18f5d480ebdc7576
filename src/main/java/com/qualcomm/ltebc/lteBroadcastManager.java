/*
 * Activity that asks the user for the manifest permissions the carrier instance reports as denied.
 * It turns on LTEAppHelper's shutdown lock while it exists and turns it off when destroyed. On
 * Android M and later it requests the permissions, and the callback decides whether to go on with
 * config init and the eMBMS service connection or to send a permission error. The activity
 * finishes only from that callback.
 */
package com.qualcomm.ltebc;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

public class lteBroadcastManager extends Activity {
    private static final String TAG = "LTE BC MANAGER";
    /**
     * Request code passed to requestPermissions and checked in the callback; results for other
     * codes only reach super.
     */
    private static final int MY_REQUESTED_PERMISSIONS = 0x65;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Paired with shutdownLockOff in onDestroy.
        LTEAppHelper.getInstance().shutdownLockOn();
        requestManifestPermissions();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        LTEAppHelper.getInstance().shutdownLockOff();
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: requestCode " + requestCode
                + " Permissions = " + Arrays.toString(permissions));
        // since we are not doing any groups we need to know which access is
        // required.
        // Means only you can process only the access that was requested.
        if (requestCode == MY_REQUESTED_PERMISSIONS) {
            // Stays false when grantResults is empty, so an empty result counts as denied.
            boolean _isAllPermissionsGranted = false;

            if (permissions != null && permissions.length > 0) {
                //Handle
                Log.i(TAG,
                        "onRequestPermissionsResult: look from callback");
                //TODO: Needs to be optimized
                for (int i = 0; i < grantResults.length; i++) {
                    Log.i(TAG, "onRequestPermissionsResult: permissions = " +
                            permissions[i]);
                    _isAllPermissionsGranted = true;
                    //If we request multiple permissions and we get single permissions. treat it empty
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED &&
                            !permissions[i].contains(
                                    Manifest.permission.CHANGE_NETWORK_STATE)) {
                        _isAllPermissionsGranted = false;
                        break;
                    }
                }
            } else {
                //Handle this during init or we cross check again getManifestDeniedPermissionsList.
                Log.i(TAG,
                        "onRequestPermissionsResult: look from getManifestDeniedPermissionsList");
                // With no permission names to check, the denied list is queried again, and the
                // result is true only when it is null or empty.
                ArrayList<String> _deniedPermissionList =
                        LTEBCFactory.getInstance().getCarrierInstance().getManifestDeniedPermissionsList();
                if (_deniedPermissionList != null && _deniedPermissionList.size() > 0)
                    _isAllPermissionsGranted = false;
                else
                    _isAllPermissionsGranted = true;

            }
            Log.i(TAG,
                    "onRequestPermissionsResult: _isAllPermissionsGranted = "
                            + _isAllPermissionsGranted);
            if (_isAllPermissionsGranted) {
                Log.i(TAG, "onRequestPermissionsResult: all the permissions were granted, load");
                // call for user call back
                LTEAppHelper.getInstance().handleInitConfigandConnectEmbmsService();
            } else {
                Log.i(TAG, "onRequestPermissionsResult: send Error");
                // The stored permission intent is cleared before the error is sent.
                LTEAppHelper.requestPermissionIntent = null;
                LTEAppHelper.getInstance().sendPermissionError();
            }
            Log.i(TAG, "onRequestPermissionsResult: finish()");
            // Finishes after either outcome.
            finish();
        }//requestcode
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }//callback

    @TargetApi(Build.VERSION_CODES.M)
    private void requestManifestPermissions() {
        Log.i(TAG, "requestManifestPermissions");
        ArrayList<String> myPermissionList =
                LTEBCFactory.getInstance().getCarrierInstance().getManifestDeniedPermissionsList();
        // When nothing is denied, or below M, no request is made and the activity stays open.
        if (myPermissionList != null && myPermissionList.size() > 0) {
            // check if permission  required for this device
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.i(TAG, "requestManifestPermissions - following permissions were not granted : "
                        + Arrays.toString(myPermissionList.toArray()));
                // permission is denied, request them.
                Log.i(TAG, "requestManifestPermissions: group permissions");
                // Both branches make the same request; the rationale check only adds a toast
                // first.
                if (isRequestPermissionRationalRequired(myPermissionList)) {
                    //TODO: Replace meaningful string location
                    Toast.makeText(this, "App permissions are required for LTE Broadcast Manager", Toast.LENGTH_LONG).show();
                    requestPermissions(myPermissionList.toArray(new String[myPermissionList.size()]), MY_REQUESTED_PERMISSIONS);
                } else {
                    requestPermissions(myPermissionList.toArray(new String[myPermissionList.size()]), MY_REQUESTED_PERMISSIONS);
                }
            }//SDK CHECK
        }//if permission required

    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isRequestPermissionRationalRequired(
            ArrayList<String> _permissionsList) {
        // Returns true at the first permission for which Android asks to show a rationale, and
        // false for an empty list or below M.
        boolean _isRequired = false;
        //TODO: need to optimize
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String requiredPermission : _permissionsList) {
                _isRequired = false;
                if (shouldShowRequestPermissionRationale(requiredPermission)) {
                    _isRequired = true;
                    break;
                }
            }
        }
        Log.i(TAG, "isRequestPermissionRationalRequired, _isRequired = " + _isRequired);
        return _isRequired;
    }//isRequestPermissionRationalRequired
}
