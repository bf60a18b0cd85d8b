package com.dorlebex.msdx.helper.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Gson helpers for the response callbacks; a body that does not parse gives null.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // A malformed body gives null instead of throwing JsonSyntaxException, so callers must
            // check for null.
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Takes the whole list envelope {code, message, data: [...]} and turns its data array into
     * a list of clazz; null when there is no data array.
     */
    public static <T> ArrayList<T> jsonToList(String json, Class<T> clazz) {
        try {
            // A body that is not a JSON object throws IllegalStateException here and ends in null.
            JsonObject result = JsonParser.parseString(json).getAsJsonObject();
            JsonElement data = result.get("data");
            if (data == null || !data.isJsonArray()) {
                return null;
            }
            ArrayList<T> list = new ArrayList<>();
            for (JsonElement element : data.getAsJsonArray()) {
                // One element that fails to parse fails the whole list: the catch returns null,
                // not a partial list.
                list.add(GSON.fromJson(element, clazz));
            }
            return list;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
