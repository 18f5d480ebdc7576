package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification holding only an appInstanceId and a serviceHandle, passed between processes as its
 * JSON string.
 */
public class ServiceInitiatedNotification implements Parcelable
{
    private String jsonString;
    private String appInstanceId;
    private int serviceHandle;

    public static final Parcelable.Creator<ServiceInitiatedNotification> CREATOR = new Parcelable.Creator<ServiceInitiatedNotification>()
    {
        public ServiceInitiatedNotification createFromParcel(Parcel in)
        {
            return new ServiceInitiatedNotification(in);
        }
        public ServiceInitiatedNotification[] newArray(int size)
        {
            return new ServiceInitiatedNotification[size];
        }
    };

    public ServiceInitiatedNotification()
    {
        serviceHandle = 0;
    }

    ServiceInitiatedNotification(Parcel in)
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

        // Only appInstanceId is taken from the string here. serviceHandle keeps its current value,
        // which is 0 for an object from the public constructor.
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
            // A JSONException at any step keeps the fields already assigned and skips the rest.
            // The exception is only printed.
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
