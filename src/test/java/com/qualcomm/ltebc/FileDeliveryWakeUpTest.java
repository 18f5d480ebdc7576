/*
 * Starts a capture of bulletin.txt, which the server holds back. It then unbinds the file delivery
 * service so the app is disconnected before the file is let through. The test waits for a
 * broadcast whose action is the package name followed by ".WAKE_UP_CALL" and checks that the
 * client recorded no fileAvailable event.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.qualcomm.ltebc.aidl.ILTEFileDeliveryService;
import com.qualcomm.ltebc.aidl.RegisterFdApp;
import com.qualcomm.ltebc.aidl.StartCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

/** A file that arrives while its app is not connected wakes the app up. */
@RunWith(RobolectricTestRunner.class)
public class FileDeliveryWakeUpTest {

    @Test
    public void fileForADisconnectedAppBroadcastsItsWakeUpCall() throws Exception {
        try (FileServer server = new FileServer()) {
            Host.boot(server.base());
            assertTrue(Host.awaitInit(15000));
            FileDeliveryClient app = new FileDeliveryClient("com.example.files");
            assertEquals(0, app.service.register(new RegisterFdApp(app.id, null, "com.example.files", null), app.remote));
            app.service.startCapture(new StartCapture(app.id, 10, "http://localhost/files/bulletin.txt", "broadcast"));
            assertTrue(Host.await(() -> app.runningCaptures() == 1, 5000));

            // Unbinding must come before the release; the other way round the file could arrive
            // while the app is still connected.
            Host.unbind(ILTEFileDeliveryService.class.getName());
            // This frees the held bulletin.txt request, so the download completes now.
            server.release.countDown();

            assertTrue(Host.await(() -> shadowOf(Host.app()).getBroadcastIntents().stream()
                    .anyMatch(i -> "com.example.files.WAKE_UP_CALL".equals(i.getAction())), 10000));
            // The file must reach the app only through the wake-up broadcast, not through its old
            // callback.
            assertFalse(app.events.stream().anyMatch(e -> e.startsWith("fileAvailable")));
        }
    }

}
