/*
 * Passes an activate-TMGI response code and TMGI to LTEEmbmsLink: doInBackground starts a new
 * thread that calls jactivateTMGIResponse with the values given to the constructor, then returns
 * null.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessActivateTMGIResponse extends AsyncTask<Integer, Void, Void>{

    private static final String TAG = "LTE Embms Link";
    private int _responseCode;
    private long _tmgi;

    public ProcessActivateTMGIResponse(int responseCode, long tmgi) {
        this._responseCode = responseCode;
        this._tmgi = tmgi;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        Log.d(TAG, "ProcessActivateTMGIResponse : doInBackground");

        // The task returns at once without waiting, so the call may still be running after the
        // task has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LTEEmbmsLink.getInstance().jactivateTMGIResponse(
                        _responseCode, _tmgi);
            }
        }).start();

        Log.d(TAG, "ProcessActivateTMGIResponse : doInBackground.");
        return null;
    }
}
