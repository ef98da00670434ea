package com.norsadex.musicquiz.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON requests that the game server reads, under AppConfig's key names.
 */
public class RequestBuilder {

    public static String buildRequest(String time, String pk, String action) throws JSONException {
        return request(time, pk, action).toString();
    }

    /** A request for one category's question list at the given api version. */
    public static String buildListRequest(String time, String pk, String action, int apiVersion,
                                          String category) throws JSONException {
        // For example, version 1 and category "90s" add "ver":1 and "cat":"90s" to the base
        // fields.
        return request(time, pk, action).put("ver", apiVersion).put("cat", category).toString();
    }

    /**
     * Every request starts from these fields. A null key name makes put throw. If appKey is null,
     * org.json leaves the "key" field out.
     */
    private static JSONObject request(String time, String pk, String action) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(AppConfig.timeKey, time);
        json.put(AppConfig.pkKey, pk);
        json.put(AppConfig.actionKey, action);
        json.put("key", AppConfig.appKey);
        return json;
    }
}
