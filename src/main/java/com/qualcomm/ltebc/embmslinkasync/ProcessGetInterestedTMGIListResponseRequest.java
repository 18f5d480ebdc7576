/*
 * Sends the byte array given to the constructor, together with a trace id, to the service's
 * getInterestedTMGIListResponse, on the AsyncTask background thread. The service's int reply
 * becomes the task result. Exceptions are caught and mapped to negative codes, so the task itself
 * does not fail on them.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.embms.IEmbmsService;

public class ProcessGetInterestedTMGIListResponseRequest extends AsyncTask<Integer, Void, Integer>{

	private static final String TAG = "LTE Embms Link";

	private IEmbmsService _embmsService;
	private int _debugTraceid;
	/**
	 * The array is stored as given, without a copy or a null check, and is passed through to the
	 * service as it is.
	 */
	private byte[] _tmgiList;
	/**
	 * On failure these codes replace the service's reply: -2 for a RemoteException and -3 for
	 * anything else.
	 */
	private static final int EMBMS_LINK_SUCCESS = 100;
	private static final int EMBMS_LINK_ERROR_NOT_CONNECTED = -1;
	private static final int EMBMS_LINK_ERROR_REMOTE_EXCEPTION = -2;
	private static final int EMBMS_LINK_OTHER_ERROR = -3;
	
	public ProcessGetInterestedTMGIListResponseRequest(IEmbmsService embmsService, int debugTraceid, byte[] TMGIList)
	{
		_embmsService = embmsService;
		_debugTraceid = debugTraceid;
		_tmgiList = TMGIList;
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
	
		Log.d(TAG, "ProcessGetInterestedTMGIListResponseRequest : doInBackground");
		int ret = 0;
		try {
			ret = _embmsService.getInterestedTMGIListResponse(_debugTraceid, _tmgiList);
			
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
