/*
 * Parses a file download failure message into its service handle, file URI and optional MD5, and
 * crosses Binder as only the raw JSON string. The String constructor, setJsonString and the Parcel
 * constructor each store the string and parse it. writeToParcel writes that string back, so the
 * receiving side parses it again.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ingroup lbciservices
 * @brief File download failure notification
 */

public class FileDownloadFailureNotification implements Parcelable {

    private String appInstanceId;
    private int serviceHandle = 0;
    /**
     * Stays null until a parse reaches the uri key. md5 stays an empty string when the message
     * carries no md5.
     */
    private String uri = null;
    private String md5 = "";

    public static final Creator<FileDownloadFailureNotification> CREATOR = new Creator<FileDownloadFailureNotification>() {
        @Override
        public FileDownloadFailureNotification createFromParcel(Parcel in) {
            return new FileDownloadFailureNotification(in);
        }

        @Override
        public FileDownloadFailureNotification[] newArray(int size) {
            return new FileDownloadFailureNotification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jsonString);
    }

    private String jsonString;

    void readFromParcel(Parcel in){
        jsonString = in.readString();
        parseJson(jsonString);
    }

    /**
     * jsonString keeps the received string besides the parsed fields.
     */
    FileDownloadFailureNotification(Parcel in){
        readFromParcel(in);
    }

    /**
     * A null string leaves every field at its default and jsonString null, so a later
     * writeToParcel writes null.
     */
    public FileDownloadFailureNotification(String jsonString) {
        if(jsonString!=null) {
            this.jsonString = jsonString;
            // parseJson overwrites this with message.appInstanceId when that key is present. This
            // value is kept only if the parse fails before that key.
            this.appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
            parseJson(jsonString);
        }
    }


    public void setJsonString(String msgJsonStr){
        jsonString = msgJsonStr;
        this.appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
        parseJson(jsonString);
    }

    private void parseJson(String jsonStr) {
        if(jsonStr != null) {
            try {

                JSONObject jObject = new JSONObject(jsonStr);
                JSONObject messageObject = jObject.getJSONObject("message");
                this.appInstanceId = messageObject.getString("appInstanceId");

                JSONObject bodyObject = messageObject.getJSONObject("body");

                // serviceHandle and uri are required. md5 is optional and has its own catch, so
                // its absence does not end the parse.
                this.serviceHandle = bodyObject.getInt("serviceHandle");
                this.uri = bodyObject.getString("uri");
                try{
                    this.md5 = bodyObject.getString("md5");
                } catch(Exception e){
                    Log.d("AIDL"," md5 missing = "+e.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getServiceHandle(){
        return serviceHandle;
    }

    public String getUri(){
        return uri;
    }

    public String getAppInstanceId(){
        return appInstanceId;
    }
    public String getMd5(){
        return md5;
    }

}
