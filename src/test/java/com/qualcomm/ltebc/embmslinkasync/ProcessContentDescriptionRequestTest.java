/*
 * Runs a ProcessContentDescriptionRequest against a fresh EmbmsServiceStandIn on the calling
 * thread. It checks that the request yields 0 and leaves no active TMGI.
 */
package com.qualcomm.ltebc.embmslinkasync;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.EmbmsServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProcessContentDescriptionRequestTest {

    @Test
    public void contentDescriptionRequestIsNoActivation() throws Exception {
        EmbmsServiceStandIn embms = new EmbmsServiceStandIn();

        // Runnable::run as the executor does the work on the test thread, so get() has the result
        // without waiting on another thread.
        int result = new ProcessContentDescriptionRequest(embms, 7, new byte[] {0, 0, 0, 0x12, 0x34, 0x56}, 2,
                new int[] {0, 1}, new int[] {5, 6}).executeOnExecutor(Runnable::run).get();

        assertEquals(0, result);
        assertEquals("no TMGI was activated", 0, embms.activeTmgis().length);
    }
}
