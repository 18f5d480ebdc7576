/*
 * Passes a list of active log packet IDs to LTEEmbmsLink.jactiveLogPacketIDsResponse on a newly
 * started thread, so doInBackground returns null without waiting for that call.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessActiveLogPacketIDsResponse extends AsyncTask<Integer, Void, Void>{

    private static final String TAG = "LTE Embms Link";
    /**
     * Held by reference; the worker thread reads it when it runs, so changes the caller makes
     * before then are visible.
     */
    private int[] _activeLogPacketIdList;

    public ProcessActiveLogPacketIDsResponse(int[] activeLogPacketIdList) {
        this._activeLogPacketIdList = activeLogPacketIdList;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        Log.d(TAG, "ProcessActiveLogPacketIDsResponse : doInBackground");

        new Thread(new Runnable() {
            @Override
            public void run() {
                LTEEmbmsLink.getInstance().jactiveLogPacketIDsResponse(_activeLogPacketIdList);
            }
        }).start();

        Log.d(TAG, "ProcessActiveLogPacketIDsResponse : doInBackground.");
        return null;
    }
}
