/*
 * Holds a received ping as JSON text and reads its timestamp, periodicity and timeout from
 * message.body. The text is what crosses a Parcel, and both readFromParcel and setJsonString parse
 * it. Only the timeout is exposed through a getter.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PingMessage implements Parcelable {
    private String appInstanceId;
    private String jsonString;
    private String timestamp;
    private int pingPeriodicity;
    /**
     * getTimeOut returns this default until a parse reads body.timeoutDuration.
     */
    private int timeoutDuration = 20;

    static final Parcelable.Creator<PingMessage> CREATOR = new Parcelable.Creator<PingMessage>() {
        @Override
        public PingMessage createFromParcel(Parcel parcel) {
            return new PingMessage(parcel);
        }

        @Override
        public PingMessage[] newArray(int i) {
            return new PingMessage[i];
        }
    };

    public PingMessage() {

    }

    PingMessage(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jsonString);
    }

    void readFromParcel(Parcel in) {
        jsonString = in.readString();
        parseJson(jsonString);
    }


    public void setJsonString(String msgJsonStr) {
        jsonString = msgJsonStr;
        appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
        parseJson(jsonString);
    }

    private void parseJson(String jsonStr) {
        if (jsonStr != null) {
            // Keys are read in order, and a missing one ends the parse. A body with timestamp and
            // pingPeriodicity but no timeoutDuration sets the first two and leaves the timeout at
            // 20 or at its last parsed value.
            try {
                JSONObject messageObject = new JSONObject(jsonStr).getJSONObject("message");
                appInstanceId = messageObject.getString("appInstanceId");

                JSONObject bodyObject = messageObject.getJSONObject("body");
                timestamp = bodyObject.getString("timestamp");
                pingPeriodicity = bodyObject.getInt("pingPeriodicity");
                timeoutDuration = bodyObject.getInt("timeoutDuration");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getTimeOut() {
        return timeoutDuration;
    }
}
