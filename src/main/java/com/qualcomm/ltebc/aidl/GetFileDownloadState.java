/*
 * Carries a getFileDownloadState request across a Parcel as a JSON string. The public String
 * constructor builds the JSON once and stores it, and writeToParcel sends that stored string. The
 * Parcel constructor and setJsonString take a string instead and get the app instance id from it
 * through parseJson.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFileDownloadState implements Parcelable {

    private static final String TYPE = "getFileDownloadState";
    private String jsonString = null;
    private String appInstanceId = null;

    public GetFileDownloadState(Parcel pc) {
	readFromParcel(pc);
    }

    public GetFileDownloadState(String appInstanceId) {

        this.appInstanceId = appInstanceId;
        // This must follow the assignment above, because toJsonString reads appInstanceId; in the
        // other order the message would be built before the id is set.
        jsonString = toJsonString();

    }

    public String toJsonString() {
	final JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
	JSONObject jsonBodyObj = new JSONObject();
	final JSONObject jsonObj = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj);
	Log.i("AIDL", "GetFileDownloadState toJsonString " + jsonObj.toString());
	return jsonObj.toString();
    }

    public int describeContents() {
	return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
	// The stored string is sent unchanged, so a later setJsonString changes what is written.
	dest.writeString(jsonString);
    }

    public static final Parcelable.Creator<GetFileDownloadState> CREATOR = 
	    new Parcelable.Creator<GetFileDownloadState>() {

	public GetFileDownloadState createFromParcel(Parcel pc) {
	    return new GetFileDownloadState(pc);
	}

	public GetFileDownloadState[] newArray(int size) {
	    return new GetFileDownloadState[size];
	}
    };

    void readFromParcel(Parcel pc) {
	jsonString = pc.readString();
	parseJson(jsonString);
    }

    public void setJsonString (String msgJsonStr){
	jsonString = msgJsonStr;
	parseJson(jsonString);
    }

    private void parseJson(String jsonStr) {

	if (jsonStr != null) {

	    Log.i ("AIDL", "getFileDownloadState parseJson " + jsonStr.toString());

	    // The id is taken through JsonUtils before any parsing here, so a parse failure below,
	    // which only prints a stack trace, leaves it in place.
	    appInstanceId = JsonUtils.GetAppInstanceId(jsonStr);

	    JSONObject jObject;
	    JSONObject messageObject = null;
	    JSONObject bodyObject; 

	    try {
		jObject = new JSONObject(jsonStr);
		messageObject = jObject.getJSONObject("message");
		bodyObject = messageObject.getJSONObject("body");

	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	}
    }

    public String getJsonString() {
	return jsonString;
    }

    public String getAppInstanceId() {
	return appInstanceId;
    }

}
