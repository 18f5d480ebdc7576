/*
 * Eagerly created singleton that lazily builds and caches one APN feature manager, one HTTP client
 * service and one carrier implementation. The caches are static, so every caller shares the same
 * objects, including LTEApplication's static initializer.
 */
package com.qualcomm.ltebc;

import com.qualcomm.ltebc.apn.APNFeatureManagerImpl;
import com.qualcomm.ltebc.apn.IAPNFeatureManager;

public class LTEBCFactory {
    private static final String TAG = "LTEBCFactory";

    private static LTEBCFactory ourInstance = new LTEBCFactory();

    private static APNFeatureManagerImpl apnFeatureManager = null;
    private static LTEHTTPClientService httpClientHelper = null;
    private static LTEBroadcastCarrierImpl lteBroadcastCarrier = null;

    public static LTEBCFactory getInstance() {
        return ourInstance;
    }

    private LTEBCFactory() {
    }

    public IAPNFeatureManager getAPNFeatureManager(){
        if(apnFeatureManager == null){
            apnFeatureManager = new APNFeatureManagerImpl();
        }
        return apnFeatureManager;
    }

    public LTEHTTPClientService getHttpClientHelper(){
        if(httpClientHelper == null){
            httpClientHelper = new LTEHTTPClientService();
        }
        return httpClientHelper;
    }

    /**
     * Callers get the interface type, but the object is always an LTEBroadcastCarrierImpl.
     */
    public ILTEBroadcastCarrier getCarrierInstance(){
        if (lteBroadcastCarrier == null){
            lteBroadcastCarrier = new LTEBroadcastCarrierImpl();
        }
        return lteBroadcastCarrier;
    }


}
