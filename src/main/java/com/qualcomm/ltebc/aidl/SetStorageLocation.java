package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request naming a storage mount point. It is marshalled as one JSON string with a header, the
 * appInstanceId and body.mountPoint.
 */
public class SetStorageLocation implements Parcelable
{
    private static final String TYPE = "setStorageLocation";
    private String jsonString;        // JSON string
    private String appInstanceId;
    private String mountPoint;

    public SetStorageLocation(Parcel in)
    {
        readFromParcel(in);
    }

    public SetStorageLocation(String appInstanceId, String mntPoint)
    {
        this.appInstanceId = appInstanceId;
        this.mountPoint = mntPoint;

        // jsonString is built once here, and writeToParcel sends this stored string rather than a
        // fresh one.
        this.jsonString = toJsonString();
    }

    public String toJsonString()
    {
        // "header" Json Object section
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);

        // "body" Json Object section
        JSONObject jsonBodyObj = new JSONObject();

        try
        {
            // A null mountPoint removes the key and gives an empty body. Parsing such a string
            // later fails at getString and leaves mountPoint as it was.
            jsonBodyObj.put( "mountPoint", mountPoint );
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        JSONObject jsonObj = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj);

        Log.i("AIDL","setStorageLocation toJsonString " + jsonObj.toString() );
        // Create JSON string representation
        return jsonObj.toString();
    }

    /**
     *  Implement the Parcelable CREATOR
     */
    public static final Parcelable.Creator<SetStorageLocation> CREATOR = new Parcelable.Creator<SetStorageLocation>()
    {
        public SetStorageLocation createFromParcel(Parcel in)
        {
            return new SetStorageLocation(in);
        }

        public SetStorageLocation[] newArray(int size)
        {
            return new SetStorageLocation[size];
        }
    };

    /**
     * Describe the kinds of special objects contained in the marshalled representation of this object.
     *
     * @return 0
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Overriding from Parcelable
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write object as its JSON string
        dest.writeString(jsonString);
    }

    /**
     * Restore the JSON string and members from the Parcel.
     */
    void readFromParcel(Parcel in)
    {
        jsonString = in.readString();

        parseJson(jsonString);
    }

    /**
     * Parse a Json string into class members.
     *
     * @param msgJsonStr - Json format message string to parse
     */
    public void setJsonString(String msgJsonStr)
    {
        this.jsonString = msgJsonStr;

        parseJson(jsonString);
    }

    /**
     * Parse JSON string into class members.
     *
     * @param jsonStr - setStorageLocation message
     */
    private void parseJson(String jsonStr)
    {
        // A null string returns before any field is touched, so appInstanceId and mountPoint keep
        // their prior values.
        if ( jsonStr == null)
            return;

        Log.i("AIDL","setStorageLocation parseJson " + jsonStr.toString() );

        // appInstanceId is updated before and apart from the body parse, so it changes even when
        // mountPoint cannot be read.
        appInstanceId = JsonUtils.GetAppInstanceId(jsonStr);

        try
        {
            JSONObject messageObject = new JSONObject(jsonStr).getJSONObject("message");

            JSONObject bodyObject = messageObject.getJSONObject("body");

            String mntPoint = bodyObject.getString("mountPoint");
            Log.i("AIDL","setStorageLocation mntPoint = " + mntPoint );
            // mountPoint is assigned only after getString succeeds, so a message without the key
            // never clears an existing value.
            mountPoint = mntPoint;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Get storage location (mount point)
     *
     * @return storage location mount point
     */
    public String getStorageLocation()
    {
        return mountPoint;
    }

    /**
     * Get JSON string representation of this object.
     *
     * @return - JSON string.
     */
    public String getJsonString()
    {
        return jsonString;
    }

    /**
     * Get client LTEBC application unique ID.
     *
     * @return application unique ID
     */
    public String getAppInstanceId()
    {
        return appInstanceId;
    }
}
