/*
 * Passes a disable response code to LTEEmbmsLink.jdisableResponse on a newly started thread,
 * letting doInBackground return null without waiting.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessDisableResponse extends AsyncTask<Integer, Void, Void>{

    private static final String TAG = "LTE Embms Link";
    private int _responseCode;

    public ProcessDisableResponse(int responseCode) {
        this._responseCode = responseCode;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        Log.d(TAG, "ProcessDisableResponse : doInBackground");

        // The task's result is null and carries no outcome of the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LTEEmbmsLink.getInstance().jdisableResponse(_responseCode);
            }
        }).start();

        Log.d(TAG, "ProcessDisableResponse : doInBackground.");
        return null;
    }
}
