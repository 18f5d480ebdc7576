package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification with no body fields. Only the appInstanceId is read from its JSON string.
 */
public class ServiceUpdatesAvailable implements Parcelable
{
    private String jsonString;
    private String appInstanceId;

    public static final Parcelable.Creator<ServiceUpdatesAvailable> CREATOR = new Parcelable.Creator<ServiceUpdatesAvailable>()
    {
        public ServiceUpdatesAvailable createFromParcel(Parcel in)
        {
            return new ServiceUpdatesAvailable(in);
        }
        public ServiceUpdatesAvailable[] newArray(int size)
        {
            return new ServiceUpdatesAvailable[size];
        }
    };

    public ServiceUpdatesAvailable()
    {
    }

    ServiceUpdatesAvailable(Parcel in)
    {
        readFromParcel(in);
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
        // Write object as its JSON string
        dest.writeString(jsonString);
    }

    /**
      * Restore members from the JSON string in the Parcel.
      */
    void readFromParcel(Parcel in)
    {
        jsonString = in.readString();
        parseJson(jsonString);
    }

    public void setJsonString(String msgJsonStr)
    {
        jsonString = msgJsonStr;

        // appInstanceId comes from JsonUtils here, while the Parcel path reads
        // message.appInstanceId directly in parseJson.
        appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
    }

    private void parseJson(String jsonStr)
    {
        // An object parcelled with no JSON set arrives with a null string.
        if (jsonStr == null)
        {
            return;
        }
        try
        {
            // If "message" or its appInstanceId is missing, appInstanceId keeps its previous
            // value, which is null for a new object.
            JSONObject messageObject = new JSONObject(jsonStr).getJSONObject("message");

            appInstanceId = messageObject.getString( "appInstanceId" );
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public String getAppInstanceId()
    {
        return appInstanceId;
    }
}
