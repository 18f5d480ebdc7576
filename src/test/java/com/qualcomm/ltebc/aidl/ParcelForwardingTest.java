/*
 * Writes AIDL data objects to a Parcel and reads them back with their CREATOR, either once or
 * twice in a row. sentOn writes the copy made from the first parcel into a second one, as a
 * service forwarding what it received would. Anything a class reads but does not write back is
 * lost on that second trip. Requests are compared by their JSON text, notifications through their
 * getters.
 */
package com.qualcomm.ltebc.aidl;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What crosses a parcel comes through whole when the copy is sent on through another one. */
@RunWith(RobolectricTestRunner.class)
public class ParcelForwardingTest {

    /**
     * Sample replies in the message, header and body layout; FD_SERVICES has no header at all.
     */
    private static final String SIGNAL = "{\"message\":{\"appInstanceId\":\"app_NET_1\",\"header\":{\"typeId\":36},"
            + "\"body\":{\"signalLevel\":3,\"excessSNR\":2.5}}}";
    private static final String FD_SERVICES = "{\"message\":{\"appInstanceId\":\"app_FD_1\",\"body\":{\"serviceInfoList\":"
            + "[{\"serviceClass\":\"c\",\"serviceLanguage\":\"en\",\"serviceId\":\"s\",\"serviceHandle\":10,"
            + "\"serviceAvailability\":1,\"serviceName\":[{\"lang\":\"en\",\"name\":\"Files\"}]}]}}}";

    /**
     * Builds a new instance from what the object wrote. The finally recycles the parcel even when
     * createFromParcel throws.
     */
    private static <T extends Parcelable> T parcel(T object, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            object.writeToParcel(parcel, 0);
            // Without rewinding, createFromParcel would start reading after the written data.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static <T extends Parcelable> T sentOn(T object, Parcelable.Creator<T> creator) {
        return parcel(parcel(object, creator), creator);
    }

    @Test
    public void notificationsKeepTheirContent() {
        SignalLevelNotification signal = new SignalLevelNotification();
        signal.setJsonString(SIGNAL);
        assertEquals(3, sentOn(signal, SignalLevelNotification.CREATOR).getSignalLevel());

        FdServices services = new FdServices();
        services.setJsonString(FD_SERVICES);
        FdServices copy = sentOn(services, FdServices.CREATOR);
        assertEquals(10, copy.getServiceinfoList().get(0).serviceHandle);
        assertEquals("app_FD_1", copy.getAppInstanceId());
    }

    @Test
    public void requestsKeepWhatTheClientAsked() {
        SetOptIn optIn = new SetOptIn("app_S_1", true);
        // The original's toJsonString must equal the twice-parcelled copy's getJsonString, so the
        // JSON the client built is exactly what arrives.
        assertEquals(optIn.toJsonString(), sentOn(optIn, SetOptIn.CREATOR).getJsonString());

        EnableSignalLevelMonitoring monitoring = new EnableSignalLevelMonitoring("app_NET_1", 10);
        assertEquals(monitoring.toJsonString(), sentOn(monitoring, EnableSignalLevelMonitoring.CREATOR).getJsonString());

        RegisterFdApp register = new RegisterFdApp("app_FD_1", 60, "com.example.files", "/storage");
        assertEquals(register.toJsonString(), sentOn(register, RegisterFdApp.CREATOR).getJsonString());
    }

    @Test
    public void objectsWithoutJsonCrossAParcel() {
        // These objects hold no JSON. One trip keeps the coverage state of 2, and
        // default-constructed notifications read back handle 0.
        assertEquals(2, parcel(new BroadcastCoverageNotification(2), BroadcastCoverageNotification.CREATOR).getState());
        assertEquals(0, parcel(new MpdUpdateNotification(), MpdUpdateNotification.CREATOR).getServiceHandle());
        assertEquals(0, parcel(new FileDownloadProgress(), FileDownloadProgress.CREATOR).getServiceHandle());
    }
}
