/*
 * Stand-in for the native middleware engine, the library "msp" that LTEApplication loads. It is
 * not the engine: it does the engine's work for the Java side as far as the Java callers need,
 * in Java, reached through the Robolectric shadows of the classes that hold the native methods
 * (ShadowLTEApplication, ShadowLTEEmbmsLink, ShadowLTEHTTPClientService).
 *
 * It reads its broadcast service data from msc/services.json under the internal data path that
 * the app gives jinitialize (ConfigurationManager copies it there from the provisioning
 * location), serves the MSI on a loopback TCP port, asks the eMBMS link for TMGIs, signal
 * strength and enable, fetches files through the app's LTEHTTPClientService and calls the app
 * back through LTENativeHandler, as the engine does.
 */
package stubs;

import android.util.Log;

import com.qualcomm.ltebc.LTEBCFactory;
import com.qualcomm.ltebc.LTEEmbmsLink;
import com.qualcomm.ltebc.LTENativeHandler;
import com.qualcomm.ltebc.aidl.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntConsumer;

public class MspEngine {
    private static final String TAG = "MSP stand-in";

    /** Init results: 1 is success; the error is reported to root clients by the app. */
    public static final int INIT_SUCCESS = 1;
    public static final int ERROR_UNABLE_TO_INITIALIZE = 10000;
    /** Runtime error reported through LTENativeHandler.jMSDCRuntimeError when the MSI fails. */
    public static final int ERROR_MSI_SERVER_FAILED = 10001;
    /** serviceError ids sent to apps. */
    public static final int ERROR_UNKNOWN_SERVICE = 1;
    public static final int ERROR_ACTIVATION_FAILED = 2;
    /** Download states in fileDownloadState: waiting for the broadcast, then downloading. */
    public static final int STATE_PENDING = 1;
    public static final int STATE_DOWNLOADING = 2;
    private static final long NTP_OFFSET = 2208988800L;

    private static final MspEngine sInstance = new MspEngine();

    public static MspEngine get() {
        return sInstance;
    }

    // settings the app reads through jgetHttp* and jgetNetworkConstraintForADP
    public int httpRetryAttempts = 3;
    public int httpRetryIntervalFactor = 2;
    public int httpConnectionTimeout = 10000;
    public String networkConstraintForADP = "";

    // what the app and the eMBMS link reported
    public final Map<String, Object[]> reports = new ConcurrentHashMap<>();
    public volatile String simPlmn;
    public volatile String[] validSimPlmns = new String[0];
    public volatile String voiceSimPlmn;
    public volatile String dataSimPlmn;
    public volatile String cellPlmn;
    public volatile int roaming;
    public final Map<String, String> mountPoints = new ConcurrentHashMap<>();
    public volatile int lastPostStatus;

    private final Map<String, App> apps = new ConcurrentHashMap<>();
    private final Map<Long, List<IntConsumer>> activations = new ConcurrentHashMap<>();
    private final Map<Long, List<IntConsumer>> deactivations = new ConcurrentHashMap<>();
    private final Map<Integer, Capture> httpGets = new ConcurrentHashMap<>();
    private final AtomicInteger msgIds = new AtomicInteger();
    private JSONArray streamingServices = new JSONArray();
    private JSONArray fileDeliveryServices = new JSONArray();
    private JSONObject groupInfo;
    private LTENativeHandler nativeHandler;
    private String internalDataPath;
    private volatile ServerSocket server;

    private static class App {
        final String id;
        int registerTypeId;
        volatile OutputStream out;
        boolean registered;
        boolean optIn;
        List<String> classFilter;
        String mountPoint;
        String storageMountPoint;
        String wakeupDestinationId;
        Timer signalTimer;
        final List<Integer> startedHandles = new CopyOnWriteArrayList<>();
        final List<Capture> captures = new CopyOnWriteArrayList<>();
        final Map<Integer, List<JSONObject>> files = new ConcurrentHashMap<>();

