package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
  * Implements the SetOptIn class, which represents a setOptIn message.
  *   It implements the Parcelable interface to allow marshalling between
  *   the LTEBC Service process and the client application processes.
  */
public class SetOptIn implements Parcelable
{
    /**
     * Type name passed to JsonUtils.CreateHeader for every message this class builds.
     */
    private static final String TYPE = "setOptIn";

    private String jsonString;      // String representation of this object, used for Parcelable
    private String appInstanceId;   // Client app instance id
    private boolean optIn;

    /**
     *  Implement the Parcelable CREATOR
     */
    public static final Parcelable.Creator<SetOptIn> CREATOR = new Parcelable.Creator<SetOptIn>()
    {
        public SetOptIn createFromParcel(Parcel in)
        {
            return new SetOptIn(in);
        }

        public SetOptIn[] newArray(int size)
        {
            return new SetOptIn[size];
        }
    };

    /**
     * Constructor. Restores the object from the Parcel in.
     */
    SetOptIn(Parcel in)
    {
        // readFromParcel never assigns optIn, so an object read from a Parcel reports false.
        this.optIn = false;
        readFromParcel(in);
    }

    /**
     * Constructor with client app instance id and opt-in flag.
     */
    public SetOptIn(String appInstanceId, boolean optIn)
    {
        this.appInstanceId = appInstanceId;
        this.optIn = optIn;
    }


    /**
      * Restore the JSON string and app instance id from the Parcel.
      */
    void readFromParcel(Parcel in)
    {
        jsonString = in.readString();

        // Only appInstanceId is recovered from the string. optIn is not parsed back.
        appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
    }

    /**
      * Describe the kinds of special objects contained in the marshalled representation of this object.
      *
      * @return 0
      */
    public int describeContents()
    {
        return 0;
    }

    /**
      * Overriding from Parcelable
      */
    public void writeToParcel(Parcel dest, int flags)
    {
        // A received copy writes the JSON it came with, as optIn is not parsed back; one built
        // here is written from appInstanceId and optIn as they are now.
        String objJsonStr = (jsonString != null) ? jsonString : toJsonString();
        // Write object as its JSON string
        dest.writeString(objJsonStr);
    }

    /**
     * Create JSON string representation of this object.
     *
     * @return JSON string representation
     */
    public String toJsonString()
    {
        // "header" Json Object section
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader( TYPE );

        // "body" Json Object section
        JSONObject jsonBodyObj = CreateBody();

        JSONObject jsonObj = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj);

        // Create JSON string representation
        return jsonObj.toString();
    }

    /**
     * Create "body" Json Object section.
     *
     * @return body Json Object
     */
    private JSONObject CreateBody()
    {
        JSONObject jsonBodyObj = new JSONObject();

        try
        {
            // optIn is sent as the integer 1 or 0, not as a JSON boolean: true gives {"optIn":1}.
            jsonBodyObj.put("optIn", optIn ? 0x1 : 0x0 );
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsonBodyObj;
    }


    public String getJsonString()
    {
        return jsonString;
    }

    public String getAppInstanceId()
    {
        return appInstanceId;
    }
}
