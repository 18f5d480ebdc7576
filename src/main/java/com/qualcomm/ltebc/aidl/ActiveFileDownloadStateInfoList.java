/*
 * Holds a list of per-file download states read from a JSON message, and carries that message
 * across a Parcel as its only payload. Both readFromParcel and setJsonString store the raw string
 * and pass it to parseJson. parseJson reads message.appInstanceId and turns each entry of
 * message.body.FileList into an ActiveFileDownloadStateInfo with serviceHandle, uri and state.
 * writeToParcel sends back only the stored string, so the receiver rebuilds the list by parsing it
 * again.
 */
package com.qualcomm.ltebc.aidl;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the active file download state list. The class parses the json string received and
 * provides the parsed values.
 */
@SuppressLint("UseSparseArrays")
public class ActiveFileDownloadStateInfoList implements Parcelable {
    /**
     * Only parseJson adds to this list and it is never cleared, so a second setJsonString call
     * appends the new entries after the old ones.
     */
    List<ActiveFileDownloadStateInfo> fileDownloadStateInfoList=new ArrayList<>();
    private String appInstanceId;
    /**
     * This string is the only state written to a Parcel, so a list installed through
     * setActiveFileDownloadStateInfoList does not cross a Parcel.
     */
    private String jsonString;
    /**
     * Creator method for creating the parcelable object
     */
    public static final Parcelable.Creator<ActiveFileDownloadStateInfoList> CREATOR = new Parcelable.Creator<ActiveFileDownloadStateInfoList>() {
        public ActiveFileDownloadStateInfoList createFromParcel(Parcel in) {
            return new ActiveFileDownloadStateInfoList(in);
        }

        public ActiveFileDownloadStateInfoList[] newArray(int size) {
            return new ActiveFileDownloadStateInfoList[size];
        }
    };

    /**
     * Constructor for ActiveFileDownloadStateInfoList.
     */
    public ActiveFileDownloadStateInfoList() {
    }

    ActiveFileDownloadStateInfoList(Parcel in) {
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

    /**
     * Creates an object of this class from response JSON string
     *
     * @param msgJsonStr message in json string format
     */
    public void setJsonString(String msgJsonStr) {
        this.jsonString = msgJsonStr;
        // Set first from JsonUtils, then overwritten by parseJson once message.appInstanceId is
        // read; if parsing fails before that point this value remains.
        appInstanceId =  JsonUtils.GetAppInstanceId(jsonString);
        parseJson(this.jsonString);
    }

    /**
     * Parses the JSON string
     *
     * @param jsonStr message in json string format
     */
    private void parseJson(String jsonStr) {
        // A null string leaves both the list and appInstanceId untouched.
        if (null != jsonStr) {
            JSONObject messageObject;
            try {
                messageObject = new JSONObject(jsonStr).getJSONObject("message");
                this.appInstanceId = messageObject.getString("appInstanceId");
                JSONObject bodyObject = messageObject.getJSONObject("body");
                JSONArray activeFileDownloadStateListJSONArray = bodyObject.getJSONArray("FileList");
                // A JSONException on entry i stops the loop with entries 0 to i-1 already added;
                // for example, a missing uri in the third entry leaves two entries in the list.
                for(int i= 0 ; i< activeFileDownloadStateListJSONArray.length();i++){
                    JSONObject activeFileDownloadStateInfoJSONObject = (JSONObject)activeFileDownloadStateListJSONArray.getJSONObject(i);
                    ActiveFileDownloadStateInfo activeFileDownloadStateInfo = new ActiveFileDownloadStateInfo();
                    activeFileDownloadStateInfo.serviceHandle = activeFileDownloadStateInfoJSONObject.getInt("serviceHandle");
                    activeFileDownloadStateInfo.uri = activeFileDownloadStateInfoJSONObject.getString("uri");
                    activeFileDownloadStateInfo.state = activeFileDownloadStateInfoJSONObject.getInt("state");
                    fileDownloadStateInfoList.add(activeFileDownloadStateInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public List<ActiveFileDownloadStateInfo> getActiveFileDownloadStateInfoList() {
        return fileDownloadStateInfoList;
    }

    public void setActiveFileDownloadStateInfoList(List<ActiveFileDownloadStateInfo> list) {
        fileDownloadStateInfoList = list;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

}
