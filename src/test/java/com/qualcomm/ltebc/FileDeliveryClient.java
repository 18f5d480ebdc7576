/*
 * Plays a file delivery app for the tests. Constructing it binds the file delivery service through
 * Host.bind, registers an app instance id, and exposes this object as a callback wrapped by
 * Host.remote so calls arrive through parcels. Each callback received is appended to events as a
 * colon-joined string, and fileAvailable also stores the announced FileInfo by URI. Tests wait for
 * an exact string with await, which lets Host settle the main looper between checks.
 */
package com.qualcomm.ltebc;

import android.os.RemoteException;

import com.qualcomm.ltebc.aidl.ActiveFileDownloadStateInfo;
import com.qualcomm.ltebc.aidl.ActiveFileDownloadStateInfoList;
import com.qualcomm.ltebc.aidl.BroadcastCoverageNotification;
import com.qualcomm.ltebc.aidl.FileAvailableNotification;
import com.qualcomm.ltebc.aidl.FileDownloadFailureNotification;
import com.qualcomm.ltebc.aidl.FileDownloadProgress;
import com.qualcomm.ltebc.aidl.FileDownloadProgressSuspended;
import com.qualcomm.ltebc.aidl.FileDownloadStateUpdatesAvailable;
import com.qualcomm.ltebc.aidl.FileInfo;
import com.qualcomm.ltebc.aidl.GetRunningFdServices;
import com.qualcomm.ltebc.aidl.ILTEFileDeliveryService;
import com.qualcomm.ltebc.aidl.ILTEFileDeliveryServiceCallback;
import com.qualcomm.ltebc.aidl.InaccessibleLocation;
import com.qualcomm.ltebc.aidl.InsufficientStorage;
import com.qualcomm.ltebc.aidl.ServiceErrorNotification;
import com.qualcomm.ltebc.aidl.ServiceUpdatesAvailable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import example.Host;

/** A file delivery app as the tests play it: each callback it gets is kept as "name:values". */
public class FileDeliveryClient extends ILTEFileDeliveryServiceCallback.Stub {

    /**
     * A copy-on-write list, so a callback appending while a test scans the list never causes a
     * ConcurrentModificationException.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** The files that fileAvailable announced, by URI. */
    public final Map<String, FileInfo> available = new ConcurrentHashMap<>();
    /**
     * Field initialisers run before the constructor body, so the service is already bound when
     * createAppInstanceId is called.
     */
    public final ILTEFileDeliveryService service = ILTEFileDeliveryService.Stub.asInterface(Host.bind(ILTEFileDeliveryService.class.getName()));
    public final String id;
    /** This callback as the service sees it from another process. */
    public final ILTEFileDeliveryServiceCallback remote = ILTEFileDeliveryServiceCallback.Stub.asInterface(Host.remote(this));

    public FileDeliveryClient(String appId) throws Exception {
        // The one-element array receives the id the service writes back as the AIDL out parameter;
        // id stays null if nothing is written.
        String[] out = new String[1];
        service.createAppInstanceId(appId, out);
        id = out[0];
    }

    /** How many files getRunningFdServices lists as being captured. */
    public int runningCaptures() {
        try {
            // Sums the list sizes across every entry of the returned map. For example, one entry
            // with two URIs and another with one gives 3; an empty map gives 0.
            return service.getRunningFdServices(new GetRunningFdServices(id)).getRunningFdServiceList()
                    .values().stream().mapToInt(List::size).sum();
        } catch (RemoteException e) {
            // Wrapped so that callers need not declare RemoteException.
            throw new IllegalStateException(e);
        }
    }

    public boolean await(String event) throws InterruptedException {
        // Matches the whole string exactly, such as fileAvailable:7:uri, and gives up after 10
        // seconds.
        return Host.await(() -> events.contains(event), 10000);
    }

    @Override
    public void fileAvailable(FileAvailableNotification n) {
        // A later announcement of the same URI replaces the stored FileInfo, while events keeps
        // one entry per call.
        available.put(n.getFileInfo().uri, n.getFileInfo());
        events.add("fileAvailable:" + n.getServiceHandle() + ":" + n.getFileInfo().uri);
    }

    @Override
    public void fileDownloadFailure(FileDownloadFailureNotification n) {
        events.add("fileDownloadFailure:" + n.getServiceHandle() + ":" + n.getUri());
    }

    @Override
    public void insufficientStorage(InsufficientStorage n) {
        events.add("insufficientStorage:" + n.getServiceHandle() + ":" + n.getMountPoint());
    }

    @Override
    public void inaccessibleLocation(InaccessibleLocation n) {
        events.add("inaccessibleLocation:" + n.getMountPoint());
    }

    @Override
    public void fileDownloadState(ActiveFileDownloadStateInfoList n) {
        // Adds one event per entry; an empty list records nothing.
        for (ActiveFileDownloadStateInfo info : n.getActiveFileDownloadStateInfoList()) {
            events.add("fileDownloadState:" + info.serviceHandle + ":" + info.uri + ":" + info.state);
        }
    }

    @Override
    public void fileDownloadStateUpdatesAvailable(FileDownloadStateUpdatesAvailable n) {
        events.add("fileDownloadStateUpdatesAvailable:" + n.getAppInstanceId());
    }

    @Override
    public void fileDownloadProgress(FileDownloadProgress n) {
        events.add("fileDownloadProgress:" + n.getFileDownloadProgressInfo().serviceHandle + ":"
                + n.getFileDownloadProgressInfo().fileUri + ":" + n.getFileDownloadProgressInfo().receivedBytes);
    }

    @Override
    public void fileDownloadProgressSuspended(FileDownloadProgressSuspended n) {
        events.add("fileDownloadProgressSuspended:" + n.getServiceHandle() + ":" + n.getFileUri());
    }

    @Override
    public void broadcastCoverageNotification(BroadcastCoverageNotification n) {
        // Recorded under the prefix coverage rather than the method name, so tests must await
        // coverage:state.
        events.add("coverage:" + n.getState());
    }

    @Override
    public void serviceUpdatesAvailable(ServiceUpdatesAvailable n) {
        events.add("serviceUpdatesAvailable:" + n.getAppInstanceId());
    }

    @Override
    public void serviceError(ServiceErrorNotification n) {
        // The error id follows the service handle, as in serviceError:handle:errorId.
        events.add("serviceError:" + n.getServiceHandle() + ":" + n.getErrorId());
    }
}
