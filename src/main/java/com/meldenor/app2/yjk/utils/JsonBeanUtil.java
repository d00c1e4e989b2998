/*
 * Flattens a bean into a string map: Gson turns it into a JSON tree, and each top-level field with
 * a value becomes one entry.
 */
package com.meldenor.app2.yjk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 把 json 实体转成表单参数：字段名即参数名，值为空的字段不提交，嵌套对象或数组以 json 文本提交。
 */
public class JsonBeanUtil {

    public static HashMap<String, String> toMap(Object bean) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (bean == null) {
            return map;
        }
        // The bean must serialize to a JSON object; a bean that serializes to a bare string or
        // number fails here.
        JsonObject json = new Gson().toJsonTree(bean).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                continue;
            }
            // A primitive gives its plain text, so 5 becomes "5" and a string loses its quotes;
            // objects and arrays keep their JSON text.
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }
}
