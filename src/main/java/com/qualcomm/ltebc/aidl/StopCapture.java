/*
 * Carries a stop-capture request across a parcel as one JSON string. A sender sets the app
 * instance id, service handle and uri, and toJsonString wraps them with the "stopCapture" header
 * through JsonUtils. A receiver keeps the string as it came and takes the app instance id from it.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class StopCapture  implements Parcelable {
	private static final String TYPE = "stopCapture";
	private int serviceHandle = 0;
	private String uri;
	private String appInstanceId;
	private String jsonString;
	
	public static final Parcelable.Creator<StopCapture> CREATOR =
             new Parcelable.Creator<StopCapture>() {
		 public StopCapture createFromParcel(Parcel in) {
             return new StopCapture(in);
     	}
  
     	public StopCapture[] newArray(int size) {
         	return new StopCapture[size];
     	}
    };
  
	/**
	 * A copy read from a parcel keeps serviceHandle at 0 and uri null; those values are only found
	 * in jsonString.
	 */
	StopCapture(Parcel in) {
     	readFromParcel(in);
 	}

    public StopCapture(String pAppInstanceId, int pServiceHandle,
	 	 String pUri) {
        appInstanceId=pAppInstanceId;
		serviceHandle = pServiceHandle;
        uri=pUri;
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
 	     * Rebuilt on each call from the current fields, so on a received copy it differs from
 	     * getJsonString.
 	     */
 	    public String toJsonString() {
 		   JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
 		   JSONObject jsonBodyObj = CreateBody();
 		   JSONObject item = JsonUtils.CreateFinalJsonObj(appInstanceId,jsonHeaderObj,jsonBodyObj);
 		   return item.toString();
 	    }
 	    
 	    private JSONObject CreateBody() {
 	    	JSONObject jsonBodyObj = new JSONObject();
 		    // On JSONException the trace is printed and the body keeps only the keys put before
 		    // the failure.
 		    try {
 		    	jsonBodyObj.put("serviceHandle", serviceHandle);
 		    	jsonBodyObj.put("uri", uri);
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
