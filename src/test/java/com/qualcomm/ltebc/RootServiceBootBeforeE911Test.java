/*
 * Boots with the eMBMS service reporting a version below 1.5.1, then checks that init completes
 * and a root client's initialize returns 0.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualcomm.ltebc.aidl.InitializeRoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

/** eMBMS below x.5.1: the engine is initialised as soon as the service connects. */
@RunWith(RobolectricTestRunner.class)
public class RootServiceBootBeforeE911Test {

    @Test
    public void bootInitialisesAtOnce() throws Exception {
        // Set before boot, so the version is in place for everything the app does at boot.
        Host.embms.version = "1.5.0";
        Host.boot(null);
        assertTrue(Host.awaitInit(15000));
        RootClient client = new RootClient();

        assertEquals(0, client.root.initialize(new InitializeRoot("com.example.client"), client.remote));
        // The state stays unknown because no e911Notification was taken in on this path.
        assertEquals(LTEAppHelper.E911State.E911_STATE_UNKNOWN, LTEAppHelper.getInstance().e911State);
    }
}
