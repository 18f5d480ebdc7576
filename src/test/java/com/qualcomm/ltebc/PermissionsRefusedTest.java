/*
 * Unlike the granted case, the client calls initialize before the user answers. Refusing must then
 * deliver error 10022 to it and leave the MSP uninitialized.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class PermissionsRefusedTest {

    @Test
    public void refusedPermissionIsReportedToRootClients() throws Exception {
        ShadowActivity.PermissionsRequest request = PermissionsTest.startWithDeniedPermission();
        RootClient client = new RootClient().initializeInBackground();

        PermissionsTest.answer(request, false);

        assertTrue(Host.await(() -> client.errors.contains(10022), 15000));
        assertFalse(LTEAppHelper.getInstance().isMSPInitialized());
    }
}
