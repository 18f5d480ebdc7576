/*
 * Hands an available TMGI list to LTEEmbmsLink.javailableTMGIListNotification on a new thread
 * started from doInBackground, which then returns null without joining that thread.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessAvailableTMGIListNotification extends AsyncTask<Integer, Void, Void>{

    private static final String TAG = "LTE Embms Link";
    private long[] _tmgiList;

    public ProcessAvailableTMGIListNotification(long[] tmgiList) {
        this._tmgiList = tmgiList;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        Log.d(TAG, "ProcessAvailableTMGIListNotification : doInBackground");

        // The params given to execute are not used; the list comes only from the constructor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LTEEmbmsLink.getInstance().javailableTMGIListNotification(
                        _tmgiList);
            }
        }).start();

        Log.d(TAG, "ProcessAvailableTMGIListNotification : doInBackground.");
        return null;
    }
}
