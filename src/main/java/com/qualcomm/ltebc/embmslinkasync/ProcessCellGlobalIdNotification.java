/*
 * Sends the mcc, mnc and cellId strings to LTEEmbmsLink.jcellGlobalIdNotification; doInBackground
 * starts a separate thread for the call and returns null without waiting.
 */
package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

public class ProcessCellGlobalIdNotification extends AsyncTask<Integer, Void, Void>{

    private static final String TAG = "LTE Embms Link";
    private String _mcc;
    private String _mnc;
    private String _cellId;

    public ProcessCellGlobalIdNotification(String mcc, String mnc, String cellId) {
        this._mcc = mcc;
        this._mnc = mnc;
        this._cellId = cellId;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        Log.d(TAG, "ProcessCellGlobalIdNotification : doInBackground");

        // The three strings are passed in the order mcc, mnc, cellId, exactly as the constructor
        // received them, and none of them is checked for null here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LTEEmbmsLink.getInstance().jcellGlobalIdNotification(
                        _mcc, _mnc, _cellId);
            }
        }).start();

        Log.d(TAG, "ProcessCellGlobalIdNotification : doInBackground.");
        return null;
    }
}
