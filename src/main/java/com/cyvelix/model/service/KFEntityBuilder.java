/*
 * Builds a MessageStatus from a server reply: status via safeInt, so a missing or non-numeric
 * status becomes -100, message via safeGet, and the raw object kept alongside.
 */
package com.cyvelix.model.service;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.model.MessageStatus;

public class KFEntityBuilder extends EntityBuilder {

    public static MessageStatus buildMessageStatus(JSONObject object)
            throws JSONException {
        MessageStatus msgStatus = new MessageStatus();
        msgStatus.setErrorStatus(safeInt(object, "status"));
        msgStatus.setMessage(safeGet(object, "message"));
        msgStatus.setJsonObject(object);
        return msgStatus;
    }

}
