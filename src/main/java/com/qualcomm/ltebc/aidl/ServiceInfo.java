package com.qualcomm.ltebc.aidl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One service of a StreamingServices or FdServices list, as parsed from the MSP's JSON. A
 * missing session time is null.
 */
public class ServiceInfo {

    public String serviceClass;
    public String serviceLanguage;
    public String serviceId;
    public int serviceHandle;
    public int serviceAvailability;
    // Streaming services only
    public String mpdUri;
    public Date sessionStartTime;
    public Date sessionEndTime;
    public List<ServiceName> serviceNameList = new ArrayList<ServiceName>();
    // File delivery services only
    public List<String> fileUriList = new ArrayList<String>();
    public List<Integer> serviceAnnouncementServiceAreaIdList = new ArrayList<Integer>();

    /**
     * The name of the service in one language.
     */
    public class ServiceName {
        public String lang;
        public String name;
    }
}
