/*
 * Registers one file delivery app and has the stub engine push one notification of each kind. It
 * then checks that each arrives at the app's callback as a recorded event string. The first
 * notification is retried inside Host.await until notifyApp returns true, which holds back the
 * others until the engine accepts notifications for this app id. The expected strings are built
 * from the same service handle, URI and values as the payloads, so the final loop ties each
 * payload field to the event the client records.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualcomm.ltebc.aidl.RegisterFdApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;
import stubs.MspEngine;

/** Each notification the engine sends reaches the callback that LTEFileDeliveryServiceHelper routes it to. */
@RunWith(RobolectricTestRunner.class)
public class FileDeliveryNotificationsTest {

    /**
     * Host.boot gets null below, so no file server stands behind this URI; it serves only as a
     * value to send and match.
     */
    private static final String URI = "http://localhost/files/notice.txt";

    @Test
    public void notificationsReachTheirCallbacks() throws Exception {
        Host.boot(null);
        assertTrue(Host.awaitInit(15000));
        FileDeliveryClient app = new FileDeliveryClient("com.example.files");
        assertEquals(0, app.service.register(new RegisterFdApp(app.id, null, "com.example.files", null), app.remote));
        MspEngine engine = MspEngine.get();
        JSONObject file = new JSONObject().put("serviceHandle", 10).put("uri", URI);
        // The sends after this one ignore notifyApp's result, so they rely on this retry having
        // succeeded first.
        assertTrue(Host.await(() -> engine.notifyApp(app.id, "fileDownloadFailure", 39, file), 5000));

        // Each derived payload is rebuilt from the JSON text of file, so the extra puts go into a
        // new object and leave file unchanged for the later payloads.
        engine.notifyApp(app.id, "fileAvailable", 22, new JSONObject(file.toString()).put("downloadLocation", "/d/notice.txt")
                .put("contentType", "text/plain").put("mode", "m").put("fileSize", 3)
                .put("cacheControl", new JSONObject().put("maxStale", 0).put("noCache", 1).put("expires", 0)));
        engine.notifyApp(app.id, "serviceUpdatesAvailable", 23, new JSONObject());
        engine.notifyApp(app.id, "broadcastCoverage", 24, new JSONObject().put("state", 1).put("msg", "out of coverage"));
        engine.notifyApp(app.id, "serviceError", 26, new JSONObject().put("serviceHandle", 10).put("errorId", 4).put("errorMsg", "e"));
        engine.notifyApp(app.id, "insufficientStorage", 45, new JSONObject(file.toString()).put("reasonID", 1)
                .put("mountPoint", "/mnt/a").put("totalStorageNeeded", 100));
        engine.notifyApp(app.id, "inaccessibleLocation", 46, new JSONObject().put("mountPoint", "/mnt/b").put("warningMsg", "w"));
        engine.notifyApp(app.id, "fileDownloadState", 48, new JSONObject().put("FileList",
                new JSONArray().put(new JSONObject(file.toString()).put("state", 2))));
        engine.notifyApp(app.id, "fileDownloadStateUpdatesAvailable", 49, new JSONObject());
        engine.notifyApp(app.id, "fileDownloadProgress", 54, new JSONObject().put("serviceHandle", 10).put("fileUri", URI)
                .put("md5", "x").put("receivedBytes", 2).put("receivedBytesTarget", 3).put("decodedBytes", 2)
                .put("decodedBytesTarget", 3).put("fileDownloadPhase", 1).put("receptionType", 1));
        engine.notifyApp(app.id, "fileDownloadProgressSuspended", 55, new JSONObject().put("serviceHandle", 10).put("fileUri", URI).put("md5", "x"));

        // Each await only checks that the event is present, not its order. Update notices carry
        // the app id instead of a handle. fileDownloadState ends with the state 2, and
        // fileDownloadProgress ends with receivedBytes 2.
        for (String event : new String[] {"fileDownloadFailure:10:" + URI, "fileAvailable:10:" + URI,
                "serviceUpdatesAvailable:" + app.id, "coverage:1", "serviceError:10:4", "insufficientStorage:10:/mnt/a",
                "inaccessibleLocation:/mnt/b", "fileDownloadState:10:" + URI + ":2", "fileDownloadStateUpdatesAvailable:" + app.id,
                "fileDownloadProgress:10:" + URI + ":2", "fileDownloadProgressSuspended:10:" + URI}) {
            // The event string is the failure message, so a failing run names the callback that
            // never arrived.
            assertTrue(event, app.await(event));
        }
    }
}
