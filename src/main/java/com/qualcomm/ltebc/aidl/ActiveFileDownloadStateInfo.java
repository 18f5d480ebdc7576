package com.qualcomm.ltebc.aidl;

/**
 * The download state of one file of a service.
 */
public class ActiveFileDownloadStateInfo {

    public int serviceHandle;
    public String uri;
    public int state;
}
