/*
 * Wraps one shared Gson instance that turns objects into JSON and parses JSON text back into a
 * single object or a list. Empty or null text never reaches Gson: it yields null or an empty list.
 */
package com.brameza.xuepay.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 工具（Gson）
 */
public class JsonUtil {
    /**
     * Gson instances are thread-safe, so one static instance serves every call.
     */
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * 文本为空时返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, clazz);
    }

    /**
     * 把 JSON 数组文本解析为 clazz 对象列表；文本为空时返回空列表
     */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        // The text must be a JSON array, or getAsJsonArray throws IllegalStateException. Each
        // element is converted with clazz on its own, which keeps the element type that generics
        // erasure would lose.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }

    /**
     * Alias of fromJsonList with the same behavior.
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return fromJsonList(json, clazz);
    }
}
