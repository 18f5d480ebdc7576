/*
 * Wraps a request for the file delivery service list as a Parcelable. Its payload is one JSON
 * message built from the app instance id, a header of type getFileDeliveryServices and an empty
 * body. The sender constructs it with the id, and the receiver gets the raw JSON through the
 * Parcel constructor and recovers the id from it.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * This represents the GetFileDeliveryServices request from the client App to the server.
 *
 */

public class GetFileDeliveryServices implements Parcelable {
    private static final String TYPE = "getFileDeliveryServices";
    private String jsonString = null;
    private String appInstanceId = null;

    public GetFileDeliveryServices(String aInstanceId) {
    	super();
    	appInstanceId = aInstanceId;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The JSON is rebuilt from appInstanceId on every write instead of being taken from
        // jsonString. An object made with the public constructor, whose jsonString stays null,
        // therefore still sends a full message.
        String objJsonStr = toJsonString();
        dest.writeString(objJsonStr);
    }

    public static final Parcelable.Creator<GetFileDeliveryServices> CREATOR = 
    		new Parcelable.Creator<GetFileDeliveryServices>() {

        public GetFileDeliveryServices createFromParcel(Parcel pc) {
            return new GetFileDeliveryServices(pc);
        }

        public GetFileDeliveryServices[] newArray(int size) {
            return new GetFileDeliveryServices[size];
        }
    };

    GetFileDeliveryServices(Parcel pc) {
	readFromParcel(pc);
    }

    void readFromParcel(Parcel pc) {
	jsonString = pc.readString();
	appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
    }
    
    public String toJsonString() {
        JSONObject jsonBodyObj = new JSONObject();
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        JSONObject jobj = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj);
        return jobj.toString();
    }
    
    public String getJsonString() {
	return jsonString;
    }
    
    public String getAppInstanceId() {
	return appInstanceId;
    }
}
