/*
 * Registers a network app and checks, in turn, signal level monitoring, coverage and roaming
 * callbacks. It steers the fake modem through fields of Host.embms. Monitoring must also fall
 * silent once it is disabled.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualcomm.ltebc.aidl.DeregisterNetwork;
import com.qualcomm.ltebc.aidl.DisableSignalLevelMonitoring;
import com.qualcomm.ltebc.aidl.EnableSignalLevelMonitoring;
import com.qualcomm.ltebc.aidl.RegisterNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

/** A network app's session through LTENetworkService: signal level, coverage and roaming. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSessionTest {

    @Test
    public void signalLevelCoverageAndRoaming() throws Exception {
        Host.boot(null);
        assertTrue(Host.awaitInit(15000));
        NetworkClient app = new NetworkClient("com.example.network");
        assertTrue(app.id, app.id.startsWith("com.example.network_NET_"));
        assertEquals(0, app.service.register(new RegisterNetwork(app.id), app.remote));

        // monitoring asks the modem for the signal at the period; levels follow what it reports
        assertEquals(0, app.service.enableSignalLevelMonitoring(new EnableSignalLevelMonitoring(app.id, 1)));
        assertTrue(app.await("signal:3:3.0"));
        // After these two values change, the next report must read level 0 and excess SNR 0.5.
        Host.embms.snr = -4f;
        Host.embms.excessSnr = 0.5f;
        assertTrue(app.await("signal:0:0.5"));
        assertEquals(0, app.service.disableSignalLevelMonitoring(new DisableSignalLevelMonitoring(app.id)));
        // The first pause lets a report already in flight land before counting. The second pause
        // must then add no events.
        Thread.sleep(1500);
        int signals = app.events.size();
        Thread.sleep(1500);
        assertEquals("no signal levels once monitoring is off: " + app.events, signals, app.events.size());

        Host.embms.playCoverage(1);
        assertTrue(app.await("coverage:1"));

        // the roaming monitor's report of a roaming change reaches the app
        LTEAppHelper.getInstance().networkStateUpdate("310260", 1);
        assertTrue(app.await("roaming:1"));

        assertEquals(0, app.service.deregister(new DeregisterNetwork(app.id), app.remote));
    }
}
