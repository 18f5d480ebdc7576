/*
 * Reports a broadcast coverage state to LTEEmbmsLink.jbroadcastCoverageNotification, making the
 * call on a fresh thread so that doInBackground returns null immediately.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessBroadcastCoverageNotification extends AsyncTask<Integer, Void, Void>{

    private static final String TAG = "LTE Embms Link";
    private int _state;

    public ProcessBroadcastCoverageNotification(int state) {
        this._state = state;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        Log.d(TAG, "ProcessBroadcastCoverageNotification : doInBackground");

        // An exception thrown by the callback stays on that thread and never reaches the task's
        // result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LTEEmbmsLink.getInstance().jbroadcastCoverageNotification(_state);
            }
        }).start();

        Log.d(TAG, "ProcessBroadcastCoverageNotification : doInBackground.");
        return null;
    }
}
