/*
 * Starts the root service with READ_PHONE_STATE denied and grants it through the activity's
 * permission callback. It then checks that initialization completes, that a root client's
 * initialize returns 0, and that the permission activity is finishing.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class PermissionsGrantedTest {

    @Test
    public void deniedPermissionIsRequestedAndOnceGrantedInitRuns() throws Exception {
        ShadowActivity.PermissionsRequest request = PermissionsTest.startWithDeniedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        // The client is created before the answer, but initialize is called only after awaitInit
        // succeeds.
        RootClient client = new RootClient();

        PermissionsTest.answer(request, true);

        assertTrue(Host.awaitInit(15000));
        client.initializeInBackground();
        assertTrue(Host.await(() -> client.initializeResult != null, 15000));
        assertEquals(0, (int) client.initializeResult);
        // The activity that asked for the permission closes once the grant has been handled.
        assertTrue(Host.activities.get(0).isFinishing());
    }
}
