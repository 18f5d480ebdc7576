package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/** @ingroup lbciservices
 *  @brief Notifcation from SP that state updates (Download progress, suspend etc.) are availabe for download.
*/
public class FileDownloadStateUpdatesAvailable implements Parcelable {

    /**
     * The only parsed field. Any message body is not read.
     */
    private String appInstanceId;

    /**
     * @brief FileDownloadStateUpdatesAvailable default constructor
     */
    public FileDownloadStateUpdatesAvailable(){
    }

    /**
     * @brief FileDownloadStateUpdatesAvailable constructor
     */
    FileDownloadStateUpdatesAvailable(Parcel in){
        readFromParcel(in);
    }

    /**
     * @brief Creator overriding createFromParcel function with FileDownloadStateUpdatesAvailable parcel constructor
     */
    public static final Creator<FileDownloadStateUpdatesAvailable> CREATOR = new Creator<FileDownloadStateUpdatesAvailable>() {
        @Override
        public FileDownloadStateUpdatesAvailable createFromParcel(Parcel in) {
            return new FileDownloadStateUpdatesAvailable(in);
        }

        @Override
        public FileDownloadStateUpdatesAvailable[] newArray(int size) {
            return new FileDownloadStateUpdatesAvailable[size];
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
     * Stores the text for parcelling and reads appInstanceId; no further parsing happens here.
     */
    public void setJsonString(String msgJsonStr){
        jsonString = msgJsonStr;
        this.appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
    }

    /**
     * Reads only message.appInstanceId. If it is missing, the exception is printed and the field
     * keeps its previous value.
     */
    private void parseJson(String jsonStr) {
        // An object parcelled with no JSON set arrives with a null string.
        if (jsonStr == null) {
            return;
        }
        try{
            JSONObject jObject = new JSONObject(jsonStr);
            JSONObject messageObject = jObject.getJSONObject("message");
            this.appInstanceId = messageObject.getString("appInstanceId");
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    public String getAppInstanceId(){
        return appInstanceId;
    }
}
