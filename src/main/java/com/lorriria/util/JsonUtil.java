/*
 * Converts between JSON text, Gson trees and Java objects with one shared Gson; jsonToJSONObject
 * uses org.json instead.
 */
package com.lorriria.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * A Gson instance is thread-safe, so one is shared by all callers.
     */
    private static final Gson gson = new Gson();

    /**
     * Reads a JSON string, a Gson tree or any object (maps from a parsed Object field) as clazz.
     */
    public static <T> T fromJson(Object json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        if (json instanceof String) {
            return gson.fromJson((String) json, clazz);
        }
        if (json instanceof JsonElement) {
            return gson.fromJson((JsonElement) json, clazz);
        }
        // Any other object is serialized to a tree and read back as clazz, which costs a full
        // round trip.
        return gson.fromJson(gson.toJsonTree(json), clazz);
    }

    public static String stringify(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * The object as a Gson tree, so that it nests as an object when its holder is stringified.
     */
    public static Object toJson(Object obj) {
        // The result is a JsonElement, typed as Object.
        return gson.toJsonTree(obj);
    }

    /**
     * Parses a JSON object text; null if it is not one.
     */
    public static JSONObject jsonToJSONObject(String json) {
        try {
            // Text that is valid JSON but not an object, such as an array, also gives null.
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
