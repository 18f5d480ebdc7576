/*
 * Asks IEmbmsService to disable with the given trace id, running the call in doInBackground and
 * returning its integer result. A RemoteException becomes -2 and any other exception -3, so
 * exceptions from the call are returned as an int rather than thrown.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.embms.IEmbmsService;

public class ProcessDisableRequest extends AsyncTask<Integer, Void, Integer>{

    private static final String TAG = "LTE Embms Link";
    private IEmbmsService _embmsService;
    private int _debugTraceid;

    private static final int EMBMS_LINK_SUCCESS = 100;
    private static final int EMBMS_LINK_ERROR_NOT_CONNECTED = -1;
    private static final int EMBMS_LINK_ERROR_REMOTE_EXCEPTION = -2;
    private static final int EMBMS_LINK_OTHER_ERROR = -3;

    public ProcessDisableRequest(IEmbmsService embmsService, int debugTraceId) {
        this._embmsService = embmsService;
        this._debugTraceid = debugTraceId;
    }

    /**
     * The params given to execute are unused; the trace id comes from the constructor.
     */
    @Override
    protected Integer doInBackground(Integer... params) {
        Log.d(TAG, "ProcessDisableRequest : doInBackground");

        int ret;

        try {
            // The service's own return code is returned as it is; only failures are replaced by
            // the local error codes.
            ret = _embmsService.disable(_debugTraceid);
        } catch (RemoteException e1) {
            Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
            e1.printStackTrace();
            ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
        } catch (Exception e2) {
            Log.e(TAG, "Remote call to EMBMS service failed with an exception");
            e2.printStackTrace();
            ret = EMBMS_LINK_OTHER_ERROR;
        }

        return ret;
    }
}
