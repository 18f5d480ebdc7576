/*
 * Calls getAvailableTMGIList on the given IEmbmsService with the stored trace id, on the AsyncTask
 * background thread. The int the service returns becomes the task result unchanged, and a caller
 * can read it through get(). Failures are reported as negative codes rather than thrown.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.embms.IEmbmsService;

public class ProcessGetAvailableTMGIListRequest extends AsyncTask<Integer, Void, Integer>{

	private static final String TAG = "LTE Embms Link";

	private IEmbmsService _embmsService;
	private int _debugTraceid;
	/**
	 * Only the two negative codes are assigned by this class; any other result comes straight from
	 * the service.
	 */
	private static final int EMBMS_LINK_SUCCESS = 100;
	private static final int EMBMS_LINK_ERROR_NOT_CONNECTED = -1;
	private static final int EMBMS_LINK_ERROR_REMOTE_EXCEPTION = -2;
	private static final int EMBMS_LINK_OTHER_ERROR = -3;
	
	public ProcessGetAvailableTMGIListRequest(IEmbmsService embmsService, int debugTraceid)
	{
		_embmsService = embmsService;
		_debugTraceid = debugTraceid;
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
	
		Log.d(TAG, "ProcessGetAvailableTMGIListRequest : doInBackground");
		int ret = 0;
		try {
			ret = _embmsService.getAvailableTMGIList(_debugTraceid);
			
		} catch (RemoteException e1) {
			Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
			e1.printStackTrace();
			ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
		}catch (Exception e2) {
			Log.e(TAG, "Remote call to EMBMS service failed with an exception");
			e2.printStackTrace();
			ret = EMBMS_LINK_OTHER_ERROR;
		}
		return ret;
	}


}
