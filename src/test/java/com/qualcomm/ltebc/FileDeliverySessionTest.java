/*
 * Drives one file delivery app through a whole session against the host, the stub engine and a
 * loopback FileServer. The session covers registration, service listing under a class filter, the
 * storage location, capture with an HTTP fetch and reception report, concurrent queries from two
 * apps, running captures, deletion, a failed download and deregistration. The steps build on each
 * other: the NOTICE file captured first is the one deleted later, and the server is closed only
 * near the end so that the last capture fails. Calls answer with a return code, 0 for accepted,
 * and results arrive as events that the client records and the test waits for.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualcomm.ltebc.aidl.DeleteAllCapturedFiles;
import com.qualcomm.ltebc.aidl.DeleteFile;
import com.qualcomm.ltebc.aidl.DeregisterFdApp;
import com.qualcomm.ltebc.aidl.FdServices;
import com.qualcomm.ltebc.aidl.FileInfo;
import com.qualcomm.ltebc.aidl.FileList;
import com.qualcomm.ltebc.aidl.GetCapturedFileList;
import com.qualcomm.ltebc.aidl.GetFileDeliveryServices;
import com.qualcomm.ltebc.aidl.GetFileDownloadState;
import com.qualcomm.ltebc.aidl.GetRunningFdServices;
import com.qualcomm.ltebc.aidl.RegisterFdApp;
import com.qualcomm.ltebc.aidl.SetServiceClassFilter;
import com.qualcomm.ltebc.aidl.SetStorageLocation;
import com.qualcomm.ltebc.aidl.StartCapture;
import com.qualcomm.ltebc.aidl.StopAllPendingCaptures;
import com.qualcomm.ltebc.aidl.StopCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import example.Host;
import stubs.MspEngine;

/** A file delivery app's session through LTEFileDeliveryService, one step a job. */
@RunWith(RobolectricTestRunner.class)
public class FileDeliverySessionTest {

    /**
     * FileServer answers for this file at once.
     */
    private static final String NOTICE = "http://localhost/files/notice.txt";
    /**
     * FileServer holds this request until its release latch is counted down, so captures of it
     * stay running.
     */
    private static final String BULLETIN = "http://localhost/files/bulletin.txt";

