package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * This class represents the DisableSignalLevelMonitoring request. The class converts its object
 * values to a json string. The constructor takes the object value of appInstanceId. Class also has
 * getters in order to retrieve the object attributes.
 */
public class DisableSignalLevelMonitoring implements Parcelable {
    /**
     * Request type written into the header by JsonUtils.CreateHeader.
     */
    private static final String TYPE = "disableSignalLevelMonitoring";

    private String appInstanceId;
    private String jsonString;

    /**
     * Creator method for creating the parcelable object
     */
    public static final Creator<DisableSignalLevelMonitoring> CREATOR = new Creator<DisableSignalLevelMonitoring>() {
        public DisableSignalLevelMonitoring createFromParcel(Parcel in) {
            return new DisableSignalLevelMonitoring(in);
        }

        public DisableSignalLevelMonitoring[] newArray(int size) {
            return new DisableSignalLevelMonitoring[size];
        }
    };

    /**
     * Constructor for DisableSignalLevelMonitoring which creates an object
     *
     * @param appInstanceId
     */
    public DisableSignalLevelMonitoring(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    DisableSignalLevelMonitoring(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Restores this object from the given parcel
     *
     * @param in object of Parcel
     */
    void readFromParcel(Parcel in) {
        jsonString = in.readString();

        // Only appInstanceId is recovered from the received JSON. The raw string is kept for
        // getJsonString.
        appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The message is rebuilt from appInstanceId on each write, not taken from jsonString.
        String objJsonStr = this.toJsonString();

        dest.writeString(objJsonStr);
    }


    /**
     * The body is always {}, so the request carries only the header type and appInstanceId.
     */
    public String toJsonString() {
        JSONObject jsonBodyObj = new JSONObject();
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);

        JSONObject finalJson = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj);
        return finalJson.toString();
    }

    public String getJsonString() {
        return jsonString;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

}
