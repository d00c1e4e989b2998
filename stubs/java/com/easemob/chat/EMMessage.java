package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the Easemob chat SDK: one chat message with its body, sender, receiver, time, send status and
 * the extension attributes the app adds (head_image, real_name, image_urls, private_to...).
 */
public class EMMessage {

    public enum Type {
        TXT, IMAGE, VOICE, FILE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    private static final AtomicLong SEQUENCE = new AtomicLong();

    public Direct direct;
    public Status status = Status.CREATE;
    private final Type type;
    private final String msgId;
    private ChatType chatType = ChatType.Chat;
    private MessageBody body;
    private String from;
    private String to;
    private long msgTime = System.currentTimeMillis();
    private final Map<String, String> attributes = new HashMap<String, String>();
    private int error;
    boolean unread;

    EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        msgId = msgTime + "-" + SEQUENCE.incrementAndGet();
    }

    /** A new outgoing message from the signed-in user. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        String user = EMChatManager.getInstance().getCurrentUser();
        message.from = user == null ? "" : user;
        return message;
    }

    public Type getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    /** The receiver: a user name, or a group id for group chats. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name, String fallback) {
        String value = attributes.get(name);
        return value == null ? fallback : value;
    }

    /** Why the last send failed (see EMChatManager's ERROR_ codes); 0 when it did not. */
    public int getError() {
        return error;
    }

    void setError(int error) {
        this.error = error;
    }

    /** The peer this message belongs with: the other user, or the group. */
    String conversationId() {
        return direct == Direct.SEND || chatType != ChatType.Chat ? to : from;
    }
}
