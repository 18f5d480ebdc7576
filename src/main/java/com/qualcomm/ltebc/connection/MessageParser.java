/*
 * Splits socket text into complete JSON messages, treating "{\n   \"message" as the start of each
 * one. Each processMessage call clears msgList and refills it with the segments that parse, so
 * msgList must be read before the next call. An unparsable last segment is saved in
 * leftOverMessage and put in front of the next input, so a message split across two reads can be
 * rebuilt.
 */
package com.qualcomm.ltebc.connection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class MessageParser {
    /**
     * Holds the last object that parsed successfully.
     */
    JSONObject jObject;
    List<String> msgList;
    String leftOverMessage=null;
    String leftOverMessageFront=null;

    public MessageParser() {
        msgList = new ArrayList<String>();
        LtebcLog.d("SOCKET", "MessageParser Initialized");
    }

    void processMessage(String mspString) {
        int start_index = 0;

        msgList.clear();

        while (start_index != mspString.length() && start_index >= 0) {
            int prev_start_index = start_index;
            // Runs on the first pass only, because the leftover is emptied here and set again only
            // just before the loop breaks.
            if (leftOverMessage != null && leftOverMessage.length() > 0) {
                mspString = leftOverMessage + mspString;
                LtebcLog.d("SOCKET", "Appended Message: " + mspString);
                leftOverMessage = "";
            }
            /* Search for the message seperator */
            start_index = mspString.indexOf("{\n   \"message",
                    start_index + 1);

            // Example: with messages A then B, the first pass finds B's start and stores A; the
            // second pass finds no boundary, so B is either stored or kept as the leftover.
            if (start_index == -1 && prev_start_index >= 0) {
                // copy the rest of the string.
                String msg = mspString.substring(prev_start_index,
                        mspString.length());
                try {
                    jObject = new JSONObject(msg);
                    /* String is complete so store it */
                    msgList.add(msg);
                    LtebcLog.d("SOCKET", "Valid Message" + msg);
                } catch (JSONException e) {
                    LtebcLog.d("SOCKET", "left over message" + msg);
                    leftOverMessage = msg;
                    e.printStackTrace();
                }
                LtebcLog.d("SOCKET", "left over Message : " + msg);
                break;
            }
            LtebcLog.d("SOCKET", "start index : " + start_index
                    + " prev_index : " + prev_start_index);
            if (start_index > 0 && prev_start_index >= 0) {
                String msg = mspString.substring(prev_start_index, start_index);
                try {
                    jObject = new JSONObject(msg);
                    /* String is complete so store it */
                    msgList.add(msg);
                    LtebcLog.d("SOCKET", " Valid msg " + msg);
                } catch (JSONException e) {
                    // A middle segment that fails to parse is dropped here, not kept as a
                    // leftover.
                    LtebcLog.d("SOCKET", "Incomplete front msg : " + msg);
                }
                LtebcLog.d("SOCKET", " Message : " + msg);
            }
        }
    }

}
