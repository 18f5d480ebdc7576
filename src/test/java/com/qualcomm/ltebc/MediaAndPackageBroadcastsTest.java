/*
 * Boots without a file server and checks the stub engine's map of mount points. The primary volume
 * maps to the app's external files directory, an unmount broadcast empties the map, and a mount
 * broadcast brings the entry back. It then sends ACTION_MY_PACKAGE_REPLACED and looks for the
 * handler's name in the log under the "LTE Root Service" tag.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import example.Host;
import stubs.MspEngine;

@RunWith(RobolectricTestRunner.class)
public class MediaAndPackageBroadcastsTest {

    @Test
    public void mediaEventsUpdateTheEngineMountPointsAndPackageReplacedReachesTheCarrier() throws Exception {
        Host.boot(null);
        assertTrue(Host.awaitInit(15000));
        String volume = Host.primaryVolume().getAbsolutePath();
        String filesDir = Host.app().getExternalFilesDir(null).getAbsolutePath();
        MspEngine engine = MspEngine.get();
        assertEquals(filesDir, engine.mountPoints.get(volume));

        Host.broadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(new File(volume))));
        // The whole map must be empty, not only this volume's entry.
        assertTrue(Host.await(() -> engine.mountPoints.isEmpty(), 5000));

        Host.broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(volume))));
        assertTrue(Host.await(() -> filesDir.equals(engine.mountPoints.get(volume)), 5000));

        Host.broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // The log is read right after the broadcast with no wait, so this relies on the receiver
        // having logged by the time Host.broadcast returns.
        assertTrue(ShadowLog.getLogsForTag("LTE Root Service").stream()
                .anyMatch(log -> log.msg.contains("receivedPackageReplacedBroadcast")));
    }
}
