/*
 * Serialises a parameter map to one JSON object string. A single static Gson instance serves every
 * call.
 */
package com.quamevan.player.common;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Wraps report parameters for the stats server: the map goes out as one JSON object.
 */
public class HttpDataWrap {
    private static final Gson GSON = new Gson();

    public static String getJsonStrByDataType(Map<String, Object> params) {
        return GSON.toJson(params);
    }
}
