/*
 * Binds the network service through Host, asks it for an app instance id in the constructor and
 * records each callback as a string in events. Tests wait on those strings through await. Tests
 * register remote, not this object, so the callbacks reach the client as calls from another
 * process.
 */
package com.qualcomm.ltebc;

import com.qualcomm.ltebc.aidl.BroadcastCoverageNotification;
import com.qualcomm.ltebc.aidl.ILTENetworkService;
import com.qualcomm.ltebc.aidl.ILTENetworkServiceCallback;
import com.qualcomm.ltebc.aidl.RoamingNotification;
import com.qualcomm.ltebc.aidl.SignalLevelNotification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import example.Host;

/** A network app as the tests play it: each callback it gets is kept as "name:values". */
public class NetworkClient extends ILTENetworkServiceCallback.Stub {

    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Field initializers run before the constructor body, so the service is already bound when
     * createAppInstanceId is called.
     */
    public final ILTENetworkService service = ILTENetworkService.Stub.asInterface(Host.bind(ILTENetworkService.class.getName()));
    public final String id;
    /** This callback as the service sees it from another process. */
    public final ILTENetworkServiceCallback remote = ILTENetworkServiceCallback.Stub.asInterface(Host.remote(this));

    public NetworkClient(String appId) throws Exception {
        // This one-element array is an out parameter; the service writes the new id into out[0].
        String[] out = new String[1];
        service.createAppInstanceId(appId, out);
        id = out[0];
    }

    public boolean await(String event) throws InterruptedException {
        // This waits up to 10 s for an exact match of the whole string.
        return Host.await(() -> events.contains(event), 10000);
    }

    @Override
    public void broadcastCoverageNotification(BroadcastCoverageNotification n) {
        events.add("coverage:" + n.getState());
    }

    @Override
    public void signalLevelNotification(SignalLevelNotification n) {
        // For example, level 3 with an excess SNR of 3.0f is recorded as "signal:3:3.0".
        events.add("signal:" + n.getSignalLevel() + ":" + n.getExcessSNR());
    }

    @Override
    public void roamingNotification(RoamingNotification n) {
        events.add("roaming:" + n.getState());
    }
}
