/*
 * Feeds literal reply JSON into StreamingServices and FileList through setJsonString and checks
 * the parsed fields. It covers the message's appInstanceId, each entry of body.serviceInfoList or
 * body.fileInfoMap, and the group info. The sample strings pin down the key names and nesting
 * these parsers expect, so a change in either shows up here.
 */
package com.qualcomm.ltebc.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Replies of the MSP as it sends them, read by the classes the service helpers use. */
@RunWith(RobolectricTestRunner.class)
public class MspReplyParsingTest {

    @Test
    public void streamingServicesWithNamesAndGroupInfo() {
        StreamingServices services = new StreamingServices();
        services.setJsonString("{\"message\":{\"appInstanceId\":\"app_S_1\",\"header\":{\"typeId\":18},\"body\":{"
                + "\"serviceInfoList\":[{\"serviceClass\":\"news\",\"serviceLanguage\":\"en\",\"serviceId\":\"id1\","
                + "\"serviceHandle\":7,\"serviceAvailability\":1,\"mpdUri\":\"http://h/m.mpd\",\"sessionStartTime\":90,"
                + "\"serviceName\":[{\"lang\":\"en\",\"name\":\"News\"},{\"lang\":\"fr\",\"name\":\"Infos\"}]}],"
                + "\"groupInfo\":{\"currentGroup\":{\"groupName\":\"home\",\"serviceAreaIdList\":[100],\"serviceHandleList\":[7]},"
                + "\"groupList\":[{\"groupName\":\"away\",\"serviceAreaIdList\":[200,201],\"serviceHandleList\":[8]}]}}}}");

        assertEquals("app_S_1", services.getAppInstanceId());
        ServiceInfo info = services.getServiceinfoList().get(0);
        assertEquals(7, info.serviceHandle);
        assertEquals("news", info.serviceClass);
        assertEquals("http://h/m.mpd", info.mpdUri);
        // sessionStartTime 90 comes out as 90000 ms, so the value is read as seconds and
        // multiplied by 1000.
        assertEquals(90000L, info.sessionStartTime.getTime());
        // The entry has no sessionEndTime key, which leaves the field null rather than a zero
        // time.
        assertNull(info.sessionEndTime);
        // The second serviceName entry keeps its own lang and name, so the list follows the JSON
        // array's order.
        assertEquals("fr", info.serviceNameList.get(1).lang);
        assertEquals("Infos", info.serviceNameList.get(1).name);
        GroupInfo group = services.getGroupInfo();
        assertEquals("home", group.getCurrentGroup().getGroupName());
        // currentGroup and groupList come back through getCurrentGroup and getGroupItemList, with
        // their number arrays as Integer lists.
        assertEquals(Arrays.asList(7), group.getCurrentGroup().getServiceHandleList());
        assertEquals("away", group.getGroupItemList().get(0).getGroupName());
        assertEquals(Arrays.asList(200, 201), group.getGroupItemList().get(0).getServiceAreaIdList());
    }

    @Test
    public void fileListGroupsFilesByServiceHandle() {
        FileList list = new FileList();
        list.setJsonString("{\"message\":{\"appInstanceId\":\"app_FD_1\",\"header\":{\"typeId\":29},\"body\":{\"fileInfoMap\":["
                + "{\"serviceHandle\":3,\"fileInfoList\":[{\"uri\":\"u1\",\"downloadLocation\":\"/d/u1\",\"contentType\":\"text/plain\","
                + "\"mode\":\"m\",\"fileSize\":12,\"md5\":\"abc\",\"cacheControl\":{\"maxStale\":0,\"noCache\":1,\"expires\":0}},"
                + "{\"uri\":\"u2\",\"downloadLocation\":\"/d/u2\",\"contentType\":\"text/plain\",\"mode\":\"m\",\"fileSize\":5,"
                + "\"cacheControl\":{\"maxStale\":0,\"noCache\":0,\"expires\":3800000000},\"fileDeleteTime\":100}]}]}}}");

        // Files are grouped under their serviceHandle, so handle 3's two entries form one list in
        // JSON order.
        List<FileInfo> files = list.getFileInfoMap().get(3);
        assertEquals(2, files.size());
        FileInfo first = files.get(0);
        // The JSON key downloadLocation is read into the field downloadedLocation.
        assertEquals("/d/u1", first.downloadedLocation);
        assertEquals(12L, first.fileSize);
        assertEquals("abc", first.md5);
        // noCache 1 reads as true, and expires 0 gives null instead of a time.
        assertTrue(first.cacheControlNoCache);
        assertNull(first.cacheControlExpires);
        FileInfo second = files.get(1);
        assertFalse(second.cacheControlNoCache);
        // expires is taken as NTP seconds from 1900. Subtracting 2208988800, the seconds from 1900
        // to 1970, gives 1591011200 Unix seconds, which times 1000 is 1591011200000 ms.
        assertEquals((3800000000L - 2208988800L) * 1000, second.cacheControlExpires.toMillis(false));
        // fileDeleteTime 100 is far below the 2208988800 offset, so it would fall before 1970.
        assertNull("an NTP time before 1970 gives no time", second.fileDeleteTime);
    }
}
