/*
 * Calls jreconnectedToEmbmsService on the LTEEmbmsLink singleton from a separately started thread.
 * The task itself has no fields and returns null right away.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessReconnectedToEmbmsService extends AsyncTask<Integer, Void, Void>{

	private static final String TAG = "LTE Embms Link";
		
	@Override
	protected Void doInBackground(Integer... params) {
		Log.d(TAG, "ProcessReconnectedToEmbmsService : doInBackground");
		new Thread(new Runnable() {
	          public void run() { 
	        	  LTEEmbmsLink.getInstance().jreconnectedToEmbmsService();
	          }
	        }).start();
		Log.d(TAG, "ProcessReconnectedToEmbmsService : doInBackground.");
		return null;
	}
	
}
