/*
 * Provisions the data, deletes services.json before boot, then runs a root client's initialize on
 * its own thread. It waits for MspEngine.ERROR_UNABLE_TO_INITIALIZE among the client's errors,
 * sees the engine not initialised, and expects initialize to return 1.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import example.Host;
import stubs.MspEngine;

/** Without its service data the engine's init fails, and its code reaches the root clients. */
@RunWith(RobolectricTestRunner.class)
public class RootServiceEngineInitFailsTest {

    @Test
    public void engineInitErrorIsReportedToRootClients() throws Exception {
        Host.provision(null);
        // delete() returns false if the file was not there, so the setup itself is checked here.
        assertTrue(new File(Host.provisioningDir(), "services.json").delete());
        Host.boot(null);
        RootClient client = new RootClient().initializeInBackground();

        assertTrue(Host.await(() -> client.errors.contains(MspEngine.ERROR_UNABLE_TO_INITIALIZE), 15000));
        assertFalse(LTEAppHelper.getInstance().isMSPInitialized());
        assertTrue(Host.await(() -> client.initializeResult != null, 15000));
        assertEquals(1, (int) client.initializeResult);
    }
}
