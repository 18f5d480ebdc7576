/*
 * Carries a start-capture request across a parcel as one JSON string. A sender builds it from its
 * fields, and toJsonString joins the "startCapture" header, a body of handle, uri, progress flag
 * and mode, and the app instance id through JsonUtils. A receiver gets back through CREATOR only
 * that string and the app instance id that JsonUtils reads from it.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class StartCapture implements Parcelable {
	private static final String TYPE = "startCapture";
	private int serviceHandle = 0;
	private String uri;
	private Boolean reportDownloadProgress = false;
	private String appInstanceId;
	private String jsonString;
	/**
	 * Starts empty, but both public constructors overwrite it with the caller's value.
	 */
	private String mode="";
	
	public static final Parcelable.Creator<StartCapture> CREATOR =
             new Parcelable.Creator<StartCapture>() {
		 public StartCapture createFromParcel(Parcel in) {
             return new StartCapture(in);
     	}
  
     	public StartCapture[] newArray(int size) {
         	return new StartCapture[size];
     	}
    };
  
	/**
	 * A copy read from a parcel has only jsonString and appInstanceId set, so serviceHandle stays
	 * 0 and uri, mode and the flag keep their initial values; the full request is only in
	 * getJsonString.
	 */
	StartCapture(Parcel in) {
     	readFromParcel(in);
 	}

    /**
     * Same as the five-argument constructor with reportDownloadProgress fixed to false.
     */
    public StartCapture(String pAppInstanceId, int pServiceHandle,
	 	 String pUri , String pMode) {
        appInstanceId=pAppInstanceId;
		serviceHandle = pServiceHandle;
        uri=pUri;
		mode=pMode;
		reportDownloadProgress=false;
	}

	public StartCapture(String pAppInstanceId, int pServiceHandle,
	 	 String pUri , String pMode,  Boolean pReportDownloadProgress) {
		appInstanceId=pAppInstanceId;
	    serviceHandle = pServiceHandle;
		uri=pUri;
	    mode=pMode;
		reportDownloadProgress=pReportDownloadProgress;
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
 		
 	    public String toJsonString() {
 		   JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
 		   JSONObject jsonBodyObj = CreateBody();
 		   JSONObject item = JsonUtils.CreateFinalJsonObj(appInstanceId,jsonHeaderObj,jsonBodyObj);
 		   return item.toString();
 	    }
 	    
 	    /**
 	     * The four keys are filled from the fields as they are now, so a copy read from a parcel
 	     * would give handle 0 and a null uri here.
 	     */
 	    private JSONObject CreateBody() {
 	    	JSONObject jsonBodyObj = new JSONObject();
            // If a put throws JSONException, the trace is printed and the body is returned with
            // only the keys added before the failure.
            try {
 		    	jsonBodyObj.put("serviceHandle", serviceHandle);
 		    	jsonBodyObj.put("uri", uri);
 		    	jsonBodyObj.put("reportDownloadProgress", reportDownloadProgress);
				jsonBodyObj.put("mode", mode);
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
