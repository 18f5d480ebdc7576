/*
 * Fetches a version string from the IEmbmsService with getVersion, on the AsyncTask background
 * thread, and makes it the task result. Unlike the int-returning tasks, it has no error code: when
 * the call throws, it returns the default string.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.embms.IEmbmsService;

public class ProcessGetVersionRequest extends AsyncTask<Integer, Void, String>{

	private static final String TAG = "LTE Embms Link";

	private IEmbmsService _embmsService;
	private int _debugTraceid;
	
	public ProcessGetVersionRequest(IEmbmsService embmsService, int debugTraceid)
	{
		_embmsService = embmsService;
		_debugTraceid = debugTraceid;
		
	}
	
	@Override
	protected String doInBackground(Integer... params) {
	
		Log.d(TAG, "ProcessActivateTmgiRequest : doInBackground");
		// This default is returned for either exception. If the service returns null, that null
		// becomes the result.
		String ret = "0.0.0";
		try {
			ret = _embmsService.getVersion(_debugTraceid);
			
		} catch (RemoteException e1) {
			Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
			e1.printStackTrace();
		}catch (Exception e2) {
			Log.e(TAG, "Remote call to EMBMS service failed with an exception");
			e2.printStackTrace();
		}
		return ret;
	}


}
