/*
 * Delivers a signal-strength response to jsignalStrengthResponse on the LTEEmbmsLink singleton: a
 * response code and five arrays, passed in constructor order. The call runs on a new thread that
 * doInBackground starts and then returns null without joining.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessSignalStrengthResponse extends AsyncTask<Integer, Void, Void>{

	private static final String TAG = "LTE Embms Link";
	private int _responseCode;
	/**
	 * The arrays are kept as given and are not checked for null or for matching lengths before
	 * they are forwarded.
	 */
	private int[] _MBSFN_Area_ID;
	private float[] _SNR;
	private float[] _excessSNR;
	private int[] _numberOfTMGIperMBSFN;
	private long[] _ActiveTMGIList;

	
	public ProcessSignalStrengthResponse(int responseCode, int[] MBSFN_Area_ID, float[] SNR, float[] excessSNR,
			int[] numberOfTMGIperMBSFN, long[] ActiveTMGIList)
	{
		_responseCode = responseCode;
		_MBSFN_Area_ID = MBSFN_Area_ID;
		_SNR = SNR;
		_excessSNR = excessSNR;
		_numberOfTMGIperMBSFN = numberOfTMGIperMBSFN;
		_ActiveTMGIList = ActiveTMGIList;
	}
	
	@Override
	protected Void doInBackground(Integer... params) {
		Log.d(TAG, "ProcessSignalStrengthResponse : doInBackground");
		// The anonymous Runnable reads these fields through the enclosing task instance, so they
		// must not be reassigned after execute().
		new Thread(new Runnable() {
	          public void run() { 
	        	  LTEEmbmsLink.getInstance().jsignalStrengthResponse(_responseCode, 
	        			   _MBSFN_Area_ID, _SNR, _excessSNR,
	        			   _numberOfTMGIperMBSFN, _ActiveTMGIList
	        			   );
	          }
	        }).start();
		Log.d(TAG, "ProcessSignalStrengthResponse : doInBackground.");
		return null;
	}



}
