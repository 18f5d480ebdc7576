/*
 * Carries a server message that lists files per service handle across a Parcel, and turns it into
 * a map from each handle to its FileInfo entries. Only the raw JSON string crosses the Parcel. The
 * receiving side rebuilds the map by parsing that string again in readFromParcel, while a local
 * caller fills it through setJsonString. Both paths go through parseJson, which reads
 * message.appInstanceId and message.body.fileInfoMap. parseJson uses convertNTPToTime to turn each
 * entry's NTP seconds into Time values.
 */
package com.qualcomm.ltebc.aidl;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * FileList hold a list of FileInfo objects. The list can be handle by caching and storage applications.
 * 
 */
@SuppressLint("UseSparseArrays")
public class FileList implements Parcelable {

    /**
     * Keyed by serviceHandle. parseJson adds to any list already stored under a handle, so parsing
     * two messages into one object puts the second message's files after the first's instead of
     * replacing them.
     */
    Map<Integer,List<FileInfo>> fileInfoMap = new HashMap<Integer,List<FileInfo>>();
    /**
     * This is the only field written to a Parcel, so on the far side the map and appInstanceId
     * come only from parsing it.
     */
    private String jsonString = null;
    private String appInstanceId = null;
    
    public FileList() {
	
    }
    
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jsonString);
    }

    public static final Parcelable.Creator<FileList> CREATOR = new Parcelable.Creator<FileList>() {
        public FileList createFromParcel(Parcel pc) {
            return new FileList(pc);
        }

        public FileList[] newArray(int size) {
            return new FileList[size];
        }
    };

    FileList(Parcel pc) {
	readFromParcel(pc);
    }

    void readFromParcel(Parcel pc) {
	// The string is stored before parsing because parseJson fills fileInfoMap from it. A null
	// string leaves the map empty.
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
	// JsonUtils sets the id first, so it keeps a value if parseJson fails before reaching
	// message.appInstanceId. When parseJson gets that far, it overwrites the id with the key's
	// value.
	appInstanceId = JsonUtils.GetAppInstanceId(jsonString);  
	parseJson(jsonString);
    }
      
    private void parseJson(String jsonStr) {
	
    	// A null string parses nothing and leaves the map as it was.
    	if(jsonStr != null){
    	    
    	    // A JSONException from any required key, such as a missing body, uri or cacheControl,
    	    // ends the whole parse at the outer catch. Handles already finished stay in the map,
    	    // and entries added to a reused list stay too. A new handle being parsed at that
    	    // moment is dropped, because its list is put only after the inner loop.
    	    try {
    	        JSONObject jObject = new JSONObject(jsonStr);
        	JSONObject messageObject = jObject.getJSONObject("message");
        	appInstanceId = messageObject.getString("appInstanceId");
        	
        	JSONObject bodyObject = messageObject.getJSONObject("body");
        	JSONArray  fileInfoMapObj = bodyObject.getJSONArray("fileInfoMap");
        	for (int i = 0; i<fileInfoMapObj.length(); i++) {
        	    JSONObject mapItemJson = fileInfoMapObj.getJSONObject(i);
        	    int serviceHandle = mapItemJson.getInt("serviceHandle");
        	    JSONArray fileInfoListJson = mapItemJson.getJSONArray("fileInfoList"); // this is list/array
        	    List<FileInfo> fileList;
        	    // The stored list is reused, so files for a handle seen earlier, in this message
        	    // or a previous one, are appended to it.
        	    if(fileInfoMap.containsKey(serviceHandle)) {
        		fileList = fileInfoMap.get(serviceHandle);
        	    }else{
        		fileList = new ArrayList<FileInfo>() ;
        	    }
        	    for (int j=0; j<fileInfoListJson.length(); j++) {
        		JSONObject fileInfoPerServiceJsonData = fileInfoListJson.getJSONObject(j);
            		FileInfo fileInfo = new FileInfo();
            		fileInfo.uri                      = fileInfoPerServiceJsonData.getString("uri");
            		fileInfo.downloadedLocation       = fileInfoPerServiceJsonData.getString("downloadLocation");
            		// downloadHttpUrl and md5 are optional. A missing key is only logged, and this
            		// method leaves the field unset.
            		try {
            			fileInfo.downloadHttpUrl          = fileInfoPerServiceJsonData.getString("downloadHttpUrl");
                    	} catch (Exception e) {
                    		Log.d("AIDL", " downloadHttpUrl missing = "+e.toString());
                    	}
            		fileInfo.contentType              = fileInfoPerServiceJsonData.getString("contentType");
            		fileInfo.mode                     = fileInfoPerServiceJsonData.getString("mode");
            		fileInfo.fileSize                 = fileInfoPerServiceJsonData.getLong("fileSize"); 
            		try {
            			fileInfo.md5                      = fileInfoPerServiceJsonData.getString("md5");
                    	} catch (Exception e) {
                    		Log.d("AIDL", " md5 missing = "+e.toString());
                    	}
                              
                    	// cacheControl is required. maxStale and noCache are integers in which any
                    	// non-zero value counts as true; for example, maxStale 5 gives true and 0
                    	// gives false.
                    	JSONObject cacheControlObject     = fileInfoPerServiceJsonData.getJSONObject("cacheControl");
                    	if (cacheControlObject.getInt("maxStale") != 0) {
                    	    fileInfo.cacheControlMaxStale = true;
                    	}else {
                    	    fileInfo.cacheControlMaxStale = false;
                    	}
            		if (cacheControlObject.getInt("noCache") != 0) {
            		    fileInfo.cacheControlNoCache = true;
            		}else {
            		    fileInfo.cacheControlNoCache = false;
            		}
            		// expires is read only when both flags are false. An entry with maxStale or
            		// noCache set may omit expires without failing the parse; otherwise a missing
            		// expires ends the parse.
            		if(!fileInfo.cacheControlMaxStale && !fileInfo.cacheControlNoCache ) {
            		    fileInfo.cacheControlExpires = FileAvailableNotification.convertNTPToTime(cacheControlObject.getLong("expires"));
            		}
            		// Set to null first, so a missing fileDeleteTime, caught just below, leaves
            		// null. A delete time before 1970 also yields null through convertNTPToTime.
            		fileInfo.fileDeleteTime = null;
            		try {
            		    fileInfo.fileDeleteTime = convertNTPToTime(fileInfoPerServiceJsonData.getLong("fileDeleteTime"));
            		} catch (JSONException e) { 
            			Log.d("AIDL", " fileDeleteTime missing = "+e.toString());
            		}
            
            		fileList.add(fileInfo);
        	    }
        	    // This runs after the inner loop. For a reused list it stores the same object
        	    // again, and for a new handle it is the first time the list enters the map.
        	    fileInfoMap.put(serviceHandle, fileList);
             
        	}
            
                
            }catch(JSONException e) {  
                      e.printStackTrace();
            }     
    	}
    }

    /**
     * Gets the file info map.
     *
     * @return the file info map
     */
    public Map<Integer,List<FileInfo>> getFileInfoMap() {
	return fileInfoMap;
    }
    
    /**
     * Gets the app instance id.
     *
     * @return the app instance id
     */
    public String getAppInstanceId() {
        return appInstanceId;
    }
    
    /**
     * NTP time starts from '01/01/1900' where unix time starts from '01/01/1970'
     * convertNTPToTime converts NTP time to Unix Time eg. time in milli seconds.
     * return Time null if NTP time is referring time before '01/01/1970', else return Time 
     */
    static Time convertNTPToTime(long ntpTime) {
	Log.d("AIDL", "convertNTPToTime: "+ ntpTime);
        // First convert to unix time
        long milliseconds = (ntpTime - 2208988800L) * 1000;
        Log.d("AIDL", "milliseconds: "+ milliseconds);
        
        Time time = null;
        
        // 2208988800 is the number of seconds from 1900 to 1970. For example, an ntpTime of
        // 2208988860 gives 60 * 1000 = 60000 ms, one minute after the Unix epoch. Any ntpTime
        // below 2208988800 gives a negative value and returns null.
        if(milliseconds < 0) {
            time = null;
        }else {
            time = new Time();
            // Time.set(long) takes milliseconds since the Unix epoch, which is why the seconds
            // were multiplied by 1000 above.
            time.set(milliseconds);	
            Log.d("AIDL", "Time string : "+time.toString());
        }

        return time;
    }


}
