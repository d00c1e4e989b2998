/*
 * Static helpers that turn fastjson objects into model entities and read fields with fallbacks
 * instead of failing on absent keys. buildEntityByType dispatches on an ItemType. The safe*
 * readers return null or a fixed default when a key is missing or a value will not parse, and
 * subclasses such as KFEntityBuilder use them when filling entities.
 */
package com.cyvelix.model.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.model.ItemType;

public class EntityBuilder {

    /**
     * Only MESSAGESTATUS builds an object; every other listed type returns null, and a type not
     * listed throws IllegalArgumentException. A null type throws NullPointerException from the
     * enum switch.
     */
    public static Object buildEntityByType(ItemType type,
                                           JSONObject object) throws JSONException {
        Object result = null;
        switch (type) {
            case MESSAGESTATUS:
                result = KFEntityBuilder.buildMessageStatus(object);
                break;
            case USER:
                break;
            case USERLIST:
                break;

            case PERSON:
                break;
            case COMPANY:
                break;
            case TICKET_CLASSIFY:
                break;

            case TICKET:
                break;
            case USERCONTROL:
                break;
            case PLANCONTROL:
                break;
            case PRE_REPLEY:
                break;
            case MATCHUSER:
                break;
            case TICKET_EVENT:
                break;
            case EVENT_INFO:
                break;

            case MACROS_ACTION:
                break;
            case CREATE_FORM:
                break;
            case MARK_ORDER:
                break;
            case UPDATE_FORM:
                break;
            case ORDER_TRENDS:
                break;


            default:
                throw new IllegalArgumentException("Type '" + type + "' is not supported yet");

        }

        return result;
    }

    protected static String safeGet(JSONObject object,
                                    String field) throws JSONException {
        // Returns null both when the key is absent and when it maps to a null value.
        return object.containsKey(field) ? object.getString(field)
                : null;
    }

    public static JSONObject safeObject(JSONObject object,
                                        String field) throws JSONException {
        JSONObject value = null;
        // A value that cannot be read as an object is swallowed and null is returned, the same
        // result as an absent key.
        if (object.containsKey(field)) {
            try {
                value = object.getJSONObject(field);
            } catch (Exception e) {
            }

        }
        return value;
    }
    public static JSONObject getJsonObject(JSONObject object,
                                           String fledsString) {
        JSONObject value = null;
        // Unlike safeObject, any conversion error here propagates to the caller.
        if (object.containsKey(fledsString)){
            value = object.getJSONObject(fledsString);
        }
        return value;
    }
    public static JSONArray safeArray(JSONObject object, String field) throws JSONException {
        return object.containsKey(field) ? object
                .getJSONArray(field) : null;
    }


    protected static Float safeFloat(JSONObject object,
                                     String field) throws JSONException {
        // Falls back to 0 on a missing key, a non-numeric string or a null value; parseFloat(null)
        // throws NullPointerException, which is caught here.
        Float value = 0f;
        if (object.containsKey(field)) {
            try {
                value = Float.parseFloat(object.getString(field));
            } catch (NumberFormatException | NullPointerException e) {
                value = 0f;
            }

        }
        return value;
    }

    public static Integer safeInt(JSONObject object,
                                  String field) throws JSONException {
        // -100 marks a missing or unreadable int, distinct from a real 0. A null object, an absent
        // key, or text such as "1.5" or "abc" all give -100, while "12" gives 12. parseInt(null)
        // throws NumberFormatException, so a null value also yields -100.
        int def = -100;
        Integer value = def;
        if (object!=null){
            if (object.containsKey(field)) {
                try {
                    value = Integer.parseInt(object.getString(field));
                } catch (NumberFormatException e) {
                    value = def;
                }

            }
        }

        return value;
    }


    protected static Long safeLong(JSONObject object,
                                   String field) throws JSONException {
        // Returns 0 on an absent key or unparsable text; a null value also ends at 0 because
        // parseLong(null) throws NumberFormatException.
        Long value = 0L;


        if (object.containsKey(field)) {
            try {
                value = Long.parseLong(object.getString(field));
            } catch (NumberFormatException e) {
                value = 0L;
            }

        }

        return value;
    }

    protected static Boolean safeBoolean(JSONObject object,
                                         String field) throws JSONException {
        // True only for the text "true" in any letter case; absent keys, null and any other text
        // give false.
        return object.containsKey(field) ? Boolean.parseBoolean(object
                .getString(field)) : false;
    }



}
