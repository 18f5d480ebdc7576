package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request carrying a list of service class names. It is marshalled as one JSON string with a
 * header, the appInstanceId and body.serviceClassList.
 */
public class SetServiceClassFilter implements Parcelable
{
    private static final String TYPE = "setServiceClassFilter";
    private String jsonString;        // JSON string
    private String appInstanceId;
    private List<String> serviceClassList;

    public SetServiceClassFilter(Parcel in)
    {
        readFromParcel(in);
    }

    public SetServiceClassFilter(String appInstanceId, List<String> serviceClassList)
    {
        this.appInstanceId = appInstanceId;
        // The list is kept by reference and must not be null. CreateBody iterates it, and a
        // NullPointerException is not caught there.
        this.serviceClassList = serviceClassList;

        // jsonString is fixed here, and writeToParcel sends this stored string. Later changes to
        // the list show only in a new toJsonString call.
        this.jsonString = toJsonString();
    }

    public String toJsonString()
    {
        // "header" Json Object section
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);

        // "body" Json Object section
        JSONObject jsonBodyObj = CreateBody();

        JSONObject jsonObj = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj);

        Log.i("AIDL","SetServiceClassFilter toJsonString " + jsonObj.toString() );
        // Create JSON string representation
        return jsonObj.toString();
    }

    /**
     * Create "body" Json Object section holding the service class list.
     *
     * @return - body Json Object.
     */
    private JSONObject CreateBody()
    {
        JSONObject jsonBodyObj = new JSONObject();

        JSONArray jsonServiceClassList = new JSONArray();

        try
        {
            // Each name becomes its own object, so ["a","b"] gives
            // [{"serviceClass":"a"},{"serviceClass":"b"}]. An empty list gives an empty array, and
            // duplicates are written as given.
            for (String serviceClass : serviceClassList)
            {
                JSONObject jsonClassObj = new JSONObject();
                jsonClassObj.put("serviceClass", serviceClass);
                jsonServiceClassList.put(jsonClassObj);
                Log.i("AIDL","SetServiceClassFilter CreateBody added:" + jsonClassObj.toString());
            }

            jsonBodyObj.put("serviceClassList", jsonServiceClassList);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsonBodyObj;
    }
    /**
     *  Implement the Parcelable CREATOR
     */
    public static final Parcelable.Creator<SetServiceClassFilter> CREATOR = new Parcelable.Creator<SetServiceClassFilter>()
    {
        public SetServiceClassFilter createFromParcel(Parcel in)
        {
            return new SetServiceClassFilter(in);
        }

        public SetServiceClassFilter[] newArray(int size)
        {
            return new SetServiceClassFilter[size];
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
     * @param jsonStr - setServiceClassFilter message
     */
    private void parseJson(String jsonStr)
    {
        // A null string leaves every field unchanged. serviceClassList then stays null for an
        // object built from such a Parcel.
        if ( jsonStr == null)
            return;

        Log.i("AIDL","SetServiceClassFilter parseJson " + jsonStr.toString() );

        appInstanceId = JsonUtils.GetAppInstanceId(jsonStr);

        // A new list replaces the old one before parsing. A malformed message therefore leaves an
        // empty or partly filled list, never the previous one.
        serviceClassList = new ArrayList<>();

        try
        {
            JSONObject messageObject = new JSONObject(jsonStr).getJSONObject("message");

            JSONObject bodyObject = messageObject.getJSONObject("body");

            JSONArray serviceListObj = bodyObject.getJSONArray("serviceClassList");

            Log.i("AIDL","SetServiceClassFilter parsing serviceListObj" + serviceListObj.toString());

            for (int i = 0; i < serviceListObj.length(); i++)
            {
                JSONObject serviceClassObj = serviceListObj.getJSONObject(i);

                String serviceClass = serviceClassObj.getString("serviceClass");

                // Duplicates are dropped and the first occurrence keeps its place, so a, b, a
                // yields [a, b]. The contains check makes this quadratic in list length.
                if (!serviceClassList.contains(serviceClass))
                {
                    Log.i("AIDL","SetServiceClassFilter parseJson add" + serviceClass );
                    serviceClassList.add(serviceClass);
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Get service class filter list.
     *
     * @return service class filter list.
     */
    public List<String> getServiceClassList()
    {
        // Returns the internal list itself. Changes made through it alter this object but not
        // jsonString.
        return serviceClassList;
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