    @Test
    public void registerListCaptureListDeleteAndDeregister() throws Exception {
        try (FileServer server = new FileServer()) {
            // The engine gets the loopback server's base address, and the captures below fetch
            // from it.
            Host.boot(server.base());
            assertTrue(Host.awaitInit(15000));
            FileDeliveryClient app = new FileDeliveryClient("com.example.files");
            // App ids are the package name, then "_FD_", then a suffix.
            assertTrue(app.id, app.id.startsWith("com.example.files_FD_"));
            String mount = Host.primaryVolume().getAbsolutePath();
            assertEquals(0, app.service.register(new RegisterFdApp(app.id, null, "com.example.files", mount), app.remote));

            // the file services of the engine's data with their files; the class filter applies
            FdServices services = app.service.getFileDeliveryServices(new GetFileDeliveryServices(app.id));
            // Exactly one service is listed, with both file URIs in this order.
            assertEquals(1, services.getServiceinfoList().size());
            assertEquals(Arrays.asList(NOTICE, BULLETIN), services.getServiceinfoList().get(0).fileUriList);
            // A filter naming only a class the service lacks leaves no services. The next call
            // restores the matching class so that later captures still see the service.
            assertEquals(0, app.service.setServiceClassFilter(new SetServiceClassFilter(app.id, Arrays.asList("other"))));
            assertEquals(0, app.service.getFileDeliveryServices(new GetFileDeliveryServices(app.id)).getServiceinfoList().size());
            app.service.setServiceClassFilter(new SetServiceClassFilter(app.id, Arrays.asList("urn:example:class:files")));

            // the storage location must be a mounted one; files then go there
            assertEquals(0, app.service.setStorageLocation(new SetStorageLocation(app.id, "/mnt/none")));
            assertTrue(app.await("inaccessibleLocation:/mnt/none"));
            assertEquals(0, app.service.setStorageLocation(new SetStorageLocation(app.id, mount)));

            // capture: TMGI activated, file fetched over HTTP, moved to the app's storage
            assertEquals(0, app.service.startCapture(new StartCapture(app.id, 10, NOTICE, "broadcast", true)));
            assertTrue(app.await("fileAvailable:10:" + NOTICE));
            // 21 is the byte length of "content of notice.txt": 11 bytes for "content of " plus 10
            // for "notice.txt".
            assertTrue(app.await("fileDownloadProgress:10:" + NOTICE + ":21"));
            FileInfo info = app.available.get(NOTICE);
            File file = new File(info.downloadedLocation);
            // The file must lie under the directory the engine maps for the registered volume.
            assertTrue(file.getPath(), file.getPath().startsWith(MspEngine.get().mountPoints.get(mount)));
            assertEquals("content of notice.txt", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            assertEquals(21, info.fileSize);
            assertEquals("text/plain", info.contentType);

            // the reception report is posted through the app's HTTP client
            assertTrue(Host.await(() -> MspEngine.get().lastPostStatus == 200, 10000));
            assertTrue(server.reports.get(0), server.reports.get(0).contains(NOTICE));

            // a post without a file sends its entities as a form and reports its status too
            MspEngine.get().lastPostStatus = 0;
            // One entity, serviceHandle with the value 10, is sent with no file; the server keeps
            // the form body, which must hold "serviceHandle=10".
            LTEBCFactory.getInstance().getHttpClientHelper().jhttpPost(server.base() + "/report", new String[0], new String[0],
                    new String[] {"serviceHandle"}, new String[] {"10"}, false, "", 99, 5000, 5000, new int[0], "", "");
            assertTrue(Host.await(() -> MspEngine.get().lastPostStatus == 200, 10000));
            assertTrue(server.reports.toString(), server.reports.contains("serviceHandle=10"));

            // Exactly one captured file is listed under service handle 10.
            assertEquals(1, app.service.getCapturedFileList(new GetCapturedFileList(app.id)).getFileInfoMap().get(10).size());

            // two apps asking at once each get their own captured files
            FileDeliveryClient other = new FileDeliveryClient("com.example.other");
            assertEquals(0, other.service.register(new RegisterFdApp(other.id, null, "com.example.other", mount), other.remote));
            // Each round runs both queries at once on two threads. The first app must see its one
            // file, and the other app, which captured nothing, an empty map.
            ExecutorService askers = Executors.newFixedThreadPool(2);
            for (int round = 0; round < 3; round++) {
                Future<FileList> mine = askers.submit(() -> app.service.getCapturedFileList(new GetCapturedFileList(app.id)));
                Future<FileList> theirs = askers.submit(() -> other.service.getCapturedFileList(new GetCapturedFileList(other.id)));
                assertEquals(1, mine.get().getFileInfoMap().get(10).size());
                assertTrue(theirs.get().getFileInfoMap().isEmpty());
            }
            askers.shutdown();

            // a capture in progress is listed and has a state until it is stopped
            app.service.startCapture(new StartCapture(app.id, 10, BULLETIN, "broadcast"));
            assertTrue(Host.await(() -> app.runningCaptures() == 1, 5000));
            assertEquals(BULLETIN, app.service.getRunningFdServices(new GetRunningFdServices(app.id))
                    .getRunningFdServiceList().get(10).get(0).getUri());
            // The call only returns 0; the state itself arrives as a fileDownloadState event with
            // STATE_DOWNLOADING.
            assertEquals(0, app.service.getFileDownloadState(new GetFileDownloadState(app.id)));
            assertTrue(app.await("fileDownloadState:10:" + BULLETIN + ":" + MspEngine.STATE_DOWNLOADING));
            assertEquals(0, app.service.stopCapture(new StopCapture(app.id, 10, BULLETIN)));
            assertTrue(Host.await(() -> app.runningCaptures() == 0, 5000));
            // Started again so that stopAllPendingCaptures has a running capture to stop.
            app.service.startCapture(new StartCapture(app.id, 10, BULLETIN, "broadcast"));
            assertTrue(Host.await(() -> app.runningCaptures() == 1, 5000));
            assertEquals(0, app.service.stopAllPendingCaptures(new StopAllPendingCaptures(app.id)));
            assertTrue(Host.await(() -> app.runningCaptures() == 0, 5000));

            // delete one file, then all of a service
            assertEquals(0, app.service.deleteFile(new DeleteFile(app.id, 10, NOTICE)));
            assertTrue(Host.await(() -> !file.exists(), 5000));
            assertNull(app.service.getCapturedFileList(new GetCapturedFileList(app.id)).getFileInfoMap().get(10).stream()
                    .filter(f -> f.uri.equals(NOTICE)).findFirst().orElse(null));
            // Cleared so that the next fileAvailable wait needs a new event from this capture, not
            // the one recorded earlier.
            app.events.clear();
            app.service.startCapture(new StartCapture(app.id, 10, NOTICE, "broadcast"));
            assertTrue(app.await("fileAvailable:10:" + NOTICE));
            assertEquals(0, app.service.deleteAllCapturedFiles(new DeleteAllCapturedFiles(app.id, 10)));
            // The same File object is reused, so this waits for the path of the first capture to
            // disappear.
            assertTrue(Host.await(() -> !file.exists(), 5000));
            assertTrue(app.service.getCapturedFileList(new GetCapturedFileList(app.id)).getFileInfoMap().get(10).isEmpty());
            // Events were cleared before the second NOTICE capture. A fileAvailable for BULLETIN
            // since then would mean one of the stopped captures still delivered.
            assertFalse("a stopped capture brings no file", app.events.contains("fileAvailable:10:" + BULLETIN));

            // a failed download is reported
            server.close();
            app.service.startCapture(new StartCapture(app.id, 10, NOTICE, "broadcast"));
            assertTrue(app.await("fileDownloadFailure:10:" + NOTICE));

            assertEquals(0, app.service.deregister(new DeregisterFdApp(app.id), app.remote));
        }
    }

}
