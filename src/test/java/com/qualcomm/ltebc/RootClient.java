package com.qualcomm.ltebc;

import com.qualcomm.ltebc.aidl.E911Notification;
import com.qualcomm.ltebc.aidl.ILTERootService;
import com.qualcomm.ltebc.aidl.ILTERootServiceCallback;
import com.qualcomm.ltebc.aidl.InitializeRoot;
import com.qualcomm.ltebc.aidl.ServiceErrorNotification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import example.Host;

/** A client app of the root service, as the tests play it: what it is told is kept in order. */
public class RootClient extends ILTERootServiceCallback.Stub {

    public final List<Integer> errors = new CopyOnWriteArrayList<>();
    public final List<Integer> e911States = new CopyOnWriteArrayList<>();
    public final ILTERootService root = ILTERootService.Stub.asInterface(Host.bind(ILTERootService.class.getName()));
    public volatile Integer initializeResult;
    /** This callback as the service sees it from another process. */
    public final ILTERootServiceCallback remote = ILTERootServiceCallback.Stub.asInterface(Host.remote(this));

    @Override
    public void errorNotification(ServiceErrorNotification notification) {
        errors.add(notification.getErrorId());
    }

    @Override
    public void e911Notification(E911Notification notification) {
        e911States.add(notification.getState());
    }

    /** initialize() waits for the middleware, so a client that must not block calls it here. */
    public RootClient initializeInBackground() {
        Thread thread = new Thread(() -> {
            try {
                initializeResult = root.initialize(new InitializeRoot("com.example.client"), remote);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
        return this;
    }
}
