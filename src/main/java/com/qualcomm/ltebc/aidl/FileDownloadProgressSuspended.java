/*
 * Holds a file-download-suspended notification: app instance id, service handle, file URI and MD5,
 * read from a JSON message and carried across Binder as that raw string. setJsonString stores the
 * string and fills only appInstanceId. The other fields are filled when readFromParcel parses the
 * string, which happens on the side that receives the parcel.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/** @ingroup lbciservices
 *  @brief File download progress suspended sent to application
*/
public class FileDownloadProgressSuspended implements Parcelable {

    private String appInstanceId;
    /**
     * Stays 0 until a parse reads serviceHandle, so 0 can mean handle 0 or that nothing has been
     * parsed yet.
     */
    private int serviceHandle = 0;
    private String fileUri;
    private String md5;

    /**
     * @brief FileDownloadProgressSuspended default constructor
     */
    public FileDownloadProgressSuspended(){
    }

    /**
     * @brief FileDownloadProgressSuspended constructor
     */
    FileDownloadProgressSuspended(Parcel in){
        readFromParcel(in);
    }

    /**
     * @brief Creator overriding createFromParcel function with FileDownloadProgressSuspended parcel constructor
     */
    public static final Creator<FileDownloadProgressSuspended> CREATOR = new Creator<FileDownloadProgressSuspended>() {
        @Override
        public FileDownloadProgressSuspended createFromParcel(Parcel in) {
            return new FileDownloadProgressSuspended(in);
        }

        @Override
        public FileDownloadProgressSuspended[] newArray(int size) {
            return new FileDownloadProgressSuspended[size];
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

    public void setJsonString(String msgJsonStr){
        jsonString = msgJsonStr;
        // No parseJson call here. serviceHandle, fileUri and md5 keep their defaults on this
        // instance until it is rebuilt from a parcel.
        this.appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
    }

    private void parseJson(String jsonStr) {
        // An object parcelled with no JSON set arrives with a null string.
        if (jsonStr == null) {
            return;
        }
        // All four keys are required and read in order. The first one missing ends the parse, and
        // fields after it keep their previous values.
        try{
            JSONObject jObject = new JSONObject(jsonStr);
            JSONObject messageObject = jObject.getJSONObject("message");
            this.appInstanceId = messageObject.getString("appInstanceId");

            JSONObject bodyObject = messageObject.getJSONObject("body");

            this.serviceHandle = bodyObject.getInt("serviceHandle");
            this.fileUri = bodyObject.getString("fileUri");
            this.md5 = bodyObject.getString("md5");

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public String getAppInstanceId(){
        return appInstanceId;
    }

    public int getServiceHandle(){
        return serviceHandle;
    }

    public String getFileUri(){
        return fileUri;
    }

    public String getMd5(){
        return md5;
    }

    @Override
    public String toString(){
        // Prints only the three body fields, without appInstanceId. Fields that are not set print
        // as 0 or null.
        return "serviceHandle = "+serviceHandle+", uri = "+fileUri+", md5 = "+md5;
    }
}
