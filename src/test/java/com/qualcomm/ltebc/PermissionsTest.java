/*
 * Holds shared steps for the permission tests. startWithDeniedPermission prepares the host with
 * READ_PHONE_STATE denied, starts the root service and returns the request that the first activity
 * made. answer then grants or refuses it and feeds the result to that activity. answer reads
 * Host.activities.get(0), so startWithDeniedPermission must be called first.
 */
package com.qualcomm.ltebc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qualcomm.ltebc.aidl.ILTERootService;

import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import example.Host;

/** A client starts the root service while a permission is denied; the user then answers. */
final class PermissionsTest {

    private PermissionsTest() {
    }

    static ShadowActivity.PermissionsRequest startWithDeniedPermission() throws Exception {
        Host.prepare(null, Manifest.permission.READ_PHONE_STATE);
        Host.app().startService(new Intent(ILTERootService.class.getName()).setPackage(Host.app().getPackageName()));
        Host.settle();
        // The first activity started must be an lteBroadcastManager, or this cast fails.
        lteBroadcastManager activity = (lteBroadcastManager) Host.activities.get(0);
        return shadowOf(activity).getLastRequestedPermission();
    }

    static void answer(ShadowActivity.PermissionsRequest request, boolean grant) {
        if (grant) {
            // The grant goes into the shadow application first, so permission checks made during
            // the callback see it as granted.
            shadowOf(Host.app()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same result.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Host.activities.get(0).onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs the work the callback posted before the test goes on.
        Host.settle();
    }
}
