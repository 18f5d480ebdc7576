/*
 * Passes a radio state value to jradioStateNotification on the LTEEmbmsLink singleton, from a
 * thread started inside doInBackground. The task completes as soon as that thread is started.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessRadioStateNotification extends AsyncTask<Integer, Void, Void>{

	private static final String TAG = "LTE Embms Link";
	private int _state;
	
	public ProcessRadioStateNotification(int state)
	{
		// The state is fixed here; the parameters given to execute() play no part.
		_state = state;
	}
	
	@Override
	protected Void doInBackground(Integer... params) {
		Log.d(TAG, "ProcessRadioStateNotification : doInBackground");
		new Thread(new Runnable() {
	          public void run() { 
	        	  LTEEmbmsLink.getInstance().jradioStateNotification(_state);
	          }
	        }).start();
		Log.d(TAG, "ProcessRadioStateNotification : doInBackground.");
		return null;
	}
	
}
