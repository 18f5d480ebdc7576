package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualcomm.ltebc.aidl.DeregisterStreamingApp;
import com.qualcomm.ltebc.aidl.ILTERootService;
import com.qualcomm.ltebc.aidl.RegisterStreamingApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

/** After the engine goes idle the root service stops when shutdowntimer ends, unless it is active again. */
@RunWith(RobolectricTestRunner.class)
public class IdleShutdownTest {

    private static final String ROOT = ILTERootService.class.getName();

    @Test
    public void idleTimerStopsTheRootServiceAndActivityCancelsIt() throws Exception {
        Host.provision(null, "ltebc_config.txt", Config.with("shutdowntimer=0.02")); // 1.2 s
        Host.boot(null);
        assertTrue(Host.awaitInit(15000));
        StreamingClient app = new StreamingClient("com.example.player");
        assertEquals(0, app.service.register(new RegisterStreamingApp(app.id), app.remote));
        assertTrue(Host.await(() -> LTEAppHelper.mspRegisterCalled, 5000));

        // idle, then active again within the time (another app registers): the timer is cancelled
        app.service.deregister(new DeregisterStreamingApp(app.id), app.remote);
        assertTrue(Host.await(() -> LTEAppHelper.getInstance().mspShutDownTimer != null, 5000));
        StreamingClient other = new StreamingClient("com.example.other");
        assertEquals(0, other.service.register(new RegisterStreamingApp(other.id), other.remote));
        assertTrue(Host.await(() -> LTEAppHelper.getInstance().mspShutDownTimer == null, 5000));
        Thread.sleep(2000);
        Host.settle();
        assertTrue(Host.isRunning(ROOT));

        // idle for the whole time: the root service stops
        other.service.deregister(new DeregisterStreamingApp(other.id), other.remote);
        assertTrue(Host.await(() -> !Host.isRunning(ROOT), 10000));
    }
}
