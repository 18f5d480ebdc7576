package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.qualcomm.ltebc.aidl.InitializeRoot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;
import stubs.EmbmsServiceStandIn;
import stubs.MspEngine;

/** An E911 call stops the middleware; when it ends the app arms its restart and shuts down. */
@RunWith(RobolectricTestRunner.class)
public class E911Test {

    /**
     * Runs even when an assertion fails, so the exit guard never outlives the test.
     */
    @After
    public void allowExit() {
        ExitGuard.uninstall();
    }

    @Test
    public void e911InShutsTheEngineDownAndE911OutRestartsTheApp() throws Exception {
        // Installed before boot so that any System.exit during the test becomes a recorded
        // SecurityException.
        ExitGuard.install();
        Host.boot(null);
        assertTrue(Host.awaitInit(15000));
        RootClient client = new RootClient();
        assertEquals(0, client.root.initialize(new InitializeRoot("com.example.client"), client.remote));

        Host.embms.playE911(EmbmsServiceStandIn.E911_IN);
        assertTrue(Host.await(() -> client.e911States.contains(1), 10000));
        assertTrue(Host.await(() -> LTEAppHelper.getInstance().mspState == LTEAppHelper.MSPState.MSP_STATE_SHUTDOWN, 5000));
        assertNull("the engine was shut down", MspEngine.get().msiServer());

        Host.embms.playE911(EmbmsServiceStandIn.E911_OUT);
        assertTrue(Host.await(() -> client.e911States.contains(0), 10000));
        assertTrue(ExitGuard.awaitExit(10000));
        assertEquals(1, shadowOf(Host.app().getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }
}
