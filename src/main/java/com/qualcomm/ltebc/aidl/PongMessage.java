/*
 * Builds an outgoing pong reply. The constructor fills a body holding only the timestamp, adds a
 * "pong" header through JsonUtils, and stores the resulting text, which is what writeToParcel
 * sends. An unparcelled copy keeps that text and recovers only the app instance id from it.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PongMessage implements Parcelable {
    private String appInstanceId;
    private String jsonString;
    private String timeStamp = "";
    private final static String TYPE = "pong";


    static final Parcelable.Creator<PongMessage> CREATOR = new Parcelable.Creator<PongMessage>() {
        @Override
        public PongMessage createFromParcel(Parcel parcel) {
            return new PongMessage(parcel);
        }

        @Override
        public PongMessage[] newArray(int i) {
            return new PongMessage[i];
        }
    };

    PongMessage(Parcel in) {
        readFromParcel(in);
    }


    /**
     * The ipAddress argument is stored as appInstanceId and becomes message.appInstanceId in the
     * built text.
     */
    public PongMessage(String timeStamp, String ipAddress) {
        this.appInstanceId = ipAddress;
        this.timeStamp = timeStamp;
        this.jsonString = toJsonString();
    }


    void readFromParcel(Parcel in) {
        this.jsonString = in.readString();
        this.appInstanceId = JsonUtils.GetAppInstanceId(this.jsonString);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the stored jsonString: the one built at construction, or the received one on an
     * unparcelled copy, whose timestamp field stays empty.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jsonString);
    }

    /**
     * Rebuilds the text from the current fields on each call. On an unparcelled copy timeStamp is
     * empty, so the result can differ from getJsonString.
     */
    public String toJsonString() {

        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        JSONObject jsonBodyObj = CreateBody();

        return JsonUtils.CreateFinalJsonObj(
                this.appInstanceId, jsonHeaderObj, jsonBodyObj).toString();
    }

    /**
     * A JSONException leaves the body empty rather than failing the build.
     */
    private JSONObject CreateBody() {

        JSONObject jsonBodyObj = new JSONObject();

        try {
            jsonBodyObj.put("timestamp", timeStamp);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBodyObj;
    }

    public String getJsonString() {
        return this.jsonString;
    }

    public String getAppInstanceId() {
        return this.appInstanceId;
    }
}
