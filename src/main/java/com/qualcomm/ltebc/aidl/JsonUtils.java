/*
 * Builds and reads the JSON envelope that the message classes in this package share. The envelope
 * has a header with type, version and typeId, wrapped with an app instance id and a body under a
 * top-level "message" key. Builders catch JSONException and return whatever they filled so far,
 * and readers return a fallback value instead of throwing.
 */
package com.qualcomm.ltebc.aidl;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * The typeId is looked up by typeStr in TypeIdMap's IdMap. A type with no entry gets 999 and
     * an error log, so the header still carries a typeId.
     */
    public static JSONObject CreateHeader(String typeStr) {
        TypeIdMap idMap = new TypeIdMap();
        JSONObject jsonHeaderObj = new JSONObject();
        try {
            jsonHeaderObj.put("type", typeStr);
            jsonHeaderObj.put("version", "20.09.02");

            if (idMap.IdMap.containsKey(typeStr)) {
                jsonHeaderObj.put("typeId", idMap.IdMap.get(typeStr));
            } else {
                jsonHeaderObj.put("typeId", 999);
                Log.e("JSON_UTIL", "typeId added with 999 Value");
            }
        } catch (JSONException e) {
            Log.e("JSON_UTIL", "Exception in JSON_UTIL");
            e.printStackTrace();
        }
        return jsonHeaderObj;
    }

    /**
     * Result shape: {"message":{"appInstanceId":instanceId,"header":headerObj,"body":bodyObj}}.
     */
    public static JSONObject CreateFinalJsonObj(String instanceId, JSONObject headerObj, JSONObject bodyObj) {
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonMsgObj = new JSONObject();

        try {
            jsonMsgObj.put("appInstanceId", instanceId);
            jsonMsgObj.put("header", headerObj);
            jsonMsgObj.put("body", bodyObj);
            jsonObj.put("message", jsonMsgObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Returns 0 when the text cannot be parsed or lacks message.header.typeId.
     */
    public static int GetMsgTypeId(String jsonMsg) {
        int msgTypeId = 0;
        try {
            msgTypeId = new JSONObject(jsonMsg).getJSONObject("message").
                    getJSONObject("header").getInt("typeId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgTypeId;
    }

    /**
     * Returns null when the text cannot be parsed or lacks message.appInstanceId. The message
     * classes use it to recover the id from a received text.
     */
    public static String GetAppInstanceId(String jsonMsg) {
        String appInstanceId = null;
        try {
            appInstanceId = new JSONObject(jsonMsg).getJSONObject("message").getString("appInstanceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appInstanceId;
    }


    /**
     * Returns -1 for null input, for a missing body or requestTypeId, or for a parse failure. For
     * example, {"message":{"body":{"requestTypeId":5}}} yields 5, while {"message":{}} yields -1.
     */
    public static int GetRequestTypeIdOfSuccessMsg(String jsonMsg) {
        int requestTypeId = -1;
        if (jsonMsg != null) {
            try {
                JSONObject messageObject = new JSONObject(jsonMsg).getJSONObject("message");
                if (messageObject.has("body")) {
                    JSONObject bodyObject = messageObject.getJSONObject("body");
                    if (bodyObject.has("requestTypeId")) {
                        requestTypeId = bodyObject.getInt("requestTypeId");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return requestTypeId;
    }
}
