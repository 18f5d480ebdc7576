/*
 * Delivers one log packet, identified by its packet id, to IEmbmsService.deliverLogPacket on the
 * AsyncTask background thread and returns the service's int result. All inputs are fixed in the
 * constructor, and the execute params are ignored. Errors are reported as -2 for a RemoteException
 * and -3 for any other exception.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.embms.IEmbmsService;

public class ProcessDeliverLogPacketRequest extends AsyncTask<Integer, Void, Integer>{

    private static final String TAG = "LTE Embms Link";
    private IEmbmsService _embmsService;
    private int _debugTraceid;
    private int _logPacketId;
    /**
     * Stored by reference and handed to the service call unchanged.
     */
    private byte[] _logPacket;

    private static final int EMBMS_LINK_SUCCESS = 100;
    private static final int EMBMS_LINK_ERROR_NOT_CONNECTED = -1;
    private static final int EMBMS_LINK_ERROR_REMOTE_EXCEPTION = -2;
    private static final int EMBMS_LINK_OTHER_ERROR = -3;

    public ProcessDeliverLogPacketRequest(IEmbmsService embmsService,
            int debugTraceId, int logPacketId, byte[] logPacket) {
        this._embmsService = embmsService;
        this._debugTraceid = debugTraceId;
        this._logPacketId = logPacketId;
        this._logPacket = logPacket;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        Log.d(TAG, "ProcessDeliverLogPacketRequest : doInBackground");

        int ret;

        try {
            ret = _embmsService.deliverLogPacket(
                    _debugTraceid, _logPacketId, _logPacket);
        } catch (RemoteException e1) {
            Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
            e1.printStackTrace();
            ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
        } catch (Exception e2) {
            // Reached for other failures, such as a null service; RemoteException is caught above
            // because a subclass catch must come before Exception.
            Log.e(TAG, "Remote call to EMBMS service failed with an exception");
            e2.printStackTrace();
            ret = EMBMS_LINK_OTHER_ERROR;
        }

        return ret;
    }
}
