/*
 * Carries a start-streaming request across a parcel as one JSON string. A sender sets the app
 * instance id and service handle, and toJsonString wraps a body holding only the handle with the
 * "startStreamingService" header through JsonUtils. A receiver keeps the string as it came and
 * takes the app instance id from it.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class StartStreamingService implements Parcelable {
	private static final String TYPE = "startStreamingService";
	
	private int serviceHandle = 0;
	private String appInstanceId;
	private String jsonString;

	public static final Parcelable.Creator<StartStreamingService> CREATOR =
             new Parcelable.Creator<StartStreamingService>() {
		 public StartStreamingService createFromParcel(Parcel in) {
             return new StartStreamingService(in);
     	}
  
     	public StartStreamingService[] newArray(int size) {
         	return new StartStreamingService[size];
     	}
    };
  
	/**
	 * The received copy keeps serviceHandle at 0; the handle it was sent with stays inside
	 * jsonString.
	 */
	StartStreamingService(Parcel in) {
     	readFromParcel(in);
 	}

    public StartStreamingService(String pAppInstanceId, int pServiceHandle) {
        this.appInstanceId=pAppInstanceId;
		this.serviceHandle = pServiceHandle;
	}
	
	void readFromParcel(Parcel in) {  
	    jsonString= in.readString();
	    appInstanceId=JsonUtils.GetAppInstanceId(jsonString);
		
	}
 
 @Override
	public int describeContents() {
 	    return 0;
	}

	 @Override
	public void writeToParcel(Parcel dest, int flags) {
	    // A received copy writes the JSON it came with; one built here is written from its fields.
	    String objJsonStr = (jsonString != null) ? jsonString : toJsonString();
	    dest.writeString(objJsonStr);
	}
    

 		public int getServiceHandle() {
 			return serviceHandle;
 		}
 		
 	    /**
 	     * Built fresh on each call from appInstanceId and serviceHandle, so it matches the
 	     * received JSON only on the sending side.
 	     */
 	    public String toJsonString() {
 		   JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
 		   JSONObject jsonBodyObj = CreateBody();
 		   JSONObject item = JsonUtils.CreateFinalJsonObj(appInstanceId,jsonHeaderObj,jsonBodyObj);
 		   return item.toString();
 	    }
 	    
 	    private JSONObject CreateBody() {
 	    	JSONObject jsonBodyObj = new JSONObject();
 		    // On JSONException the trace is printed and an empty body is returned.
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
