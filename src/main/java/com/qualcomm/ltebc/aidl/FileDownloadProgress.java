package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/** @ingroup lbciservices
 *  @brief File Download progress notification sent to application
*/
public class FileDownloadProgress implements Parcelable {

    // @brief File download progress information
    private FileDownloadProgressInfo fdPrgsInfo = new FileDownloadProgressInfo();
    private String appInstanceId;

    /**
     * @brief FileDownloadProgress default constructor
     */
    public FileDownloadProgress() {
    }

    /**
     * @brief FileDownloadProgress Parcel constructor
     */
    FileDownloadProgress(Parcel in) { readFromParcel(in);
    }

    /**
     * @brief Creator overriding createFromParcel function with FileDownloadProgress parcel constructor
     */
    public static final Creator<FileDownloadProgress> CREATOR = new Creator<FileDownloadProgress>() {
        @Override
        public FileDownloadProgress createFromParcel(Parcel in) {
            return new FileDownloadProgress(in);
        }

        @Override
        public FileDownloadProgress[] newArray(int size) {
            return new FileDownloadProgress[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(jsonString); }

    private String jsonString;

    void readFromParcel(Parcel in){
        jsonString = in.readString();
        parseJson(jsonString);
    }

    /**
     * Stores the text and reads appInstanceId only. fdPrgsInfo stays unfilled until the object is
     * rebuilt from a Parcel.
     */
    public void setJsonString(String msgJsonStr){
        jsonString = msgJsonStr;
        this.appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
    }

    /**
     * All nine body keys are required. The first one missing ends the parse, and fields after it
     * keep their previous values. A null string changes nothing.
     */
    private void parseJson(String jsonStr) {
        // An object parcelled with no JSON set arrives with a null string.
        if (jsonStr == null) {
            return;
        }
        try {
            JSONObject jObject = new JSONObject(jsonStr);
            JSONObject messageObject = jObject.getJSONObject("message");
            this.appInstanceId = messageObject.getString("appInstanceId");
            JSONObject bodyObject = messageObject.getJSONObject("body");

            this.fdPrgsInfo.serviceHandle = bodyObject.getInt("serviceHandle");

            this.fdPrgsInfo.fileUri = bodyObject.getString("fileUri");
            this.fdPrgsInfo.md5 = bodyObject.getString("md5");
            this.fdPrgsInfo.receivedBytes = bodyObject.getLong("receivedBytes");
            this.fdPrgsInfo.receivedBytesTarget = bodyObject.getLong("receivedBytesTarget");
            this.fdPrgsInfo.decodedBytes = bodyObject.getLong("decodedBytes");
            this.fdPrgsInfo.decodedBytesTarget = bodyObject.getLong("decodedBytesTarget");
            this.fdPrgsInfo.downloadPhase = bodyObject.getInt("fileDownloadPhase");
            this.fdPrgsInfo.receptionType = bodyObject.getInt("receptionType");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public String getAppInstanceId(){
        return appInstanceId;
    }

    public int getServiceHandle (){
        // Valid only after parseJson has filled fdPrgsInfo, which means after rebuilding from a
        // Parcel.
        return this.fdPrgsInfo.serviceHandle;
    }

    public FileDownloadProgressInfo getFileDownloadProgressInfo() {
        return fdPrgsInfo;
    }
}
