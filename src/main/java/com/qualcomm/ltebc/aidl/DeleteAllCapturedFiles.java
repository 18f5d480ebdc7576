package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents DeleteAllCapturedFiles. The class converts its object values to a json
 * string. The constructor takes the object values of appInstanceId and serviceHandle. Class also
 * has getters in order to retrieve the object attributes.
 */
public class DeleteAllCapturedFiles implements Parcelable {
    /**
     * Request type passed to JsonUtils.CreateHeader for every message this class builds.
     */
    private static final String TYPE = "deleteAllCapturedFiles";
    private int serviceHandle = 0;
    private String jsonString;
    private String appInstanceId;

    /**
     * Creator method for creating the parcelable object
     */
    public static final Creator<DeleteAllCapturedFiles> CREATOR = new Creator<DeleteAllCapturedFiles>() {
        public DeleteAllCapturedFiles createFromParcel(Parcel in) {
            return new DeleteAllCapturedFiles(in);
        }

        public DeleteAllCapturedFiles[] newArray(int size) {
            return new DeleteAllCapturedFiles[size];
        }
    };

    /**
     * A copy read from a parcel keeps serviceHandle at 0. Only the raw JSON and appInstanceId are
     * recovered.
     */
    DeleteAllCapturedFiles(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Constructor for DeleteAllCapturedFiles which creates an object
     *
     * @param appInstanceId
     * @param serviceHandle
     */
    public DeleteAllCapturedFiles(String appInstanceId, int serviceHandle) {
        this.appInstanceId = appInstanceId;
        this.serviceHandle = serviceHandle;
    }

    /**
     * Restores this object from the given parcel
     *
     * @param in object of Parcel
     */
    void readFromParcel(Parcel in) {
        jsonString = in.readString();

        // The raw JSON is kept for getJsonString. It is not used when writing this object out
        // again.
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

    /**
     * Getter method for serviceHandle.
     *
     * @return
     */
    public int getServiceHandle() {
        return serviceHandle;
    }

    /**
     * Joins the header, the body and appInstanceId into one message through
     * JsonUtils.CreateFinalJsonObj.
     */
    public String toJsonString() {
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        JSONObject jsonBodyObj = CreateBody();

        JSONObject finalJson = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj);
        return finalJson.toString();
    }

    /**
     * Creates body part for the API. Adds only serviceHandle as an expected
     * parameter
     *
     * @return body of the JsonObject
     */
    private JSONObject CreateBody() {
        // For serviceHandle 5 the body is {"serviceHandle":5}.
        JSONObject jsonBodyObj = new JSONObject();

        try {
            jsonBodyObj.put("serviceHandle", serviceHandle);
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
