/*
 * Turns a received message that lists running services into a map from service handle to a list of
 * entries, each holding one uri. The JSON text is the only thing parcelled. setJsonString and
 * readFromParcel both parse it into the shared map, which getRunningFdServiceList hands out
 * directly.
 */
package com.qualcomm.ltebc.aidl;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class RunningFdServiceList implements Parcelable {
    private String appInstanceId;
    private String jsonString;
    /**
     * The field initializer creates the map before the Parcel constructor calls readFromParcel, so
     * the map exists when parsing starts.
     */
    Map<Integer,List<RunningFdServiceInfo>> runningFdServicesMap = new HashMap<Integer, List<RunningFdServiceInfo>>();

    public static final Parcelable.Creator<RunningFdServiceList> CREATOR =
            new Parcelable.Creator<RunningFdServiceList>(){

                @Override
                public RunningFdServiceList createFromParcel(Parcel parcel) {
                    return new RunningFdServiceList(parcel);
                }

                @Override
                public RunningFdServiceList[] newArray(int i) {
                    return new RunningFdServiceList[i];
                }
    };

    public RunningFdServiceList() {
    }

    RunningFdServiceList(Parcel in){
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jsonString);
    }

    void readFromParcel(Parcel in) {
        jsonString = in.readString();
        parseJson(jsonString);
    }


    public void setJsonString(String msgJsonStr) {
        jsonString = msgJsonStr;
        appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
        parseJson(jsonString);
    }

    /**
     * Entries are appended to the existing map and nothing clears it, so parsing the same text
     * twice lists each uri twice.
     */
    private void parseJson(String jsonStr) {
        if(jsonStr != null) {
            try {
                JSONObject messageObject = new JSONObject(jsonStr).getJSONObject("message");
                appInstanceId = messageObject.getString("appInstanceId");
                JSONObject bodyObject = messageObject.getJSONObject("body");
                JSONArray serviceListObj = bodyObject.getJSONArray("serviceList");

                for (int i = 0; i < serviceListObj.length(); i++) {
                    JSONObject serviceListItemJson = serviceListObj.getJSONObject(i);
                    int serviceHandle = serviceListItemJson.getInt("serviceHandle");
                    String uri = serviceListItemJson.getString("uri");
                    List<RunningFdServiceInfo>fdServicesList;

                    // Items sharing a handle are grouped. For example, serviceList
                    // [{serviceHandle:3,uri:"a"},{serviceHandle:3,uri:"b"},{serviceHandle:4,uri:"c"}]
                    // gives {3:[a,b], 4:[c]}.
                    if (runningFdServicesMap.containsKey(serviceHandle)) {
                        fdServicesList = runningFdServicesMap.get(serviceHandle);
                    } else {
                        fdServicesList = new ArrayList<>();
                    }
                    RunningFdServiceInfo serviceInfo = new RunningFdServiceInfo();
                    serviceInfo.setUri(uri);
                    fdServicesList.add(serviceInfo);
                    // Putting the list back is needed only for a new handle; for an existing one
                    // it stores the same list again.
                    runningFdServicesMap.put(serviceHandle,fdServicesList);
                }
            } catch (JSONException e) {
                // Reached when an item lacks serviceHandle or uri, among other parse failures. The
                // loop stops there and keeps the entries already added.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the live map, so changes the caller makes show up in this object.
     */
    public Map<Integer,List<RunningFdServiceInfo>> getRunningFdServiceList() { return runningFdServicesMap; }

}
