/*
 * ServiceErrorNotification carries a service error report between processes as one JSON string.
 * Parcelling writes only jsonString, and both readFromParcel and setJsonString parse it into
 * appInstanceId, serviceHandle, errorId and errorMsg. createJSONString builds the same
 * "message"/"body" shape from the current members. The setters change only members, so a parcel
 * carries the last string that was set or received.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceErrorNotification implements Parcelable
{
    private String jsonString;
    private String appInstanceId;
    private int serviceHandle;
    private int errorId;
    private String errorMsg;

    public static final Parcelable.Creator<ServiceErrorNotification> CREATOR = new Parcelable.Creator<ServiceErrorNotification>()
    {
        public ServiceErrorNotification createFromParcel(Parcel in)
        {
            // Delegates to the package-private constructor, which restores every member through
            // readFromParcel.
            return new ServiceErrorNotification(in);
        }
        public ServiceErrorNotification[] newArray(int size)
        {
            return new ServiceErrorNotification[size];
        }
    };

    public ServiceErrorNotification()
    {
        // Zero stays in place until a JSON string is parsed; errorMsg and appInstanceId stay null.
        serviceHandle = 0;
        errorId = 0;
    }

    ServiceErrorNotification(Parcel in)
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
        // Must follow the read, since parsing works only on the string just restored.
        parseJson(jsonString);
    }

    public void setJsonString(String msgJsonStr)
    {
        jsonString = msgJsonStr;

        // JsonUtils supplies the id first; parseJson then overwrites it only if
        // "message.appInstanceId" is reached before any parse failure.
        appInstanceId = JsonUtils.GetAppInstanceId(jsonString);

        parseJson( jsonString );
    }

    /**
     * Create "body" Json Object section.
     *
     * @return body Json Object
     */
    private JSONObject createBody()
    {
        Log.i("ServiceError", "createJsonBody()");
        JSONObject jsonBodyObj = new JSONObject();

        try
        {
            jsonBodyObj.put("serviceHandle", serviceHandle);
            jsonBodyObj.put("errorId", errorId);
            jsonBodyObj.put("errorMsg", errorMsg );
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsonBodyObj;
    }

    /**
     *  Return JSON string representation of object.
     *
     *  @return JSON string representation of object.
     */
    public String createJSONString()
    {
        Log.i("ServiceError", "createJSONString");

        JSONObject jsonObj = new JSONObject();

        JSONObject jsonMsgObj = new JSONObject();

        try
        {
            jsonMsgObj.put("appInstanceId", appInstanceId);
            // Yields {"message":{"appInstanceId":..., "body":{"serviceHandle":..., "errorId":...,
            // "errorMsg":...}}}, the shape parseJson reads back; org.json drops a key whose value
            // is null.
            jsonMsgObj.put("body", createBody());

            jsonObj.put("message", jsonMsgObj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsonObj.toString();
    }

    public void setErrorId( int eId)
    {
        errorId = eId;
    }

    public void setErrorMsg( String msg)
    {
        errorMsg = msg;
    }

    public void setAppInstanceId( String appId)
    {
        appInstanceId = appId;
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
            // Fields are read in order, and the first missing key throws, so later members keep
            // their prior values. For example, a body without "errorId" updates serviceHandle but
            // leaves errorId and errorMsg unchanged.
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
        // The value may come from setAppInstanceId, JsonUtils or parseJson, whichever ran last.
        return appInstanceId;
    }
}
