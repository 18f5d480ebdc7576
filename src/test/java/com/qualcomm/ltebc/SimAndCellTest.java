package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;
import stubs.MspEngine;

/** The roaming monitor follows the SIM and cell that Android's telephony reports. */
@RunWith(RobolectricTestRunner.class)
public class SimAndCellTest {

    @After
    public void allowExit() {
        ExitGuard.uninstall();
    }

    @Test
    public void cellChangeReachesTheEngineAndANewSimRestartsTheApp() throws Exception {
        ExitGuard.install();
        Host.provision(null, "ltebc_config.txt", Config.with("roaming_check_periodicity_ms=200"));
        Host.radio("310260", "310260");
        Host.boot(null);
        assertTrue(Host.awaitInit(15000));
        MspEngine engine = MspEngine.get();
        assertEquals("310260", engine.simPlmn);
        assertEquals("310260", engine.cellPlmn);
        assertEquals("310260", engine.voiceSimPlmn);
        assertEquals("310260", engine.dataSimPlmn);

        // a new cell is told to the engine
        Host.radio("310260", "310410");
        assertTrue(Host.await(() -> "310410".equals(engine.cellPlmn), 5000));

        // a SIM of a PLMN the engine was given keeps it running
        LTEAppHelper.getInstance().indicateSimChange("310260");
        assertTrue(ExitGuard.exits.isEmpty());

        // another SIM: the restart alarm is armed and the app shuts down
        Host.radio("311480", "310410");
        assertTrue(ExitGuard.awaitExit(10000));
        assertEquals(1, shadowOf(Host.app().getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }
}
