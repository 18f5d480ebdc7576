/*
 * Relays a deactivate-TMGI response code and TMGI to LTEEmbmsLink.jdeactivateTMGIResponse from a
 * new thread started in doInBackground, which returns null without waiting.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessDeactivateTMGIResponse extends AsyncTask<Integer, Void, Void>{

    private static final String TAG = "LTE Embms Link";
    private int _responseCode;
    private long _tmgi;

    public ProcessDeactivateTMGIResponse(int responseCode, long tmgi) {
        this._responseCode = responseCode;
        this._tmgi = tmgi;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        Log.d(TAG, "ProcessDeactivateTMGIResponse : doInBackground");

        // Because the call runs on its own thread, the task can finish first, and an exception
        // thrown there does not affect the task.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LTEEmbmsLink.getInstance().jdeactivateTMGIResponse(
                        _responseCode, _tmgi);
            }
        }).start();

        Log.d(TAG, "ProcessDeactivateTMGIResponse : doInBackground.");
        return null;
    }
}
