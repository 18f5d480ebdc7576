/*
 * Builds a registerStreamingApp request carrying only an app instance id and an empty body.
 * Sending always goes through toJsonString. An unparcelled copy therefore forwards a rebuilt
 * message derived from its appInstanceId, not the stored text.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RegisterStreamingApp implements Parcelable {

    private String jsonString;
    private String appInstanceId;
    private final static String TYPE = "registerStreamingApp";

    public RegisterStreamingApp(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    RegisterStreamingApp(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Only getJsonString reads the stored text back. The appInstanceId taken from it is what a
     * later writeToParcel uses.
     */
    void readFromParcel(Parcel in) {
        this.jsonString = in.readString();
        this.appInstanceId = JsonUtils.GetAppInstanceId(this.jsonString);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        String objJsonStr = toJsonString();
        dest.writeString(objJsonStr);
    }

    /**
     * Body and header are independent, so creating the body first has no effect on the result. The
     * header's typeId comes from CreateHeader's lookup for this type.
     */
    public String toJsonString() {

        JSONObject jsonBodyObj = new JSONObject();
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        return JsonUtils.CreateFinalJsonObj(this.appInstanceId, jsonHeaderObj, jsonBodyObj).toString();
    }

    public String getJsonString() {
        return this.jsonString;
    }

    public String getAppInstanceId() {
        return this.appInstanceId;
    }

    public static final Parcelable.Creator<RegisterStreamingApp> CREATOR = new Parcelable.Creator<RegisterStreamingApp>() {
        public RegisterStreamingApp createFromParcel(Parcel in) {
            return new RegisterStreamingApp(in);
        }

        public RegisterStreamingApp[] newArray(int size) {
            return new RegisterStreamingApp[size];
        }
    };
}
