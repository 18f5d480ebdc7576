package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the EnableSignalLevelMonitoring request. The class converts its object
 * values to a json string. The constructor takes the object values of appInstanceId and
 * periodicity. Class also has getters in order to retrieve the object attributes.
 */
public class EnableSignalLevelMonitoring implements Parcelable {
    private static final String TYPE = "enableSignalLevelMonitoring";

    private String appInstanceId;
    /**
     * Sent as given, with no range check.
     */
    private int periodicity;
    private String jsonString;

    /**
     * Creator method for creating the parcelable object
     */
    public static final Creator<EnableSignalLevelMonitoring> CREATOR = new Creator<EnableSignalLevelMonitoring>() {
        public EnableSignalLevelMonitoring createFromParcel(Parcel in) {
            return new EnableSignalLevelMonitoring(in);
        }

        public EnableSignalLevelMonitoring[] newArray(int size) {
            return new EnableSignalLevelMonitoring[size];
        }
    };

    /**
     * Constructor for EnableSignalLevelMonitoring which creates an object
     *
     * @param appInstanceId
     * @param periodicity
     */
    public EnableSignalLevelMonitoring(String appInstanceId, int periodicity) {
        this.appInstanceId = appInstanceId;
        this.periodicity = periodicity;
    }

    EnableSignalLevelMonitoring(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Restores this object from the given parcel
     *
     * @param in object of Parcel
     */
    void readFromParcel(Parcel in) {
        jsonString = in.readString();

        // A copy read from a parcel keeps periodicity 0. Only appInstanceId is recovered.
        appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A received copy writes the JSON it came with; one built here is written from its fields.
        String objJsonStr = (jsonString != null) ? jsonString : this.toJsonString();

        dest.writeString(objJsonStr);
    }


    public String toJsonString() {
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        JSONObject jsonBodyObj = CreateBody();

        JSONObject finalJson = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj);
        return finalJson.toString();
    }

    /**
     * Creates body part for the API.
     *
     * @return body of the JsonObject
     */
    private JSONObject CreateBody() {
        // For periodicity 10 the body is {"periodicity":10}.
        JSONObject jsonBodyObj = new JSONObject();

        try {
            jsonBodyObj.put("periodicity", periodicity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBodyObj;
    }

    public String getJsonString() {
        return jsonString;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }
}
