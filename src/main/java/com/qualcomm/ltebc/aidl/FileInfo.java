package com.qualcomm.ltebc.aidl;

import android.text.format.Time;

/**
 * A file captured by the MSP, as listed in a FileList or announced by FileAvailableNotification.
 */
public class FileInfo {

    public String uri;
    public String downloadedLocation;
    public String downloadHttpUrl;
    public String contentType;
    public String mode;
    public long fileSize;
    public String md5;
    public boolean cacheControlMaxStale;
    public boolean cacheControlNoCache;
    public Time cacheControlExpires;
    public Time fileDeleteTime;
}
