/*
 * Calls jgetInterestedTMGIListRequest on the LTEEmbmsLink singleton from a fresh thread started
 * inside doInBackground. No state is carried, and the task ends right after starting that thread,
 * not when the call finishes.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessGetInterestedTMGIListReq extends AsyncTask<Integer, Void, Void>{

	private static final String TAG = "LTE Embms Link";
		
	@Override
	protected Void doInBackground(Integer... params) {
		Log.d(TAG, "ProcessGetInterestedTMGIListReq : doInBackground");
		new Thread(new Runnable() {
	          public void run() { 
	        	  LTEEmbmsLink.getInstance().jgetInterestedTMGIListRequest();
	          }
	        }).start();
		Log.d(TAG, "ProcessGetInterestedTMGIListReq : doInBackground.");
		return null;
	}
	
}
