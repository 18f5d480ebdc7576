/*
 * Checks start-up alone, with no Host calls: the application built from the manifest is
 * JioMiddleware, LTEApplication.applicationContext holds that same instance, and an EMBMS_STATUS
 * broadcast was sent with ACTIVE false.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galsavik.qcmiddleware.JioMiddleware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void applicationFromManifestRunsLteApplicationCreate() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(JioMiddleware.class, app.getClass());
        assertSame(app, LTEApplication.applicationContext);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // findFirst takes the earliest EMBMS_STATUS broadcast, and the test fails with an
        // AssertionError if none was sent.
        Intent status = sent.stream().filter(i -> "com.qualcomm.intent.EMBMS_STATUS".equals(i.getAction()))
                .findFirst().orElseThrow(AssertionError::new);
        // The default here is true, so a broadcast that lacks the ACTIVE extra also fails.
        assertFalse(status.getBooleanExtra("ACTIVE", true));
    }
}
