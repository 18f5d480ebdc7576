/*
 * Hands an enable response (response code, interface name and index) to the LTEEmbmsLink singleton
 * without blocking the caller. doInBackground starts a separate plain thread for jenableResponse
 * and returns null at once, so the task can finish before that call does.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessEnableResponse extends AsyncTask<Integer, Void, Void>{

	private static final String TAG = "LTE Embms Link";
	private int _responseCode;
	private String _interfaceName;
	private int _ifIndex;

	
	public ProcessEnableResponse(int responseCode, String interfaceName, int ifIndex)
	{
		_responseCode = responseCode;
		_interfaceName = interfaceName;
		_ifIndex = ifIndex;
	}
	
	@Override
	protected Void doInBackground(Integer... params) {
		Log.d(TAG, "ProcessEnableResponse : doInBackground");
		// The arguments passed to execute() are ignored; only the values given to the constructor
		// reach jenableResponse.
		new Thread(new Runnable() {
	          public void run() { 
	        	  LTEEmbmsLink.getInstance().jenableResponse(_responseCode, 
	      				_interfaceName,_ifIndex
	        			   );
	          }
	        }).start();
		Log.d(TAG, "ProcessEnableResponse : doInBackground.");
		return null;
	}



}
