package com.qualcomm.ltebc;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

/**
 * The j-prefixed methods are callbacks. Keep their names and signatures unchanged if native code
 * resolves them by name.
 */
public class LTENativeHandler {
    private static final String TAG = "LTE-Native Handler:";

    public LTENativeHandler() {

    }
    /**
     * jnotifyBackgroundFileDownload - This method notify for background file download
     * @param destinationId - prefix of the broadcast action "<destinationId>.WAKE_UP_CALL"
     *                      that is sent to wake up the receiving application.
     */

    public void jnotifyBackgroundFileDownload(String destinationId) {
        Log.i(TAG, "notifyBackgroundFileDownload :" + destinationId);
        // For example, destinationId "com.example.app" gives the action
        // "com.example.app.WAKE_UP_CALL". A null id gives "null.WAKE_UP_CALL".
        String action = destinationId + ".WAKE_UP_CALL" ;
        Log.d(TAG,"Intent action :" + action);
        Intent intent = new Intent();
        Log.d(TAG,"Intent :" + intent);
        intent.setAction(action);
        Log.d(TAG,"Intent :" + intent);
        // A callback that arrives before the context is set is dropped, not queued.
        if (LTEApplication.applicationContext != null)    {
            LTEApplication.applicationContext.sendBroadcast(intent);
        }
        else {
            Log.d(TAG,"LTEApplication.applicationContext is null");
        }
    }

    /**
     * jMSDCRuntimeError - Callback To indicate the Runtime failure scenario.
     * @param errorIdInt - integer describing the error.
     */
    public void jMSDCRuntimeError(int errorIdInt) {
        Log.i(TAG, "jMSDCRuntimeError is called with errorId " + errorIdInt);
        Log.i(TAG, "jMSDCRuntimeError is called with error.toString() " + Integer.toString(errorIdInt));
        // The work moves off the calling thread onto the shared pool. The id is passed as text and
        // parsed back in the task.
        new HandleProcessRuntimeError().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(errorIdInt));
    }
    /**
     * jMSDCWarningScenario - Callback To indicate the warning scenario.
     * @param WarningIdInt - integer describing warning.
     */
    public void jMSDCWarningScenario(int WarningIdInt) {
        Log.i(TAG, "jMSDCWarningScenario is called with WarningId " + WarningIdInt);
        Log.i(TAG, "jMSDCRuntimeError is called with error.toString() " + Integer.toString(WarningIdInt));
        // Warnings take the same path as errors, so a warning also stops the root service.
        new HandleProcessRuntimeError().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(WarningIdInt));
    }
    /**
     * jactiveNotification - to update wakelock during daemon thread activity
     * */
    public void jactiveNotification() {
        LTEAppHelper.getInstance().handleActiveNotification();
    }

    /**
     * jidleNotification - to update wakelock if daemon is in idle state
     * */
    public void jidleNotification() {
        LTEAppHelper.getInstance().handleIdleNotification();
    }

    /**
     * jgetListOfValidSIMPLMN - to return the list of valid SIMPLMN's
     * @return string[] - returns the list of valid SIMPLMN's
     * */
    public String[] jgetListOfValidSIMPLMN() {
        Log.d(TAG, "jgetListOfValidSIMPLMN:" );
        return LTEAppHelper.getInstance().handleGetListOfValidSIMPLMN();
    }

    /*
 * jgetDefaultVoiceCarrierSIMPLMN - to return the "default voice call preferred SIM" with its SIM-PLMN.
 *
 * @return java.lang.String - SIMPLMN registered to SIM which is preferred for voice call
 */
    public String jgetDefaultVoiceCarrierSIMPLMN() {
        return LTEAppHelper.getInstance().handleGetDefaultVoiceCarrierSIMPLMN();
    }

    /*
     * jgetDefaultDataCarrierSIMPLMN - to return the "default data call preferred SIM" with its SIM-PLMN.
     *
     * @return java.lang.String - SIMPLMN registered to SIM which is preferred for data call
     */
    public String jgetDefaultDataCarrierSIMPLMN() {
        return LTEAppHelper.getInstance().handleGetDefaultDataCarrierSIMPLMN();
    }

    private class HandleProcessRuntimeError extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... param) {
            Log.i(TAG, "LTERootService HandleProcessJsonMsg  : doInBackground");
             String errorIdStr = param[0];
             // This cannot fail, since the text always comes from Integer.toString.
             int errorId = Integer.parseInt (errorIdStr);
            Log.i(TAG, "LTERootService HandleProcessJsonMsg  : errorId is " + errorIdStr);
            Log.i(TAG, "LTERootService HandleProcessJsonMsg   : error is " + errorId);
            LTERootServiceHelper.errorNotification (errorId);
            Log.e(TAG," calling stopRootService () " + LTEAppHelper.mspRegisterCalled);
            // The root service stops on every error or warning. Wakelocks are released only if
            // mspRegisterCalled is set.
            ReceiverHelper.stopRootService();
            /* Stop root service and free wakelocks */
            if (LTEAppHelper.mspRegisterCalled)    {
                Log.e(TAG," calling shutdownLockOff () from jidleNotification" );
                LTEAppHelper.getInstance().shutdownLockOff();
            }
            return null;
        }
    }
}
