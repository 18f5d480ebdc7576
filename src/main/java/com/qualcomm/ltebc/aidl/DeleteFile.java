package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents DeleteFile. The class converts its object values to a json string. The
 * constructor takes the object values of appInstanceId, serviceHandle and uri. Class also has
 * getters in order to retrieve the object attributes.
 */
public class DeleteFile implements Parcelable {
    private static final String TYPE = "deleteFile";
    private int serviceHandle = 0;
    private String jsonString;
    private String appInstanceId;
    private String uri;
    /**
     * Stays false when the three-argument constructor is used.
     */
    private boolean removeFromFileSystemOnly;

    /**
     * Creator method for creating the parcelable object
     */
    public static final Creator<DeleteFile> CREATOR = new Creator<DeleteFile>() {
        public DeleteFile createFromParcel(Parcel in) {
            return new DeleteFile(in);
        }

        public DeleteFile[] newArray(int size) {
            return new DeleteFile[size];
        }
    };

    DeleteFile(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Constructor for DeleteFile which creates an object
     *
     * @param appInstanceId
     * @param serviceHandle
     * @param uri
     */
    public DeleteFile(String appInstanceId, int serviceHandle, String uri) {
        // removeFromFileSystemOnly is left false here.
        this.appInstanceId = appInstanceId;
        this.serviceHandle = serviceHandle;
        this.uri = uri;
    }

    /**
     * Constructor for DeleteFile which creates an object
     *
     * @param appInstanceId
     * @param serviceHandle
     * @param uri
     * @param removeFromFileSystemOnly
     */
    public DeleteFile(String appInstanceId, int serviceHandle, String uri, boolean removeFromFileSystemOnly) {
        this.appInstanceId = appInstanceId;
        this.serviceHandle = serviceHandle;
        this.uri = uri;
        this.removeFromFileSystemOnly = removeFromFileSystemOnly;
    }

    /**
     * Restores this object from the given parcel
     *
     * @param in object of Parcel
     */
    void readFromParcel(Parcel in) {
        jsonString = in.readString();

        // Only appInstanceId is taken from the JSON. A received copy has serviceHandle 0, uri null
        // and removeFromFileSystemOnly false.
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

    public String toJsonString() {
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        JSONObject jsonBodyObj = CreateBody();

        JSONObject finalJson = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj);
        return finalJson.toString();
    }

    /**
     * Creates body part for the API. Adds serviceHandle, uri and removeFromFileSystemOnly as
     * expected parameters
     *
     * @return body of the JsonObject
     */
    private JSONObject CreateBody() {
        // For serviceHandle 3 and a false flag the body is
        // {"serviceHandle":3,"uri":...,"removeFromFileSystemOnly":false}. A null uri leaves the
        // "uri" key out, since org.json removes a key put with null.
        JSONObject jsonBodyObj = new JSONObject();

        try {
            jsonBodyObj.put("serviceHandle", serviceHandle);
            jsonBodyObj.put("uri", uri);
            jsonBodyObj.put("removeFromFileSystemOnly", removeFromFileSystemOnly);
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
