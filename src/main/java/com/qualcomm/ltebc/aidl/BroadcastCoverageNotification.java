/*
 * Carries a broadcast coverage state, with an optional message text and app instance id, across a
 * Parcel as a single JSON string. The int constructor builds that string with header type
 * broadcastCoverage and a body holding only state. readFromParcel stores a received string and
 * parses message.appInstanceId, body.state and body.msg into the fields.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastCoverageNotification implements Parcelable
{
    private int state = 0;
    private String jsonString;
    private String appInstanceId;
    private String notificationMessage;

    public static final Creator<BroadcastCoverageNotification> CREATOR = new Creator<BroadcastCoverageNotification>() {
        public BroadcastCoverageNotification createFromParcel(Parcel in) {
            return new BroadcastCoverageNotification(in);
        }

        public BroadcastCoverageNotification[] newArray(int size) {
            return new BroadcastCoverageNotification[size];
        }
    };

    public BroadcastCoverageNotification() {
    }

    public BroadcastCoverageNotification(int coverage) {
        this.state = coverage;
        // The state crosses the parcel only inside the JSON string, so it is built here.
        JSONObject bodyJsonObj = new JSONObject();
        try {
            bodyJsonObj.put("state", coverage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The app instance id passed here is an empty string, and appInstanceId and
        // notificationMessage stay unset on this object.
        jsonString = JsonUtils.CreateFinalJsonObj("", JsonUtils.CreateHeader("broadcastCoverage"), bodyJsonObj).toString();
    }

    BroadcastCoverageNotification(Parcel in) {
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

    /**
     * Restores this object from the given parcel
     *
     * @param in object of Parcel
     */
    void readFromParcel(Parcel in) {
        jsonString = in.readString();
        parseJson(jsonString);
    }

    /**
     * Stores the string but takes only appInstanceId from it; state and notificationMessage keep
     * their previous values because parseJson is not called.
     */
    public void setJsonString(String msgJsonStr) {
        this.jsonString = msgJsonStr;
        appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
    }

    private void parseJson(String jsonStr) {
        // An object parcelled with no JSON set arrives with a null string.
        if (jsonStr == null) {
            return;
        }
        JSONObject messageJsonObj;
        try {
            messageJsonObj = new JSONObject(jsonStr).getJSONObject("message");
            appInstanceId = messageJsonObj.getString("appInstanceId");

            JSONObject bodyJsonObj = messageJsonObj.getJSONObject("body");
            state = bodyJsonObj.getInt("state");
            // Read last, so when msg is absent, as in a body built by the int constructor,
            // getString throws after state is set; state and appInstanceId keep the parsed values
            // and notificationMessage stays null.
            notificationMessage = bodyJsonObj.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getState() {
        return state;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }
}
