/*
 * Parses JSON text or fastjson values into entities by handing each object to
 * EntityBuilder.buildEntityByType, and extracts the "datas" payload and its token. Null or empty
 * input short-circuits to null rather than to an empty result.
 */
package com.cyvelix.model.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.model.ItemType;

import java.util.ArrayList;
import java.util.List;

public enum ParseCloud {

    INSTANCE;

    /**
     * The result is cast unchecked to T, so a mismatch between T and what the builder returns
     * fails only at the caller's assignment, with a ClassCastException.
     */
    public <T> T getJsonObject(ItemType type, String json)
            throws JSONException {
        T result = null;
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        JSONObject object = new JSONObject();
        object = JSONObject.parseObject(json);
        result = buildEntityListWithObjectId(type, object);
        return result;
    }

    public <T> T getJsonObject(ItemType type, JSONObject json)
            throws JSONException {
        T result = null;
        if (json == null) {
            return result;
        }
        result = buildEntityListWithObjectId(type, json);
        return result;
    }

    public <T> List<T> getJsonList(ItemType type, String json) throws JSONException {
        List<T> list = null;

        if (TextUtils.isEmpty(json)) {
            return list;
        }
        JSONArray array = JSONArray.parseArray(json);
        return buildEntityList(type, array);
    }

    public <T> List<T> getJsonList(ItemType type, JSONArray json) throws JSONException {
        List<T> list = null;

        if (json == null) {
            return list;
        }
        return buildEntityList(type, json);
    }

    private <T> List<T> buildEntityList(ItemType type, JSONArray array)
            throws JSONException {
        List<T> result = new ArrayList<T>();
        // Each element is built in order and added even when the builder returns null, so the list
        // matches the array's size. For types other than MESSAGESTATUS it holds only nulls.
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            T item = (T) EntityBuilder.buildEntityByType(type, object);
            result.add(item);
        }
        return result;
    }

    private <T> T buildEntityListWithObjectId(ItemType type, JSONObject object)
            throws JSONException {
        return (T) EntityBuilder.buildEntityByType(type, object);
    }




    public JSONObject getDataObject(JSONObject json) throws JSONException {
        return EntityBuilder.safeObject(json, "datas");
    }

    public JSONArray getDataArray(JSONObject json) throws JSONException {
        return EntityBuilder.safeArray(json,"datas");
    }

    /**
     * 返回datas中的token
     * @return
     * @throws JSONException
     */

    public String getToken(JSONObject json) throws JSONException {
        // Null when "datas" is absent or not an object, or when it has no token.
        JSONObject result = getDataObject(json);
        return result == null ? null : EntityBuilder.safeGet(result, "token");
    }
}
