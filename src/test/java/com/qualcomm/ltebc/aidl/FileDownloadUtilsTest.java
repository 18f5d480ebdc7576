/*
 * Mounts Host's primary volume and checks that extractMountPointFromPath maps a path inside it to
 * the volume's absolute path. A path under no mounted volume gives null.
 */
package com.qualcomm.ltebc.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadUtilsTest {

    @Test
    public void mountPointIsTheVolumeThatHoldsThePath() throws Exception {
        File volume = Host.primaryVolume();
        Host.mount(volume);
        String path = new File(volume, "Android/data/app/files").getAbsolutePath();

        assertEquals(volume.getAbsolutePath(), FileDownloadUtils.getInstance().extractMountPointFromPath(path, Host.app()));
        assertNull(FileDownloadUtils.getInstance().extractMountPointFromPath("/nowhere/files", Host.app()));
    }
}
