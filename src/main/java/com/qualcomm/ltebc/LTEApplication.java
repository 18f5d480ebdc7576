/*
 * Holds the process-wide Context and declares the JNI entry points of the native middleware
 * library. The static initializer asks the factory's carrier for the library name and loads it
 * when the class is first used, which happens when JioMiddleware assigns applicationContext; the
 * outcome is kept in sIsMSPLibLoaded. LTEApplicationCreate then hands start-up to LTEAppHelper.
 */
package com.qualcomm.ltebc;

import android.content.Context;
import android.util.Log;

/******************************************************************************
 * LTEApplication
 *
 * Description: Holds the application context and loads the MSP native library
 *****************************************************************************/

public class LTEApplication {
    private static final String TAG = "LTE Application";

    /**
     * Set to false only when loading fails; callers can check isMSPLibLoaded before using the
     * native methods.
     */
    public static boolean sIsMSPLibLoaded = true;

    private static LTEApplication sInstance;

    /**
     * Null until the Application sets it; getApplicationContext returns it as is, so earlier
     * callers get null.
     */
    public static Context applicationContext = null;

    static {
        try {
            Log.d(TAG, "getLibraryName = " +  LTEBCFactory.getInstance().getCarrierInstance().getLibraryName());
            System.loadLibrary(LTEBCFactory.getInstance().getCarrierInstance().getLibraryName());
            sIsMSPLibLoaded = true;
        }
        catch (UnsatisfiedLinkError e)  {
            Log.e(TAG, "Failed to load the msp library. Broadcast services will not work !");
            e.printStackTrace();
            sIsMSPLibLoaded = false;
        }
    }

    public static LTEApplication getInstance() {
        if (sInstance == null) {
            sInstance = new LTEApplication();
        }
        return sInstance;
    }

    private LTEApplication() {
    }

    public Context getApplicationContext() {

        return applicationContext;
    }

    public void LTEApplicationCreate(){
        LTEAppHelper.getInstance().LTEApplicationCreate();
    }

    /**
     * isMSPLibLoaded - This API will return the status of MSPLib loaded
     *
     * return true=Loaded, false=Loading failed
     */
    public boolean isMSPLibLoaded() {
        return sIsMSPLibLoaded;
    }


    /**
     * Native methods bound to the loaded library; calling one after a failed load throws
     * UnsatisfiedLinkError.
     */
    public native int jshutdown();

    public native String jgetNetworkConstraintForADP();

    public native int jgetHttpRetryAttempts();

    public native int jgetHttpRetryIntervalFactor();

    public native int jgetHttpConnectionTimeout();

    public native int jinitialize(String externalPath, String internalDataPath, int carrierConfigChanged, String cellPLMN, String simPLMN, int roaming);

    public native void jNetworkStateUpdate(String cellPLMN, int roaming);

    public native boolean jupdateSIMPLMNIfConfigured(String simPLMN);

    public native int jgetMsiPort();

    public native void jUpdateMountPoints(String[] mountPoints, String[] mountPointPaths);
}
