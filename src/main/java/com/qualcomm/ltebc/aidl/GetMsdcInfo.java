/*
 * Packs a getMsdcInfo request for a Parcel. toJsonString joins the app instance id, a header of
 * that type and an empty body into one JSON message. On receipt only the raw string is kept and
 * the id is pulled back out of it, so sending a received object again rebuilds the message from
 * the recovered id.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * This represents the GetMsdcInfo request from the client App to the server.
 * 
 *
 */

public class GetMsdcInfo implements Parcelable{
    private static final String TYPE = "getMsdcInfo";

    private String jsonString = null;
    private String appInstanceId = null;
    
    public GetMsdcInfo(String aInstanceId) {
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

    public static final Parcelable.Creator<GetMsdcInfo> CREATOR = 
    		new Parcelable.Creator<GetMsdcInfo>() {

        public GetMsdcInfo createFromParcel(Parcel pc) {
            return new GetMsdcInfo(pc);
        }

        public GetMsdcInfo[] newArray(int size) {
            return new GetMsdcInfo[size];
        }
    };

    GetMsdcInfo(Parcel pc) {
	readFromParcel(pc);
    }

    void readFromParcel(Parcel pc) {
	jsonString = pc.readString();
	// jsonString must be stored first because the id is extracted from it. getJsonString returns
	// null for an object built with the public constructor.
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
