/*
 * Parses JSON into the given class with a new Gson each call and turns a JsonParseException into a
 * null result.
 */
package app.common.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Gson 解析；解析不了时返回 null。
 */
public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
