/*
 * For each of the streaming, file-delivery and network services, the test starts the service,
 * binds, and plays two unbinds on Robolectric's main-looper clock. After the first unbind, a
 * rebind at 30 seconds keeps the service running 45 seconds later, past the point where a running
 * timer would have fired. So a rebind cancels a pending stop. After the second unbind, the service
 * still runs at 59 seconds and has stopped by 61, which places the timer between those two.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qualcomm.ltebc.aidl.ILTEFileDeliveryService;
import com.qualcomm.ltebc.aidl.ILTENetworkService;
import com.qualcomm.ltebc.aidl.ILTEStreamingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import example.Host;

/** A started app service stops itself when shutdowntimer ends after its last client unbinds. */
@RunWith(RobolectricTestRunner.class)
public class UnbindShutdownTest {

    @Test
    public void shutdownTimerStopsTheServiceUnlessRebound() throws Exception {
        Host.boot(null);
        assertTrue(Host.awaitInit(15000));
        for (String action : new String[] {ILTEStreamingService.class.getName(),
                ILTEFileDeliveryService.class.getName(), ILTENetworkService.class.getName()}) {
            // The service is started before binding, so it stays up after its bindings go and only
            // the timer can stop it.
            Host.app().startService(new Intent(action).setPackage(Host.app().getPackageName()));
            Host.settle();
            Host.bind(action);

            Host.unbind(action);
            idle(Duration.ofSeconds(30));
            Host.bind(action);
            idle(Duration.ofSeconds(45));
            assertTrue(action + " rebound in time keeps running", Host.isRunning(action));

            Host.unbind(action);
            idle(Duration.ofSeconds(59));
            assertTrue(action + " runs until shutdowntimer ends", Host.isRunning(action));
            idle(Duration.ofSeconds(2));
            assertFalse(action + " stops when shutdowntimer ends", Host.isRunning(action));
        }
    }

    /**
     * Advances the main looper's clock by the duration and runs every task that falls due, so
     * delayed stops posted there fire before Host settles.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        Host.settle();
    }
}
