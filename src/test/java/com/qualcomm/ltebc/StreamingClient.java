/*
 * Each instance binds the streaming service through Host, asks createAppInstanceId for its id, and
 * wraps itself with Host.remote to hand to register. Callbacks arrive on other threads and only
 * append to events. Tests then poll with await and never touch the callback threads.
 * lastEmbmsStatus is static because it reads the broadcasts Robolectric recorded for the whole
 * app, not for one client.
 */
package com.qualcomm.ltebc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qualcomm.ltebc.aidl.BroadcastCoverageNotification;
import com.qualcomm.ltebc.aidl.ILTEStreamingService;
import com.qualcomm.ltebc.aidl.ILTEStreamingServiceCallback;
import com.qualcomm.ltebc.aidl.MpdUpdateNotification;
import com.qualcomm.ltebc.aidl.ServiceErrorNotification;
import com.qualcomm.ltebc.aidl.ServiceInitiatedNotification;
import com.qualcomm.ltebc.aidl.ServiceStalledNotification;
import com.qualcomm.ltebc.aidl.ServiceStartedNotification;
import com.qualcomm.ltebc.aidl.ServiceStoppedNotification;
import com.qualcomm.ltebc.aidl.ServiceUpdatesAvailable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import example.Host;

/** A streaming app as the tests play it: each callback it gets is kept as "name:values". */
public class StreamingClient extends ILTEStreamingServiceCallback.Stub {

    /**
     * A CopyOnWriteArrayList, because callbacks append from other threads while test code reads or
     * streams the list; each read sees a snapshot.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final ILTEStreamingService service = ILTEStreamingService.Stub.asInterface(Host.bind(ILTEStreamingService.class.getName()));
    /**
     * Taken from the out array's single slot; if the service leaves that slot unset, id stays
     * null.
     */
    public final String id;
    /** This callback as the service sees it from another process. */
    public final ILTEStreamingServiceCallback remote = ILTEStreamingServiceCallback.Stub.asInterface(Host.remote(this));

    /**
     * Field initializers have already run here, so service is bound before createAppInstanceId is
     * called.
     */
    public StreamingClient(String appId) throws Exception {
        // A one-slot array serves as the AIDL out parameter that createAppInstanceId fills.
        String[] out = new String[1];
        service.createAppInstanceId(appId, out);
        id = out[0];
    }

    public boolean await(String event) throws InterruptedException {
        // Needs an exact string match, such as "serviceError:1:5"; returns false after 10 seconds
        // without one.
        return Host.await(() -> events.contains(event), 10000);
    }

    /** The ACTIVE extra of the last EMBMS_STATUS broadcast, or null when none was sent. */
    public static Boolean lastEmbmsStatus() {
        Boolean active = null;
        // Walks every recorded broadcast in order, so the last EMBMS_STATUS wins: an active status
        // followed by an inactive one gives false.
        for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
            if ("com.qualcomm.intent.EMBMS_STATUS".equals(intent.getAction())) {
                // A broadcast without the ACTIVE extra counts as false, not null.
                active = intent.getBooleanExtra("ACTIVE", false);
            }
        }
        return active;
    }

    @Override
    public void serviceStarted(ServiceStartedNotification n) {
        events.add("serviceStarted:" + n.getServiceHandle());
    }

    @Override
    public void serviceStopped(ServiceStoppedNotification n) {
        events.add("serviceStopped:" + n.getServiceHandle());
    }

    @Override
    public void mpdUpdated(MpdUpdateNotification n) {
        events.add("mpdUpdated:" + n.getServiceHandle());
    }

    @Override
    public void serviceError(ServiceErrorNotification n) {
        // Both the handle and the error id are kept, so handle 1 with error 5 reads
        // "serviceError:1:5".
        events.add("serviceError:" + n.getServiceHandle() + ":" + n.getErrorId());
    }

    @Override
    public void serviceStalled(ServiceStalledNotification n) {
        events.add("serviceStalled:" + n.getServiceHandle());
    }

    @Override
    public void serviceInitiated(ServiceInitiatedNotification n) {
        events.add("serviceInitiated:" + n.getServiceHandle());
    }

    @Override
    public void serviceUpdatesAvailable(ServiceUpdatesAvailable n) {
        // Keyed by the app instance id, since this notification carries no service handle here.
        events.add("serviceUpdatesAvailable:" + n.getAppInstanceId());
    }

    @Override
    public void broadcastCoverageNotification(BroadcastCoverageNotification n) {
        events.add("coverage:" + n.getState());
    }

    @Override
    public void carrierSpecificNotification(String jsonMsg) {
        // The JSON is dropped, so tests can only count these events.
        events.add("carrierSpecific");
    }
}
