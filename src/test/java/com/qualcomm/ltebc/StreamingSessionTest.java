package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualcomm.ltebc.aidl.DeregisterStreamingApp;
import com.qualcomm.ltebc.aidl.GetStreamingServices;
import com.qualcomm.ltebc.aidl.RegisterStreamingApp;
import com.qualcomm.ltebc.aidl.ServiceInfo;
import com.qualcomm.ltebc.aidl.SetOptIn;
import com.qualcomm.ltebc.aidl.SetServiceClassFilter;
import com.qualcomm.ltebc.aidl.StartStreamingService;
import com.qualcomm.ltebc.aidl.StopStreamingService;
import com.qualcomm.ltebc.aidl.StreamingServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import example.Host;
import stubs.MspEngine;

/** A streaming app's session through LTEBroadcastService, one step a job. */
@RunWith(RobolectricTestRunner.class)
public class StreamingSessionTest {

    @Test
    public void registerListStartStopAndDeregister() throws Exception {
        Host.boot(null);
        assertTrue(Host.awaitInit(15000));
        StreamingClient app = new StreamingClient("com.example.player");
        assertTrue(app.id, app.id.startsWith("com.example.player_S_"));

        // register connects the app's socket; the engine then reports activity
        assertEquals(0, app.service.register(new RegisterStreamingApp(app.id), app.remote));
        assertTrue(Host.await(() -> LTEAppHelper.mspRegisterCalled, 5000));

        // the services of the engine's data, with their names, mpd URIs and group info
        StreamingServices services = app.service.getStreamingServices(new GetStreamingServices(app.id));
        List<ServiceInfo> list = services.getServiceinfoList();
        assertEquals(2, list.size());
        assertEquals("News", list.get(0).serviceNameList.get(0).name);
        assertEquals("a name beyond ASCII comes through", "Actualit\u00e9s", list.get(0).serviceNameList.get(1).name);
        assertEquals("http://localhost/news/manifest.mpd", list.get(0).mpdUri);
        assertEquals(Arrays.asList(100, 101), list.get(0).serviceAnnouncementServiceAreaIdList);
        assertEquals("home", services.getGroupInfo().getCurrentGroup().getGroupName());

        // the class filter holds later lists to the classes asked for; opt-in is kept
        assertEquals(0, app.service.setServiceClassFilter(new SetServiceClassFilter(app.id, Arrays.asList("urn:example:class:sport"))));
        List<ServiceInfo> filtered = app.service.getStreamingServices(new GetStreamingServices(app.id)).getServiceinfoList();
        assertEquals(1, filtered.size());
        assertEquals(2, filtered.get(0).serviceHandle);
        assertEquals(0, app.service.setOptIn(new SetOptIn(app.id, true)));
        assertTrue(Host.await(() -> MspEngine.get().isOptedIn(app.id), 5000));

        // start: the TMGI is activated on the eMBMS service, the app told, EMBMS_STATUS active
        assertEquals(0, app.service.startStreamingService(new StartStreamingService(app.id, 1)));
        assertTrue(app.await("serviceInitiated:1"));
        assertTrue(app.await("serviceStarted:1"));
        assertEquals(1193046L, Host.embms.activeTmgis()[0]);
        assertTrue(Host.await(() -> Boolean.TRUE.equals(StreamingClient.lastEmbmsStatus()), 5000));

        assertEquals(0, app.service.startStreamingService(new StartStreamingService(app.id, 99)));
        assertTrue(app.await("serviceError:99:" + MspEngine.ERROR_UNKNOWN_SERVICE));

        // a coverage change on the modem reaches the app
        Host.embms.playCoverage(1);
        assertTrue(app.await("coverage:1"));

        // stop: deactivated, the app told, EMBMS_STATUS inactive after the last TMGI
        assertEquals(0, app.service.stopStreamingService(new StopStreamingService(app.id, 1)));
        assertTrue(app.await("serviceStopped:1"));
        assertEquals(0, Host.embms.activeTmgis().length);
        assertTrue(Host.await(() -> Boolean.FALSE.equals(StreamingClient.lastEmbmsStatus()), 5000));

        // deregister is answered with msiSuccess; the last app gone, the engine reports idle
        assertEquals(0, app.service.deregister(new DeregisterStreamingApp(app.id), app.remote));
        assertTrue(Host.await(() -> LTEAppHelper.getInstance().mspShutDownTimer != null, 5000));
        assertFalse(MspEngine.get().isOptedIn(app.id));
    }
}
