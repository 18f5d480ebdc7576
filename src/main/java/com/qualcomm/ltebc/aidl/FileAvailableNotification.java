/*
 * Parses a file-available JSON message into a service handle and a FileInfo record, and crosses
 * Binder as only its raw JSON string. setJsonString and the Parcel constructor store the string
 * and parse it. writeToParcel writes that string back, so the receiver parses it again.
 * convertNTPToTime turns the NTP-second timestamps for cache expiry and file deletion into Time
 * values.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** @ingroup lbciservices
 *  @brief FileAvailableNotification sent to application upon File availability in LBC file cache
*/
public class FileAvailableNotification implements Parcelable {

    private String appInstanceId;
    // @brief ServiceHandle specific to the service for the file
    //        application is looking for
    private int serviceHandle = 0;
    /**
     * Created once per object and filled in place by each parse, never replaced.
     */
    private FileInfo fileInfo = new FileInfo();

    /**
     * @brief FileAvailableNotification default constructor
     */
    public FileAvailableNotification(){
    }

    /**
     * @brief FileAvailableNotification Parcel constructor
     */
    FileAvailableNotification(Parcel in) { readFromParcel(in); }


    // @brief Creator overriding createFromParcel function with FileAvailableNotification parcel constructor
    public static final Creator<FileAvailableNotification> CREATOR = new Creator<FileAvailableNotification>() {
        @Override
        public FileAvailableNotification createFromParcel(Parcel in) {
            return new FileAvailableNotification(in);
        }

        @Override
        public FileAvailableNotification[] newArray(int size) {
            return new FileAvailableNotification[size];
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

    public void setJsonString(String msgJsonStr){
        jsonString = msgJsonStr;
        // Set from JsonUtils first. parseJson then overwrites it with message.appInstanceId, so
        // this value remains only when parsing fails before that key is read.
        this.appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
        parseJson(jsonString);
    }

    private void parseJson(String jsonStr) {
        if(jsonStr!=null) {
            try {

                JSONObject jObject = new JSONObject(jsonStr);
                JSONObject messageObject = jObject.getJSONObject("message");
                this.appInstanceId = messageObject.getString("appInstanceId");

                JSONObject bodyObject = messageObject.getJSONObject("body");


                // serviceHandle, uri, downloadLocation, contentType, mode, fileSize and
                // cacheControl are required. The first one missing ends the parse, and the fields
                // read before it stay set.
                this.serviceHandle = bodyObject.getInt("serviceHandle");
                fileInfo.uri = bodyObject.getString("uri");
                fileInfo.downloadedLocation = bodyObject.getString("downloadLocation");
                try{
                    // downloadHttpUrl and md5 are optional. Each has its own catch, which logs the
                    // absence and lets parsing continue.
                    fileInfo.downloadHttpUrl = bodyObject.getString("downloadHttpUrl");
                } catch(Exception e){
                    Log.d("AIDL"," downloadHttpUrl missing = "+e.toString());
                }
                fileInfo.contentType = bodyObject.getString("contentType");
                fileInfo.mode = bodyObject.getString("mode");
                fileInfo.fileSize = bodyObject.getLong("fileSize");
                try {
                    fileInfo.md5 = bodyObject.getString("md5");
                } catch(Exception e){
                    Log.d("AIDL"," md5 missing = "+e.toString());
                }

                JSONObject cacheControlObject = bodyObject.getJSONObject("cacheControl");


                // Each flag is an integer in the JSON, and any nonzero value counts as true.
                fileInfo.cacheControlMaxStale = (cacheControlObject.getInt("maxStale")!=0);
                fileInfo.cacheControlNoCache = (cacheControlObject.getInt("noCache")!=0);

                // An expiry is read only when neither flag is set. In that case expires is
                // required, and a value before the Unix epoch yields null.
                if(fileInfo.cacheControlMaxStale == false && fileInfo.cacheControlNoCache == false) {
                    long expiryTimeNTP = cacheControlObject.getLong("expires");
                    fileInfo.cacheControlExpires = convertNTPToTime(expiryTimeNTP);
                }

                // Cleared first so that a message without fileDeleteTime reports null.
                fileInfo.fileDeleteTime = null;
                try {
                    long fileDeleteTimeNTP = bodyObject.getLong("fileDeleteTime");
                    fileInfo.fileDeleteTime = convertNTPToTime(fileDeleteTimeNTP);
                } catch (JSONException e){
                    Log.d("AIDL"," fileDeleteTime missing = "+e.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getServiceHandle(){
        return serviceHandle;
    }

    public FileInfo getFileInfo(){
        return fileInfo;
    }

    public String getAppInstanceId(){
        return appInstanceId;
    }

    /**
     * @brief Convert NTP time value to a normal Time value
     *
     * @param ntpTime NTP time
     * @return a time value
     */
    static Time convertNTPToTime(long ntpTime) {
        // Seconds from the NTP epoch of 1900 to the Unix epoch of 1970.
        final long secsInNTPEpoch = 2208988800L;
        Time normalTime = null;

        Log.d("AIDL","convertNTPToTime: " + ntpTime);
        // Example: 2208988860 minus 2208988800 leaves 60 seconds. That becomes 60000 ms, which
        // gives a Time one minute after the Unix epoch.
        ntpTime = ntpTime + (-secsInNTPEpoch);

        // take secs *1000 to get milliSecs
        long milliseconds = ntpTime*1000;
        Log.d("AIDL","milliseconds: " + milliseconds);

        // Any NTP time before the Unix epoch gives a negative count, and the method returns null
        // instead of a Time.
        if (milliseconds < 0)
            return null;

        normalTime = new Time();
        normalTime.set(milliseconds);
        Log.d("AIDL","Time string : " + normalTime.toString());

        return normalTime;
    }
}
