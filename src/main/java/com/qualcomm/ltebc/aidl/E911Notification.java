package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the E911 Notification.
 */
public class E911Notification implements Parcelable {
    /**
     * Names the two values of the int state: 0 for E911_OUT, 1 for E911_IN. The field holds the
     * raw int, so any other number read from JSON is kept as is.
     */
    public enum State {
        E911_OUT(0),
        E911_IN(1);

        int value;

        private State(int state) {
            value = state;
        }

        public int getValue() {
            return value;
        }
    }

    ;

    /**
     * Starts as 0 (E911_OUT) until set by the constructor or by parsing.
     */
    private int state = State.E911_OUT.getValue();
    private String jsonString;
    private String appId;

    private static final String TYPE = "e911Indication";

    /**
     * Creator method for creating the parcelable object
     */
    public static final Creator<E911Notification> CREATOR = new Creator<E911Notification>() {
        public E911Notification createFromParcel(Parcel in) {
            return new E911Notification(in);
        }

        public E911Notification[] newArray(int size) {
            return new E911Notification[size];
        }
    };

    /**
     * Constructor for E911Notification which creates an object
     *
     * @param e911State
     * @param appId
     */
    public E911Notification(int e911State, String appId) {
        this.state = e911State;
        this.appId = appId;
    }

    E911Notification(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written from state and appId. For E911_IN the body is {"state":1}.
        String objJsonStr = this.toJsonString();

        dest.writeString(objJsonStr);
    }

    /**
     * Restores this object from the given parcel
     *
     * @param in object of Parcel
     */
    void readFromParcel(Parcel in) {
        // Sets appId and state only. jsonString stays null on a copy read from a parcel.
        parseJson(in.readString());
    }

    /**
     * Creates an object of this class from response JSON string
     *
     * @param msgJsonStr message in json string format
     */
    public void setJsonString(String msgJsonStr) {
        this.jsonString = msgJsonStr;
        // The string is parsed at once, so getState and getAppId follow it.
        parseJson(this.jsonString);
    }

    private String toJsonString() {
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        JSONObject jsonBodyObj = new JSONObject();

        try {
            jsonBodyObj.put("state", this.state);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject finalJson = JsonUtils.CreateFinalJsonObj(appId, jsonHeaderObj, jsonBodyObj);
        return finalJson.toString();
    }

    /**
     * Parses the JSON string
     *
     * @param jsonStr message in json string format
     */
    private void parseJson(String jsonStr) {
        JSONObject messageObject, bodyObject;
        // appId is read before the body. If message.body or body.state is missing, appId is still
        // updated while state keeps its previous value.
        try {
            messageObject = (new JSONObject(jsonStr)).getJSONObject("message");
            appId = messageObject.getString("appInstanceId");

            bodyObject = messageObject.getJSONObject("body");
            state = bodyObject.getInt("state");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAppId() {
        return appId;
    }

    public int getState() {
        return state;
    }
}
