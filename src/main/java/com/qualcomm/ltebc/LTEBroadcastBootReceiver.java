/*
 * Forwards every broadcast it receives to ReceiverHelper.onReceive;
 * LTEBroadcastCarrierImpl.manageBootReceiverState enables or disables this component.
 */
package com.qualcomm.ltebc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LTEBroadcastBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReceiverHelper.onReceive(context, intent);
    }
}
