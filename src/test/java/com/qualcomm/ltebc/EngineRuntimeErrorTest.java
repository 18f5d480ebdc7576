/*
 * Boots the middleware, initializes a root client, drops a root binding, then closes the engine's
 * MSI server. The client must then receive the MSI server failure error, the app must exit with
 * status 0, and Host must no longer hold the root service.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualcomm.ltebc.aidl.ILTERootService;
import com.qualcomm.ltebc.aidl.InitializeRoot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;
import stubs.MspEngine;

/** A fault the engine reports reaches the root clients, and the root service stops. */
@RunWith(RobolectricTestRunner.class)
public class EngineRuntimeErrorTest {

    @After
    public void allowExit() {
        ExitGuard.uninstall();
    }

    @Test
    public void msiServerFailureIsReportedAndStopsTheRootService() throws Exception {
        ExitGuard.install();
        Host.boot(null);
        assertTrue(Host.awaitInit(15000));
        RootClient client = new RootClient();
        assertEquals(0, client.root.initialize(new InitializeRoot("com.example.client"), client.remote));
        // When the binding count reaches zero, Host runs onUnbind and destroys the service unless
        // it was started.
        Host.unbind(ILTERootService.class.getName());

        // Closing the engine's MSI server is the fault under test.
        MspEngine.get().msiServer().close();

        assertTrue("the last keep-alive gone, the app shuts down", ExitGuard.awaitExit(10000));
        assertTrue(client.errors.contains(MspEngine.ERROR_MSI_SERVER_FAILED));
        assertFalse(Host.isRunning(ILTERootService.class.getName()));
    }
}
