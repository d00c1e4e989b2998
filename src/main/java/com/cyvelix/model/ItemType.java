/*
 * Plain constants with no fields or behaviour; each value is only a tag naming one kind of entity.
 */
package com.cyvelix.model;

/**
 * 服务器返回数据的实体类型，EntityBuilder.buildEntityByType 据此选择构造方式。
 */
public enum ItemType {
    MESSAGESTATUS,
    USER,
    USERLIST,
    PERSON,
    COMPANY,
    TICKET_CLASSIFY,
    TICKET,
    USERCONTROL,
    PLANCONTROL,
    PRE_REPLEY,
    MATCHUSER,
    TICKET_EVENT,
    EVENT_INFO,
    MACROS_ACTION,
    CREATE_FORM,
    MARK_ORDER,
    UPDATE_FORM,
    ORDER_TRENDS
}
