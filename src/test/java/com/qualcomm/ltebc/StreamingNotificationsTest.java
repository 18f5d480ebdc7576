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
        assertTrue(Host.await(() -> send(engine, app, "serviceStarted", 19, handle), 5000));

        send(engine, app, "serviceStopped", 20, handle);
        send(engine, app, "mpdUpdated", 21, handle);
        send(engine, app, "serviceUpdatesAvailable", 23, new JSONObject());
        send(engine, app, "broadcastCoverage", 24, new JSONObject().put("state", 0).put("msg", "in coverage"));
        send(engine, app, "serviceStalled", 25, new JSONObject(handle.toString()).put("errorId", 3).put("errorMsg", "stall"));
        send(engine, app, "serviceError", 26, new JSONObject(handle.toString()).put("errorId", 5).put("errorMsg", "error"));
        send(engine, app, "serviceInitiated", 28, handle);
        send(engine, app, "carrierSpecific", 40, new JSONObject());
        send(engine, app, "carrierSpecific", 41, new JSONObject());

        for (String event : new String[] {"serviceStarted:1", "serviceStopped:1", "mpdUpdated:1",
                "serviceUpdatesAvailable:" + app.id, "coverage:0", "serviceStalled:1", "serviceError:1:5",
                "serviceInitiated:1"}) {
            assertTrue(event, app.await(event));
        }
        assertTrue(Host.await(() -> app.events.stream().filter("carrierSpecific"::equals).count() == 2, 5000));
    }

    private static boolean send(MspEngine engine, StreamingClient app, String type, int typeId, JSONObject body) {
        try {
            return engine.notifyApp(app.id, type, typeId, body);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
