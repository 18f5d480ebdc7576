/*
 * Runs the activate-TMGI call on IEmbmsService off the calling thread and returns its integer
 * result from doInBackground. All inputs come from the constructor, and the params passed to
 * execute are ignored. A RemoteException yields -2 and any other exception yields -3, so callers
 * get a single int for both success and failure.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.embms.IEmbmsService;

public class ProcessActivateTmgiRequest extends AsyncTask<Integer, Void, Integer>{

    private static final String TAG = "LTE Embms Link";
    private IEmbmsService _embmsService;
    private int _debugTraceid;
    /**
     * The arrays are kept by reference, so changes the caller makes before the task runs reach the
     * service call.
     */
    private byte[] _tmgi;
    private int _preemptionPriority;
    private int[] _earfcnList;
    private int[] _saiList;

    private static final int EMBMS_LINK_SUCCESS = 100;
    private static final int EMBMS_LINK_ERROR_NOT_CONNECTED = -1;
    private static final int EMBMS_LINK_ERROR_REMOTE_EXCEPTION = -2;
    private static final int EMBMS_LINK_OTHER_ERROR = -3;

    public ProcessActivateTmgiRequest(IEmbmsService embmsService,
            int debugTraceId, byte[] tmgi, int preemptionPriority,
            int[] saiList, int[] earfcnList) {
        this._embmsService = embmsService;
        this._debugTraceid = debugTraceId;
        this._preemptionPriority = preemptionPriority;
        this._tmgi = tmgi;
        this._saiList = saiList;
        this._earfcnList = earfcnList;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        Log.d(TAG, "ProcessActivateTmgiRequest : doInBackground");

        int ret;

        try {
            ret = _embmsService.activateTMGI(
                    _debugTraceid, _tmgi, _preemptionPriority,
                    _saiList, _earfcnList);
        } catch (RemoteException e1) {
            Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
            e1.printStackTrace();
            ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
        } catch (Exception e2) {
            // RemoteException is caught first because it is an Exception subclass; a null service
            // ends up here as a NullPointerException, giving -3.
            Log.e(TAG, "Remote call to EMBMS service failed with an exception");
            e2.printStackTrace();
            ret = EMBMS_LINK_OTHER_ERROR;
        }

        return ret;
    }
}
