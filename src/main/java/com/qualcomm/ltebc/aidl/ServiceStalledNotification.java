package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stall notification with the same JSON layout as ServiceErrorNotification: message.appInstanceId
 * plus body serviceHandle, errorId and errorMsg.
 */
public class ServiceStalledNotification implements Parcelable
{
    private String jsonString;
    private String appInstanceId;
    private int serviceHandle;
    private int errorId;
    private String errorMsg;

    public static final Parcelable.Creator<ServiceStalledNotification> CREATOR = new Parcelable.Creator<ServiceStalledNotification>()
    {
        public ServiceStalledNotification createFromParcel(Parcel in)
        {
            return new ServiceStalledNotification(in);
        }
        public ServiceStalledNotification[] newArray(int size)
        {
            return new ServiceStalledNotification[size];
        }
    };

    public ServiceStalledNotification()
    {
        serviceHandle = 0;
        errorId = 0;
    }

    ServiceStalledNotification(Parcel in)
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

        // appInstanceId is a fallback; parseJson fills it together with serviceHandle, errorId
        // and errorMsg, as the sibling notifications do.
        appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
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
            // Assignments happen in order, so a body missing errorMsg still updates serviceHandle
            // and errorId before the exception is printed and swallowed.
            JSONObject messageObject = new JSONObject(jsonStr).getJSONObject("message");

            appInstanceId = messageObject.getString( "appInstanceId" );

            JSONObject bodyObject = messageObject.getJSONObject("body");

            serviceHandle = bodyObject.getInt("serviceHandle");
            errorId = bodyObject.getInt("errorId");
            errorMsg = bodyObject.getString( "errorMsg");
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

    public int getErrorId()
    {
        return errorId;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

    public String getAppInstanceId()
    {
        return appInstanceId;
    }
}
