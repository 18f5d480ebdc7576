/*
 * Makes the eMBMS component unbindable before boot. It then expects the root client, initialising
 * on its own thread, to receive error 10023 and initialize to return 1.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import example.Host;

@RunWith(RobolectricTestRunner.class)
public class RootServiceNoEmbmsTest {

    @Test
    public void noEmbmsServiceIsReportedToRootClients() throws Exception {
        // Declared before boot, so every later bind to Host.EMBMS is refused by Robolectric.
        shadowOf(Host.app()).declareComponentUnbindable(Host.EMBMS);
        Host.boot(null);
        RootClient client = new RootClient().initializeInBackground();

        assertTrue(Host.await(() -> client.errors.contains(10023), 15000));
        assertTrue(Host.await(() -> client.initializeResult != null, 15000));
        assertEquals(1, (int) client.initializeResult);
    }
}
