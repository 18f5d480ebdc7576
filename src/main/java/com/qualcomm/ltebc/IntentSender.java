/*
 * Sends the com.qualcomm.intent.EMBMS_STATUS broadcast with a boolean ACTIVE extra, turning TMGI
 * list counts, radio state and E911 state into active or inactive reports. The single, eagerly
 * created instance remembers the last status it sent, so repeated events of the same kind produce
 * only one broadcast; initialize bypasses that check. Both send methods are synchronized on the
 * instance, so checking and updating the last status happen together.
 */
package com.qualcomm.ltebc;

import android.content.Intent;
import android.util.Log;

public class IntentSender {

    private static final String TAG = "LTE Application";

    private enum LastBroadcastIntentStatusEnum {
        NOT_SENT,
        ACTIVE_SENT,
        INACTIVE_SENT
    }

    private static final String EMBMS_STATUS = "com.qualcomm.intent.EMBMS_STATUS";

    /**
     * Starts as NOT_SENT, so the first active or inactive event after load always broadcasts.
     */
    private LastBroadcastIntentStatusEnum lastBcIntentStatus = LastBroadcastIntentStatusEnum.NOT_SENT;

    private static IntentSender ourInstance = new IntentSender();

    public static IntentSender getInstance() {
        return ourInstance;
    }

    private IntentSender() {
    }

    public void initialize (){
        // Always send the inactive state on initialization, regardless of the last sent status
        sendEmbmsInactiveBroadcastIntent(true);
    }

    public void shutdown (){
        // This is final broadcast if required else not needed to broadcast again
        sendEmbmsInactiveBroadcastIntent();
    }

    public void processActiveTMGIListUpdate (int NumTMGI){
        Log.d(TAG, "IntentSender processActiveTMGIListUpdate : number of TMGI in the list " + NumTMGI);
        // Example: counts 3 then 5 send ACTIVE once, a later 0 sends INACTIVE once, and a negative
        // count matches neither branch and sends nothing.
        if (NumTMGI > 0)   {
            //Send EMBMS broadcast intent to inform about the receiver  active state.
            sendEmbmsActiveBroadcastIntent();
        } else if (NumTMGI == 0)   {
            //send EMBMS broadcast intent to inform about the receiver  inactive state.
            sendEmbmsInactiveBroadcastIntent();
        }
    }

    public void processRadioStateNotification (int state) {
        Log.d(TAG, "IntentSender processRadioStateNotification : state " + state);
        // Other state values leave the status unchanged; no radio state here ever reports active.
        if (state == 1 || state == 3)    {
            // Intent EMBMS INACTIVE when radio state changes to 1 or 3
            sendEmbmsInactiveBroadcastIntent();
        }
    }

    public void processE911Notification (LTEAppHelper.E911State e911State) {
        Log.d(TAG, "IntentSender processE911Notification : e911State " + e911State);
        if (e911State == LTEAppHelper.E911State.E911_STATE_IN)    {
            // Intent EMBMS INACTIVE when e911 active(e911 call is in progress)
            sendEmbmsInactiveBroadcastIntent();
        }
    }

    /**
     * The context is read through LTEApplication, so LTEApplication.applicationContext must be set
     * before any event arrives.
     */
    private synchronized void sendEmbmsActiveBroadcastIntent (){
        Log.d(TAG, "IntentSender : Last intent Status " + lastBcIntentStatus);
        if (lastBcIntentStatus != LastBroadcastIntentStatusEnum.ACTIVE_SENT)    {
            Log.d(TAG, "sendBroadcastIntent IntentAction : Sending com.qualcomm.intent.EMBMS_STATUS ACTIVE = true");
            Intent bcIntent = new Intent(EMBMS_STATUS);
            bcIntent.putExtra("ACTIVE", true);
            LTEApplication.getInstance().getApplicationContext().sendBroadcast(bcIntent);
            lastBcIntentStatus = LastBroadcastIntentStatusEnum.ACTIVE_SENT;
        }
    }

    private void sendEmbmsInactiveBroadcastIntent (){
        sendEmbmsInactiveBroadcastIntent(false);
    }

    private synchronized void sendEmbmsInactiveBroadcastIntent (boolean forcedBroadcast){
        Log.d(TAG, "IntentSender : Last intent Status " + lastBcIntentStatus + " forcedBroadcast flag = " + forcedBroadcast);
        // With forcedBroadcast false, an INACTIVE already sent suppresses this one; e.g. radio
        // state 1 after a zero TMGI count sends nothing.
        if (forcedBroadcast || (lastBcIntentStatus != LastBroadcastIntentStatusEnum.INACTIVE_SENT ))    {
            Log.d(TAG, "sendBroadcastIntent IntentAction : Sending com.qualcomm.intent.EMBMS_STATUS ACTIVE = false");
            Intent bcIntent = new Intent(EMBMS_STATUS);
            bcIntent.putExtra("ACTIVE", false);
            LTEApplication.getInstance().getApplicationContext().sendBroadcast(bcIntent);
            lastBcIntentStatus = LastBroadcastIntentStatusEnum.INACTIVE_SENT;
        }
    }

}
