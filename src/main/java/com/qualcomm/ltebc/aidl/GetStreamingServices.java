/*
 * Sends a getStreamingServices request as a Parcelable. The sender gives only the app instance id,
 * and writeToParcel turns it into a JSON message with a header of that type and an empty body. The
 * receiver stores the string as read and takes the id back out of it through JsonUtils.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * This represents the GetStreamingServices request from the client App to the server.
 * 
 *
 */

public class GetStreamingServices implements Parcelable {
    private static final String TYPE = "getStreamingServices";

    private String jsonString = null;
    private String appInstanceId = null;
    
    public GetStreamingServices(String aInstanceId) {
    	super();
    	appInstanceId = aInstanceId;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        String objJsonStr = toJsonString();
        dest.writeString(objJsonStr);
    }

    public static final Parcelable.Creator<GetStreamingServices> CREATOR = 
    		new Parcelable.Creator<GetStreamingServices>() {

        public GetStreamingServices createFromParcel(Parcel pc) {
            return new GetStreamingServices(pc);
        }

        public GetStreamingServices[] newArray(int size) {
            return new GetStreamingServices[size];
        }
    };

    GetStreamingServices(Parcel pc) {
	readFromParcel(pc);
    }

    void readFromParcel(Parcel pc) {
	// The string is stored before the id is extracted from it. An object made through the public
	// constructor keeps jsonString null, so getJsonString is only meaningful on the receiving
	// side.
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
