package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stopped notification holding appInstanceId and serviceHandle, parcelled as the JSON string it
 * was given.
 */
public class ServiceStoppedNotification implements Parcelable
{
    private String jsonString;
    private String appInstanceId;
    private int serviceHandle;

    public static final Parcelable.Creator<ServiceStoppedNotification> CREATOR = new Parcelable.Creator<ServiceStoppedNotification>()
    {
        public ServiceStoppedNotification createFromParcel(Parcel in)
        {
            return new ServiceStoppedNotification(in);
        }
        public ServiceStoppedNotification[] newArray(int size)
        {
            return new ServiceStoppedNotification[size];
        }
    };

    public ServiceStoppedNotification()
    {
        serviceHandle = 0;
    }

    ServiceStoppedNotification(Parcel in)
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

        // The setter parses the whole message, so both getters reflect the new string as soon as
        // it is set.
        parseJson(jsonString);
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
            // A missing "message" object leaves both fields as they were. A missing "body" still
            // updates appInstanceId first.
            JSONObject messageObject = new JSONObject(jsonStr).getJSONObject("message");

            appInstanceId = messageObject.getString( "appInstanceId" );

            JSONObject bodyObject = messageObject.getJSONObject("body");

            serviceHandle = bodyObject.getInt("serviceHandle");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public int getServiceHandle()
    {
        return serviceHandle;
    }

    public String getAppInstanceId()
    {
        return appInstanceId;
    }
}
