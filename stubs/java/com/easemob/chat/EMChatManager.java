package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Easemob chat SDK's chat manager, kept in memory: login checks the chat account against the
 * chat server (POST http://chat.example/chat/login), conversations per peer, sending, unread counts and the
 * new-message events. {@link #receiveTextMessage} delivers a peer's message as the server would push it.
 */
public class EMChatManager {
    public static final int ERROR_NOT_LOGGED_IN = -1;
    public static final int ERROR_NETWORK = -2;
    public static final int ERROR_AUTHENTICATION = -3;
    public static final int ERROR_NOT_IN_GROUP = -2000;
    public static final int ERROR_INVALID_CONTENT = -2001;
    static final String LOGIN_URL = "http://chat.example/chat/login";
    private static final int MAX_TEXT_LENGTH = 5000;
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final Map<EMEventListener, Set<EMNotifierEvent.Event>> listeners =
            new LinkedHashMap<EMEventListener, Set<EMNotifierEvent.Event>>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** Signs in on a background thread; the callback answers on that thread. */
    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    answer = post(LOGIN_URL, "username=" + URLEncoder.encode(username, "UTF-8")
                            + "&password=" + URLEncoder.encode(password, "UTF-8"));
                } catch (Exception e) {
                    callback.onError(ERROR_NETWORK, String.valueOf(e));
                    return;
                }
                if (!"200".equals(answer.optString("status"))) {
                    callback.onError(ERROR_AUTHENTICATION, answer.optString("msg"));
                    return;
                }
                JSONObject data = answer.optJSONObject("data");
                signIn(username, data == null ? null : data.optJSONArray("groups"));
                callback.onSuccess();
            }
        }, "chat-login").start();
    }

    private synchronized void signIn(String username, JSONArray groups) {
        if (!username.equals(currentUser)) {
            conversations.clear();
        }
        currentUser = username;
        EMGroupManager.getInstance().setServerGroups(groups);
    }

    /** Signs out and forgets the conversations (tests start from here). */
    public synchronized void logout() {
        currentUser = null;
        conversations.clear();
        EMGroupManager.getInstance().setServerGroups(null);
        EMGroupManager.getInstance().loadAllGroups();
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        listeners.put(listener, EnumSet.copyOf(Arrays.asList(events)));
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    /** The conversation with a peer, made when there is none yet. */
    public synchronized EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username, type);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    public EMConversation getConversation(String username) {
        return getConversationByType(username, EMConversation.EMConversationType.Chat);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversations);
    }

    public synchronized boolean deleteConversation(String username) {
        return conversations.remove(username) != null;
    }

    /** As after a start of the app: each conversation holds only its last message in memory. */
    public synchronized void loadAllConversations() {
        for (EMConversation conversation : conversations.values()) {
            conversation.keepLastLoaded();
        }
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** A message the sender marked with the attribute silent=true gets no tone. */
    public boolean isSlientMessage(EMMessage message) {
        return "true".equals(message.getStringAttribute("silent", null));
    }

    /**
     * Stores the message in its conversation as INPROGRESS; then, on the main thread, SUCCESS or FAIL (not signed
     * in, a group the user is not in, a text too long) and the callback.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        final int error;
        synchronized (this) {
            message.status = EMMessage.Status.INPROGRESS;
            message.setError(0);
            if (currentUser != null) {
                message.setFrom(currentUser);
            }
            if (currentUser == null) {
                error = ERROR_NOT_LOGGED_IN;
            } else if (message.getChatType() == EMMessage.ChatType.GroupChat
                    && EMGroupManager.getInstance().getGroup(message.getTo()) == null) {
                error = ERROR_NOT_IN_GROUP;
            } else if (message.getBody() instanceof TextMessageBody
                    && ((TextMessageBody) message.getBody()).getMessage().length() > MAX_TEXT_LENGTH) {
                error = ERROR_INVALID_CONTENT;
            } else {
                error = 0;
            }
            conversationOf(message).addMessage(message);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == 0) {
                    // The message goes nowhere: SUCCESS here only means the local checks passed,
                    // and no peer receives it, whereas the SDK sends it through the chat server
                    // before it reports success.
                    message.status = EMMessage.Status.SUCCESS;
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    message.status = EMMessage.Status.FAIL;
                    message.setError(error);
                    if (callback != null) {
                        callback.onError(error, error == ERROR_NOT_LOGGED_IN ? "not logged in" : "send failed");
                    }
                }
            }
        });
    }

    /**
     * Delivers a text message from a peer (a patient's chat account) to the signed-in user, as the chat server
     * pushes one: it goes unread into the conversation with that peer, and the listeners registered for
     * EventNewMessage get it on the main thread. attributes are the message's extension attributes (may be null).
     */
    public EMMessage receiveTextMessage(String from, String text, Map<String, String> attributes) {
        EMMessage message = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.RECEIVE);
        message.addBody(new TextMessageBody(text));
        message.setFrom(from);
        message.status = EMMessage.Status.SUCCESS;
        message.unread = true;
        if (attributes != null) {
            for (Map.Entry<String, String> e : attributes.entrySet()) {
                message.setAttribute(e.getKey(), e.getValue());
            }
        }
        synchronized (this) {
            if (currentUser == null) {
                throw new IllegalStateException("no chat user is signed in");
            }
            message.setReceipt(currentUser);
            conversationOf(message).addMessage(message);
        }
        dispatch(EMNotifierEvent.Event.EventNewMessage, message);
        return message;
    }

    private EMConversation conversationOf(EMMessage message) {
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat
                : message.getChatType() == EMMessage.ChatType.ChatRoom
                ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
        return getConversationByType(message.conversationId(), type);
    }

    private void dispatch(final EMNotifierEvent.Event event, final Object data) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Map<EMEventListener, Set<EMNotifierEvent.Event>> now;
                synchronized (EMChatManager.this) {
                    now = new LinkedHashMap<EMEventListener, Set<EMNotifierEvent.Event>>(listeners);
                }
                for (Map.Entry<EMEventListener, Set<EMNotifierEvent.Event>> e : now.entrySet()) {
                    if (e.getValue().contains(event)) {
                        e.getKey().onEvent(new EMNotifierEvent(event, data));
                    }
                }
            }
        });
    }

    private static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; in != null && (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        connection.disconnect();
        return new JSONObject(buffer.toString("UTF-8"));
    }
}
