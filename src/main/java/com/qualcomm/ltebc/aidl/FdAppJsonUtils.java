package com.qualcomm.ltebc.aidl;

import org.json.JSONException;
import org.json.JSONObject;

public class FdAppJsonUtils {

    /**
     * Body of a file delivery app request that carries a time to live, as {"timeToLive":value}.
     */
    public static JSONObject createBody(Integer timeToLive) {
        JSONObject jsonBodyObj = new JSONObject();
        try {
            jsonBodyObj.put("timeToLive", timeToLive);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBodyObj;
    }
}
