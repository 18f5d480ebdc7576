package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Implements the SignalLevelNotification class, which represents the
 *    signal level from the LTEBC Service to the LTEBC client application.
 *    It implements the Parcelable interface to allow marshalling between the LTEBC Service process
 *    and the client application processes.
 */
public class SignalLevelNotification implements Parcelable
{
    private String jsonString;
    private String appInstanceId;
    private double excessSNR = 0.0;
    /**
     * getSignalLevel returns -1, and getExcessSNR 0.0, until a message parses.
     */
    private int signalLevel = -1;

    public static final Parcelable.Creator<SignalLevelNotification> CREATOR = new Parcelable.Creator<SignalLevelNotification>()
    {
        public SignalLevelNotification createFromParcel(Parcel in)
        {
            return new SignalLevelNotification(in);
        }
        public SignalLevelNotification[] newArray(int size)
        {
            return new SignalLevelNotification[size];
        }
    };

    public SignalLevelNotification()
    {
    }

    SignalLevelNotification(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
      * Overriding from Parcelable
      */
    @Override
    public void writeToParcel(Parcel dest, int flags){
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

        // The setter parses right away, so the getters reflect the string as soon as it is set.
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
            // Any JSONException is printed and swallowed, so fields assigned before the failure
            // keep their new values.
            JSONObject messageObject = new JSONObject(jsonStr).getJSONObject("message");

            appInstanceId = messageObject.getString( "appInstanceId" );

            JSONObject bodyObject = messageObject.getJSONObject("body");

            // signalLevel is read first, so a body lacking excessSNR updates the level but keeps
            // the old SNR. getDouble also takes integers and numeric strings, so 3 gives 3.0.
            signalLevel = bodyObject.getInt("signalLevel");
            excessSNR = bodyObject.getDouble("excessSNR");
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

    public double getExcessSNR()
    {
        return excessSNR;
    }

    public int getSignalLevel()
    {
        return signalLevel;
    }

}
