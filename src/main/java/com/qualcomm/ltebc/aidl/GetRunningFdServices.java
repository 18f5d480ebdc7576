/*
 * Sends a getRunningFdServices request as a Parcelable. The sender supplies only an app instance
 * id, and each write builds a fresh JSON message from it with a typed header and an empty body.
 * The Parcel constructor keeps the received string and extracts the id with JsonUtils, so both
 * ends expose the same id through getAppInstanceId.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * This represents the GetRunningFdServices request from the client App to the server.
 * 
 *
 */

public class GetRunningFdServices implements Parcelable {
    private static final String TYPE = "getRunningFdServices";

    private String jsonString = null;
    private String appInstanceId = null;
    
    public GetRunningFdServices(String aInstanceId) {
    	super();
    	appInstanceId = aInstanceId;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The message comes from toJsonString, not from jsonString. A sender-side object never
        // sets jsonString, and a received one is written again from its recovered id.
        String objJsonStr = toJsonString();
        dest.writeString(objJsonStr);
    }

    public static final Parcelable.Creator<GetRunningFdServices> CREATOR = 
    		new Parcelable.Creator<GetRunningFdServices>() {

        public GetRunningFdServices createFromParcel(Parcel pc) {
            return new GetRunningFdServices(pc);
        }

        public GetRunningFdServices[] newArray(int size) {
            return new GetRunningFdServices[size];
        }
    };

    GetRunningFdServices(Parcel pc) {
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
