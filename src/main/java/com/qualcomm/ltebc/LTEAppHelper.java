/*
 * Holds the process-wide state that drives a native broadcast middleware library, reached through
 * LTEApplication's j* methods, and an EMBMS remote service: configuration values, SIM and cell
 * PLMNs, roaming state, storage mount points, a keep-alive counter and the middleware lifecycle.
 * Startup runs LTEApplicationCreate, then a background task that loads the configuration, starts a
 * provisioning check timer and connects to EMBMS; onEmbmsServiceConnected then either polls the
 * E911 state or calls initializeMSP directly. initializeMSP probes the telephony state, passes it
 * to jinitialize and starts a periodic roaming timer, which later reports SIM, cell PLMN and
 * roaming changes or retries the init. Mutable state sits in one singleton and in static fields
 * shared by the main thread, AsyncTask workers and Timer threads, with the instance lock guarding
 * init, shutdown and the roaming tick. Paths that end the app go through shutdownApp, which
 * releases resources and then exits the process.
 */
package com.qualcomm.ltebc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.qualcomm.ltebc.aidl.FileDownloadUtils;
import com.qualcomm.ltebc.apn.APNFeatureHelper;
import com.qualcomm.ltebc.connection.ConnectionManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class acts as an interface between application and LTEBC library
 */
public class LTEAppHelper {
    /**
     * Created on the first getInstance call; the constructor is private, so every caller shares
     * this one object and all of its instance fields.
     */
    private static LTEAppHelper sInstance = null;

    /**
     * Together with the minor constant this sets the lowest middleware version for which
     * onEmbmsServiceConnected polls the E911 state: 5.1 or any later major passes, while 5.0 and
     * 4.9 do not.
     */
    public static final int EMBMS_MAJOR_VERSION_E911_SUPPORTED = 5;
    public static final int EMBMS_MINOR_VERSION_E911_SUPPORTED = 1;
    public static final String ALARM_ACTION = "Alarm To Ensure Restart";

    /**
     * Both are filled in initializeMSP, and internalDataPath also in the config task, then passed
     * to jinitialize; getMountPointsList falls back to externalPath when StorageManager reflection
     * yields nothing.
     */
    static String externalPath;
    static String internalDataPath;

    /* Keep alive counter, when an upstream Service/Activity want to keep the LTEBC
     * library alive even when all Services/Activity
     * are up or stopped.
     */
    private static final String TAG = "LTE Application";
    /**
     * Raised by shutdownLockOn and lowered by shutdownLockOff; it never drops below zero, and the
     * step from one to zero exits the process through shutdownApp.
     */
    private static int sKeepAlive = 0;

    /**
     * Error codes passed to LTERootServiceHelper.errorNotification, either directly or through
     * HandleProcessErrorMsg on the AsyncTask pool.
     */
    private static final int ERROR_MSDC_APP_PERMISSIONS_NOT_GRANTED = 10022;
    private static final int SIM_READ_ERROR = 10018;
    private static final int ERROR_MSDC_EMBMS_SERVICE_NOT_AVAILABLE = 10023;
    private static final int ERROR_MSDC_UNABLE_TO_INITIALIZE = 10000;
    public static int count = 0;
    public static boolean isServiceIntentNull = false;
    public static boolean isBindCalled = false;
    private static int traceId = -1;

    /* This is a reference to the Intent object passed from RootService to start the
     * LTEBroadcastManager activity whenever it fails to detect RUNTIME_PERMISSION granted
     * for the LTE Broadcast application. This intent will hold the reference to request permissions
     * from LTEBroadcastManager activity.
     */
    public static Intent requestPermissionIntent = null;

    /****************************************************************
     *        Media removal/mounting related declarations
     ***************************************************************/
    private static Map<String, String> mountPointsAndPathsMap = Collections.synchronizedMap(new HashMap<String, String>());
    /****************************************************************
     *        Sync message timeout values
     ****************************************************************/
    public static long timeOutSyncMsg=3000L;
    public static long timeOutSyncMsgMaxLimit = 3;

    /****************************************************************
     *                     EMBMS SIM Condition
     ***************************************************************/
    public static Boolean enableEmbmsSim = null;
    /**
     * Cached middleware port; 0 means not yet fetched, so getMSIPort asks jgetMsiPort only while
     * it is 0, and every successful initializeMSP overwrites it with a fresh value.
     */
    public static int msiPort=0;

    /*****************************************************************
     * Time-out to validate provisioning file. In case of change,
     * receiver will be restarted.
     */
    private static long TIMEOUT_PROVISIONING_CHECK = 86400000L * 30;

    public static boolean mspShutDown = false;
    /**
     * Set by handleActiveNotification; the idle path calls shutdownLockOff only when it is true,
     * so an idle notification that arrives before any active one does not lower the keep-alive
     * count.
     */
    public static boolean mspRegisterCalled = false;

    /******************************************************************
     *  MSP shut down timer value
     ******************************************************************/
    private LTEEmbmsLink mLteEmbmsLink = null;
    /**
     * True only after jinitialize returns 1 or MSP_WARNING_NETWORK_CHANGE_DETECTED, and cleared by
     * both shutdown paths; the roaming tick reads it to choose between reporting a network change
     * and retrying init.
     */
    public boolean mIsMSPInitialized = false;
    /**
     * True while initializeMSP's body runs and reset at its end even when the body throws, since
     * the reset sits after the try block; isMSPInitPending exposes it, and the roaming tick
     * ignores a detected change while it is set.
     */
    public boolean mIsMSPInitPending = false;
    /**
     * Stays null if the ConnectionManager constructor threw IOException in LTEApplicationCreate;
     * getConnectionMgr returns it as is and shutdownApp checks for null before calling shutdown.
     */
    public ConnectionManager connectionMgrObj = null;
    private ConfigurationManager mConfigurationManager = null;
    private TimerTask mProvisioningTimerTask = null;
    private Timer mProvisioningTimer = null;
    /**
     * First delay and period of the provisioning check, from provisioning_timeout_ms or
     * TIMEOUT_PROVISIONING_CHECK, which is 86,400,000 ms × 30 = 2,592,000,000 ms, thirty days.
     */
    private long mProvisioningTMO = 0;
    public Timer mspShutDownTimer = null;
    /**
     * Minutes-to-milliseconds factor applied to shutDownTimerValue: 60 × 1000 = 60,000.
     */
    long CONVERT_TO_MILLI_SECS = 60*1000;
    /**
     * Delay in ms handed to triggerAlarmAction just before a restart-driven shutdownApp, in the
     * provisioning task and in indicateSimChange.
     */
    long RESTART_ALARM_TMO = 10*1000;
    /**
     * Idle shutdown delay in minutes from the shutdowntimer key; 0 makes the idle path stop the
     * root service at once instead of scheduling mspShutDownTimer.
     */
    public float shutDownTimerValue = 0;
    public boolean provisionFileAvailable = false;
    /**
     * Raw jinitialize result kept after each attempt; a failing value is also the error code sent
     * to the UI through HandleProcessErrorMsg.
     */
    public int mspInitResult = 0;

    //Custom LTEBroadcast Error Codes
    public static int MSP_WARNING_NETWORK_CHANGE_DETECTED = 70001;

    /**
     * When true roaming is never reported: getCurrentPLMNsAndRoamingState and getIsRoaming skip
     * the roaming lookup, and networkStateUpdate rewrites any positive roaming flag to 0.
     */
    public static boolean enableUnicastInRoaming = false;
    /**
     * default_plmn from the config; when non-empty it replaces every SIM PLMN answer given to the
     * middleware, is used as mSimPLMN in initializeMSP and makes indicateSimChange ignore SIM
     * swaps.
     */
    public static String  defaultSimPlmn = null;
    /**
     * Rebuilt by handleGetListOfValidSIMPLMN through updateSimOperatorforMultipleSims; holds
     * trimmed, distinct, non-empty SIM PLMNs in the order the subscriptions were queried.
     */
    private static ArrayList<String> simPlmnList = new ArrayList<String>();
    /**
     * Data and voice SIM PLMNs set by getPreferedDataSubs and getPreferedVoiceSubs; a run that
     * finds nothing leaves the previous value in place, and both start as null.
     */
    private static String defaultDataSimPlmn = null;
    private static String defaultVoiceSimPlmn = null;

    /**
     * Last SIM PLMN, cell PLMN and roaming flag given to the middleware or accepted by a roaming
     * tick; each tick compares the fresh mNew* values against these.
     */
    private String mSimPLMN = null;
    private String mCellPLMN = "";
    private boolean mIsRoaming = false;
    /**
     * Scratch results of the latest getCurrentPLMNsAndRoamingState run; the roaming tick resets
     * them to null, "0" and false before each probe, and initializeMSP resets them after
     * jinitialize.
     */
    private String mNewSimPLMN = null;
    private String mNewCellPLMN = "0";
    private boolean mNewIsRoaming = false;
    /**
     * Cleared on the first reflection failure in getCurrentPLMNsAndRoamingState and never set back
     * in this class, so every later probe goes straight to the plain TelephonyManager path.
     */
    private boolean mIsSubscriptionApiSupported = true;
    /**
     * Period in ms of the roaming timer, from roaming_check_periodicity_ms; DEFAULT_ROAMING_TMO is
     * 5000 and MIN_ROAMING_TMO is 100.
     */
    private int mRoamingTMO = LTEAppHelper.DEFAULT_ROAMING_TMO;
    private static final int DEFAULT_ROAMING_TMO = 5000;
    private static final int MIN_ROAMING_TMO = 100;
    private TimerTask mRoamingTimerTask = null;
    private Timer mRoamingTimer = null;

    /**
     * MSP States
     * MSP_STATE_IDLE: Right after process creation
     * MSP_STATE_RUNNING: After successful handleMSPInit()
     * MSP_STATE_INIT: After mspLib is loaded
     * MSP_STATE_SHUTDOWN: After successful handleMSPShutdown()
     */
    public enum MSPState {
        MSP_STATE_IDLE,     
        MSP_STATE_RUNNING, 
        MSP_STATE_INIT,
        MSP_STATE_SHUTDOWN;
    }
    /**
     * Moves IDLE to INIT just before jinitialize, INIT to RUNNING on success, and to SHUTDOWN in
     * shutDownMSP or shutdownApp; a failed init leaves it at INIT.
     */
    public MSPState mspState = MSPState.MSP_STATE_IDLE;
    /**
     * E911 states
     */
    public enum E911State {
        E911_STATE_UNKNOWN,
        E911_STATE_OUT,
        E911_STATE_IN;
    }

    /**
     * Preemption priority from preemption_priority; a value that Integer.valueOf rejects leaves
     * the default in place.
     */
    public static int sPreemptionPriority;
    /**
     * EARFCN values parsed from the comma-separated earfcnlist key, or the single value {5230}
     * when the key is absent or empty.
     */
    private static int[] sEarFcnList;

    /**
     * Number of extra getE911State calls onEmbmsServiceConnected makes after a non-zero first
     * answer, each followed by a 50 ms sleep; the default 600 gives up to 30 s of sleeping.
     */
    public static int EMBMS_GET_E911_STATE_RETRY_ATTEMPTS = 600;
    /**
     * Read by handleIdleNotification: while it is E911_STATE_IN an idle notification does not
     * start the shutdown task.
     */
    public E911State e911State = E911State.E911_STATE_UNKNOWN;

    /**
     * Taken when the singleton is built; every native j* call in this class goes through this
     * object.
     */
    private LTEApplication lteApplication = LTEApplication.getInstance();
    /**
     * Singleton getInstance() to return LTEAppHelper instance. Single instance
     * of LTEAppHelper class will be used in the application.
     * 
     * @return LTEAppHelper
     */
    public static LTEAppHelper getInstance() {
        // The constructor does no work, so all setup happens later in LTEApplicationCreate, the
        // config task and initializeMSP.
        if (sInstance == null) {
            sInstance = new LTEAppHelper();
        }
        return sInstance;
    }

    /**
     * Private constructor
     */
    private LTEAppHelper() {
    }

    /**
     * Provide hold to ConfigurationManager object.
     * 
     * @return Config Object
     */
    public synchronized ConfigurationManager getConfigurationManager() {
        // The field must be assigned before loadConfigData, which reads the properties through
        // mConfigurationManager; the method lock keeps two callers from building and loading two
        // managers here. HandleInitConfigandConnectEmbmsServiceTask builds its own manager and
        // reloads the config directly.
        if (mConfigurationManager == null) {
            Log.i(TAG, "getConfigurationManager: mConfigurationManager object is null creating it");
            mConfigurationManager = new ConfigurationManager(LTEApplication.getInstance().getApplicationContext());
            loadConfigData();
        }
        return mConfigurationManager;
    }

    /**
     * Provide hold to ConnectionManager object.
     * 
     * @return ConnectionManager object
     */
    public ConnectionManager getConnectionMgr() {
        // Null before LTEApplicationCreate runs or when ConnectionManager creation failed there;
        // callers have to check.
        return connectionMgrObj;
    }

   /**
     * Gets the Embms link, prints version and network information,
     * initializes the IntentSender and creates the ConnectionManager.
     */
    public void LTEApplicationCreate() {
        Log.i(TAG, "LTEApplicationCreate");
        Log.i(TAG, "applicationContext : " + LTEApplication.applicationContext);

        // Must be set before handleInitConfigandConnectEmbmsService starts its task, which calls
        // connectToEmbms on this link; shutdownApp later disconnects it.
        mLteEmbmsLink = LTEEmbmsLink.getInstance();

        printVersionInfo();

        // IntentSender is started here and stopped in shutdownApp.
        IntentSender.getInstance().initialize();

        try {
            // On IOException the field stays null and startup carries on without a connection
            // manager.
            connectionMgrObj = new ConnectionManager();
        } catch (IOException e) {
            Log.e(TAG, "onCreate: Exception in creating ConnectionManager.");
            e.printStackTrace();
        }
    }

