/*
 * Reads one string field from a message's "content" object. A missing key gives "", and a missing
 * content object or a null message also returns "".
 */
package com.midalix.orchestra.accompany.helper;

import org.json.JSONObject;

public class WebParamsHelper {
    public static String getParams(JSONObject jsonObject, String key) {
        try {
            JSONObject content = jsonObject.getJSONObject("content");
            return content.optString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
