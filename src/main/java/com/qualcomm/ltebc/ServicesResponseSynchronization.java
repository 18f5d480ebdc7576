package com.qualcomm.ltebc;

/**
 * This class pairs a monitor object with a done flag. Nothing here locks or waits, so guarding the
 * flag is left to users of serviceLock.
 */
public class ServicesResponseSynchronization {

    public ServicesResponseSynchronization() {
        serviceLock = new Object();
        serviceFlag = false;
    }

    public Object getServiceLock() {
        return serviceLock;
    }

    public void setServiceLock(Object serviceLock) {
        this.serviceLock = serviceLock;
    }

    // see comment in setServiceFlag()
    public boolean isServiceFlag() {
        return serviceFlag;
    }

    public void setServiceFlag(boolean serviceFlag) {
        /*
		 * set the flag to true when the requested action has been performed.
		 */
        this.serviceFlag = serviceFlag;
    }

    private Object serviceLock = null;
    private boolean serviceFlag = false;

};
