package com.qualcomm.ltebc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;
import stubs.MspEngine;

/**
 * default_plmn in ltebc_config.txt stands in for the SIM in every engine query; numeric settings
 * left empty keep their defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultPlmnTest {

    @Test
    public void defaultPlmnAnswersTheEngineSimQueries() throws Exception {
        Host.provision(null, "ltebc_config.txt", Config.with("default_plmn=405857",
                "roaming_check_periodicity_ms=", "embms_get_e911_state_retry_attempts="));
        Host.radio("310260", "310260");
        Host.boot(null);
        // the empty settings leave the config load, and with it the start, running
        assertTrue(Host.awaitInit(15000));
        MspEngine engine = MspEngine.get();

        assertEquals("405857", engine.simPlmn);
        assertArrayEquals(new String[] {"405857"}, engine.validSimPlmns);
        assertEquals("405857", engine.voiceSimPlmn);
        assertEquals("405857", engine.dataSimPlmn);
    }
}
