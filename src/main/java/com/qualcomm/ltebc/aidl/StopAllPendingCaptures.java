/*
 * Carries a stop-all-pending-captures request across a parcel as a JSON string. The request has
 * the "stopAllPendingCaptures" header and an empty body, so the app instance id is its only data.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class StopAllPendingCaptures implements Parcelable {
	private static final String TYPE = "stopAllPendingCaptures";
	
	private String jsonString;
	private String appInstanceId;

	public static final Parcelable.Creator<StopAllPendingCaptures> CREATOR =
             new Parcelable.Creator<StopAllPendingCaptures>() {
		 public StopAllPendingCaptures createFromParcel(Parcel in) {
             return new StopAllPendingCaptures(in);
     	}
  
     	public StopAllPendingCaptures[] newArray(int size) {
         	return new StopAllPendingCaptures[size];
     	}
    };

	StopAllPendingCaptures(Parcel in) {
     	readFromParcel(in);
 	}

    public StopAllPendingCaptures(String pAppInstanceId) {
	    appInstanceId=pAppInstanceId;
	}

	void readFromParcel(Parcel in) {
       jsonString= in.readString();
       appInstanceId=JsonUtils.GetAppInstanceId(jsonString);	
	}
 
 @Override
	public  int describeContents() {
 	    return 0;
	}

	 @Override
	public void writeToParcel(Parcel dest, int flags) {
	    // Unlike the other requests, this always rebuilds from appInstanceId, so a received copy
	    // is sent on with a new header, not its stored jsonString.
	    String objJsonStr = toJsonString();
	    dest.writeString(objJsonStr);
	}
    
	    public String toJsonString() {
 		   // The body is always empty; nothing else identifies the captures to stop.
 		   JSONObject jsonBodyObj = new JSONObject();
 		   JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
 		   JSONObject item = JsonUtils.CreateFinalJsonObj(appInstanceId,jsonHeaderObj,jsonBodyObj);
 		   return item.toString();
 	    }
 	    
 	   public String getJsonString() {
           return jsonString;
        }

       public String getAppInstanceId() {
          return appInstanceId;
       }	
	
}