        App(String id) {
            this.id = id;
        }
    }

    private static class Capture {
        App app;
        JSONObject service;
        JSONObject file;
        boolean reportProgress;
        String mode;
        int state = STATE_PENDING;
    }

    // ---- LTEApplication natives ----

    public int jinitialize(String externalPath, String internalDataPath, int carrierConfigChanged,
                           String cellPLMN, String simPLMN, int roaming) {
        Log.i(TAG, "jinitialize " + internalDataPath + " cell " + cellPLMN + " sim " + simPLMN + " roaming " + roaming);
        this.internalDataPath = internalDataPath;
        this.simPlmn = simPLMN;
        this.cellPlmn = cellPLMN;
        this.roaming = roaming;
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(
                    new File(internalDataPath, "msc/services.json").toPath()), StandardCharsets.UTF_8));
            streamingServices = data.optJSONArray("streaming") != null ? data.getJSONArray("streaming") : new JSONArray();
            fileDeliveryServices = data.optJSONArray("fileDelivery") != null ? data.getJSONArray("fileDelivery") : new JSONArray();
            groupInfo = data.optJSONObject("groupInfo");
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException | JSONException e) {
            Log.e(TAG, "jinitialize: " + e);
            return ERROR_UNABLE_TO_INITIALIZE;
        }
        nativeHandler = new LTENativeHandler();
        Thread acceptLoop = new Thread(this::acceptLoop, "msi-accept");
        acceptLoop.setDaemon(true);
        acceptLoop.start();
        validSimPlmns = nativeHandler.jgetListOfValidSIMPLMN();
        voiceSimPlmn = nativeHandler.jgetDefaultVoiceCarrierSIMPLMN();
        dataSimPlmn = nativeHandler.jgetDefaultDataCarrierSIMPLMN();
        LTEEmbmsLink.enable();
        return INIT_SUCCESS;
    }

    public int jgetMsiPort() {
        return server == null ? 0 : server.getLocalPort();
    }

    public ServerSocket msiServer() {
        return server;
    }

    public int jshutdown() {
        ServerSocket s = server;
        server = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        for (App app : apps.values()) {
            close(app);
            if (app.signalTimer != null) {
                app.signalTimer.cancel();
            }
        }
        apps.clear();
        return 0;
    }

    /** True when the PLMN is one the engine was given at init, so no restart is needed. */
    public boolean jupdateSIMPLMNIfConfigured(String simPlmn) {
        return simPlmn != null && (Arrays.asList(validSimPlmns).contains(simPlmn) || simPlmn.equals(voiceSimPlmn)
                || simPlmn.equals(dataSimPlmn) || simPlmn.equals(this.simPlmn));
    }

    public void jNetworkStateUpdate(String cellPlmn, int roaming) {
        this.cellPlmn = cellPlmn;
        if (roaming != this.roaming) {
            this.roaming = roaming;
            for (App app : apps.values()) {
                if (app.registerTypeId == 37) {
                    send(app, "roamingNotification", body("state", roaming, "msg", roaming != 0 ? "roaming" : "home network"));
                }
            }
        }
    }

    public void jUpdateMountPoints(String[] points, String[] paths) {
        mountPoints.clear();
        for (int i = 0; i < points.length; i++) {
            mountPoints.put(points[i], paths[i]);
        }
    }

    // ---- LTEEmbmsLink natives ----

    public void report(String name, Object... values) {
        Log.i(TAG, "eMBMS link reports " + name + " " + Arrays.deepToString(values));
        reports.put(name, values);
    }

    public void jactivateTMGIResponse(int responseCode, long tmgi) {
        report("activateTMGIResponse", responseCode, tmgi);
        List<IntConsumer> waiting = activations.remove(tmgi);
        if (waiting != null) {
            waiting.forEach(w -> w.accept(responseCode));
        }
    }

    public void jdeactivateTMGIResponse(int responseCode, long tmgi) {
        report("deactivateTMGIResponse", responseCode, tmgi);
        List<IntConsumer> waiting = deactivations.remove(tmgi);
        if (waiting != null) {
            waiting.forEach(w -> w.accept(responseCode));
        }
    }

    public void jbroadcastCoverageNotification(int coverage) {
        report("broadcastCoverageNotification", coverage);
        for (App app : apps.values()) {
            if (app.registered) {
                send(app, "broadcastCoverage", body("state", coverage, "msg", coverage == 0 ? "in coverage" : "out of coverage"));
            }
        }
    }

    public void jgetInterestedTMGIListRequest() {
        report("getInterestedTMGIListRequest");
        List<Long> interested = new ArrayList<>();
        for (App app : apps.values()) {
            for (int handle : app.startedHandles) {
                interested.add(tmgi(service(streamingServices, handle)));
            }
            for (Capture c : app.captures) {
                interested.add(tmgi(c.service));
            }
        }
        LTEEmbmsLink.getInterestedTMGIListResponse(interested.stream().distinct().mapToLong(Long::longValue).toArray());
    }

    public void jreconnectedToEmbmsService() {
        report("reconnectedToEmbmsService");
        LTEEmbmsLink.enable();
    }

    /** The level is 0 to 4 from the best SNR over the MBSFN areas, in steps of 5 dB from -5 dB. */
    public void jsignalStrengthResponse(int responseCode, int[] mbsfnAreaIds, float[] snr, float[] excessSnr) {
        report("signalStrengthResponse", responseCode, mbsfnAreaIds, snr, excessSnr);
        if (responseCode != 0 || snr == null || snr.length == 0) {
            return;
        }
        float bestSnr = snr[0];
        float bestExcess = excessSnr[0];
        for (int i = 1; i < snr.length; i++) {
            bestSnr = Math.max(bestSnr, snr[i]);
            bestExcess = Math.max(bestExcess, excessSnr[i]);
        }
        int level = Math.max(0, Math.min(4, (int) Math.floor((bestSnr + 5) / 5)));
        for (App app : apps.values()) {
            if (app.signalTimer != null) {
                send(app, "signalLevelNotification", body("signalLevel", level, "excessSNR", (double) bestExcess));
            }
        }
    }

    // ---- LTEHTTPClientService natives ----

    public int jget_response(int responseCode, String message, byte[] data, int msgID) {
        Capture capture = httpGets.remove(msgID);
        if (capture == null) {
            return 0;
        }
        if (!capture.app.captures.remove(capture)) {
            new File(message).delete(); // the capture was stopped meanwhile
            return 0;
        }
        JSONObject file = capture.file;
        int handle = capture.service.optInt("serviceHandle");
        String uri = file.optString("fileUri");
        if (responseCode != 200 && responseCode != 206) {
            send(capture.app, "fileDownloadFailure", body("serviceHandle", handle, "uri", uri));
            return 0;
        }
        try {
            File downloaded = new File(message);
            File dir = new File(storagePath(capture.app));
            dir.mkdirs();
            File target = new File(dir, new File(uri).getName());
            Files.move(downloaded.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            String md5 = md5(target);
            if (capture.reportProgress) {
                send(capture.app, "fileDownloadProgress", body("serviceHandle", handle, "fileUri", uri, "md5", md5,
                        "receivedBytes", target.length(), "receivedBytesTarget", target.length(),
                        "decodedBytes", target.length(), "decodedBytesTarget", target.length(),
                        "fileDownloadPhase", 2, "receptionType", 1));
            }
            JSONObject info = body("uri", uri, "downloadLocation", target.getAbsolutePath(),
                    "contentType", file.optString("contentType", "application/octet-stream"),
                    "mode", capture.mode, "fileSize", target.length(), "md5", md5,
                    "downloadHttpUrl", file.getString("downloadUrl"),
                    "cacheControl", body("maxStale", 0, "noCache", 0, "expires", System.currentTimeMillis() / 1000 + NTP_OFFSET + 86400));
            capture.app.files.computeIfAbsent(handle, h -> new CopyOnWriteArrayList<>()).add(info);
            JSONObject notification = new JSONObject(info.toString()).put("serviceHandle", handle);
            if (capture.app.out != null) {
                send(capture.app, "fileAvailable", notification);
            } else {
                nativeHandler.jnotifyBackgroundFileDownload(capture.app.wakeupDestinationId);
            }
            String reportUrl = capture.service.optString("reportUrl", "");
            if (!reportUrl.isEmpty()) {
                postReceptionReport(reportUrl, handle, uri, md5);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "jget_response: " + e);
            send(capture.app, "fileDownloadFailure", body("serviceHandle", handle, "uri", uri));
        }
        return 0;
    }

    public int jpost_response(int responseCode, String fileName, int msgID) {
        Log.i(TAG, "reception report " + fileName + " posted: " + responseCode);
        lastPostStatus = responseCode;
        return 0;
    }

    private void postReceptionReport(String url, int handle, String uri, String md5) throws IOException {
        String name = "reception_report_" + msgIds.incrementAndGet() + ".xml";
        String report = "<receptionReport serviceHandle=\"" + handle + "\"><fileUri md5=\"" + md5 + "\">"
                + uri + "</fileUri></receptionReport>";
        try (FileOutputStream out = new FileOutputStream(new File(internalDataPath, "msc/" + name))) {
            out.write(report.getBytes(StandardCharsets.UTF_8));
        }
        String[] names = {"Content-Type"};
        String[] values = {"text/xml"};
        LTEBCFactory.getInstance().getHttpClientHelper().jhttpPost(url, names, values, new String[0], new String[0],
                true, name, msgIds.get(), httpConnectionTimeout, httpConnectionTimeout, new int[0], "", "");
    }

    // ---- the MSI server ----

    private void acceptLoop() {
        ServerSocket s = server;
        while (s != null && s == server) {
            try {
                Socket socket = s.accept();
                Thread reader = new Thread(() -> readLoop(socket), "msi-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (s == server) {
                    Log.e(TAG, "MSI server failed: " + e);
                    server = null;
                    nativeHandler.jMSDCRuntimeError(ERROR_MSI_SERVER_FAILED);
                }
                return;
            }
        }
    }

    /** The app sends compact JSON objects back to back; each whole object is one request. */
    private void readLoop(Socket socket) {
        App app = null;
        StringBuilder pending = new StringBuilder();
        byte[] buffer = new byte[4096];
        try (InputStream in = socket.getInputStream()) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                pending.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                int end;
                while ((end = endOfObject(pending)) > 0) {
                    JSONObject message = new JSONObject(pending.substring(0, end)).getJSONObject("message");
                    pending.delete(0, end);
                    String id = message.getString("appInstanceId");
                    app = apps.computeIfAbsent(id, App::new);
                    app.out = socket.getOutputStream();
                    try {
                        handle(app, message.getJSONObject("header").getInt("typeId"), message.optJSONObject("body"));
                    } catch (JSONException e) {
                        Log.e(TAG, "bad request from " + id + ": " + e);
                    }
                }
            }
        } catch (IOException | JSONException e) {
            Log.i(TAG, "MSI connection ends: " + e);
        }
        if (app != null && app.out != null) {
            app.out = null;
        }
    }

    private static int endOfObject(CharSequence text) {
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i + 1;
            }
        }
        return -1;
    }

    private void handle(App app, int typeId, JSONObject body) throws JSONException {
        Log.i(TAG, "request " + typeId + " from " + app.id + ": " + body);
        if (body == null) {
            body = new JSONObject();
        }
        switch (typeId) {
            case 1: // registerStreamingApp
            case 3: // registerFdApp
            case 37: // registerNetworkService
                app.mountPoint = body.optString("mountPoint", null);
                app.wakeupDestinationId = body.optString("wakeupNotificationDestinationId", null);
                register(app, typeId);
                break;
            case 2: // deregisterStreamingApp
            case 4: // deregisterFdApp
            case 38: // deregisterNetworkService
                deregister(app, typeId);
                break;
            case 5: // getStreamingServices
                send(app, "streamingServices", serviceList(app, streamingServices));
                break;
            case 8: // getFileDeliveryServices
                send(app, "fdServices", serviceList(app, fileDeliveryServices));
                break;
            case 15: // setServiceClassFilter
                app.classFilter = new ArrayList<>();
                JSONArray classes = body.getJSONArray("serviceClassList");
                for (int i = 0; i < classes.length(); i++) {
                    app.classFilter.add(classes.getJSONObject(i).getString("serviceClass"));
                }
                break;
            case 31: // setOptIn
                app.optIn = body.getInt("optIn") != 0;
                break;
            case 6: // startStreamingService
                startStreaming(app, body.getInt("serviceHandle"));
                break;
            case 7: // stopStreamingService
                stopStreaming(app, body.getInt("serviceHandle"));
                break;
            case 9: // startCapture
                startCapture(app, body);
                break;
            case 10: // stopCapture
                for (Capture c : app.captures) {
                    if (c.service.getInt("serviceHandle") == body.getInt("serviceHandle")
                            && c.file.getString("fileUri").equals(body.optString("uri"))) {
                        app.captures.remove(c);
                    }
                }
                break;
            case 14: // stopAllPendingCaptures
                app.captures.clear();
                break;
            case 11: // getCapturedFileList
                JSONArray map = new JSONArray();
                for (Map.Entry<Integer, List<JSONObject>> e : app.files.entrySet()) {
                    map.put(body("serviceHandle", e.getKey(), "fileInfoList", new JSONArray(e.getValue())));
                }
                send(app, "fileList", body("fileInfoMap", map));
                break;
            case 12: // deleteFile
                deleteFiles(app, body.getInt("serviceHandle"), body.optString("uri", null));
                break;
            case 13: // deleteAllCapturedFiles
                deleteFiles(app, body.getInt("serviceHandle"), null);
                break;
            case 32: // getRunningFdServices
                JSONArray running = new JSONArray();
                for (Capture c : app.captures) {
                    running.put(body("serviceHandle", c.service.getInt("serviceHandle"), "uri", c.file.getString("fileUri")));
                }
                send(app, "runningFdServices", body("serviceList", running));
                break;
            case 44: // setStorageLocation
                String mountPoint = body.getString("mountPoint");
                if (mountPoints.containsKey(mountPoint)) {
                    app.storageMountPoint = mountPoint;
                } else {
                    send(app, "inaccessibleLocation", body("mountPoint", mountPoint, "warningMsg", "no storage mounted there"));
                }
                break;
            case 47: // getFileDownloadState
                JSONArray states = new JSONArray();
                for (Capture c : app.captures) {
                    states.put(body("serviceHandle", c.service.getInt("serviceHandle"), "uri", c.file.getString("fileUri"), "state", c.state));
                }
                send(app, "fileDownloadState", body("FileList", states));
                break;
            case 34: // enableSignalLevelMonitoring
                enableSignalLevelMonitoring(app, body.getInt("periodicity"));
                break;
            case 35: // disableSignalLevelMonitoring
                if (app.signalTimer != null) {
                    app.signalTimer.cancel();
                    app.signalTimer = null;
                }
                break;
            default:
                Log.i(TAG, "request " + typeId + " not handled");
        }
    }

    private void register(App app, int typeId) {
        boolean first = apps.values().stream().noneMatch(a -> a.registered);
        app.registered = true;
        app.registerTypeId = typeId;
        if (first) {
            nativeHandler.jactiveNotification();
        }
    }

    private void deregister(App app, int typeId) {
        send(app, "msiSuccess", body("requestTypeId", typeId));
        if (app.signalTimer != null) {
            app.signalTimer.cancel();
        }
        for (int handle : app.startedHandles) {
            stopStreaming(app, handle);
        }
        apps.remove(app.id);
        if (apps.values().stream().noneMatch(a -> a.registered)) {
            nativeHandler.jidleNotification();
        }
    }

    private JSONObject serviceList(App app, JSONArray services) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.getJSONObject(i);
            if (app.classFilter == null || app.classFilter.contains(service.getString("serviceClass"))) {
                JSONObject info = new JSONObject(service.toString());
                info.remove("tmgi");
                info.remove("reportUrl");
                if (info.has("files")) {
                    JSONArray uris = new JSONArray();
                    JSONArray files = info.getJSONArray("files");
                    for (int j = 0; j < files.length(); j++) {
                        uris.put(body("fileUri", files.getJSONObject(j).getString("fileUri")));
                    }
                    info.remove("files");
                    info.put("fileUriList", uris);
                }
                list.put(info);
            }
        }
        JSONObject body = body("serviceInfoList", list);
        if (groupInfo != null) {
            body.put("groupInfo", groupInfo);
        }
        return body;
    }

    private static JSONObject service(JSONArray services, int handle) {
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.optJSONObject(i);
            if (service != null && service.optInt("serviceHandle") == handle) {
                return service;
            }
        }
        return null;
    }

    private static long tmgi(JSONObject service) {
        return service == null ? 0 : service.optLong("tmgi");
    }

    private void activate(JSONObject service, IntConsumer onResponse) {
        long tmgi = tmgi(service);
        activations.computeIfAbsent(tmgi, t -> new CopyOnWriteArrayList<>()).add(onResponse);
        int ret = LTEEmbmsLink.activateTmgi(tmgi, new int[0], new int[0]);
        if (ret != 0) {
            activations.remove(tmgi);
            onResponse.accept(ret);
        }
    }

    private void startStreaming(App app, int handle) {
        JSONObject service = service(streamingServices, handle);
        if (service == null) {
            send(app, "serviceError", body("serviceHandle", handle, "errorId", ERROR_UNKNOWN_SERVICE, "errorMsg", "unknown service"));
            return;
        }
        activate(service, code -> {
            if (code == 0) {
                app.startedHandles.add(handle);
                send(app, "serviceInitiated", body("serviceHandle", handle));
                send(app, "serviceStarted", body("serviceHandle", handle));
            } else {
                send(app, "serviceError", body("serviceHandle", handle, "errorId", ERROR_ACTIVATION_FAILED, "errorMsg", "activation failed: " + code));
            }
        });
    }

    private void stopStreaming(App app, int handle) {
        app.startedHandles.remove((Integer) handle);
        boolean stillUsed = apps.values().stream().anyMatch(a -> a.startedHandles.contains(handle));
        if (stillUsed) {
            send(app, "serviceStopped", body("serviceHandle", handle));
            return;
        }
        long tmgi = tmgi(service(streamingServices, handle));
        deactivations.computeIfAbsent(tmgi, t -> new CopyOnWriteArrayList<>()).add(code -> send(app, "serviceStopped", body("serviceHandle", handle)));
        LTEEmbmsLink.deactivateTmgi(tmgi);
    }

    private void startCapture(App app, JSONObject body) throws JSONException {
        int handle = body.getInt("serviceHandle");
        String uri = body.optString("uri", "");
        JSONObject service = service(fileDeliveryServices, handle);
        if (service == null) {
            send(app, "serviceError", body("serviceHandle", handle, "errorId", ERROR_UNKNOWN_SERVICE, "errorMsg", "unknown service"));
            return;
        }
        List<Capture> started = new ArrayList<>();
        JSONArray files = service.optJSONArray("files") != null ? service.getJSONArray("files") : new JSONArray();
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            if (uri.isEmpty() || uri.equals(file.getString("fileUri"))) {
                Capture capture = new Capture();
                capture.app = app;
                capture.service = service;
                capture.file = file;
                capture.reportProgress = body.optBoolean("reportDownloadProgress");
                capture.mode = body.optString("mode", "");
                app.captures.add(capture);
                started.add(capture);
            }
        }
        activate(service, code -> {
            for (Capture capture : started) {
                if (!app.captures.contains(capture)) {
                    continue;
                }
                if (code != 0) {
                    app.captures.remove(capture);
                    send(app, "fileDownloadFailure", body("serviceHandle", handle, "uri", capture.file.optString("fileUri")));
                    continue;
                }
                capture.state = STATE_DOWNLOADING;
                int msgId = msgIds.incrementAndGet();
                httpGets.put(msgId, capture);
                LTEBCFactory.getInstance().getHttpClientHelper().jhttpGet(capture.file.optString("downloadUrl"),
                        new String[0], new String[0], new String[0], new String[0], true, msgId,
                        httpConnectionTimeout, httpConnectionTimeout, new int[0], "", "");
            }
        });
    }

    private void deleteFiles(App app, int handle, String uri) {
        List<JSONObject> files = app.files.getOrDefault(handle, new ArrayList<>());
        for (JSONObject file : files) {
            if (uri == null || uri.equals(file.optString("uri"))) {
                new File(file.optString("downloadLocation")).delete();
                files.remove(file);
            }
        }
    }

    /** The mount point that setStorageLocation chose, else the one given at register, else any. */
    private String storagePath(App app) {
        String path = app.storageMountPoint != null ? mountPoints.get(app.storageMountPoint) : null;
        if (path == null && app.mountPoint != null) {
            path = mountPoints.get(app.mountPoint);
        }
        if (path == null && !mountPoints.isEmpty()) {
            path = mountPoints.values().iterator().next();
        }
        if (path == null) {
            path = internalDataPath + "/msc/files";
        }
        return path + "/" + app.id;
    }

    private void enableSignalLevelMonitoring(App app, int periodicitySeconds) {
        if (app.signalTimer != null) {
            app.signalTimer.cancel();
        }
        app.signalTimer = new Timer("signal-level", true);
        long period = Math.max(1, periodicitySeconds) * 1000L;
        app.signalTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LTEEmbmsLink.getSignalStrength();
            }
        }, 0, period);
    }

    public boolean isOptedIn(String appInstanceId) {
        App app = apps.get(appInstanceId);
        return app != null && app.optIn;
    }

    /**
     * Sends a message of this type to the app on its MSI connection, as the engine's own events
     * do; false when the app has no connection.
     */
    public boolean notifyApp(String appInstanceId, String type, int typeId, JSONObject body) {
        App app = apps.get(appInstanceId);
        try {
            return app != null && send(app, JsonUtils.CreateHeader(type).put("typeId", typeId), body);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- replies ----

    private static JSONObject body(Object... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    private boolean send(App app, String type, JSONObject body) {
        return send(app, JsonUtils.CreateHeader(type), body);
    }

    /** Pretty-printed with "message" first, as the app's MessageParser splits on it. */
    private boolean send(App app, JSONObject header, JSONObject body) {
        OutputStream out = app.out;
        if (out == null) {
            return false;
        }
        try {
            String text = JsonUtils.CreateFinalJsonObj(app.id, header, body).toString(3);
            synchronized (out) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            return true;
        } catch (IOException | JSONException e) {
            Log.i(TAG, "send " + header + " to " + app.id + " failed: " + e);
            app.out = null;
            return false;
        }
    }

    private static void close(App app) {
        OutputStream out = app.out;
        app.out = null;
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
