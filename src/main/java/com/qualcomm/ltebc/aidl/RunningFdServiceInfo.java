package com.qualcomm.ltebc.aidl;

/**
 * A file URI that a running file delivery service is capturing.
 */
public class RunningFdServiceInfo {

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
