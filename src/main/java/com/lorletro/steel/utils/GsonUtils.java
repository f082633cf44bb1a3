/*
 * Turns JSON text into objects through one shared Gson instance. It can build a single object of a
 * class, a list made by parsing a JSON array and converting each element to the class, or any
 * generic type described by a reflection Type.
 */
package com.lorletro.steel.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson解析工具
 */
public class GsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T parseJSON(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        // getAsJsonArray throws IllegalStateException when the top-level JSON value is not an
        // array.
        for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }

    public static <T> T parseJSONArray(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
