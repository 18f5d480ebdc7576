package com.qualcomm.ltebc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *  LTEBroadcastReceiver
 *
 *  Description: This receiver class acts as a entry point for the application
 *
 */
public class LTEBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)    {
        // Alarms set by triggerAlarmAction arrive here. All handling lives in ReceiverHelper,
        // shared with the boot receiver.
        ReceiverHelper.onReceive (context, intent);
    }
}
