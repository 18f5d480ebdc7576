/*
 * Sends a content description request for one TMGI to IEmbmsService on the AsyncTask worker thread
 * and returns the service's integer result. All inputs come from the constructor, and the params
 * passed to execute are ignored. Failures are folded into the same int: -2 for a RemoteException
 * and -3 for any other exception.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.embms.IEmbmsService;

public class ProcessContentDescriptionRequest extends AsyncTask<Integer, Void, Integer>{

    private static final String TAG = "LTE Embms Link";
    private IEmbmsService _embmsService;
    private int _debugTraceid;
    /**
     * Given to the service as it is, alongside the code and value arrays; this class does not
     * compare it with their lengths.
     */
    private int _numberOfParameter;
    private byte[] _tmgi;
    private int[] _parameterCode;
    private int[] _parameterValue;

    private static final int EMBMS_LINK_SUCCESS = 100;
    private static final int EMBMS_LINK_ERROR_NOT_CONNECTED = -1;
    private static final int EMBMS_LINK_ERROR_REMOTE_EXCEPTION = -2;
    private static final int EMBMS_LINK_OTHER_ERROR = -3;

    public ProcessContentDescriptionRequest(IEmbmsService embmsService,
            int debugTraceId, byte[] tmgi, int numberOfParameter,
            int[] parameterCode, int[] parameterValue) {
        this._embmsService = embmsService;
        this._debugTraceid = debugTraceId;
        this._numberOfParameter = numberOfParameter;
        this._tmgi = tmgi;
        this._parameterCode = parameterCode;
        this._parameterValue = parameterValue;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        Log.d(TAG, "ProcessContentDescriptionRequest : doInBackground");

        int ret;

        try {
            ret = _embmsService.contentDescription(
                    _debugTraceid, _tmgi, _numberOfParameter,
                    _parameterCode, _parameterValue);
        } catch (RemoteException e1) {
            Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
            e1.printStackTrace();
            ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
        } catch (Exception e2) {
            // Catch order matters: RemoteException extends Exception, so the broader catch must
            // come second; a null service or another runtime error lands here.
            Log.e(TAG, "Remote call to EMBMS service failed with an exception");
            e2.printStackTrace();
            ret = EMBMS_LINK_OTHER_ERROR;
        }

        return ret;
    }
}
