/*
 * Registers one streaming client, then uses MspEngine.notifyApp to send one notification of each
 * kind, each with its type id. It checks that each kind lands on its callback as the expected
 * event string. The first send gates the rest; after it, the sends go out back to back and arrival
 * is awaited only at the end.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualcomm.ltebc.aidl.RegisterStreamingApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;
import stubs.MspEngine;

/** Each notification the engine sends reaches the callback that LTEBroadcastServiceHelper routes it to. */
@RunWith(RobolectricTestRunner.class)
public class StreamingNotificationsTest {

    @Test
    public void notificationsReachTheirCallbacks() throws Exception {
        Host.boot(null);
        assertTrue(Host.awaitInit(15000));
        StreamingClient app = new StreamingClient("com.example.player");
        assertEquals(0, app.service.register(new RegisterStreamingApp(app.id), app.remote));
        JSONObject handle = new JSONObject().put("serviceHandle", 1);
        MspEngine engine = MspEngine.get();
        // The send is repeated until notifyApp returns true. The sends below ignore their result,
        // so they rely on this one having gone through.
        assertTrue(Host.await(() -> engine.notifyApp(app.id, "serviceStarted", 19, handle), 5000));

        engine.notifyApp(app.id, "serviceStopped", 20, handle);
        engine.notifyApp(app.id, "mpdUpdated", 21, handle);
        engine.notifyApp(app.id, "serviceUpdatesAvailable", 23, new JSONObject());
        engine.notifyApp(app.id, "broadcastCoverage", 24, new JSONObject().put("state", 0).put("msg", "in coverage"));
        // Extends a copy made from handle's JSON text, so the shared handle keeps only
        // serviceHandle for the sends after it.
        engine.notifyApp(app.id, "serviceStalled", 25, new JSONObject(handle.toString()).put("errorId", 3).put("errorMsg", "stall"));
        engine.notifyApp(app.id, "serviceError", 26, new JSONObject(handle.toString()).put("errorId", 5).put("errorMsg", "error"));
        engine.notifyApp(app.id, "serviceInitiated", 28, handle);
        engine.notifyApp(app.id, "carrierSpecific", 40, new JSONObject());
        engine.notifyApp(app.id, "carrierSpecific", 41, new JSONObject());

        // Stalled and error both carry an errorId (3 and 5), but only the error event records it.
        // So "serviceStalled:1" carries no id, and serviceUpdatesAvailable is matched by app id,
        // not handle.
        for (String event : new String[] {"serviceStarted:1", "serviceStopped:1", "mpdUpdated:1",
                "serviceUpdatesAvailable:" + app.id, "coverage:0", "serviceStalled:1", "serviceError:1:5",
                "serviceInitiated:1"}) {
            assertTrue(event, app.await(event));
        }
        // Both carrierSpecific events have the same string, so they are counted: one arriving
        // alone fails.
        assertTrue(Host.await(() -> app.events.stream().filter("carrierSpecific"::equals).count() == 2, 5000));
    }
}
