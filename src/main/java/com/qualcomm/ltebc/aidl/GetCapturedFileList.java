package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The Class GetCapturedFileList is a request to get captured file list from eMBMS downloader service.
 */
public class GetCapturedFileList implements Parcelable {

    /**
     * The message type placed in the header by JsonUtils.CreateHeader.
     */
    private static final String TYPE = "getCapturedFileList";

    /**
     * jsonString vairable holds GetCapturedFileList parcelable object in json string format.
     * appInstanceId variable holds Application Instance Id.
     */
    private String jsonString;
    private String appInstanceId;

    /**
     * Instantiates a new gets the captured file list.
     *
     * @param appInstanceId the app instance id
     */
    public GetCapturedFileList(String appInstanceId) {
	this.appInstanceId = appInstanceId;
    }

    GetCapturedFileList(Parcel pc) {
	readFromParcel(pc);
	// Must run after readFromParcel, because it reads appInstanceId back out of the received
	// jsonString.
	appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
    }

    void readFromParcel(Parcel pc) {
	jsonString = pc.readString();
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    public int describeContents() {
	return 0;
    }

    /**
     *  (non-Javadoc).
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    public void writeToParcel(Parcel dest, int flags) {
	// The JSON is rebuilt from appInstanceId on every write, so the stored jsonString is not what
	// gets sent.
	final String objJsonStr = toJsonString();
	dest.writeString(objJsonStr);
    }
    
    /**
     * Creates the Json string from GetCapturedFileList object.
     *
     * @return the string containing GetCapturedFileList in json string format.
     */
    public String toJsonString() {
	JSONObject jsonBodyObj = new JSONObject();
	// The body is always empty. The request is identified only by its type and appInstanceId.
	JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
	JSONObject jobj = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj);
	return jobj.toString();
    }
    
    /**
     * Gets the json string.
     *
     * @return the json string
     */
    public String getJsonString() {
	// Null on instances made with the public constructor. It is set only when the object is
	// unparceled.
	return jsonString;
    }
    
    /**
     * Gets the app instance id.
     *
     * @return the app instance id
     */
    public String getAppInstanceId() {
	return appInstanceId;
    }

    public static final Parcelable.Creator<GetCapturedFileList> CREATOR = 
	    new Parcelable.Creator<GetCapturedFileList>() {

	public GetCapturedFileList createFromParcel(Parcel pc) {
	    return new GetCapturedFileList(pc);
	}

	public GetCapturedFileList[] newArray(int size) {
	    return new GetCapturedFileList[size];
	}
    };

}
