/*
 * Carries a stop-streaming request across a parcel as one JSON string. The public constructor
 * builds the JSON once from the app instance id and service handle and keeps it, and writeToParcel
 * sends that stored string. A receiver reads the same string back and takes the app instance id
 * from it.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class StopStreamingService implements Parcelable {
	private static final String TYPE = "stopStreamingService";
	
	private int serviceHandle = 0;
	private String appInstanceId;
	private String jsonString;

	public static final Parcelable.Creator<StopStreamingService> CREATOR =
             new Parcelable.Creator<StopStreamingService>() {
		 public StopStreamingService createFromParcel(Parcel in) {
             return new StopStreamingService(in);
     	}
  
     	public StopStreamingService[] newArray(int size) {
         	return new StopStreamingService[size];
     	}
    };
  
	/**
	 * A received copy keeps serviceHandle at 0; the handle it was sent with stays in jsonString.
	 */
	StopStreamingService(Parcel in) {
     	readFromParcel(in);
 	}

    public StopStreamingService(String pAppInstanceId, int pServiceHandle) {
        this.appInstanceId=pAppInstanceId;
		this.serviceHandle = pServiceHandle;
		// Taken after both fields are set, so the snapshot holds them; with no setters it stays in
		// step with them.
		jsonString= this.toJsonString();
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
	    // The jsonString snapshot is written: taken at construction, or the received one.
	    dest.writeString(jsonString);
	}
    

 		public int getServiceHandle() {
 			return serviceHandle;
 		}
 		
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
