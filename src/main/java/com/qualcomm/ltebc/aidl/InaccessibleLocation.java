package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * InaccessibleLocation notifies that a mount point is not accessible.
 * 
 */
public class InaccessibleLocation implements Parcelable {

    /**
     * jsonString varialbe holds InaccessibleLocation parcelable object in json string format.
     * appInstanceId variable holds Application Instance Id.
     * mountPoint holds the mount point registered by the application.
     * serviceHandle used for a service handle which application set to.
     * msg contains message warning or error.
     */
    private String jsonString  = null;
    private String appInstanceId = null;
    public String msg;
    public String mountPoint;
    private  int serviceHandle = 0;

    /**
     * Instantiates a new inaccessible location notification.
     */
    public InaccessibleLocation() {
	
    }
    
    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Only the JSON crosses the parcel. msg and mountPoint are re-derived from it on the
        // receiving side, so a value set through setMountPoint is not carried over.
        dest.writeString(jsonString);
    }

    /*
     * Creating PaercelableCretor
     * Call back method for de-serializing Parcelable object  
     */
    public static final Parcelable.Creator<InaccessibleLocation> CREATOR = new Parcelable.Creator<InaccessibleLocation>() {
        public InaccessibleLocation createFromParcel(Parcel pc) {
            return new InaccessibleLocation(pc);
        }

        public InaccessibleLocation[] newArray(int size) {
            return new InaccessibleLocation[size];
        }
    };

    InaccessibleLocation(Parcel pc) {
	readFromParcel(pc);
    }

    void readFromParcel(Parcel pc) {
	jsonString = pc.readString();
	parseJson(jsonString);
    }

    /**
     * Sets the json string.
     *
     * @param msgJsonStr the json string to be set
     */
    public void setJsonString(String msgJsonStr) {
	jsonString = msgJsonStr;
 	// This value is a fallback. parseJson replaces it once message.appInstanceId has been read.
 	appInstanceId = JsonUtils.GetAppInstanceId(jsonString);  
	parseJson(jsonString);
    }
    
    /**
     * Reads message.appInstanceId, then body.warningMsg, then body.mountPoint, in that order. A
     * missing key stops the parse there, and later fields keep their previous values. A null input
     * changes nothing.
     */
    private void parseJson(String jsonStr) {
	
	if(jsonStr != null){
	    JSONObject jObject;
	    JSONObject messageObject = null;
	    try {
			jObject = new JSONObject(jsonStr);
			messageObject = jObject.getJSONObject("message");
			appInstanceId = messageObject.getString("appInstanceId");
			JSONObject bodyObject = messageObject.getJSONObject("body");
			// The JSON key warningMsg feeds msg, which getMessage returns.
			msg = bodyObject.getString("warningMsg");
			mountPoint = bodyObject.getString("mountPoint");
        
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Gets the service handle.
     *
     * @return the service handle
     */
    public int getServiceHandle() {
	return serviceHandle;
    }
    
    /**
     * Gets the message.
     *
     * @return the message
     */
    public String getMessage() {
	return msg;
    }
    
    /**
     * Sets the mount point.
     *
     * @param mntPt the new mount point
     */
    public void setMountPoint(String mntPt) {
	mountPoint = mntPt;
	
    }
    
    /**
     * Gets the mount point.
     *
     * @return the mount point
     */
    public String getMountPoint() {
	return mountPoint;
    }
    
    /**
     * Gets the app instance id.
     *
     * @return the app instance id
     */
    public String getAppInstanceId() {
        return appInstanceId;
    }

}
