/*
 * Parses text into an org.json JSONObject, returning null instead of throwing when the text is not
 * a valid JSON object.
 */
package com.alriza.bus.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    public static final JSONObject parseJSON(String json){
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
