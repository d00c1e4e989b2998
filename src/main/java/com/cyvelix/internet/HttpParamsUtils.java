/*
 * Builds key=value strings joined by '&' for HTTP requests. Each builder puts its values into a
 * TreeMap, so keys come out in ascending string order regardless of insertion order. The pairs are
 * then joined by one of three helpers: sign leaves values raw and returns "" for an empty map,
 * signNone leaves values raw but needs a non-empty map, and signForm URL-encodes each value.
 */
package com.cyvelix.internet;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class HttpParamsUtils {
    //登录
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    //列表
    private static final String PAGE = "page";
    private static final String VIEW_ID = "view_id";
    private static final String TICKET_IDS = "ticket_ids";
    private static final String GROUP_ID = "group_id";
    private static final String NUM = "num";
    public static final String TICKET_ID = "ticket_id";
    public static final String CONTENT = "content";
    public static final String ID = "id";
    private static final String MACRO_ID = "macro_id";
    private static final String USER_ID = "user_id";
    //邮件
    private static final String KEY = "key";
    private static final String IS_CC = "is_cc";
    //搜索
    private static final String KEYWORD = "keyword";
    public static final String PHPSESSID = "PHPSESSID";

    /**
     * Keys sort as password, then username, giving "password=p&username=u". Values are
     * URL-encoded.
     */
    public static String getLoginParms(String username, String password) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(USERNAME, username);
        params.put(PASSWORD, password);
        return signForm(params);
    }

    /**
     * Gives "page=2&view_id=3" for view 3, page 2, because page sorts before view_id. Values are
     * not encoded, so they must already be URL-safe.
     */
    public static String getViewTicketsParms(String view_id, String page) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(VIEW_ID, view_id);
        params.put(PAGE, page);
        return sign(params);

    }

    /**
     * Only the page is sent, e.g. "page=1".
     */
    public static String getUserListParams(String view_id, String page) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(PAGE, page);
        return sign(params);

    }

    public static String getGroupIdParms(String group_id) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(GROUP_ID, group_id);
        return sign(params);

    }

    public static String getViewTicketsMarksParms(String ticket_ids) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(TICKET_IDS, ticket_ids);
        return sign(params);

    }

    public static String getTicketEventsParms(String ticket_id) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(TICKET_ID, ticket_id);
        return sign(params);

    }

    public static String getFeedBackParams(String content) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(CONTENT, content);
        return sign(params);

    }

    public static String getTicketMarkParms(String user_id) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(USER_ID, user_id);
        return sign(params);

    }

    /**
     * ticket_id sorts before user_id, e.g. "ticket_id=5&user_id=8".
     */
    public static String getMarOrderParms(String ticket_id, String user_id) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(TICKET_ID, ticket_id);
        params.put("user_id", user_id);
        return sign(params);

    }

    /**
     * @param ticket_id 工单ID
     */
    public static String getTicketsViewParms(String ticket_id, String view_id, String num, String page) {
        // Sorted output is num, page, ticket_id, view_id, e.g.
        // "num=20&page=1&ticket_id=5&view_id=3".
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(TICKET_ID, ticket_id);
        params.put(VIEW_ID, view_id);
        params.put(NUM, num);
        params.put(PAGE, page);
        return sign(params);

    }

    /**
     * 绑定邮箱
     */
    public static String getMatchEmailParms(String key) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(KEY, key);
        return signForm(params);

    }

    /**
     * 绑定抄送
     */
    public static String getMatchEmailCCParms(String key) {
        // is_cc sorts before key, giving "is_cc=true&key=..." with the key value URL-encoded.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(KEY, key);
        params.put(IS_CC, String.valueOf(true));
        return signForm(params);

    }

    /**
     * 获取用户信息
     */
    public static String getUserInfoParms(String view_id) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(VIEW_ID, view_id);
        return sign(params);

    }

    /**
     * 获取宏
     */
    public static String getMacroParms(String macro_id) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(MACRO_ID, macro_id);
        return sign(params);

    }

    /**
     * 对参数进行encode
     */
    public static String getMapParms(TreeMap<String, String> map) {
        // Encodes each value, so callers may pass raw text; the TreeMap parameter keeps the sorted
        // key order.
        return signForm(map);
    }

    /**
     * Joins the map without encoding and, through signNone, throws on an empty map.
     */
    public static String getParams(TreeMap<String, String> map) {
        return signNone(map);
    }

    /**
     * Sends num, page and ticket_id in that order, e.g. "num=10&page=2&ticket_id=5".
     */
    public static String getTicketEventsParms(String ticket_id, String view_id, String page, String num) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(TICKET_ID, ticket_id);
        params.put(NUM, num);
        params.put(PAGE, page);
        return sign(params);

    }

    /**
     * The keyword is encoded, e.g. "a b" with page 1 gives "keyword=a+b&page=1".
     */
    public static String getSearchTicketsParms(String keyword, String page) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(KEYWORD, keyword);
        params.put(PAGE, page);
        return signForm(params);

    }

    public static String getSearchTicketsParms(String keyword) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(KEYWORD, keyword);
        return signForm(params);

    }

    /**
     * 获取session信息
     */
    public static String getSessionParms() {
        // An empty map makes sign return "".
        TreeMap<String, String> params = new TreeMap<String, String>();
        return sign(params);

    }

    /**
     * Appends "&key=value" for each entry in key order and then drops the leading '&'. A null
     * value is appended as the text "null".
     */
    private static String sign(TreeMap<String, String> map) {
        StringBuilder param = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> e = it.next();
            param.append("&").append(e.getKey()).append("=").append(e.getValue());
        }
        // an empty map yields an empty query string
        return param.length() > 0 ? param.toString().substring(1) : "";
    }

    /**
     * Joins entries the same way as sign, but the map must hold at least one entry, because
     * substring(1) on an empty builder throws StringIndexOutOfBoundsException.
     */
    private static String signNone(TreeMap<String, String> map) {
        StringBuilder param = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> e = it.next();
            param.append("&").append(e.getKey()).append("=").append(e.getValue());
        }
        return param.toString().substring(1);
    }

    /**
     * Keeps the same order as sign, but passes each value through the one-argument
     * URLEncoder.encode, which uses the platform default charset. Spaces become '+', and '&' and
     * '=' are escaped, so a value cannot split a pair. A null value throws, and an empty map
     * throws as in signNone.
     */
    private static String signForm(TreeMap<String, String> map) {
        StringBuilder param = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> e = it.next();
            param.append("&").append(e.getKey()).append("=").append(URLEncoder.encode(e.getValue()));

        }
        return param.toString().substring(1);

    }

}
