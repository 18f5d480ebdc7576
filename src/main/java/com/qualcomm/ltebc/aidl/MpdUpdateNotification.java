/*
 * Carries a received notification as its raw JSON text and exposes the app instance id and service
 * handle taken from it. Only the text crosses a Parcel, and each unparcelled copy parses it again
 * to read message.appInstanceId and message.body.serviceHandle.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MpdUpdateNotification implements Parcelable {
    private String jsonString;
    private String appInstanceId;
    /**
     * Stays 0 until a parse finds body.serviceHandle.
     */
    private int serviceHandle = 0;

    public static final Parcelable.Creator<MpdUpdateNotification> CREATOR = new Parcelable.Creator<MpdUpdateNotification>(){
        @Override
        public MpdUpdateNotification createFromParcel(Parcel parcel) {
            return new MpdUpdateNotification(parcel);
        }

        @Override
        public MpdUpdateNotification[] newArray(int i) {
            return new MpdUpdateNotification[i];
        }
    };

    public MpdUpdateNotification() {
    }

    MpdUpdateNotification(Parcel in) {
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
     * The text is parsed and kept, so an unparcelled copy can be parcelled again.
     */
    void readFromParcel(Parcel in) {
        jsonString = in.readString();
        parseJson(jsonString);
    }

    /**
     * Only appInstanceId is derived here; serviceHandle keeps its current value until
     * readFromParcel parses a text.
     */
    public void setJsonString(String msgJsonStr) {
        jsonString = msgJsonStr;
        appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
    }

    private void parseJson(String jsonStr) {
        // An object parcelled with no JSON set arrives with a null string.
        if (jsonStr == null) {
            return;
        }
        // Fields are assigned in order, so a text with an appInstanceId but no serviceHandle still
        // sets appInstanceId and leaves serviceHandle unchanged.
        try {
            JSONObject messageObject = new JSONObject(jsonStr).getJSONObject("message");
            appInstanceId = messageObject.getString("appInstanceId");

            JSONObject bodyObject = messageObject.getJSONObject("body");
            serviceHandle = bodyObject.getInt("serviceHandle");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public int getServiceHandle() {
        return serviceHandle;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }
}
