/*
 * Forwards three int arrays to jsaiNotification on the LTEEmbmsLink singleton, in the same order
 * the constructor receives them. The call runs on a thread started inside doInBackground, which
 * does not wait for it.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessSaiNotification extends AsyncTask<Integer, Void, Void>{

	private static final String TAG = "LTE Embms Link";
	private int[] _campedSAIList;
	private int[] _numberofSAIperGroup;
	private int[] _availableSAIList;
	
	/**
	 * The arrays are stored by reference without copies or length checks. Changes the caller makes
	 * to them before the thread runs are therefore seen by jsaiNotification.
	 */
	public ProcessSaiNotification(int[] compedSAIList, int[] numberofSAIperGroup, 
			int[] availableSAIList)
	{
		_campedSAIList = compedSAIList;
		_numberofSAIperGroup = numberofSAIperGroup;
		_availableSAIList = availableSAIList;
	}
	
	@Override
	protected Void doInBackground(Integer... params) {
		Log.d(TAG, "ProcessSaiNotification : doInBackground");
		new Thread(new Runnable() {
	          public void run() { 
	        	  LTEEmbmsLink.getInstance().jsaiNotification(_campedSAIList,
	        			  _numberofSAIperGroup,_availableSAIList
	        			   				);
	          }
	        }).start();
		Log.d(TAG, "ProcessSaiNotification : doInBackground.");
		return null;
	}
	
}
