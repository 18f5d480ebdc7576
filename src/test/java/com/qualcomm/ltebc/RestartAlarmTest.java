/*
 * Checks that triggerAlarmAction only schedules a restart. The root service is not running before
 * Host fires the pending alarms. After they fire, it runs, LTEAppHelper records a bind, and init
 * completes within 15 seconds.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualcomm.ltebc.aidl.ILTERootService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class RestartAlarmTest {

    @Test
    public void restartAlarmStartsTheRootServiceAgain() throws Exception {
        Host.prepare(null);
        LTEBCFactory.getInstance().getCarrierInstance().triggerAlarmAction(10000);
        assertFalse(Host.isRunning(ILTERootService.class.getName()));

        Host.fireAlarms();

        assertTrue(Host.isRunning(ILTERootService.class.getName()));
        assertTrue(LTEAppHelper.isBindCalled);
        assertTrue(Host.awaitInit(15000));
    }
}
