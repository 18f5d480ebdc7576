package com.qualcomm.ltebc.aidl;

/**
 * How far the download of one file has come.
 */
public class FileDownloadProgressInfo {

    public int serviceHandle;
    public String fileUri;
    public String md5;
    public long receivedBytes;
    public long receivedBytesTarget;
    public long decodedBytes;
    public long decodedBytesTarget;
    public int downloadPhase;
    public int receptionType;
}
