package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * InsufficientStorage is sent by server if there is no sufficient storage space
 * to download a file corresponding to a uri.
 * 
 */
public class InsufficientStorage implements Parcelable {

    /**
     * The json string field.
     */
    private String jsonString = null;

    /**
     * The app instance id field.
     */
    private String appInstanceId = null;

    /**
     * Holds the serviceHandle used by caching or storage application, used to identify which
     * service has requested for the error notification.
     */
    private int serviceHandle = 0;

    /**
     * Holds the total amount of storage needed by the service having uri.
     */
    public  long totalStorageNeeded = 0;

    /**
     * Holds the reasonID for insufficient storage caching error.
     */
    public  int reasonID;

    /**
     * Holds the uri field for the notification.
     */
    public  String uri;

    /**
     * Holds the mountPoint to be used for the service holding the uri.
     */
    public  String mountPoint;
    
    public InsufficientStorage() {
	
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
        // Only jsonString is written. Values changed through the setters are not parceled, because
        // the receiver re-derives every field from the JSON.
        dest.writeString(jsonString);
    }

 
    /*
     * Creating PaercelableCretor
     * Call back method for de-serializing Parcelable object  
     */
    
    public static final Parcelable.Creator<InsufficientStorage> CREATOR = new Parcelable.Creator<InsufficientStorage>() {
        public InsufficientStorage createFromParcel(Parcel pc) {
            return new InsufficientStorage(pc);
        }

        public InsufficientStorage[] newArray(int size) {
            return new InsufficientStorage[size];
        }
    };

    InsufficientStorage(Parcel pc) {
	readFromParcel(pc);
    }

    /**
     * Reading to parcel.
     *
     * @param pc the pc
     */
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
	// This value is a fallback. parseJson overwrites it once message.appInstanceId has been read.
	appInstanceId = JsonUtils.GetAppInstanceId(jsonString);  
	parseJson(jsonString);
    }
    
    /**
     * Parses the json.
     *
     * @param jsonStr the json str
     */
    private void parseJson(String jsonStr) {
	
	// Required keys are read in order: serviceHandle, uri, mountPoint, totalStorageNeeded. A
	// missing key ends the parse at that point. Fields read before it keep their new values, and
	// later ones keep their old values. A null input changes nothing.
	if(jsonStr != null){
	    JSONObject jObject;
	    JSONObject messageObject = null;
	    try {
			jObject = new JSONObject(jsonStr);
			messageObject = jObject.getJSONObject("message");
			appInstanceId = messageObject.getString("appInstanceId");
			JSONObject bodyObject = messageObject.getJSONObject("body");
			serviceHandle = bodyObject.getInt("serviceHandle");
			uri = bodyObject.getString("uri");
			mountPoint = bodyObject.getString("mountPoint");
			totalStorageNeeded = bodyObject.getLong("totalStorageNeeded"); 
            try {
            	// reasonID is optional. The inner catch stops a missing key from aborting the
            	// parse, and the field keeps its previous value, which starts as 0.
            	reasonID = bodyObject.getInt("reasonID"); 
            } catch (Exception e) {
            	Log.d("AIDL", " reasonID missing = "+e.toString());
            }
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
     * Gets the uri.
     *
     * @return the uri
     */
    public String getUri() {
	return uri;
    }
    
    /**
     * Sets the uri.
     *
     * @param _uri the new uri
     */
    public void setUri(String _uri) {
	uri = _uri;
    }

	public int getReasonID() {
		return reasonID;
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
     * Sets the mount point.
     *
     * @param _mntPt the new mount point
     */
    public void setMountPoint(String _mntPt) {
	mountPoint = _mntPt;
    }
    
    /**
     * Gets the total storage needed.
     *
     * @return the total storage needed
     */
    public Long getTotalStorageNeeded() {
	// Boxes the primitive field, so this never returns null.
	return totalStorageNeeded;
    }
    
    /**
     * Sets the total storage needed.
     *
     * @param _totalSpaceNeeded the new total storage needed
     */
    public void setTotalStorageNeeded(Long _totalSpaceNeeded) {
	// Unboxes the argument, so passing null throws NullPointerException.
	totalStorageNeeded = _totalSpaceNeeded;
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
