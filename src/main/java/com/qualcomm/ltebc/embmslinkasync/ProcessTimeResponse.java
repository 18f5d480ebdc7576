/*
 * Forwards a time response to jtimeResponse on the LTEEmbmsLink singleton. The values are the
 * response code, seconds, nanoseconds, two flags, a leap-second count and a local offset, passed
 * in constructor order. doInBackground starts a thread for the call and returns null straight
 * away.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessTimeResponse extends AsyncTask<Integer, Void, Void>{

	private static final String TAG = "LTE Embms Link";
	private int _responseCode;
	private long _timeSeconds;
	private long _timeNanoSeconds;
	private boolean _additionalInfo;
	private boolean _dayLightSaving;
	private int _leapSeconds;
	private long _localTimeOffset;
	
	/**
	 * The values are set once here and read only by the spawned thread. The parameters given to
	 * execute() are ignored.
	 */
	public ProcessTimeResponse(int responseCode, long timeSeconds, long timeNanoSeconds, boolean additionalInfo,
			boolean dayLightSaving, int leapSeconds, long localTimeOffset)
	{
		_responseCode = responseCode;
		_timeSeconds = timeSeconds;
		_timeNanoSeconds = timeNanoSeconds;
		_additionalInfo = additionalInfo;
		_dayLightSaving = dayLightSaving;
		_leapSeconds = leapSeconds;
		_localTimeOffset = localTimeOffset;
	}
	
	@Override
	protected Void doInBackground(Integer... params) {
		Log.d(TAG, "ProcessTimeResponse : doInBackground");
		new Thread(new Runnable() {
	          public void run() { 
	        	  // The argument order must match the constructor's order, because the call is
	        	  // positional and several arguments share the same type.
	        	  LTEEmbmsLink.getInstance().jtimeResponse(_responseCode, 
	        			   _timeSeconds, _timeNanoSeconds, _additionalInfo,
	        			   _dayLightSaving, _leapSeconds, _localTimeOffset
	        			   );
	          }
	        }).start();
		Log.d(TAG, "ProcessTimeResponse : doInBackground.");
		return null;
	}
 
	
}
