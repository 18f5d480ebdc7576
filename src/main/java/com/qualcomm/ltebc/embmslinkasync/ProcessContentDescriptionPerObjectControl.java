/*
 * Passes a TMGI with its per-object content and status control values to
 * LTEEmbmsLink.jcontentDescriptionPerObjectControl. doInBackground starts a new thread for that
 * call and returns null at once, so a finished task does not mean the call has run.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessContentDescriptionPerObjectControl extends AsyncTask<Integer, Void, Void>{

    private static final String TAG = "LTE Embms Link";
    private long _tmgi;
    private int _perObjectContentControl;
    private int _perObjectStatusControl;

    public ProcessContentDescriptionPerObjectControl(long tmgi,
            int perObjectContentControl, int perObjectStatusControl) {
        this._tmgi = tmgi;
        this._perObjectContentControl = perObjectContentControl;
        this._perObjectStatusControl = perObjectStatusControl;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        Log.d(TAG, "ProcessContentDescriptionPerObjectControl : doInBackground");

        // The worker reads fields that only the constructor writes, so it uses the values given at
        // construction.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LTEEmbmsLink.getInstance().jcontentDescriptionPerObjectControl(_tmgi, _perObjectContentControl, _perObjectStatusControl);
            }
        }).start();

        Log.d(TAG, "ProcessContentDescriptionPerObjectControl : doInBackground.");
        return null;
    }
}
