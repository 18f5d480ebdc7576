/*
 * Builds a registerNetworkService request with an empty body and the app instance id as its only
 * field. writeToParcel always rebuilds the text from appInstanceId. A received copy is therefore
 * sent as a fresh message with a new header, not the text it arrived with.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RegisterNetwork implements Parcelable {

    private String jsonString;
    private String appInstanceId;
    private final static String TYPE = "registerNetworkService";

    public RegisterNetwork(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    RegisterNetwork(Parcel in) {
        readFromParcel(in);
    }

    /**
     * jsonString is kept only for getJsonString; the outgoing text never uses it.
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

    public String toJsonString() {

        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);

        JSONObject jsonBodyObj = new JSONObject();

        // Result shape: {"message":{"appInstanceId":id,"header":{type, version,
        // typeId},"body":{}}}, with typeId taken from JsonUtils.CreateHeader.
        return JsonUtils.CreateFinalJsonObj(this.appInstanceId, jsonHeaderObj, jsonBodyObj).toString();
    }

    public String getJsonString() {
        return this.jsonString;
    }

    public String getAppInstanceId() {
        return this.appInstanceId;
    }

    public static final Parcelable.Creator<RegisterNetwork> CREATOR = new Parcelable.Creator<RegisterNetwork>() {
        public RegisterNetwork createFromParcel(Parcel in) {
            return new RegisterNetwork(in);
        }

        public RegisterNetwork[] newArray(int size) {
            return new RegisterNetwork[size];
        }
    };
}