    /**
     * Loads parameters and sets workarounds from config file.
     */
    private void loadConfigData() {
        // Each call first resets every field below to its default and then reads its key, so
        // reloading a config that lacks a key restores the default instead of keeping an older
        // value; missing, empty or unparsable values all fall back the same way.
        Log.i(TAG,"Ltebc : loadConfigData() ");

        Properties mapConfig = mConfigurationManager.getProperties();

        //Load preemption priority parameter
        //Default value for the Preemption priority is 5. This value can be
        //overridden from the config file
        sPreemptionPriority = 5;
        if(mapConfig.containsKey("preemption_priority")) {
            if (mapConfig.getProperty("preemption_priority") != null &&
                    mapConfig.getProperty("preemption_priority").length() > 0) {
                Log.e(TAG,"Ltebc : preemption_priority is available in config file () : " +
                            mapConfig.getProperty("preemption_priority"));
                try {
                    // Integer.valueOf accepts only a plain integer: "7" gives 7, while " 7" or
                    // "7.0" throw and leave 5.
                    sPreemptionPriority = Integer.valueOf(mapConfig.getProperty("preemption_priority"));
                } catch(Exception e) {
                    Log.e(TAG,"Exception while conversion");
                }
            } else {
                Log.e(TAG,"properties.getProperty(preemption_priority) is NULL ");
            }
        } else {
            Log.e(TAG,"Ltebc : preemption_priority is not available in config file ()");
        }

        Log.i(TAG,"Ltebc : loadConfigData() sPreemptionPriority :" + sPreemptionPriority);


        /* to read & set Earfcn
         * If we do not configure earfcnlist in config file, the default value 5230 is used
         */
        if (mapConfig.containsKey ("earfcnlist") && mapConfig.getProperty("earfcnlist") != null
                    && mapConfig.getProperty("earfcnlist").length() > 0){
            // Example: "5230,3350" gives {5230, 3350}. String.split drops trailing empty entries,
            // so "5230," yields a one-element array.
            String[] earfcnlist = mapConfig.getProperty("earfcnlist").split(",");
            sEarFcnList = new int[earfcnlist.length];

            // Pre-filling slot 0 means an unparsable first entry still leaves 5230 there; slots
            // from 1 on keep 0 when their entry fails to parse.
            sEarFcnList[0] = 5230;
            for (int i = 0; i < earfcnlist.length; i++){
                try {
                    sEarFcnList[i] = Integer.valueOf(earfcnlist[i]);
                } catch (Exception e) {
                    Log.e(TAG,"Exception while conversion");
                }
                Log.i(TAG,"Ltebc : loadConfigData() sEarFcnList :" + sEarFcnList[i]);
            }
        } else {
            Log.e(TAG,"Ltebc : earfcnlist is not available in config file () setting default ");
            sEarFcnList = new int[1];
            sEarFcnList[0] = 5230;
        }

        // get enableSIM
        enableEmbmsSim = false;
        if(mapConfig.containsKey("enable_embms_sim")) {
            if (mapConfig.getProperty("enable_embms_sim") != null &&
                                mapConfig.getProperty("enable_embms_sim").length() > 0) {
                Log.e(TAG,"Ltebc : enable_embms_sim is available in config file () : " +
                                            mapConfig.getProperty("enable_embms_sim"));
                try {
                    // Boolean.valueOf never throws: "true" in any letter case gives true and any
                    // other text, such as "yes" or "1", gives false.
                    enableEmbmsSim = Boolean.valueOf(mapConfig.getProperty("enable_embms_sim"));
                } catch (Exception e) {
                    Log.e(TAG,"Exception while conversion");
                }
            } else {
                Log.e(TAG,"properties.getProperty(enable_embms_sim) is NULL ");
            }
        }else {
            Log.e(TAG,"Ltebc : enable_embms_sim is not available in config file ()");
        }
        Log.e(TAG,"Ltebc : loadConfigData() enableEmbmsSim :" + enableEmbmsSim);
           // get shutdown timer value and set
        shutDownTimerValue = 0;
        if(mapConfig.containsKey("shutdowntimer")) {
            if (mapConfig.getProperty("shutdowntimer") != null &&
                mapConfig.getProperty("shutdowntimer").length() > 0) {
                Log.e(TAG,"Ltebc : shutdowntimer is available in config file () : " +
                                        mapConfig.getProperty("shutdowntimer"));
                try {
                    // The value is in minutes: "2.5" later schedules 2.5 × 60,000 = 150,000 ms in
                    // HandleJIdleNotification; "0" keeps the immediate stop.
                    shutDownTimerValue = Float.valueOf(mapConfig.getProperty("shutdowntimer"));
                } catch (Exception e) {
                    Log.e(TAG,"Exception while conversion");
                }
            } else {
                Log.e(TAG,"properties.getProperty(shutdowntimer) is NULL ");
            }
        }else {
            Log.e(TAG,"Ltebc : shutdowntimer is not available in config file ()");
        }
        Log.e(TAG," shutDownTimer : " + shutDownTimerValue);

        // Must be loaded before initiateProvisioningTimer, which schedules with this value; 0 or a
        // negative value makes Timer.schedule throw IllegalArgumentException, caught there, so no
        // provisioning check is scheduled.
        mProvisioningTMO = TIMEOUT_PROVISIONING_CHECK;
        if(mapConfig.containsKey("provisioning_timeout_ms")) {
            if (mapConfig.getProperty("provisioning_timeout_ms") != null &&
                                mapConfig.getProperty("provisioning_timeout_ms").length() > 0) {
                Log.e(TAG,"Ltebc : provisioning_timeout_ms is available in config file () : " +
                                            mapConfig.getProperty("provisioning_timeout_ms"));
                try {
                    // Example: "60000" checks the provisioning file once a minute; a non-numeric
                    // value keeps the thirty-day default.
                    mProvisioningTMO = Long.parseLong(mapConfig.getProperty("provisioning_timeout_ms"));
                } catch (Exception e) {
                    Log.e(TAG,"Exception while conversion");
                }
            } else {
                Log.e(TAG,"properties.getProperty(provisioning_timeout_ms) is NULL ");
            }
        }else {
            Log.e(TAG,"Ltebc : provisioning_timeout_ms is not available in config file ()");
        }
        Log.i(TAG," mProvisioningTMO : " + mProvisioningTMO);

        if (mapConfig.getProperty("enable_unicast_in_roaming")!= null) {
            Log.e(TAG,"Ltebc : enable_unicast_in_roaming is available in config file () ");
            // Unlike the keys above, an empty value is accepted here and yields false, since
            // Boolean.valueOf("") is false.
            enableUnicastInRoaming = Boolean.valueOf(mapConfig.getProperty("enable_unicast_in_roaming"));
            Log.i(TAG,"Ltebc : loadConfigData() enableUnicastInRoaming :" + enableUnicastInRoaming);
        }
        else {
            enableUnicastInRoaming = false;
            Log.e(TAG,"Ltebc : enable_unicast_in_roaming is not available in config file () ");
        }
        if (mapConfig.getProperty("default_plmn")!= null
                && mapConfig.getProperty("default_plmn").length() > 0) {
            Log.e(TAG,"Ltebc : default_plmn is available in config file () ");
            // Taken as is, without trimming or format checks; any non-empty string becomes the
            // PLMN reported for every SIM query.
            defaultSimPlmn = mapConfig.getProperty("default_plmn");
            Log.i(TAG,"Ltebc : loadConfigData() defaultPlmn :" + defaultSimPlmn);
        }
        else {
            defaultSimPlmn = null;
            Log.e(TAG,"Ltebc : default_plmn is not available in config file () ");
        }

        mRoamingTMO = LTEAppHelper.DEFAULT_ROAMING_TMO;
        if (mapConfig.getProperty("roaming_check_periodicity_ms")!= null) {
            Log.e(TAG,"Ltebc : roaming_check_periodicity_ms is available in config file () ");
            int _roaming_check_TMO = 0;
            try {
                _roaming_check_TMO = Integer.valueOf(mapConfig.getProperty("roaming_check_periodicity_ms"));
            } catch (NumberFormatException e) {
                Log.e(TAG,"Exception while conversion");
            }
            // Values under MIN_ROAMING_TMO (100 ms), empty or non-numeric ones fall back to
            // DEFAULT_ROAMING_TMO (5000 ms).
            if(_roaming_check_TMO >= LTEAppHelper.MIN_ROAMING_TMO) {
                mRoamingTMO = _roaming_check_TMO;
            }
            else {
                Log.i(TAG,"Ltebc : loadConfigData() roaming_check_periodicity_ms value from file is invalid at:" + _roaming_check_TMO + " using Default : " + DEFAULT_ROAMING_TMO);
            }
            Log.i(TAG,"Ltebc : loadConfigData() roaming_check_periodicity_ms :" + mRoamingTMO);
        }
        else {
            Log.e(TAG,"Ltebc : roaming_check_periodicity_ms is not available in config file () ");
        }

        if (mapConfig.getProperty("embms_get_e911_state_retry_attempts")!= null) {
            Log.e(TAG,"Ltebc : embms_get_e911_state_retry_attempts is available in config file () ");
            int _embms_get_e911_state_retry_attempts = 0;
            try {
                _embms_get_e911_state_retry_attempts = Integer.valueOf(mapConfig.getProperty("embms_get_e911_state_retry_attempts"));
            } catch (NumberFormatException e) {
                Log.e(TAG,"Exception while conversion");
            }
            // Zero, a negative value, an empty or a non-numeric one resets the count to 600.
            if(_embms_get_e911_state_retry_attempts > 0) {
                // Example: "20" allows 20 retries, about 1 s of sleeping in
                // onEmbmsServiceConnected.
                EMBMS_GET_E911_STATE_RETRY_ATTEMPTS = _embms_get_e911_state_retry_attempts;
            } else {
                EMBMS_GET_E911_STATE_RETRY_ATTEMPTS = 600;
                Log.e(TAG,"Ltebc : embms_get_e911_state_retry_attempts is less than 1 in config file (); set to default value i.e. 600 ");
            }
            Log.i(TAG,"Ltebc : loadConfigData() EMBMS_GET_E911_STATE_RETRY_ATTEMPTS :" + LTEAppHelper.EMBMS_GET_E911_STATE_RETRY_ATTEMPTS);
        } else {
            LTEAppHelper.EMBMS_GET_E911_STATE_RETRY_ATTEMPTS = 600;
            Log.e(TAG,"Ltebc : embms_get_e911_state_retry_attempts is not available in config file () ");
        }
    }

