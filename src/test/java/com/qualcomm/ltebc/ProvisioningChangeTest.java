/*
 * Checks that provisioning_params.xml is copied into msc/ under the app's files directory at
 * start. A later change to the source file must lead to a fresh copy, exactly one scheduled alarm
 * and an exit, with the MSP no longer initialized. ExitGuard records exit calls so that they do
 * not end the test run, and the @After method uninstalls it even when the test fails.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import example.Host;

/** A changed provisioning_params.xml is copied, then the app arms its restart and shuts down. */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningChangeTest {

    @After
    public void allowExit() {
        ExitGuard.uninstall();
    }

    @Test
    public void changedProvisioningIsCopiedAndRestartsTheApp() throws Exception {
        ExitGuard.install();
        // The config sets provisioning_timeout_ms to 300 for this run.
        Host.provision(null, "ltebc_config.txt", Config.with("provisioning_timeout_ms=300"));
        Host.boot(null);
        assertTrue(Host.awaitInit(15000));
        File copy = new File(Host.app().getFilesDir(), "msc/provisioning_params.xml");
        assertTrue("copied into msc/ at start", copy.exists());
        // The source stays unchanged during this pause, so no exit may be recorded.
        Thread.sleep(1000);
        assertTrue("no change, no restart", ExitGuard.exits.isEmpty());

        String changed = "<provisioning version=\"2\"/>\n";
        Files.write(new File(Host.provisioningDir(), "provisioning_params.xml").toPath(), changed.getBytes(StandardCharsets.UTF_8));

        assertTrue(ExitGuard.awaitExit(10000));
        assertEquals(changed, new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        // Exactly one alarm is armed before the exit.
        assertEquals(1, shadowOf(Host.app().getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        assertFalse(LTEAppHelper.getInstance().isMSPInitialized());
    }
}
