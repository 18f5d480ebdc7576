/*
 * Declares the carrier hooks that the middleware reaches through LTEBCFactory.getCarrierInstance.
 * They cover the authentication store, app-parameter checks, middleware upgrade, native library
 * naming, alarms, boot receiver state, permission checks and cell info. LTEBroadcastCarrierImpl is
 * the implementation the factory builds.
 */
package com.qualcomm.ltebc;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public interface ILTEBroadcastCarrier {

    public boolean isCarrierConfigChanged ();

    public boolean isCarrierAuthenticationRequired ();

    public void initAuthenticationStore();

    public void resetAuthenticationStore(int requesterUID);

    public ILTEBCAuthentication getAuthentication();

    public int verifyAppParams(String appParamsStr);

    public Object getMiddlewareUpgrade();

    public void updateMiddlewareUpgradeURI();

    public void cancelMiddlewareUpgradeTimer(int interval);

    /**
     * The returned name is passed to System.loadLibrary by LTEApplication's static initializer, so
     * it must leave out the lib prefix and the .so suffix.
     */
    public String getLibraryName ();

    public void triggerAlarmAction(long tmo);

    public void copyCarrierLibrary ();

    public void manageBootReceiverState(boolean enabled);

    public void receivedPackageReplacedBroadcast ();

    public ArrayList<String> getManifestDeniedPermissionsList();

    public List<CellInfo> getAllCellInfo(TelephonyManager tMgr) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, NullPointerException;
}
