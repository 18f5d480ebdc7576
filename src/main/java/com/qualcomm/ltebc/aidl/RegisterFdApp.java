/*
 * Builds a registerFdApp request from an app instance id, an optional time to live, a wakeup
 * notification destination id and a mount point. A locally built object has no stored text, so
 * writeToParcel builds one with toJsonString. An unparcelled copy stores the received text and
 * sends it on unchanged. Only jsonString and appInstanceId survive a Parcel, so getRegTimeToLive
 * on a received copy returns null.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFdApp implements Parcelable {

    private String jsonString;
    private String appInstanceId;
    private final static String TYPE = "registerFdApp";
    private Integer regTimeToLive;
    private String wakeupNotificationDestinationId;
    private String mountPoint;

    /**
     * Leaves regTimeToLive null, so the built body omits timeToLive, and sets both strings to
     * empty.
     */
    public RegisterFdApp(String appInstanceId) {
        this.appInstanceId = appInstanceId;
        regTimeToLive = null;
        wakeupNotificationDestinationId = "";
        mountPoint = "";
    }

    /**
     * mountPoint is set to empty, so the body carries "mountPoint":"".
     */
    public RegisterFdApp(String appInstanceId, Integer regTimeToLive, String wakeupNotificationDestinationId) {
        this.appInstanceId = appInstanceId;
        this.regTimeToLive = regTimeToLive;
        this.wakeupNotificationDestinationId = wakeupNotificationDestinationId;
        mountPoint = "";
    }

    public RegisterFdApp(String appInstanceId, Integer regTimeToLive, String wakeupNotificationDestinationId, String mntPoint) {
        Log.i("AIDL", " appInstanceId " + appInstanceId + ", regTimeToLive = " + regTimeToLive + ", wakeupNotificationDestinationId = " + wakeupNotificationDestinationId +  ", mntPoint = " + mntPoint);
        this.appInstanceId = appInstanceId;
        this.regTimeToLive = regTimeToLive;
        this.wakeupNotificationDestinationId = wakeupNotificationDestinationId;
        this.mountPoint = mntPoint;
    }

    RegisterFdApp(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Restores only jsonString and appInstanceId. regTimeToLive, wakeupNotificationDestinationId
     * and mountPoint stay null, so writeToParcel sends the received jsonString.
     */
    void readFromParcel(Parcel in) {
        this.jsonString = in.readString();
        this.appInstanceId = JsonUtils.GetAppInstanceId(this.jsonString);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // jsonString is set only by readFromParcel, so setRegTimeToLive changes the sent text only
        // on an object built locally.
        String objJsonStr = (jsonString != null) ? jsonString : toJsonString();
        dest.writeString(objJsonStr);
    }

    public String toJsonString() {

        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);

        JSONObject jsonBodyObj = new JSONObject();

        // timeToLive is added only when set; the other two keys are written every time.
        if (regTimeToLive != null) {
            try {
                jsonBodyObj.put("timeToLive", regTimeToLive);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each put has its own try block, so a failure on one key does not stop the rest from
        // being added.
        try {
            jsonBodyObj.put("wakeupNotificationDestinationId", wakeupNotificationDestinationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonBodyObj.put("mountPoint", mountPoint);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("AIDL", " toJsonString() appInstanceId " + appInstanceId + ", regTimeToLive = " + regTimeToLive + ", wakeupNotificationDestinationId = " + wakeupNotificationDestinationId +  ", mntPoint = " + mountPoint);
        // Example: new RegisterFdApp("a", 30, "d") yields the body
        // {"timeToLive":30,"wakeupNotificationDestinationId":"d","mountPoint":""} under
        // appInstanceId "a".
        return JsonUtils.CreateFinalJsonObj(this.appInstanceId, jsonHeaderObj, jsonBodyObj).toString();
    }

    public String getJsonString() {
        return this.jsonString;
    }

    public String getAppInstanceId() {
        return this.appInstanceId;
    }

    public Integer getRegTimeToLive() {
        return this.regTimeToLive;
    }

    public void setRegTimeToLive(Integer regTimeToLive) {
        this.regTimeToLive = regTimeToLive;
    }

    public static final Parcelable.Creator<RegisterFdApp> CREATOR = new Parcelable.Creator<RegisterFdApp>() {
        public RegisterFdApp createFromParcel(Parcel in) {
            return new RegisterFdApp(in);
        }

        public RegisterFdApp[] newArray(int size) {
            return new RegisterFdApp[size];
        }
    };
}
