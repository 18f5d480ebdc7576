/*
 * Forwards a reason code and a long array to joosNotification on the LTEEmbmsLink singleton. It
 * does so from a separate thread that doInBackground starts and does not wait for.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessOosNotification extends AsyncTask<Integer, Void, Void>{

	private static final String TAG = "LTE Embms Link";
	private int _reason;
	/**
	 * The array is held by reference and passed on as it is, with no copy or check.
	 */
	private long[] _tmgiList;
	
	public ProcessOosNotification(int reason, long[] tmgis)
	{
		_reason = reason;
		_tmgiList = tmgis;
	}
	
	@Override
	protected Void doInBackground(Integer... params) {
		Log.d(TAG, "ProcessOosNotification : doInBackground");
		new Thread(new Runnable() {
	          public void run() { 
	        	  LTEEmbmsLink.getInstance().joosNotification(_reason, _tmgiList);
	          }
	        }).start();
		Log.d(TAG, "ProcessOosNotification : doInBackground.");
		return null;
	}
	
}
