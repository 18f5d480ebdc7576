/*
 * Passes the MCC and MNC string arrays to jgetPLMNListResponse on the LTEEmbmsLink singleton. The
 * call runs on a thread started inside doInBackground, which returns null without waiting for it.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessGetPLMNListResponse extends AsyncTask<Integer, Void, Void>{

	private static final String TAG = "LTE Embms Link";
	/**
	 * Both arrays are held by reference and handed on unchanged, with no length or null check.
	 */
	private String[] _mcc;
	private String[] _mnc;
	
	public ProcessGetPLMNListResponse(String[] MCC, String[] MNC)
	{
		_mcc = MCC;
		_mnc = MNC;
	}
	
	@Override
	protected Void doInBackground(Integer... params) {
		Log.d(TAG, "ProcessGetPLMNListResponse : doInBackground");
		new Thread(new Runnable() {
	          public void run() { 
	        	  LTEEmbmsLink.getInstance().jgetPLMNListResponse(_mcc, 
	        			   _mnc);
	          }
	        }).start();
		Log.d(TAG, "ProcessGetPLMNListResponse : doInBackground.");
		return null;
	}
	
}
