package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * This class represents the DeregisterFdApp request. The class converts its object values to a
 * json string. The constructor takes the object values of appInstanceId and regTimeToLive. Class
 * also has getters in order to retrieve the object attributes.
 */
public class DeregisterFdApp implements Parcelable {
    private static final String TYPE = "deregisterFdApp";


    private String appInstanceId;
    /**
     * Boxed so that null can mean "not given". A null value sends an empty body.
     */
    private Integer regTimeToLive;
    private String jsonString;

    /**
     * Creator method for creating the parcelable object
     */
    public static final Creator<DeregisterFdApp> CREATOR = new Creator<DeregisterFdApp>() {
        public DeregisterFdApp createFromParcel(Parcel in) {
            return new DeregisterFdApp(in);
        }

        public DeregisterFdApp[] newArray(int size) {
            return new DeregisterFdApp[size];
        }
    };

    /**
     * Constructor for DeregisterFdApp which creates an object
     *
     * @param appInstanceId
     */
    public DeregisterFdApp(String appInstanceId) {
        this.appInstanceId = appInstanceId;
        // With no time to live the request body is {}.
        this.regTimeToLive = null;
    }

    /**
     * Constructor for DeregisterFdApp which creates an object
     *
     * @param appInstanceId
     * @param regTimeToLive
     */
    public DeregisterFdApp(String appInstanceId, Integer regTimeToLive) {
        this.appInstanceId = appInstanceId;
        this.regTimeToLive = regTimeToLive;
    }

    DeregisterFdApp(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Restores this object from the given parcel
     *
     * @param in object of Parcel
     */
    void readFromParcel(Parcel in) {
        jsonString = in.readString();

        // regTimeToLive stays null on a copy read from a parcel.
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
        JSONObject jsonBodyObj;

        // The body holds a value only when a time to live was set. A null value gives {}.
        if (regTimeToLive != null) {
            jsonBodyObj = FdAppJsonUtils.createBody(regTimeToLive);
        } else {
            jsonBodyObj = new JSONObject();
        }
        JSONObject finalJson = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj);
        return finalJson.toString();
    }

    public String getJsonString() {
        return jsonString;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public Integer getRegTimeToLive() {
        return regTimeToLive;
    }

    /**
     * Takes effect on the next toJsonString or writeToParcel call.
     */
    public void setRegTimeToLive(Integer regTimeToLive) {
        this.regTimeToLive = regTimeToLive;
    }
}
