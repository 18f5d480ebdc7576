/*
 * Boots with Host's default eMBMS version and walks one root client through its calls. It checks
 * that initialize returns 0, that the version string comes back, and that LTEAppHelper holds the
 * E911 state as out. It also checks that the engine has reported enableResponse with 0 and that no
 * TMGI is active.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualcomm.ltebc.aidl.InitializeRoot;
import com.qualcomm.ltebc.aidl.SetServiceClassFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import example.Host;
import stubs.MspEngine;

/** eMBMS from x.5.1: the app asks the E911 state and initialises the engine when told it is out. */
@RunWith(RobolectricTestRunner.class)
public class RootServiceBootTest {

    @Test
    public void bootInitialisesThroughTheE911State() throws Exception {
        Host.boot(null);
        assertTrue(Host.awaitInit(15000));
        RootClient client = new RootClient();

        assertEquals(0, client.root.initialize(new InitializeRoot("com.example.client"), client.remote));
        assertEquals("20.09.02", client.root.getVersion());
        assertEquals(LTEAppHelper.E911State.E911_STATE_OUT, LTEAppHelper.getInstance().e911State);
        // The engine's report comes asynchronously, so the key is polled for before its first
        // value is read as 0.
        assertTrue(Host.await(() -> MspEngine.get().reports.containsKey("enableResponse"), 5000));
        assertEquals(0, MspEngine.get().reports.get("enableResponse")[0]);
        assertEquals(Host.embms.activeTmgis().length, 0);
        assertFalse("the default carrier has no authentication",
                client.root.setMSDCSCList(new SetServiceClassFilter("id", Arrays.asList("news"))));
        assertEquals(0, client.root.carrierSpecificRequest("{}"));
        // Empty means no errorNotification reached the client during any of the calls above.
        assertTrue(client.errors.isEmpty());
    }
}
