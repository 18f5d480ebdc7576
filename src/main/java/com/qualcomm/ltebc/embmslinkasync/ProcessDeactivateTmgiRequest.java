/*
 * Calls deactivateTMGI on IEmbmsService in the background with the trace id and TMGI bytes from
 * the constructor, and returns the service's int result. A RemoteException maps to -2 and any
 * other exception to -3.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.embms.IEmbmsService;

public class ProcessDeactivateTmgiRequest extends AsyncTask<Integer, Void, Integer>{

    private static final String TAG = "LTE Embms Link";
    private IEmbmsService _embmsService;
    private int _debugTraceid;
    private byte[] _tmgi;

    private static final int EMBMS_LINK_SUCCESS = 100;
    private static final int EMBMS_LINK_ERROR_NOT_CONNECTED = -1;
    private static final int EMBMS_LINK_ERROR_REMOTE_EXCEPTION = -2;
    private static final int EMBMS_LINK_OTHER_ERROR = -3;

    public ProcessDeactivateTmgiRequest(IEmbmsService embmsService,
            int debugTraceId, byte[] tmgi) {
        this._embmsService = embmsService;
        this._debugTraceid = debugTraceId;
        this._tmgi = tmgi;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        Log.d(TAG, "ProcessDeactivateTmgiRequest : doInBackground");

        int ret;

        try {
            // The service's return value passes through unchanged, including any value that equals
            // -2 or -3.
            ret = _embmsService.deactivateTMGI(_debugTraceid, _tmgi);
        } catch (RemoteException e1) {
            Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
            e1.printStackTrace();
            ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
        } catch (Exception e2) {
            // Example: if the service reference is null, the call throws NullPointerException, and
            // this branch turns it into -3.
            Log.e(TAG, "Remote call to EMBMS service failed with an exception");
            e2.printStackTrace();
            ret = EMBMS_LINK_OTHER_ERROR;
        }

        return ret;
    }
}