    /*****************************************************************
     * Method to return the LTE-Broadcast (Receiver/LTEBC) version info
     * by reading from the application context
     */
    private void printVersionInfo() {
        try {
            PackageInfo pi = LTEApplication.getInstance().getApplicationContext().getPackageManager().getPackageInfo(LTEApplication.getInstance().getApplicationContext().getPackageName(), 0);
            if (pi != null) {
                String packageName = pi.packageName;
                int versionCode = pi.versionCode;
                String versionName = pi.versionName;
                Log.d(TAG,"packageName = "+packageName+" versionCode = "+versionCode+" versionName = "+versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,"NameNotFoundException occurred while retrieving packageInfo : " + e.getMessage());
        }
        // A missing package only skips the package line; the library and network lines are logged
        // either way.
        printLteBroadcastVersion();
        printNetworkInformation();
    }

    private void printLteBroadcastVersion() {
        Log.i(TAG,"printLteBroadcastVersion");
        // Logs a fixed text; REL_VERSION is part of the string literal, not a substituted value.
        Log.i(TAG,"LTE Broadcast Library Release Version = REL_VERSION");
    }

    /*****************************************************************
     * Timer task to schedule provisioning check
     */
    private void initiateProvisioningTimer() {
        try {
            Log.e(TAG,"provisioningTimerTask: mProvisioningTMO = " + mProvisioningTMO);
            // shutdownApp cancels the timer held in this field; its task runs on this Timer's own
            // thread.
            mProvisioningTimer = new Timer();
            mProvisioningTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Log.i(TAG,"provisioningTimerTask: expires; checking for provisioning change...");

                    // Runs every mProvisioningTMO ms; compareAndCopyProvisioningFile(false)
                    // returning true is handled as a changed file. The restart alarm is armed
                    // before shutdownApp because shutdownApp ends the process and nothing after it
                    // runs.
                    if (mConfigurationManager.compareAndCopyProvisioningFile(false))
                    {
                        //Provisioning file is changed
                        Log.w(TAG,"provisioningTimerTask: provisioning changed. Request shutdown.");

                        // Start the 10 sec timer before initiating the shutdown
                        LTEBCFactory.getInstance().getCarrierInstance().triggerAlarmAction(RESTART_ALARM_TMO);
                        //Shutdown this app.
                        shutdownApp();
                    }
                    else {
                        Log.i(TAG,"provisioningTimerTask: no provisioning change");
                    }
                }
            };
            //Timer check to check for provisioning change
            mProvisioningTimer.schedule(mProvisioningTimerTask, mProvisioningTMO, mProvisioningTMO);
        } catch(IllegalArgumentException e) {
            Log.e(TAG,"provisioningTimerTask: IllegalArgumentException "+e.toString());
        }
        catch(IllegalStateException e) {
            Log.e(TAG,"provisioningTimerTask: IllegalStateException "+e.toString());
        }
        catch (Exception e) {
            Log.e(TAG,"provisioningTimerTask: Exception "+e.toString());
            e.printStackTrace();
        }
    }

    private void printNetworkInformation() {
        Log.i(TAG,"printNetworkInformation");
        // Only logs the mobile and Wi-Fi NetworkInfo objects; a type with no info is logged as
        // null.
        NetworkInfo mobileNetworkInfoObj = APNFeatureHelper.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        Log.i(TAG,"printNetworkInformation : mobile network state : " + mobileNetworkInfoObj);
        NetworkInfo wifiNetworkInfoObj = APNFeatureHelper.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Log.i(TAG,"printNetworkInformation : wifi network state : " + wifiNetworkInfoObj);

    }

    /**
     * Passes false to the carrier's manageBootReceiverState for every idle notification, then,
     * unless the E911 state is IN, runs HandleJIdleNotification on the thread pool, which stops
     * the root service now or after the configured delay.
     */
    public void handleIdleNotification() {
        Log.i(TAG, "jidleNotification() ");

        LTEBCFactory.getInstance().getCarrierInstance().manageBootReceiverState(false);

        if(e911State != LTEAppHelper.E911State.E911_STATE_IN) {
            Log.i(TAG, "e911State is not E911_STATE_IN - Invoking HandleJIdleNotification ");
            new HandleJIdleNotification().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
        } else {
            Log.i(TAG, "e911State is E911_STATE_IN - Not Invoking HandleJIdleNotification ");
        }
    }

    /**
     * Counterpart of handleIdleNotification: passes true to manageBootReceiverState, marks
     * mspRegisterCalled, takes one keep-alive and cancels any pending idle shutdown timer.
     */
    public void handleActiveNotification() {
        Log.i(TAG,"jactiveNotification() ");

        LTEBCFactory.getInstance().getCarrierInstance().manageBootReceiverState(true);

        //set flag to indicate that msp Register is called for the first time.
        //this is set to true only if jactiveNotification is called after JidleNotification
        //jactiveNotification is called as a part of MSP init as well ignore that
        //also handle the case where we receive both jidle and jactive notification and stopRootService is called.
        //later MSP dereg callBack invoked, in such case we want to avoid shutDown timer start
        mspRegisterCalled = true;

        //shutdownLockOn when msp active notification is received
        Log.i(TAG,"shutdownLockOn  called");
        // Example: from a count of 0 this returns 0 and leaves 1; when the idle timer later fires,
        // shutdownLockOff brings it back to 0 and shutdownApp exits.
        int keepAliveCount = shutdownLockOn();
        Log.i(TAG, "jactiveNotification : keepAliveCount = " + keepAliveCount);

        if(mspShutDownTimer != null)
        {
            Log.i(TAG," jactiveNotification mspShutDownTimer is cancelled");
            // Cancelling here keeps an idle shutdown scheduled earlier from stopping the root
            // service after activity has resumed.
            mspShutDownTimer.cancel();
            mspShutDownTimer = null;
        }
        else
        {
            Log.i(TAG,"jactiveNotification() mspShutDownTimer is NULL ");
        }
    }

    /***************************************************************
     * MSP callback handlers to return required fields values to MSP
     ***************************************************************/

    /**
     * @brief   : return the list of  SIM PLMNs to use for broadcast.
     *           Asset file entry can over-ride this
     *       List will be reset as this method is typically executed on SIM change which
     *       will make some of these entries irrelevant.
     * @param   : None
     * @return  : The PLMN IDs as an array of MCC MNC strings
     */
    public String[] handleGetListOfValidSIMPLMN() {
        Log.d(TAG, "jgetListOfValidSIMPLMN:");

        String [] _simPlmnArray = null;
        // A configured default_plmn wins over the SIMs: the result is then the single entry
        // {defaultSimPlmn} and simPlmnList is left untouched.
        if(LTEAppHelper.defaultSimPlmn != null && !LTEAppHelper.defaultSimPlmn.isEmpty()) {
            Log.i(TAG, "jgetListOfValidSIMPLMN: using defaultSimPlmn from asset file: "+ defaultSimPlmn );
            _simPlmnArray = new String[1];
            _simPlmnArray[0] = LTEAppHelper.defaultSimPlmn;
        } else {
            // clear the static plmn list  before getting the current sims to handle overwrites
            if (simPlmnList != null) {
                Log.d(TAG, "jgetListOfValidSIMPLMN: clearing old simplmn list");
                // Cleared first because updateSimPlmnList only appends values not yet seen;
                // without this, PLMNs of removed SIMs would stay in the list.
                simPlmnList.clear();
            }
            Log.d(TAG, "jgetListOfValidSIMPLMN: invoked updateSimOperatorforMultipleSims()");
            // Also refreshes defaultVoiceSimPlmn and defaultDataSimPlmn, which the two
            // default-carrier getters below return.
            updateSimOperatorforMultipleSims();
            Log.d(TAG, "jgetListOfValidSIMPLMN: simPlmnList = " + simPlmnList);

            if (simPlmnList != null && simPlmnList.size() > 0) {
                _simPlmnArray = new String[simPlmnList.size()];
                _simPlmnArray = simPlmnList.toArray(_simPlmnArray);
                Log.d(TAG, "jgetListOfValidSIMPLMN: _simPlmnArray length = " + _simPlmnArray.length);
                Log.d(TAG, "jgetListOfValidSIMPLMN: _simPlmnArray = " + Arrays.toString(_simPlmnArray));
            } else {
                Log.d(TAG, "jgetListOfValidSIMPLMN: simPlmnList is empty or null");
                // No SIM PLMN found: the caller still gets a one-element array whose only entry is
                // null.
                _simPlmnArray = new String[1];
            }
        }
        return _simPlmnArray;
    }

    /**
     * @brief   : return the Current Voice/Subscription Carrier PLMN.
     *          Asset file entry can over-ride this
     *          Only one (reported by previous call to getSimOpertor List )
     *          will be reset as this method is typically executed on SIM change which
     *         will make some of these entries irrelevant.
     * @param   : None
     * @return  : The PLMN ID as a single MNC MCC
     */
    public String handleGetDefaultVoiceCarrierSIMPLMN() {
        String  voiceSimPLMN = null;
        // Returns the value cached by the last getPreferedVoiceSubs run, not a fresh lookup, so it
        // may be null or reflect an older SIM state.
        if (LTEAppHelper.defaultSimPlmn != null && !LTEAppHelper.defaultSimPlmn.isEmpty()) {
            Log.i(TAG, "jgetDefaultVoiceCarrierSIMPLMN: using defaultSimPlmn from asset file: " + LTEAppHelper.defaultSimPlmn);
            voiceSimPLMN = LTEAppHelper.defaultSimPlmn;
        } else {
            Log.d(TAG, "jgetDefaultVoiceCarrierSIMPLMN: defaultVoiceSimPlmn = " + defaultVoiceSimPlmn);
            voiceSimPLMN = defaultVoiceSimPlmn;
        }
        return voiceSimPLMN;
    }

    /**
     * @brief   : return the Current Default Data Carrier SIM PLMN.
     *          Asset file entry can over-ride this
     *          Only one (retrieved with previous call to getSimOperator List)
     *          will be reset. This will make some of these entries irrelevant.
     * @param   : None
     * @return  : The PLMN ID as a single MNC MCC
     */
    public String handleGetDefaultDataCarrierSIMPLMN() {
        String  dataSimPLMN = null;
        // Returns the value cached by the last getPreferedDataSubs run, which may be null when no
        // data subscription was ever found.
        if (LTEAppHelper.defaultSimPlmn != null && !LTEAppHelper.defaultSimPlmn.isEmpty()) {
            Log.i(TAG, "jgetDefaultDataCarrierSIMPLMN: using defaultSimPlmn from asset file: " + LTEAppHelper.defaultSimPlmn);
            dataSimPLMN = LTEAppHelper.defaultSimPlmn;
        } else {
            Log.d(TAG, "jgetDefaultDataCarrierSIMPLMN: defaultDataSimPlmn = " + defaultDataSimPlmn);
            dataSimPLMN = defaultDataSimPlmn;
        }
        return dataSimPLMN;
    }

    /**
     * Keep alive counter is increment by one, when a upstream component wants to
     * keep LTEBC up even when all upstream components are down.
     *
     * @return the counter value before the increment
     */
    public synchronized int shutdownLockOn() {
        Log.e(TAG,"shutdownLockOn() sKeepAlive" + sKeepAlive);
        // Post-increment returns the count before this call: a first lock on a zero count returns
        // 0 and leaves 1.
        return sKeepAlive++;
    }

    /**
     * Keep alive that was set earlier with 'shutdownLockOn', are reset by this API.
     * When the counter reaches zero, LTEBC will be shutdown
     */
    public synchronized void shutdownLockOff() {
        Log.e(TAG,"shutdownLockOff() sKeepAlive" + sKeepAlive);

        // A release at zero is ignored rather than going negative; reaching zero calls
        // shutdownApp, which exits the process, so nothing after this call runs.
        if(sKeepAlive > 0) {
            sKeepAlive--;
            if(sKeepAlive == 0) {
                shutdownApp();
            }
        }
    }

    /******************************************************************
     * MSP JNI APIs  are registered here with callbacks
     *****************************************************************/

    /**
     * Method to check if MSP lib is already initialized
     */
    public boolean isMSPInitialized() {
        // Needs the native library loaded as well as a successful init; shutDownMSP and
        // shutdownApp call jshutdown only when this is true.
        return LTEApplication.getInstance().isMSPLibLoaded() && mIsMSPInitialized;
    }

    /**
     * Method to check if MSP lib init is in progress
     */
    public boolean isMSPInitPending() {
        return mIsMSPInitPending;
    }

    /**
     * Returns msi port needed by TMGI NLA stack
     *
     * @return int msiPort
     */
    public int getMSIPort() {
        Log.i(TAG, " calling .. jgetMsiPort ");
        // 0 is the not-yet-fetched marker, so if the middleware itself answers 0, every call asks
        // again.
        if(msiPort == 0){
			msiPort = lteApplication.jgetMsiPort();
		}
        Log.i(TAG, " msiPort from MSP :" + msiPort);
        return msiPort;
    }

    /**
     * This and the next three getters forward to their native call on every invocation, with no
     * caching, and only log the result.
     */
    public int getHttpConnectionTimeout() {
        Log.i(TAG, " calling .. jgetHttpConnectionTimeout ");
        int res = lteApplication.jgetHttpConnectionTimeout();
        Log.i(TAG, " called jgetHttpConnectionTimeout :" + res);
        return res;
    }

    public int getHttpRetryIntervalFactor() {
        Log.i(TAG, " calling .. jgetHttpRetryIntervalFactor ");
        int res = lteApplication.jgetHttpRetryIntervalFactor();
        Log.i(TAG, " called jgetHttpRetryIntervalFactor :" + res);
        return res;
    }

    public int getHttpRetryAttempts() {
        Log.i(TAG, " calling .. jgetHttpRetryAttempts ");
        int res = lteApplication.jgetHttpRetryAttempts();
        Log.i(TAG, " called jgetHttpRetryAttempts:" + res);
        return res;
    }

    public String getNetworkConstraintForADP() {
        Log.i(TAG, " calling .. jgetNetworkConstraintForADP ");
        String res = lteApplication.jgetNetworkConstraintForADP();
        Log.i(TAG, " called jgetNetworkConstraintForADP:" + res);

        return res;
    }
    /**
     * Function to give jindicateSimChange notification to MSP
     */
    public void indicateSimChange(String simPLMN) {
        // With a configured default_plmn the middleware always sees that PLMN, so a SIM swap is
        // only logged.
        if((LTEAppHelper.defaultSimPlmn != null && !LTEAppHelper.defaultSimPlmn.isEmpty())) {
            Log.i(TAG, " ignoring sim swap. using default from asset file: "+ LTEAppHelper.defaultSimPlmn);
        } else {
            Log.i(TAG, " calling .. jupdateSIMPLMNIfConfigured ");
            Log.i(TAG, " calling jupdateSIMPLMNIfConfigured with simPLMN:" + simPLMN);
            // true is taken as the middleware accepting the new PLMN without a restart; false
            // leads to a restart, with the 10 s alarm armed first because shutdownApp exits the
            // process.
            if (lteApplication.jupdateSIMPLMNIfConfigured(simPLMN)) {
                Log.i(TAG, " called .. jIsSIMPLMNConfigured : restart Not Needed for simPLMN:" + simPLMN);
            } else {
                Log.i(TAG, " called .. jIsSIMPLMNConfigured : restart Needed for simPLMN:" + simPLMN);
                Log.w(TAG, "Shutting down due to hot sim swap");

                // Start the 10 sec timer before initiating the shutdown
                LTEBCFactory.getInstance().getCarrierInstance().triggerAlarmAction(RESTART_ALARM_TMO);
                shutdownApp();
            }
        }
    }

    /**
     * Updates network state information to MSP lib
     *
     * @param cellPLMN
     *            current cell PLMN
     * @param isRoamingState
     *            1 when roaming, 0 otherwise
     *
     */
    public void networkStateUpdate(String cellPLMN, int isRoamingState) {
        Log.i(TAG, " calling .. jNetworkStateUpdate ");
        // Example: with enableUnicastInRoaming true, a roaming state of 1 reaches the middleware
        // as 0; with the flag false, 1 is passed unchanged.
        if(enableUnicastInRoaming && isRoamingState > 0) {
            Log.i(TAG, " changing roamingState to 0 first ");
            isRoamingState = 0;
        }

        Log.i(TAG, " calling jNetworkStateUpdate with cellPLMN:"+cellPLMN + " isRoamingState:"+isRoamingState);
        lteApplication.jNetworkStateUpdate(cellPLMN, isRoamingState);
        Log.i(TAG, " called .. jNetworkStateUpdate");
    }
    /**
     * Start LTE Broadcast library (or) MSP lib (Middleware), by performing the
     * initialization steps in it. This method is executed only if MSPlib is not initialized.
     * This method is synchronized to avoid redundant initialzation steps
     *
     * return boolean the init success status
     */
    public synchronized boolean initializeMSP() {
        Log.i(TAG, "initializeMSP: mIsMSPInitialized :" + mIsMSPInitialized);
        Log.i(TAG, "MSP Init starting");
        // An already initialized library skips the whole block; the method then only clears
        // mIsMSPInitPending and returns true.
        if (!mIsMSPInitialized) {
            try {
                mIsMSPInitPending = true;

                // Both paths are recomputed on every attempt and kept in the static fields that
                // getMountPointsList also reads.
                internalDataPath = LTEApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
                externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                Log.i(TAG, "internalDataPath " + internalDataPath);
                Log.i(TAG, "externalPath " + externalPath);

                // Fills mNewSimPLMN, mNewCellPLMN and mNewIsRoaming and returns the SIM state; the
                // choice below depends on these.
                int simStateID = getCurrentPLMNsAndRoamingState();
                // SIM PLMN order: configured default_plmn, then the probed PLMN when the SIM is
                // READY and the value non-empty, else the empty string.
                if(LTEAppHelper.defaultSimPlmn != null && !LTEAppHelper.defaultSimPlmn.isEmpty()) {
                    Log.i(TAG, "Assigning default plmn : "+ defaultSimPlmn );
                    mSimPLMN = defaultSimPlmn;
                }else if(simStateID == TelephonyManager.SIM_STATE_READY && mNewSimPLMN != null && !mNewSimPLMN.isEmpty()){
                    Log.i(TAG, "Sim State Ready. Store PLMN: " + mNewSimPLMN );
                    mSimPLMN = mNewSimPLMN;
                }else{
                    mSimPLMN = "";
                }
                // The probed SIM PLMN is consumed here; mSimPLMN now holds the value later roaming
                // ticks compare against.
                mNewSimPLMN = null;

                // The roaming timer starts once and outlives a failed init, so later ticks can
                // retry initializeMSP; shutDownRoamingMonitoring nulls the field so a later init
                // starts a fresh timer.
                if (mRoamingTimer == null) {
                    initiateRoamingMonitoring();
                }

                Log.i(TAG, "initializeMSP: mNewCellPLMN = "+ mNewCellPLMN+", mSimPLMN = "+mSimPLMN);

                // Recorded before jinitialize so the first roaming tick compares against what the
                // middleware was given.
                mCellPLMN = mNewCellPLMN;
                mIsRoaming = mNewIsRoaming;

                mspState = MSPState.MSP_STATE_INIT;

                Log.i(TAG, "Calling jinitialize with externalPath:" + externalPath + " internalDataPath:" + internalDataPath + " cellPLMN:" + mNewCellPLMN +
                        " simPLMN:" + mSimPLMN + " isRoaming:"+mNewIsRoaming);
                // The flag goes to jinitialize as 1 or 0; argument order is external path,
                // internal path, this flag, cell PLMN, SIM PLMN, roaming as 1 or 0.
                boolean carrierConfigChanged = LTEBCFactory.getInstance().getCarrierInstance().isCarrierConfigChanged();
                Log.i(TAG, "carrierConfigChanged: " + carrierConfigChanged);

                Log.i(TAG, "Calling jinitialize with (LTEAppHelper.externalPath, LTEAppHelper.internalDataPath, (carrierConfigChanged) ? 1 : 0, mNewCellPLMN, mSimPLMN, (mNewIsRoaming) ? 1 : 0");
                mspInitResult = lteApplication.jinitialize(externalPath, internalDataPath, (carrierConfigChanged) ? 1 : 0, mNewCellPLMN, mSimPLMN, (mNewIsRoaming) ? 1 : 0);

                Log.i(TAG, "  mspInitResult  " + mspInitResult);

                mNewCellPLMN = "0";
                mNewIsRoaming = false;
                // 70001 is a warning that still counts as success. Example: result 1 or 70001 sets
                // RUNNING and fetches the MSI port; any other value, say 0, is sent as an error
                // code and the root service is stopped.
                mIsMSPInitialized = (mspInitResult == 1
                                                   || mspInitResult == MSP_WARNING_NETWORK_CHANGE_DETECTED);
                if(mIsMSPInitialized) {
                    Log.i(TAG, "Calling jgetMsiPort ");
                    msiPort = lteApplication.jgetMsiPort();
                    Log.i(TAG, "msiPort from MSP :" + msiPort);
                    mspState = MSPState.MSP_STATE_RUNNING;
                    LTEBCFactory.getInstance().getCarrierInstance().updateMiddlewareUpgradeURI();
                } else {
                    //ReportFatalError to UI
                    new HandleProcessErrorMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {Integer.toString(mspInitResult)});
                    if (mspInitResult != MSP_WARNING_NETWORK_CHANGE_DETECTED) {
                        ReceiverHelper.stopRootService();
                    }
                    Log.e(TAG,"initializeMSP(): MSP is not initalized.");
                }
                // Runs after both success and failure of jinitialize, so the middleware gets the
                // current mount points either way.
                updateMountPoints();

            } catch (SecurityException se) {
                // Any exception in the block is only logged; mIsMSPInitialized keeps the value it
                // had when the exception was thrown.
                Log.i(TAG, "initializeMSP() SecurityException = " + se.toString());
            } catch (Exception e) {
                Log.i(TAG, "initializeMSP(): Exception = " + e.toString());
                e.printStackTrace();
            }
        }

        mIsMSPInitPending = false;

        Log.i(TAG, "MSP Init completed");
        return mIsMSPInitialized;
    }

    private int getCurrentPLMNsAndRoamingState() {
        Log.i(TAG, "getCurrentPLMNsAndRoamingState:");

        TelephonyManager tMgr = (TelephonyManager)LTEApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        int simStateID = 0;
        //API Level 22 from Lollipop MR1 forward has new Subscription methods on TelephonyManager
        if(mIsSubscriptionApiSupported) {
            // To support backward compatibility by reflection, need to check subscription manager
            // android.telephony.SubscriptionManager through reflection instead of plain import
            try {
                Class<?> subscriptionMgrClass = Class.forName("android.telephony.SubscriptionManager");
                Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
                Class<?> subInfoRecordClass = null;
                Log.i(TAG, "getCurrentPLMNsAndRoamingState: SDK_INT ===" + android.os.Build.VERSION.SDK_INT);
                /* In LMR1 SubscriptionInfo class was introduced as SubInfoRecord. Use appropriate
                 * class based on API Level
                 */
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
                    subInfoRecordClass = Class.forName("android.telephony.SubInfoRecord");
                }  else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
                    subInfoRecordClass = Class.forName("android.telephony.SubscriptionInfo");
                }

                Object subInfo = getDataSubInfoObject(subscriptionMgrClass);
                Log.i(TAG, "getCurrentPLMNsAndRoamingState: subInfoRecordClass = " + subInfoRecordClass + ", subInfo =" + subInfo);
                if(subInfo != null) {
                    int mcc = getMccFromSubInfo(subInfoRecordClass, subInfo);
                    int mnc = getMncFromSubInfo(subInfoRecordClass, subInfo);
                    int slot = getSlotIdFromSubInfo(subInfoRecordClass, subInfo);
                    long sub = getSubIDFromSubInfo(subInfoRecordClass, subInfo);
                    Log.i(TAG,"SubscriptionManager DataSubInfo subInfo:"+ subInfo.toString() + " sub:"+sub+ " slot:"+slot + " mcc:"+mcc + " mnc:"+mnc);
                    //Data subscription is active. Get cellPLMN and roaming information
                    mNewCellPLMN =  getCellPLMNForSubID(tMgr);
                    // With unicast in roaming enabled the lookup is skipped, so mNewIsRoaming
                    // keeps the false it held before the probe.
                    if(!enableUnicastInRoaming) {
                        mNewIsRoaming = getIsRoamingForSub(tMgr, telephonyClass, sub);
                    }
                    // check if Sim is ready in the preferred data slot
                    simStateID = getSimStateForSlot(tMgr,telephonyClass,slot);
                    if(simStateID == TelephonyManager.SIM_STATE_READY) {
                        // Example: mcc 1 and mnc 23 format as "001023"; each part is zero-padded
                        // to three digits, so a two-digit MNC always gains a leading zero.
                        mNewSimPLMN = String.format("%03d%03d", mcc, mnc);
                    }
                    Log.i(TAG, "SubscriptionManager New API. simStateID:" + simStateID + " simPLMN:"+mNewSimPLMN+" cellPLMN:"+mNewCellPLMN + " isRoaming:"+mNewIsRoaming);
                } else {
                    //If no Sim present or there is no network at all this API returns null. Use the older way to get sim info
                    Log.i(TAG,"SubscriptionManager subInfo Null. No Sim or no network at all.");
                    // Without a data subscription the default SIM's operator and state come from
                    // TelephonyManager; the cell PLMN is not probed here and keeps the value set
                    // before the call, normally "0".
                    mNewSimPLMN = tMgr.getSimOperator();
                    simStateID = tMgr.getSimState();
                    Log.i(TAG,"Fetch of simState:" + simStateID + " simPLMN:" + mNewSimPLMN);
                }

            } catch (ClassNotFoundException e) {
                Log.i(TAG,"SubscriptionManager Method/Field FAILED: " + e.toString());
                e.printStackTrace();
                // Any reflection failure turns the subscription path off for the rest of the
                // process and falls through to the plain path below in this same call.
                mIsSubscriptionApiSupported = false;
            } catch (NoSuchMethodException e) {
                Log.i(TAG,"SubscriptionManager Method/Field FAILED: " + e.toString());
                e.printStackTrace();
                mIsSubscriptionApiSupported = false;
            } catch (IllegalArgumentException e) {
                Log.i(TAG,"SubscriptionManager Method/Field FAILED: " + e.toString());
                e.printStackTrace();
                mIsSubscriptionApiSupported = false;
            } catch (IllegalAccessException e) {
                Log.i(TAG,"SubscriptionManager Method/Field FAILED: " + e.toString());
                e.printStackTrace();
                mIsSubscriptionApiSupported = false;
            } catch (InvocationTargetException e) {
                Log.i(TAG,"SubscriptionManager Method/Field FAILED: " + e.toString());
                e.printStackTrace();
                mIsSubscriptionApiSupported = false;
            } catch (NoSuchFieldException e) {
                Log.i(TAG,"SubscriptionManager Method/Field FAILED: " + e.toString());
                e.printStackTrace();
                mIsSubscriptionApiSupported = false;
            }
        } // if (mIsSubscriptionApiSupported)

        // KitKat or older
        if(!mIsSubscriptionApiSupported) {
            Log.i(TAG,"getCurrentPLMNsAndRoamingState: get sim and cell PLMN in KK or older");
            mNewSimPLMN = tMgr.getSimOperator();
            simStateID = tMgr.getSimState();
            Log.i(TAG,"Fetch of simState:" + simStateID + " simPLMN:" + mNewSimPLMN);

            //fetch roaming status from connection manager
            mNewIsRoaming = getIsRoaming();

            List<CellInfo> cellList = null;
            try {
                // A SecurityException or other failure leaves cellList null, which getCellPLMN
                // turns into an empty PLMN and the check below into "0".
                cellList = tMgr.getAllCellInfo();
                if(cellList != null)
                    Log.i(TAG, "getCurrentPLMNsAndRoamingState: cellList size = " + cellList.size());
            } catch (SecurityException se) {
                Log.i(TAG, "getCurrentPLMNsAndRoamingState: SecurityException = " + se.toString());
            } catch (Exception se) {
                Log.i(TAG, "getCurrentPLMNsAndRoamingState: Exception = " + se.toString());
            }

            Log.i(TAG,"getCellPLMN() invoked from KK or older");
            mNewCellPLMN = getCellPLMN(cellList);
        }

        /* Logic to handle invalid or empty cell PLMN value. Set to default
         * of 0
         */
        if(mNewCellPLMN == null || mNewCellPLMN.trim().length() == 0) {
            Log.i(TAG,"getCurrentPLMNsAndRoamingState: setting default value for mNewCellPLMN");
            mNewCellPLMN = "0";
        }
        Log.i(TAG,"enableUnicastInRoaming:" + enableUnicastInRoaming+" isRoamingFlag:"+ mNewIsRoaming);
        return simStateID;
    }



    /**
     * Get the Sim State for the SubscriptionManager slot index being passed
     * @param tMgr
     * @param telephonyClass
     * @param slot
     * @return
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private int getSimStateForSlot(TelephonyManager tMgr, Class<?> telephonyClass,  int slot) throws NoSuchMethodException,
                                                                                            IllegalAccessException, InvocationTargetException {
        // Calls TelephonyManager.getSimState(int) by reflection with a slot index; a missing
        // method surfaces as NoSuchMethodException, which the caller turns into the plain path.
        Method getSimStateIdMethod = telephonyClass.getDeclaredMethod("getSimState", int.class);
        return (Integer)getSimStateIdMethod.invoke(tMgr, slot);
    }


    /**
     * Get the SubscriptionManager isNetWorkRoaming for a given Subscription. These methods differ By Android API Level
     * @param tMgr
     * @param telephonyClass
     * @param sub
     * @return
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private boolean getIsRoamingForSub(TelephonyManager tMgr, Class<?> telephonyClass,  long sub) throws NoSuchMethodException,
                                                                                                     IllegalAccessException, InvocationTargetException {
        boolean isRoaming = false;
        Log.i(TAG, "getCurrentPLMNsAndRoamingState: getIsRoamingForSub sub = "+sub);
        // API 21 takes a long subscription ID and later levels an int, hence the narrowing cast;
        // below 21 false is returned without a lookup.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
            Method isNetworkRoamingMethod = telephonyClass.getDeclaredMethod("isNetworkRoaming", long.class);
            isRoaming = (boolean)isNetworkRoamingMethod.invoke(tMgr, sub);
            Log.i(TAG, "getCurrentPLMNsAndRoamingState: getIsRoamingForSub isRoaming = "+isRoaming);
        } else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            Method isNetworkRoamingMethod = telephonyClass.getDeclaredMethod("isNetworkRoaming", int.class);
            isRoaming = (boolean)isNetworkRoamingMethod.invoke(tMgr, (int)sub);
            Log.i(TAG, "getCurrentPLMNsAndRoamingState: getIsRoamingForSub(API Level 22) isRoaming = "+isRoaming);
        }
        return isRoaming;
    }

    /*
     *   Get the Sim PLMN based on Android API Level
     */
    private String getSimOperatorForSub(Object tMgr, Class<?> telephonyClass,  long sub) throws NoSuchMethodException,
                                                                                                     IllegalAccessException, InvocationTargetException {
        String simPlmn = "";
        Log.i(TAG, "getCurrentPLMNsAndRoamingState: getSimOperatorForSub sub = "+sub);
        // Same level split as getIsRoamingForSub; below API 21 the result is the empty string,
        // which updateSimPlmnList ignores.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
            Method getSimOperatorMethod = telephonyClass.getDeclaredMethod("getSimOperator", long.class);
            simPlmn = (String)getSimOperatorMethod.invoke(tMgr, sub);
            Log.i(TAG, "getCurrentPLMNsAndRoamingState: getSimOperatorForSub sub = "+sub);
        } else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            Method getSimOperatorMethod = telephonyClass.getDeclaredMethod("getSimOperator", int.class);
            simPlmn = (String)getSimOperatorMethod.invoke(tMgr, (int)sub);
            Log.i(TAG, "getCurrentPLMNsAndRoamingState: getSimOperatorForSub(API Level 22) simPlmn = "+simPlmn);
        }
        return simPlmn;
    }



    /**
     *  Get the cell info for the provided subscription, basically this is invoking
     *  TelephonyManager.getAllCellInfo()
     * @param tMgr
     * @return
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NullPointerException
     */
    private String getCellPLMNForSubID(TelephonyManager tMgr) throws NoSuchMethodException,
                                                              IllegalAccessException, InvocationTargetException, NullPointerException {
        // The carrier instance supplies the cell list and getCellPLMN picks the PLMN; a null list
        // yields the empty string.
        List<CellInfo> cellList = LTEBCFactory.getInstance().getCarrierInstance().getAllCellInfo(tMgr);
        Log.i(TAG,"getCellPLMN() invoked from Android L or higher");
        return getCellPLMN(cellList);
    }

    /***************************/
    /**
     * Returns the Subscription object for the default Data Subscription I what ever
     * flavor of the Android Version supports
     * @param subscriptionMgrClass
     * @return
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NullPointerException
     */
    private Object getDataSubInfoObject(Class<?> subscriptionMgrClass) throws NoSuchMethodException,
              IllegalAccessException, InvocationTargetException, NullPointerException {
        Object subInfo = null;

        // API 21 calls a static getter, hence invoke with null; later levels call an instance
        // getter on the subscription system service. Null means no default data subscription or a
        // level below 21.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
            Method getDefaultDataSubInfoMethod = subscriptionMgrClass.getDeclaredMethod("getDefaultDataSubInfo");
            subInfo = getDefaultDataSubInfoMethod.invoke(null);
            Log.i(TAG,"getCurrentPLMNsAndRoamingState: getDataSubInfoObject subInfo = " + subInfo);
        }  else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The literal is the name held by Context.TELEPHONY_SUBSCRIPTION_SERVICE.
            Object subsMgr = LTEApplication.getInstance().getApplicationContext().getSystemService("telephony_subscription_service");
            Method getDefaultDataSubInfoMethod = subscriptionMgrClass.getDeclaredMethod("getDefaultDataSubscriptionInfo");
            subInfo = getDefaultDataSubInfoMethod.invoke(subsMgr);
            Log.i(TAG,"getCurrentPLMNsAndRoamingState: getDefaultDataSubscriptionInfo subInfo = " + subInfo);
        }

        return  subInfo;
    }

    /**
     * Returns the Subscription object for the default Voice Subscription I
     * what ever
     * flavor of the Android Version supports
     *
     * @param subscriptionMgrClass
     * @return
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NullPointerException
     */
    private Object getVoiceSubInfoObject(Class<?> subscriptionMgrClass) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException, NullPointerException {
        Object subInfo = null;

        // Mirrors getDataSubInfoObject for the default voice subscription, with the same null
        // cases.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
            Method getDefaultVoiceSubInfoMethod = subscriptionMgrClass.getDeclaredMethod("getDefaultVoiceSubInfo");
            subInfo = getDefaultVoiceSubInfoMethod.invoke(null);
            Log.i(TAG, "getCurrentPLMNsAndRoamingState: getVoiceSubInfoObject subInfo = " + subInfo);
        } else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            Object subsMgr = LTEApplication.getInstance().getApplicationContext().getSystemService("telephony_subscription_service");
            Method getDefaultVoiceSubInfoMethod = subscriptionMgrClass.getDeclaredMethod("getDefaultVoiceSubscriptionInfo");
            subInfo = getDefaultVoiceSubInfoMethod.invoke(subsMgr);
            Log.i(TAG, "getCurrentPLMNsAndRoamingState: getVoiceSubInfoObject subInfo = " + subInfo);
        }
        return subInfo;
    }


    /**
     * Gets the mcc associated with the subInfo object based on android API level
     * @param subInfoRecordClass  Required only for LMR1
     * @param subInfo Subscription object
     * @return
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     * @throws NullPointerException
     */
    private int getMccFromSubInfo(Class<?> subInfoRecordClass, Object subInfo)throws NoSuchMethodException,
                                                                         InvocationTargetException, NoSuchFieldException, IllegalAccessException, NullPointerException {
        int mcc=-1;
        if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
            /* In LMR1 SubscriptionInfo class was introduced as SubInfoRecord. Use appropriate
            * class based on API Level
            */
            // On API 21 the value is read straight from the record's field. Below API 21 the
            // result stays -1.
            Field mccField = subInfoRecordClass.getDeclaredField("mcc");
            mcc = mccField.getInt(subInfo);
            Log.i(TAG,"getCurrentPLMNsAndRoamingState: getMccFromSubInfo mcc = " + mcc);
        } else if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            Method getMccMethod = subInfoRecordClass.getDeclaredMethod("getMcc");
            mcc = (int)getMccMethod.invoke(subInfo);
            Log.i(TAG,"getCurrentPLMNsAndRoamingState: getMccFromSubInfo getMcc = " + mcc);
        }

        return mcc;
    }

    /**
     * Gets the Mnc associated with the subInfo object based on android API level
     * @param subInfoRecordClass  Required only for LMR1
     * @param subInfo Subscription object
     * @return
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     * @throws NullPointerException
     */
    private int getMncFromSubInfo(Class<?> subInfoRecordClass, Object subInfo)throws NoSuchMethodException,
                                                                         InvocationTargetException, NoSuchFieldException, IllegalAccessException, NullPointerException {
        // Same split as getMccFromSubInfo: field mnc on API 21, getMnc() on later levels, -1
        // below.
        int mnc=-1;
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
            Field mncField = subInfoRecordClass.getDeclaredField("mnc");
            mnc = mncField.getInt(subInfo);
            Log.i(TAG,"getCurrentPLMNsAndRoamingState: getMncFromSubInfo mnc = " + mnc);
        } else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            Method getMncMethod = subInfoRecordClass.getDeclaredMethod("getMnc");
            mnc = (int)getMncMethod.invoke(subInfo);
            Log.i(TAG,"getCurrentPLMNsAndRoamingState: getMncFromSubInfo getMnc = " + mnc);
        }
        return mnc;
    }

    /**
     * Get the SiM Slot Index for a Subscription Info object based on the Android API level
     * @param subInfoRecordClass Required Only for LMR1
     * @param subInfo
     * @return
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     * @throws NullPointerException
     */
    private int getSlotIdFromSubInfo(Class<?> subInfoRecordClass, Object subInfo) throws NoSuchMethodException,
                                      InvocationTargetException, NoSuchFieldException, IllegalAccessException, NullPointerException {
        int slot = -1;
        // Read from slotId on API 21 and getSimSlotIndex() later; getSimStateForSlot uses it as
        // its slot argument, and -1 is the result below API 21.
        if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
            Field slotIdField = subInfoRecordClass.getDeclaredField("slotId");
            slot = slotIdField.getInt(subInfo);
            Log.i(TAG,"getCurrentPLMNsAndRoamingState: getSlotIdFromSubInfo slot = " + slot);
        } else if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            Method slotMethod = subInfoRecordClass.getDeclaredMethod("getSimSlotIndex");
            slot = (int)slotMethod.invoke(subInfo);
            Log.i(TAG,"getCurrentPLMNsAndRoamingState: getSlotIdFromSubInfo getSimSlotIndex = " + slot);
        }
        return slot;
    }

    /**
     * Gets the Subscription ID of the Subscription Info object based on the Android API level
     * @param subInfoRecordClass Required only for LMR1
     * @param subInfo
     * @return
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     * @throws NullPointerException
     */
    private long getSubIDFromSubInfo(Class<?> subInfoRecordClass, Object subInfo) throws NoSuchMethodException,
                                     InvocationTargetException, NoSuchFieldException, IllegalAccessException, NullPointerException {
        long sub = -1;
        // API 21 stores a long field while later getters return int, widened here so both paths
        // share one long result.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
            Field subIdField = subInfoRecordClass.getDeclaredField("subId");
            sub = subIdField.getLong(subInfo);
            Log.i(TAG,"getCurrentPLMNsAndRoamingState: getSubIDFromSubInfo sub = " +sub);
        } else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            Method getSubscriptionIdMethod = subInfoRecordClass.getDeclaredMethod("getSubscriptionId");
            int subscriptionId = (int)getSubscriptionIdMethod.invoke(subInfo);
            Log.i(TAG,"getCurrentPLMNsAndRoamingState: getSubIDFromSubInfo sub = " +subscriptionId);
            sub = subscriptionId;
        }
        return sub;
    }



    /**
     * Returns the zero-padded MCC+MNC of the first registered LTE cell, or "" when the list is
     * null, holds no LTE cell or none of its LTE cells is registered; other radio types are
     * skipped.
     */
    private String getCellPLMN(List<CellInfo> cellList) {
        int networkMcc = -1;
        int networkMnc = -1;
        Log.i(TAG,"getCellPLMN: ");

        if(cellList != null){
            Log.i(TAG, "getCellPLMN: cellList size = " + cellList.size());
            Log.i(TAG,"getCellPLMN: print all available CellInfo = " + cellList.toString());
            for(CellInfo cInfo: cellList) {
                Log.i(TAG,"getCellPLMN: Candidate Cell " +cInfo.toString());
                if(cInfo instanceof CellInfoLte) {
                    Log.i(TAG, "LTE Cell :" + cInfo.toString() + " isReg:" + cInfo.isRegistered()
                            + " mcc:"+ ((CellInfoLte)cInfo).getCellIdentity().getMcc()
                            + " mnc:"+ ((CellInfoLte)cInfo).getCellIdentity().getMnc());
                    if(cInfo.isRegistered()) {
                        networkMcc = ((CellInfoLte)cInfo).getCellIdentity().getMcc();
                        networkMnc = ((CellInfoLte)cInfo).getCellIdentity().getMnc();
                        Log.i(TAG,"We're registered with this LTE Cell. mcc:"+networkMcc + " mnc:" + networkMnc );
                        // Stops at the first registered LTE cell, so with two registered LTE cells
                        // the earlier one in the list wins.
                        break;
                    }
                }
            }

        }

        String cellPLMN = "";
        // Both codes must have been set; the -1 start values mark the no-cell case.
        if(networkMcc != -1 && networkMnc != -1) {
            cellPLMN = String.format("%03d%03d", networkMcc, networkMnc);
        }

        Log.i(TAG,"Found cellPLMN: "+cellPLMN + " from mcc/mnc: " + networkMcc + "/" + networkMnc);
        return cellPLMN;
    }

    /**
     * Roaming flag of the active network from ConnectivityManager; false when there is no
     * ConnectivityManager, no active network, or unicast in roaming is enabled.
     */
    private boolean getIsRoaming() {
        boolean isRoaming = false;
        ConnectivityManager cMgr = (ConnectivityManager) LTEApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cMgr != null) {
            if( cMgr.getActiveNetworkInfo() != null ) {
                if(!enableUnicastInRoaming) {
                    isRoaming = cMgr.getActiveNetworkInfo().isRoaming();
                    Log.i(TAG, "Checked Roaming state :"+ isRoaming);
                }
                else
                    Log.i(TAG, "enableUnicastInRoaming TRUE -> no roaming");
            }
            else
                Log.i(TAG, "No Active Network -> no roaming");
        }
        return isRoaming;
    }

    /**
     * Starts a repeating Timer that every mRoamingTMO ms reprobes the telephony state, reports a
     * new SIM PLMN through indicateSimChange and reacts to a changed cell PLMN or roaming flag by
     * updating the middleware or retrying initializeMSP.
     */
    private void initiateRoamingMonitoring() {
        Log.i(TAG,"mRoamingTimerTask: Initiating timer");
        mRoamingTimer = new Timer();
        mRoamingTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs under the helper's lock, as initializeMSP does, so a tick cannot reset
                // the PLMN and roaming fields while an init reads them.
                synchronized (LTEAppHelper.this) {
                    Log.i(TAG,"mRoamingTimerTask: Checking Roaming state");
                    // Resetting before the probe means a branch that does not set a field leaves a
                    // neutral value, not one from an earlier tick.
                    mNewCellPLMN = "0";
                    mNewIsRoaming = false;
                    mNewSimPLMN = null;

                    //Fetch new roaming state & cellPLMN
                    int newSimStateID = getCurrentPLMNsAndRoamingState();
                    Log.i(TAG, "mRoamingTimerTask: CellPLMN: "+mNewCellPLMN + " isRoaming: " + mNewIsRoaming + " simState: "+ newSimStateID + " simPLMN: " + mNewSimPLMN);

                    // Required SIM State active and valid PLMN
                    if(newSimStateID == TelephonyManager.SIM_STATE_READY) {
                        // Required a valid PLMN and either new PLMN, was previously not set or set with
                        // a different value
                        if( (mNewSimPLMN != null) && !mNewSimPLMN.isEmpty() && ( (mSimPLMN == null) || !mNewSimPLMN.equals(mSimPLMN) )) {
                            // Example: SIM READY with "001023" while mSimPLMN is "" counts as a
                            // change; mSimPLMN is updated even before init, but indicateSimChange
                            // runs only once the middleware is initialized.
                            Log.i(TAG, "Indicate Sim Change");
                            mSimPLMN = mNewSimPLMN;
                            if(mIsMSPInitialized) {
                                // indicateSimChange may end the process through shutdownApp when
                                // the new PLMN needs a middleware restart.
                                indicateSimChange(mSimPLMN);
                            }
                        }
                    }

                    if(mNewCellPLMN != null) {
                        Log.i(TAG,"mNewCellPLMN = "+mNewCellPLMN +", mCellPLMN = "+mCellPLMN
                                +", mIsRoaming = "+mIsRoaming
                                +", mNewIsRoaming = "+mNewIsRoaming);

                        // A different cell PLMN or a flipped roaming flag both count. Example:
                        // mCellPLMN "001023" and a new "0" after losing the LTE cell is a change.
                        if(!(mNewCellPLMN.equals(mCellPLMN)) || !(mIsRoaming == mNewIsRoaming) ){
                            Log.i(TAG, "Detected changed cellPLMN/roaming. PLMN:" + mNewCellPLMN+", was:" + mCellPLMN
                                    +". isRoaming:"+mNewIsRoaming+", was:"+mIsRoaming + " while in state mIsMSPInitialized("+mIsMSPInitialized+") mIsMSPInitPending("+mIsMSPInitPending+")");

                            // New values are stored only when they are sent; otherwise mCellPLMN
                            // keeps its old value and the change is seen again on each tick until
                            // handled.
                            if (mIsMSPInitialized) {
                                // Assigning new Cell PLMN to old Cell PLMN after initialize is Done.
                                mCellPLMN = mNewCellPLMN;
                                mIsRoaming = mNewIsRoaming;
                                networkStateUpdate(mCellPLMN, mIsRoaming ? 1:0);
                            }else if (mIsMSPInitPending) {
                                // dont compare with mCellPLMN just return; anyway this will get updated by
                                // initiallize timer.
                                Log.i(TAG, "Detected changed cellPLMN while in state mIsMSPInitPending.");
                            }else { //!mIsMSPInitialized
                                // A failed or never-run init is retried from here; initializeMSP
                                // reprobes the state itself and, being synchronized on the same
                                // object, reenters the lock this tick already holds.
                                initializeMSP();
                            }
                        }                    
                    }
                }
            }
        };

        //Timer check for roaming change
        mRoamingTimer.schedule(mRoamingTimerTask, mRoamingTMO, mRoamingTMO);
    }
    /**
     * Function used to stop roaming monitoring
     */
    public synchronized void  shutDownRoamingMonitoring()
    {

        Log.i(TAG," shutDownRoamingMonitoring ");
        try{

            Log.i(TAG,"shutDownRoamingMonitoring: Kill the Roaming Monitoring task");
            // Nulling the timer lets the next initializeMSP start a fresh one, since it checks
            // this field for null.
            if(mRoamingTimer != null) {
                Log.i(TAG,"shutDownRoamingMonitoring: cancel mRoamingTimer");
                mRoamingTimer.cancel();
                mRoamingTimer = null;
            }

            if(mRoamingTimerTask != null) {
                Log.i(TAG,"shutDownRoamingMonitoring: cancel mRoamingTimerTask");
                mRoamingTimerTask.cancel();
                mRoamingTimerTask = null;
            }
        }
        catch (Exception e)
        {
            Log.i(TAG," shutDownRoamingMonitoring  Exception message : " + e.getMessage());
        }

    }

    /**
     * Updates SIM plmn list by using reflection APIs
     */
    public void updateSimOperatorforMultipleSims() {
        Log.d(TAG,"updateSimOperatorforMultipleSims:");
        boolean isReflectionAPIPresent = false;
        String defaultVal = null;
        Class<?> msimClass = null;
        Method simOperatorMethod = null;

        Log.i(TAG, "updateSimOperatorforMultipleSims: SDK_INT ===" + android.os.Build.VERSION.SDK_INT);
        // Subscriptions 0 to 3 are queried in order and each non-empty, unseen PLMN is appended; a
        // failure on any query stops the sequence, keeps the PLMNs already added and switches to
        // the default-SIM fallback below.
        try {
            // Lollipop and later use the TelephonyManager subscription methods
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // get telephony manager
                Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
                TelephonyManager tMgr = (TelephonyManager) LTEApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

                // Update for SIM 1/Subscription 0
                defaultVal =getSimOperatorForSub(tMgr,telephonyClass,0);
                Log.d(TAG, "updateSimOperatorforMultipleSims: defaultVal =" + defaultVal + " for SIM/Subscription 0");
                updateSimPlmnList(defaultVal);

                //Update for SIM 2/Subscription 1
                defaultVal =getSimOperatorForSub(tMgr,telephonyClass,1);
                Log.d(TAG, "updateSimOperatorforMultipleSims: defaultVal =" + defaultVal + " for SIM/Subscription 1");
                updateSimPlmnList(defaultVal);

                //Update for SIM 3/Subscription 2
                defaultVal =getSimOperatorForSub(tMgr,telephonyClass,2);
                Log.d(TAG, "updateSimOperatorforMultipleSims: defaultVal =" + defaultVal + " for SIM/Subscription 2");
                updateSimPlmnList(defaultVal);

                //Update for SIM 4/Subscription 3
                defaultVal =getSimOperatorForSub(tMgr,telephonyClass,3);
                Log.d(TAG, "updateSimOperatorforMultipleSims: defaultVal =" + defaultVal + " for SIM/Subscription 3");
                updateSimPlmnList(defaultVal);

            } else {
                // Below API 21 the phone_msim service is asked the same way, through
                // getSimOperator(int) for slots 0 to 3.
                msimClass = Class.forName("android.telephony.MSimTelephonyManager");
                Object obj = LTEApplication.getInstance().getApplicationContext().getSystemService("phone_msim");
                Class<?>[] parameters = new Class[1];
                parameters[0] = int.class;
                simOperatorMethod = msimClass.getMethod("getSimOperator", parameters);
                Object[] paramArray = new Object[1];
                paramArray[0] = 0;
                defaultVal = (String)simOperatorMethod.invoke(obj, paramArray);
                Log.d(TAG, "updateSimOperatorforMultipleSims: defaultVal =" + defaultVal + " for SIM/Subscription 0");
                updateSimPlmnList(defaultVal);

                paramArray = new Object[1];
                paramArray[0] = 1;
                defaultVal = (String)simOperatorMethod.invoke(obj, paramArray);
                Log.d(TAG, "updateSimOperatorforMultipleSims: defaultVal =" + defaultVal + " for SIM/Subscription 1");
                updateSimPlmnList(defaultVal);

                paramArray = new Object[1];
                paramArray[0] = 2;
                defaultVal = (String)simOperatorMethod.invoke(obj, paramArray);
                Log.d(TAG, "updateSimOperatorforMultipleSims: defaultVal =" + defaultVal + " for SIM/Subscription 2");
                updateSimPlmnList(defaultVal);

                paramArray = new Object[1];
                paramArray[0] = 3;
                defaultVal = (String)simOperatorMethod.invoke(obj, paramArray);
                Log.d(TAG, "updateSimOperatorforMultipleSims: defaultVal =" + defaultVal + " for SIM/Subscription 3");
                updateSimPlmnList(defaultVal);
            }
            // Only reached when all four queries returned, which skips the fallback.
            isReflectionAPIPresent = true;
        }catch (ClassNotFoundException e) {
            Log.e(TAG, "updateSimOperatorforMultipleSims: ClassNotFoundException = " +e.toString());
        } catch(Exception e){
            Log.e(TAG, "updateSimOperatorforMultipleSims: exception = " +e.toString());
            e.printStackTrace();
        }

        if (!isReflectionAPIPresent) {
            Log.d(TAG, "updateSimOperatorforMultipleSims: Reflection API failed - go with Android API");
            try {
                TelephonyManager tMgr = (TelephonyManager) LTEApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                Log.d(TAG, "updateSimOperatorforMultipleSims:  Reflection API tMgr = " + tMgr);
                // The fallback adds only the default SIM's operator, and only when that SIM is
                // READY.
                if((tMgr != null) && (tMgr.getSimState() == TelephonyManager.SIM_STATE_READY)) {
                    String simPlmnKey = tMgr.getSimOperator();
                    Log.d(TAG, "updateSimOperatorforMultipleSims:  Reflection API simPlmnKey = " + simPlmnKey);
                    updateSimPlmnList(simPlmnKey);
                }
            } catch (Exception e){
                Log.e(TAG, "updateSimOperatorforMultipleSims: Reflection API failed exception = " + e.toString());
            }
            Log.d(TAG, "updateSimOperatorforMultipleSims: Reflection API failed - go with Android API end");
        }

        // Run after the list is built because below API 21 both look up simPlmnList by preferred
        // subscription number.
        getPreferedVoiceSubs();
        getPreferedDataSubs();

        Log.d(TAG,"updateSimOperatorforMultipleSims: end");
    }

    /**
     * Updates static list of SIM Plmn
     * @param defaultVal
     */
    private void updateSimPlmnList(String defaultVal) {
        Log.d(TAG,"updateSimPlmnList: val = " + defaultVal + ", simPlmnList = " + simPlmnList);

        try {
            // Values are trimmed before comparison and storage, so " 00123 " and "00123" are one
            // entry; null and empty values are ignored.
            if (simPlmnList == null) {
                Log.d(TAG, "updateSimPlmnList: simPlmnList is null");
                simPlmnList = new ArrayList<String>();
            }

            // ensure unique sim plmns
            if ((defaultVal != null) && (defaultVal.length() > 0)) {
                Log.d(TAG, "updateSimPlmnList: updated SIM list");
                if ((simPlmnList != null) && (simPlmnList.size() > 0) && (simPlmnList.contains(defaultVal.trim()) == false)) {
                    Log.d(TAG, "updateSimPlmnList: updated SIM list <1>");
                    simPlmnList.add(defaultVal.trim());
                } else if ((simPlmnList != null) && (simPlmnList.size() == 0)) /* for first element */ {
                    Log.d(TAG, "updateSimPlmnList: updated SIM list for first time");
                    simPlmnList.add(defaultVal.trim());
                }
            }
        } catch(Exception e) {
            Log.e(TAG,"updateSimPlmnList: exception " + e.toString());
        }
    }

    /**
     * Updates voice sim PLMN
     */
    public void getPreferedVoiceSubs() {

        Integer subs = -1;
        Class<?> msimClass = null;
        Method preferredVoiceMethod = null;
        Log.d(TAG,"getPreferedVoiceSubs:");
        Log.i(TAG, "getPreferedVoiceSubs: SDK_INT ===" + android.os.Build.VERSION.SDK_INT);
        try {

            // Lollipop and later use the SubscriptionManager
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // To support backward compatibility by reflection, need to check subscription manager
                // android.telephony.SubscriptionManager through reflection instead of plain import
                Class<?> subscriptionMgrClass = Class.forName("android.telephony.SubscriptionManager");
                Class<?> subInfoRecordClass = null;
                       /* In LMR1 SubscriptionInfo class was introduced as SubInfoRecord. Use appropriate
                         * class based on API Level
                         */
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
                    subInfoRecordClass = Class.forName("android.telephony.SubInfoRecord");
                } else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
                    subInfoRecordClass = Class.forName("android.telephony.SubscriptionInfo");
                }

                // On API 21 and later the default voice subscription's MCC and MNC form the PLMN,
                // padded as in getCurrentPLMNsAndRoamingState; a null subscription leaves the
                // previous value.
                Object subInfo = getVoiceSubInfoObject(subscriptionMgrClass);
                if (subInfo != null) {
                    int mcc = getMccFromSubInfo(subInfoRecordClass, subInfo);
                    int mnc = getMncFromSubInfo(subInfoRecordClass, subInfo);
                    String voiceSimPLMN =  String.format("%03d%03d", mcc, mnc);
                    Log.i(TAG, "SubscriptionManager VoiceSubInfo subInfo:"+ subInfo.toString() + " mcc:"+mcc + " mnc:"+mnc
                            + " voiceSimPLMN = " + voiceSimPLMN);
                    defaultVoiceSimPlmn = voiceSimPLMN;
                }
            } else {
                msimClass = Class.forName("android.telephony.MSimTelephonyManager");
                Object obj = LTEApplication.getInstance().getApplicationContext().getSystemService("phone_msim");
                preferredVoiceMethod = msimClass.getMethod("getPreferredVoiceSubscription");
                // Below API 21 the preferred voice subscription number indexes simPlmnList, which
                // holds only non-empty, distinct PLMNs; an index past its end throws, is logged
                // and keeps the previous value.
                subs = (Integer)preferredVoiceMethod.invoke(obj);
                Log.d(TAG, "getPreferedVoiceSubs: subs = " +subs);
                if(subs != -1) {
                    Log.d(TAG, "getPreferedVoiceSubs: update voice sim");
                    if((simPlmnList != null) && (simPlmnList.size() > 0))
                    {
                        try
                        {
                            defaultVoiceSimPlmn = simPlmnList.get(subs);
                            Log.d(TAG, "getPreferedVoiceSubs: defaultVoiceSimPlmn = " + defaultVoiceSimPlmn);

                        }catch (Exception e){
                            Log.e(TAG, "getPreferedVoiceSubs: Exception while updating voice sim " + e.toString());
                        }
                    }
                }
            }
        } catch(Exception e) {
            Log.e(TAG,"getPreferedVoiceSubs: exception = " + e.toString());
        }
        Log.d(TAG, "getPreferedVoiceSubs: defaultVoiceSimPlmn = "+defaultVoiceSimPlmn);
    }


    /**
     * Gets the data sim PLMN
     */
    public void getPreferedDataSubs() {
        Integer subs = -1;
        boolean isReflectionAPIPresent = false;
        Log.d(TAG,"getPreferedDataSubs()");
        try {

            // Lollipop and later use the SubscriptionManager
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Set before the lookups so a completed reflection path skips the TelephonyManager
                // fallback; any exception clears it again.
                isReflectionAPIPresent = true;
                // To support backward compatibility by reflection, need to check subscription manager
                // android.telephony.SubscriptionManager through reflection instead of plain import
                Class<?> subscriptionMgrClass = Class.forName("android.telephony.SubscriptionManager");
                Class<?> subInfoRecordClass = null;

                /* In LMR1 SubscriptionInfo class was introduced as SubInfoRecord. Use appropriate
                 * class based on API Level
                 */
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
                    subInfoRecordClass = Class.forName("android.telephony.SubInfoRecord");
                }  else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
                    subInfoRecordClass = Class.forName("android.telephony.SubscriptionInfo");
                }

                Object subInfo = getDataSubInfoObject(subscriptionMgrClass);
                if (subInfo != null) {
                    int mcc = getMccFromSubInfo(subInfoRecordClass, subInfo);
                    int mnc = getMncFromSubInfo(subInfoRecordClass, subInfo);
                    String dataSimPLMN =  String.format("%03d%03d", mcc, mnc);


                    Log.i(TAG,"SubscriptionManager DataSubInfo subInfo:"+ subInfo.toString() + " mcc:"+mcc + " mnc:"+mnc + " dataSimPLMN = " + dataSimPLMN);
                    defaultDataSimPlmn = dataSimPLMN;
                }
            } else {
                Class<?> msimClass = Class.forName("android.telephony.MSimTelephonyManager");
                Object obj = LTEApplication.getInstance().getApplicationContext().getSystemService("phone_msim");
                isReflectionAPIPresent = true;
                Method preferredDataMethod = msimClass.getMethod("getPreferredDataSubscription");
                // Same index rule as getPreferedVoiceSubs: the preferred data subscription number
                // picks an entry of simPlmnList.
                subs = (Integer)preferredDataMethod.invoke(obj);
                Log.d(TAG, "getPreferedDataSubs: subs = " +subs);
                if(subs != -1){
                    Log.d(TAG,"getPreferedDataSubs: Update DATA Sim PLMN using Reflection");

                    if((simPlmnList != null) && (simPlmnList.size() > 0))
                    {
                        try {
                            defaultDataSimPlmn = simPlmnList.get(subs);
                            Log.d(TAG, "updateSimOperatorforMultipleSims: defaultDataSimPlmn = " + defaultDataSimPlmn);

                        }catch (Exception e){
                            Log.e(TAG, "updateSimOperatorforMultipleSims: Exception while updating data sim" + e.toString());
                        }
                    }else{
                        Log.d(TAG,"getPreferedDataSubs: simPlmnList is null or empty");
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            isReflectionAPIPresent = false;
            Log.e(TAG,"getPreferedDataSubs: ClassNotFoundException = "+e.toString());
        } catch(Exception e) {
            isReflectionAPIPresent = false;
            Log.e(TAG,"getPreferedDataSubs: exception = "+e.toString());
        }

        // Fallback after a reflection failure: the default SIM's operator becomes the data PLMN
        // only if the SIM is READY, its PLMN is already in simPlmnList and data is connected or
        // suspended.
        if(!isReflectionAPIPresent) {
            if((simPlmnList != null) && (simPlmnList.size() > 0)){
                Log.d(TAG,"getPreferedDataSubs: Update DATA Sim PLMN using telephony manager");
                try{
                    TelephonyManager tMgr = (TelephonyManager) LTEApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if((tMgr != null) && (tMgr.getSimState() == TelephonyManager.SIM_STATE_READY)) {
                        String simPlmnKey = tMgr.getSimOperator();
                        if ((simPlmnList != null) && (simPlmnList.size() > 0) && (simPlmnList.contains(simPlmnKey.trim()))){
                            int state = tMgr.getDataState();
                            Log.d(TAG,"getPreferedDataSubs: dataState = " +state);
                            if(TelephonyManager.DATA_CONNECTED == state  || TelephonyManager.DATA_SUSPENDED == state){
                                defaultDataSimPlmn = simPlmnKey;
                            }
                        }
                    }
                }catch(Exception e) {
                    Log.e(TAG,"getPreferedDataSubs: exception while updating DATA Sim PLMN : "+e.toString());
                }
            }else{
                Log.d(TAG,"getPreferedDataSubs: simPlmnList is null or empty");
            }
        }
        Log.d(TAG, "getPreferedDataSubs: defaultDataSimPlmn = "+defaultDataSimPlmn);
    }

    /**
     * Invoke storagemanager api to get mount points list.
     * @return
     */
    private String[] getMountPointsList() {
        // Returns StorageManager.getVolumePaths() when it yields a non-empty array; otherwise a
        // list built from externalPath and the SECONDARY_STORAGE variable, or null when both are
        // empty.
        String[] volumePaths = null;
        Class<?> storageMgrClass = null;
        boolean isVolumePathReflectionAPISupported = false;
        Log.d(TAG,"getMountPointsList: ");
        try {
            storageMgrClass = Class.forName("android.os.storage.StorageManager");
            Object storageObj = LTEApplication.getInstance().getApplicationContext().getSystemService("storage");
            Method getVolumePathsMethod = storageMgrClass.getMethod("getVolumePaths");
            volumePaths = (String[])getVolumePathsMethod.invoke(storageObj);
            Log.d(TAG,"getMountPointsList: volumePaths = " + volumePaths);
            if (volumePaths != null && volumePaths.length > 0) {
                isVolumePathReflectionAPISupported = true;
                Log.d(TAG,"getMountPointsList: return volumePaths Vals = " + Arrays.toString(volumePaths));
                return volumePaths;
            }else{
                Log.d(TAG, "getMountPointsList: unable to get volumePaths");
                isVolumePathReflectionAPISupported = false;
            }
        } catch (ClassNotFoundException e) {
            Log.i(TAG,"getMountPointsList: Method/Field FAILED: " + e.toString());
        } catch (NoSuchMethodException e) {
            Log.i(TAG,"getMountPointsList: Method/Field FAILED: " + e.toString());
        } catch (IllegalArgumentException e) {
            Log.i(TAG,"getMountPointsList: Method/Field FAILED: " + e.toString());
        } catch (IllegalAccessException e) {
            Log.i(TAG,"getMountPointsList: Method/Field FAILED: " + e.toString());
        } catch (InvocationTargetException e) {
            Log.i(TAG,"getMountPointsList: Method/Field FAILED: " + e.toString());
        } catch (Exception e) {
            Log.i(TAG,"getMountPointsList: Method/Field FAILED: " + e.toString());
        }

        // File path not retrieved, try now System environment
        if (isVolumePathReflectionAPISupported == false) {
            Log.i(TAG, "getMountPointsList: Reflection failed, using System environment");
            String secStoragePath = System.getenv("SECONDARY_STORAGE");
            ArrayList<String> mntPoints = new ArrayList<String>();
            // externalPath is set only once initializeMSP has run; before that only
            // SECONDARY_STORAGE can contribute.
            if(externalPath != null && externalPath.length() > 0) {
                mntPoints.add(externalPath);
            }
            if(secStoragePath != null && secStoragePath.length() > 0) {
                mntPoints.add(secStoragePath);
            }
            if(mntPoints != null && mntPoints.size() >0) {
                Log.i(TAG, "getMountPointsList: return mntPoints "+Arrays.toString(mntPoints.toArray()));
                return mntPoints.toArray(new String[mntPoints.size()]);
            }

        }
        return null;
    }

    /**
     * Fills the local map of mount points and writable external file dir paths.
     */
    private void updateMountPointAndPaths() {

        String _mntPnt = null;
        Log.i(TAG, "updateMountPointAndPaths:");

        // The map is emptied first, so each call rebuilds it from scratch and vanished mount
        // points drop out.
        if (mountPointsAndPathsMap != null) {
            mountPointsAndPathsMap.clear();
        } else {
            return;
        }

        String path = "";
        File[] files = null;
        // getExternalFilesDirs exists from API 19; on older levels files stays null and the loop
        // below is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            files = LTEApplication.getInstance().getApplicationContext().getExternalFilesDirs(null);
        }

        String emulatedPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        //Extracting the media information
        Log.i(TAG, "updateMountPointAndPaths: files " + files);
        boolean _doesExternalFilesDirsEmpty = false;
        if (files != null  && files.length > 0){
            for (File _file : files) {
                Log.i(TAG, "updateMountPointAndPaths: _file = " + _file);
                if (_file != null && _file.getAbsolutePath().length() > 0) {
                    String externalDirPath = _file.getAbsolutePath();
                    // path is the app-specific suffix below the primary storage root. Example:
                    // root "/storage/emulated/0" and dir
                    // "/storage/emulated/0/Android/data/x/files" give "/Android/data/x/files",
                    // later appended to each fallback mount point.
                    path = externalDirPath.replace(emulatedPath, "");
                    Log.i(TAG, "updateMountPointAndPaths: path = "+path);

                    _mntPnt = FileDownloadUtils.getInstance().extractMountPointFromPath(externalDirPath,LTEApplication.applicationContext);
                    Log.i(TAG, "updateMountPointAndPaths: _mntPnt = " + _mntPnt);
                    // A directory enters the map only with a known mount point and a writable
                    // path; the key is the mount point, the value the full directory.
                    if (_mntPnt != null && FileDownloadUtils.getInstance().isPathWritable(externalDirPath)) {
                        Log.i(TAG, "updateMountPointAndPaths: update map _mntPnt = "+_mntPnt+", externalDirPath ="+externalDirPath);
                        mountPointsAndPathsMap.put(_mntPnt, externalDirPath);
                        // The flag is overwritten on every entry, so only the last directory in
                        // the array decides whether the fallback runs.
                        _doesExternalFilesDirsEmpty = false;
                    } else {
                        Log.i(TAG, "updateMountPointAndPaths: _mntPnt is null");
                        _doesExternalFilesDirsEmpty = true;
                    }
                } else {
                    _doesExternalFilesDirsEmpty = true;
                }
            }
        }

        // The fallback discards entries added above and rebuilds the map from getMountPointsList,
        // joining each mount point with the last suffix computed above, or "" if none was.
        if(_doesExternalFilesDirsEmpty){
            // getMountPointsList is used for older devices where KK external dir API is not supported.
            if(mountPointsAndPathsMap != null) {
                mountPointsAndPathsMap.clear();
            }
            String [] mntPts = getMountPointsList();
            if (mntPts != null) {
                for (String _mountPoint : mntPts) {
                    String val = _mountPoint + path;
                    Log.i(TAG, "updateMountPointAndPaths: key = "+_mountPoint);
                    _mntPnt = FileDownloadUtils.getInstance().extractMountPointFromPath(val,LTEApplication.getInstance().getApplicationContext());
                    Log.i(TAG, "updateMountPointAndPaths: _mntPnt = " + _mntPnt + ", val = "+val);
                    if(_mntPnt != null && FileDownloadUtils.getInstance().isPathWritable(val)) { // update map 
                        Log.i(TAG, "updateMountPointAndPaths: update map using reflection _mntPnt = " + _mntPnt + ", val = "+val);
                        mountPointsAndPathsMap.put(_mntPnt, val);
                    } else {
                        Log.i(TAG, "updateMountPointAndPaths: _mntPnt is empty");
                    }
                }
            }
        }

        Log.i(TAG, "updateMountPointAndPaths: updated keys & values");
        // Iterates a copy of the entries while logging the storage status of each directory.
        for (Map.Entry<String, String> entry : new ArrayList<Map.Entry<String, String>>(mountPointsAndPathsMap.entrySet())) {
            Log.i(TAG, "updateMountPointAndPaths: updated key = " + entry.getKey() + ", val = " + entry.getValue());
            FileDownloadUtils.getInstance().printStorageStatus(entry.getValue(), LTEApplication.getInstance().getApplicationContext());
        }
    }

    /**
     * Update media mount points or file system location changes to MSP lib(Middleware)
     */
    public void updateMountPoints() {
        Log.i(TAG, "updateMountPoints: ");

        try {
            // Both arrays are read back to back from the same map, so index i of each pairs a
            // mount point with its directory; an empty map sends two empty arrays.
            updateMountPointAndPaths();
            String []  _mntPts = mountPointsAndPathsMap.keySet().toArray(new String[mountPointsAndPathsMap.size()]);
            String [] _mntPaths = mountPointsAndPathsMap.values().toArray(new String[mountPointsAndPathsMap.size()]);
            Log.i(TAG, "updateMountPoints: _mntPts = " + Arrays.toString(_mntPts));
            Log.i(TAG, "updateMountPoints: _mntPaths = "+ Arrays.toString(_mntPaths));
            Log.i(TAG, "updateMountPoints: calling jUpdateMountPoints");
            lteApplication.jUpdateMountPoints(_mntPts, _mntPaths);
        }catch(UnsatisfiedLinkError e){
            // Thrown when the native method is not linked; the update is then skipped, not
            // retried.
            Log.e(TAG, "updateMountPoints: UnsatisfiedLinkError exception");
        }
    }

    public void updateMediaRemoval(String _storageVolume) {
        Log.i(TAG, "updateMediaRemoval: _storageVolume = " + _storageVolume);
        // Null or empty means no volume to match, so nothing is removed or sent.
        if (_storageVolume == null || TextUtils.isEmpty(_storageVolume)) {
            Log.i(TAG, "updateMediaRemoval: return _storageVolume is null or empty");
            return;
        }
        // Held on the synchronized map's own lock so the iteration, removal and both array copies
        // see one consistent state.
        synchronized (mountPointsAndPathsMap) {
            if (mountPointsAndPathsMap != null && mountPointsAndPathsMap.size() > 0) {
                Log.i(TAG, "updateMediaRemoval: mountPointsAndPathsMap.size() = "+mountPointsAndPathsMap.size());
                String _keyToRemovefromMap = "";
                for (Map.Entry<String, String> entry : mountPointsAndPathsMap.entrySet()) {
                    Log.i(TAG, "updateMediaRemoval: updated key = " + entry.getKey() + ", val = " + entry.getValue());
                    // Case-insensitive prefix match of each mount point against the removed
                    // volume; with several matches only the last one seen is removed. Example:
                    // volume "/storage/ABCD" matches key "/storage/abcd".
                    if (entry.getKey().toLowerCase().startsWith(_storageVolume.toLowerCase()))
                        {
                        _keyToRemovefromMap = entry.getKey();
                        Log.i(TAG, "updateMediaRemoval: _keyToRemovefromMap :" + _keyToRemovefromMap);
                        }
                }

                if (_keyToRemovefromMap != null && !TextUtils.isEmpty(_keyToRemovefromMap)) {
                    mountPointsAndPathsMap.remove(_keyToRemovefromMap);
                    Log.i(TAG, "updateMediaRemoval: Removed _keyToRemovefromMap :" + _keyToRemovefromMap);
                }

                String[] _mntPts = mountPointsAndPathsMap.keySet().toArray(new String[mountPointsAndPathsMap.size()]);
                String[] _mntPaths = mountPointsAndPathsMap.values().toArray(new String[mountPointsAndPathsMap.size()]);
                Log.i(TAG, "updateMediaRemoval: After mountPointsAndPathsMap.size() = "+mountPointsAndPathsMap.size() +" _mntPts = " + Arrays.toString(_mntPts) + " _mntPaths = " + Arrays.toString(_mntPaths));
                Log.i(TAG, "updateMediaRemoval: calling jUpdateMountPoints");
                // The remaining points are sent even when nothing matched; an empty map skips the
                // whole block and no call is made.
                lteApplication.jUpdateMountPoints(_mntPts, _mntPaths);
            }
        }
    }

    /**
     * Check whether E911 feature is supported for latest BC middleware based
     * on embms version
     */
    private boolean isE911SupportedInEMBMS() {
        Log.i(TAG, "isE911SupportedInEMBMS() ");
        String embmsVersion = null;
        // default return the result
        boolean result = false;
        // first check to EmbmsIRemoteService is not null
        if(LTEEmbmsLink.sEmbmsIRemoteService != null) {
            try {
                // get embms version
                int _localTraceID = LTEEmbmsLink.getTraceId();
                Log.i(TAG, "isE911SupportedInEMBMS() getVersion traceId: " + _localTraceID);
                // A RemoteException leaves the version null, which counts as unsupported.
                embmsVersion = LTEEmbmsLink.sEmbmsIRemoteService.getVersion(_localTraceID);
            } catch (RemoteException e) {
                Log.i(TAG, "isE911SupportedInEMBMS() Remote Exception for getVersion() ");
                e.printStackTrace();
            }
            // now check embms version
            if(embmsVersion != null && embmsVersion.length() > 0) {
                Log.i(TAG, "isE911SupportedInEMBMS() current EMBMS Version : " + embmsVersion);
                // The version is split on dots and parts 1 and 2 are read as major and minor,
                // ignoring part 0. Example: "1.5.1" gives 5.1 and is supported, "1.4.9" is not,
                // "1.6.0" is.
                String[] version_array = embmsVersion.split("\\.");
                int major = Integer.parseInt(version_array[1]);
                int minor = Integer.parseInt(version_array[2]);
                Log.i(TAG, "isE911SupportedInEMBMS() major : minor  " + major + " : " + minor);
                if ((major > EMBMS_MAJOR_VERSION_E911_SUPPORTED) ||
                        ((major == EMBMS_MAJOR_VERSION_E911_SUPPORTED) &&
                        (minor >= EMBMS_MINOR_VERSION_E911_SUPPORTED))){
                    result = true;
                }
            } else {
                Log.i(TAG, "isE911SupportedInEMBMS() current EMBMS Version is NULL  ");
            }
        } else {
            Log.i(TAG, "isE911SupportedInEMBMS() LTEEmbmsLink.sEmbmsIRemoteService is NULL  ");
        }
        Log.i(TAG, "isE911SupportedInEMBMS() result :   " + result);
        return result;
    }

    /**
     * @brief   : EMBMS Service connected callback.
     *            Requests the E911 state when the EMBMS service supports it,
     *            otherwise initializes MSP directly.
     * @return  : false when the MSP library is not loaded
     */
    public synchronized boolean onEmbmsServiceConnected() {
        Log.i(TAG, "onEmbmsServiceConnected() ");
        boolean ret = true;
        int myReturnValue = 0;
        // Without the native library the method returns false at once, neither polling E911 nor
        // initializing.
        if (!LTEApplication.getInstance().isMSPLibLoaded()) {
            Log.e(TAG, "MSP Library is not accessible...Cannot complete initialization");
            ret = false;
        } else {
            try {
                if (LTEEmbmsLink.sEmbmsIRemoteService != null) {
                    // first check if we have E911 support in middleware
                    if(isE911SupportedInEMBMS()) {
                        int _localTraceID = LTEEmbmsLink.getTraceId();
                        Log.i(TAG, "onEmbmsServiceConnected() getE911State traceId: " + _localTraceID);
                        // 0 from getE911State is taken as an accepted request; a non-zero value
                        // starts the retries. Because this method holds the helper's lock, roaming
                        // ticks and other synchronized methods wait while it retries.
                        myReturnValue = LTEEmbmsLink.sEmbmsIRemoteService.getE911State(_localTraceID);

                        Log.e(TAG, " onEmbmsServiceConnected() .. getE911State() Return Value after first try is :" + myReturnValue);
                        if (myReturnValue != 0) {
                            // Each retry takes a fresh trace ID and sleeps 50 ms after a non-zero
                            // answer. Example: 600 attempts that never return 0 sleep 600 × 50 =
                            // 30,000 ms before the error path.
                            for (int i = 0; i < LTEAppHelper.EMBMS_GET_E911_STATE_RETRY_ATTEMPTS && myReturnValue != 0; i++) {
                                _localTraceID = LTEEmbmsLink.getTraceId();
                                Log.i(TAG, "onEmbmsServiceConnected() getE911State attempt traceId: " + _localTraceID);
                                myReturnValue = LTEEmbmsLink.sEmbmsIRemoteService.getE911State(_localTraceID);
                                Log.i(TAG, "onEmbmsServiceConnected() Calling getE911State() and waiting for E911Indication attempt : " + (i+1) + " Return Value is :" + myReturnValue);
                                if (myReturnValue == 0) {
                                    Log.e(TAG, " onEmbmsServiceConnected() - break, E911Indication attempt");
                                    break;
                                }
                                try {
                                    Thread.sleep(50L);
                                } catch (Exception e) {
                                    Log.e(TAG,"Exception in onEmbmsServiceConnected() when sleeping after invoking getE911State()");
                                }
                            }
                            // if e911 state is still not 0, throw fatal error msg and exit LTEBC
                            if(myReturnValue != 0) {
                                // Exhausted retries report ERROR_MSDC_UNABLE_TO_INITIALIZE (10000)
                                // and stop the root service. On the E911 path initializeMSP is not
                                // called here in either outcome; only the branch without E911
                                // support calls it.
                                Log.i(TAG,"getE911State after all retry attempts are exausted is not 0, sending errorNotification : errorCode = " + ERROR_MSDC_UNABLE_TO_INITIALIZE);
                                new HandleProcessErrorMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{Integer.toString(ERROR_MSDC_UNABLE_TO_INITIALIZE)});
                                Log.e(TAG," getE911State after all retry attempts calling stopRootService () " + mspRegisterCalled + " from onEmbmsServiceConnected");
                                ReceiverHelper.stopRootService();
                            }
                        }
                        if(myReturnValue == 0) {
                            Log.e(TAG, " onEmbmsServiceConnected() - Successfully request to get E911 state");
                        }
                    } else {
                        Log.i(TAG, "onEmbmsServiceConnected() E911 feature is not supported in EMBMS ");
                        // call initialize MSP
                        initializeMSP();
                    }
                } else {
                    // A null remote service is only logged, and the method still returns true.
                    Log.i(TAG, "onEmbmsServiceConnected() Embms Remote Service is NULL ");
                }
            } catch (RemoteException e) {
                Log.i(TAG, "onEmbmsServiceConnected() RemoteException :  " + e.getMessage());
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void showRequestPermissionActivity() {
        Log.e(TAG,"showRequestPermissionActivity requestPermissionIntent = " + requestPermissionIntent);
        // The intent acts as a once-only guard: while it is non-null no second permission activity
        // is started, and shutdownApp resets it to null.
        if (requestPermissionIntent == null) {
            Log.e(TAG,"showRequestPermissionActivity start lteBroadcastManager");
            requestPermissionIntent = new Intent();
            requestPermissionIntent.setPackage(LTEApplication.getInstance().getApplicationContext().getPackageName());
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an activity.
            requestPermissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            requestPermissionIntent.setClass(LTEApplication.getInstance().getApplicationContext(),  com.qualcomm.ltebc.lteBroadcastManager.class);
            LTEApplication.getInstance().getApplicationContext().startActivity(requestPermissionIntent);
        }
    }

    /**
     * Reports ERROR_MSDC_APP_PERMISSIONS_NOT_GRANTED (10022) on a pool thread, then stops the root
     * service from the calling thread.
     */
    public void sendPermissionError() {
        Log.i(TAG, "sendPermissionError ERROR_MSDC_APP_PERMISSIONS_NOT_GRANTED = "+ERROR_MSDC_APP_PERMISSIONS_NOT_GRANTED);
        //ReportFatalError to UI
        new HandleProcessErrorMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {Integer.toString(ERROR_MSDC_APP_PERMISSIONS_NOT_GRANTED)});
        Log.i(TAG, "sendPermissionError - calling stopRootService()");
        ReceiverHelper.stopRootService();
    }

    /**
     * Runs config loading, provisioning timer start and EMBMS connection off the calling thread on
     * the shared AsyncTask pool.
     */
    public void handleInitConfigandConnectEmbmsService() {
            new HandleInitConfigandConnectEmbmsServiceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Its steps run in a fixed order on one pool thread; each later step depends on an earlier
     * one.
     */
    private class HandleInitConfigandConnectEmbmsServiceTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "HandleInitConfigandConnectEmbmsServiceTask : doInBackground");
            // The internal path is set here too, before initializeMSP sets it again.
            LTEAppHelper.internalDataPath = LTEApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                LTEApplication.getInstance().getApplicationContext().getExternalFilesDirs(null);
            }
            /**
            ********************************************************************
            *                Restart Handler Initialization
            * Create provisioning timer and connect Embms Services
            ********************************************************************
            **/
            mConfigurationManager = new ConfigurationManager(LTEApplication.getInstance()
                    .getApplicationContext());
            // A fresh ConfigurationManager is built and loaded on every run, apart from
            // getConfigurationManager's lazy instance. Loading must precede
            // initiateProvisioningTimer, which reads mProvisioningTMO, and the connection, whose
            // callback reads the E911 retry count.
            loadConfigData();
            initiateProvisioningTimer();
            // false means the connection could not be started; error 10023 is then reported and
            // the root service stopped.
            boolean embmsConnectionResult = mLteEmbmsLink.connectToEmbms();
            if (!embmsConnectionResult) {
                   Log.i(TAG, "HandleInitConfigandConnectEmbmsServiceTask : sending FATAL error unable to connect Embms service");
                sendEmbmsServiceNotAvailableError();
            }
            return null;
        }
    }

    /**
     * Closes the MSP connections of the three service helpers, then shuts the native library down
     * if it was initialized; unlike shutdownApp it leaves the process, timers and EMBMS link
     * running.
     */
    public synchronized void shutDownMSP()
    {
        Log.d(TAG," shutDownMSP ");
        //close contentProvider Helpers
        LTEBroadcastServiceHelper.getInstance().closeMSPConnection();
        LTEFileDeliveryServiceHelper.getInstance().closeMSPConnection();
        LTENetworkServiceHelper.getInstance().closeMSPConnection();

                  /*
         *******************************************************************
         *             shutdown or uninit  MSP
         * Description : Calls MSPJni's shutDown API to do uninitalization  MSP architecture
         *******************************************************************
         */
        if(isMSPInitialized()){
            Log.i(TAG," shutDownMSP : calling MSP jni Shutdown () ");
            // Unlike shutdownApp, the flags are cleared here before jshutdown is called.
            mIsMSPInitPending = false;
            mIsMSPInitialized = false;
            lteApplication.jshutdown();
            mspState = MSPState.MSP_STATE_SHUTDOWN;
        }
        else
        {
            Log.e(TAG," jshutdown not called  ");
        }

    }

    public synchronized void shutDownHttpService()
    {
        Log.i(TAG," shutDownHttpService ");
        try{
            // Failures are logged and swallowed so the caller's shutdown sequence continues.
            LTEBCFactory.getInstance().getHttpClientHelper().shutdownHttpConnection();
        }
        catch (Exception e)
        {
            Log.i(TAG," shutDownHttpService  Exception message : " + e.getMessage());
        }
    }

    /**
     * Shuts down this application. All services and connections are stopped by
     * locks. The application must be restarted to initialize it again.
     */
    public synchronized void shutdownApp() {
        Log.i(TAG, " shutdownApp ");
        //cancel the provisioning check timer
        if(mProvisioningTimer != null) {
            // Only the provisioning timer is cancelled; the exit below ends the roaming and idle
            // timers with the rest of the process.
            mProvisioningTimer.cancel();
        }

        // jshutdown runs only if the library was loaded and initialized; the flags and state are
        // then set regardless.
        if (isMSPInitialized()) {
                Log.i(TAG," shutdownApp : calling MSP jni Shutdown () ");
                lteApplication.jshutdown();
        }
        Log.i(TAG," shutdownApp : after jshutdown() ");

        mspState = MSPState.MSP_STATE_SHUTDOWN;
        mIsMSPInitPending = false;
        mIsMSPInitialized = false;

        if(mLteEmbmsLink != null) {
            Log.i(TAG," shutdownApp : calling Disconnect from Ebmbs ");
            mLteEmbmsLink.disconnectFromEmbms();
            mLteEmbmsLink = null;
        }

        // Order after the native library: EMBMS link, IntentSender, then ConnectionManager, all
        // before System.exit.
        IntentSender.getInstance().shutdown();

        if (connectionMgrObj != null) {
            Log.i(TAG," shutdownApp : calling Connection Mgr shutdown() ");
            connectionMgrObj.shutdown();
        }

        //Reset the requestPermissionIntent to null as we are anyway going to exit LTEBC no point in keeping the values.
        requestPermissionIntent = null;

        Log.i(TAG," shutdownApp : calling Ltebc exit ");
        // Exits the JVM with status 0, so no code after a shutdownApp call runs, including in
        // callers such as shutdownLockOff, indicateSimChange and the provisioning task; where a
        // restart is wanted, callers arm triggerAlarmAction first.
        System.exit(0); //Killing current Process
    }

    /**
     * Report error to ModeMgr which EMBMS Service is not available.
     */
    public void sendEmbmsServiceNotAvailableError() {
        Log.d(TAG,"sendEmbmsServiceNotAvailableError ERROR_MSDC_EMBMS_SERVICE_NOT_AVAILABLE");
        // Unlike HandleProcessErrorMsg, the error is reported on the calling thread before the
        // root service is stopped.
        LTERootServiceHelper.getInstance().errorNotification(ERROR_MSDC_EMBMS_SERVICE_NOT_AVAILABLE);
        ReceiverHelper.stopRootService();
        Log.d(TAG,"sendEmbmsServiceNotAvailableError end");
    }

    /**
     * Asynchronous task to report an error code through LTERootServiceHelper.
     *
     */
    private class HandleProcessErrorMsg extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.i(TAG, "LTEApplication HandleProcessErrorMsg  : doInBackground");
            // The code travels as a decimal string because the task's parameter type is String;
            // Integer.toString at the call sites and parseInt here round-trip it, e.g. "10022" to
            // 10022.
            int _errorCode = Integer.parseInt(params[0]);
            Log.i(TAG, "LTEApplication HandleProcessErrorMsg  : _errorCode " + _errorCode);
            LTERootServiceHelper.getInstance().errorNotification(_errorCode);
            return null;
        }
    }

    /**
     * Asynchronous task to process idle notification from jIdleNotification API
     *
     */
    private class HandleJIdleNotification extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.i(TAG, "LTEApplication HandleJIdleNotification  : doInBackground");
            // shutDownTimerValue is in minutes; 0 takes the else branch and stops the root service
            // at once.
            if (shutDownTimerValue != 0) {
                Log.e(TAG, "msp shut down timer task starts ");
                // Stored so that handleActiveNotification can cancel it before it fires. A timer
                // from an earlier idle notification is cancelled first, as nothing else could.
                if (mspShutDownTimer != null) {
                    mspShutDownTimer.cancel();
                }
                mspShutDownTimer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        Log.e(TAG,"  Timer is finished :" + mspRegisterCalled);
                        // On expiry the root service is stopped first; releasing the keep-alive
                        // afterwards may reach zero and exit the process through shutdownApp.
                        ReceiverHelper.stopRootService();
                        if(mspRegisterCalled){
                            Log.e(TAG," shut down timer finished calling shutdownLockOff () from jidleNotification");
                            shutdownLockOff();
                        }
                    }
                };
                Log.e(TAG,"  Timer is about to start shutDownTimerValue : " + (shutDownTimerValue));

                // Example: 0.5 minutes gives (long)(0.5 × 60,000) = 30,000 ms, the cast dropping
                // any fraction of a millisecond; a negative value gives a negative delay, which
                // Timer.schedule rejects with IllegalArgumentException.
                long timerValue = (long) (shutDownTimerValue * CONVERT_TO_MILLI_SECS);
                Log.e(TAG,"  Timer is about to start timerValue : " + timerValue);
                mspShutDownTimer.schedule(task, timerValue);
            } else {
                Log.e(TAG," calling stopRootService () " + mspRegisterCalled);
                ReceiverHelper.stopRootService();
                // The keep-alive is released only if an active notification set mspRegisterCalled,
                // matching the shutdownLockOn in handleActiveNotification.
                if (mspRegisterCalled) {
                    Log.e(TAG, " calling shutdownLockOff () from jidleNotification");
                    shutdownLockOff();
                }
            }
            return null;
        }
    }
}
