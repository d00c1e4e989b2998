/*
 * Builds the absolute HTTPS URLs of the remote API from format templates. Every template starts
 * with SERVER. Its %1$s is filled on each call with KF5Application.getInstance().getHelpAddress(),
 * so a new help address takes effect on the very next call. Templates that also contain %2$s take
 * an id argument, which fills that slot. The methods keep no state and only return strings.
 */
package com.cyvelix.internet;

import android.net.Uri;

import com.cyvelix.app.KF5Application;

public class SDKInterface {
	/**
	 * The help address goes straight after the scheme, so it must be a bare host. An address that
	 * already has a scheme would give a doubled prefix. The explicit index 1 lets the same address
	 * fill this slot even in templates that also use %2$s.
	 */
	private static final String SERVER="https://%1$s";
	private static final String USER=SERVER+"/api/mobileSdk/user";
	private static final String POSTS_LIST=SERVER+"/apiv2/posts.json";
	/**
	 * Ends with "?", so callers append query parameters directly after it. SEARCH_ORDER and
	 * UPLOAD_FILE end the same way.
	 */
	private static final String SEARCH_POSTS=SERVER+"/apiv2/posts/search.json?";
	/**
	 * The id replaces %2$s exactly as given, without URL encoding. A null id is formatted as the
	 * text "null".
	 */
	private static final String DOCUMENT_DETAIL=SERVER+"/apiv2/posts/%2$s.json";
	private static final String DOCUMENT_LIST=SERVER+"/apiv2/forums/%2$s/posts.json";
	private static final String ORDER_LIST=SERVER+"/apiv2/requests.json";
	private static final String SEARCH_ORDER=SERVER+"/apiv2/requests/search.json?";
	private static final String FORUMS_LIST =SERVER+"/apiv2/forums.json";
	private static final String CATEGORIES =SERVER+"/apiv2/categories.json";
	private static final String CATEGORIES_TYPE =SERVER+"/apiv2/categories/%2$s/forums.json";
	private static final String ORDER_REPLY_LIST =SERVER+"/apiv2/requests/%2$s/comments.json";
	/**
	 * Same value as ORDER_LIST, so createOrderRequest and getOrderList return identical URLs; only
	 * the request method a caller uses tells them apart.
	 */
	private static final String ORDER_REQUEST=SERVER+"/apiv2/requests.json";
	private static final String SAVETOKEN=SERVER+"/SaveToken";
	private static final String USER_SETTING=SERVER+"/api/mobileSdk/setting";
	/**
	 * Same path shape as the ORDER_REPLY_LIST prefix, but without "/comments", so it names one
	 * request by its id.
	 */
	private static final String ORDER_REPLY=SERVER+"/apiv2/requests/%2$s.json";
	private static final String LOGIN_WITHOUT_PW=SERVER+"/api/mobileSdk/UserWithoutPassword";
	private static final String UPLOAD_FILE=SERVER+"/apiv2/attachments.json?";
	private static final String JWT_TOKEN=SERVER+"/api/mobileSdk/Getjwt";
	private static final String POST_JWT=SERVER+"/api/mobileSdk/EndUserSaveToken";
	private static final String DELETE_JWT=SERVER+"/api/mobileSdk/EndUserDelToken";
	
	public static final String getUserWithOutPW(){
		return String.format(LOGIN_WITHOUT_PW, KF5Application.getInstance().getHelpAddress());
	}
	public static final String saveToken(){
		return String.format(SAVETOKEN, KF5Application.getInstance().getHelpAddress());
	}
	public static final String getFourmsList(){
		return String.format(FORUMS_LIST, KF5Application.getInstance().getHelpAddress());
	}
	public static final String getPostsList(){
		return String.format(POSTS_LIST, KF5Application.getInstance().getHelpAddress());
	}
	
	/**
	 * Uri.encode percent-encodes the name before it is appended after the "?". For example, "a
	 * b.png" becomes "filename=a%20b.png", so spaces and reserved characters cannot break the
	 * query.
	 */
	public static final String uploadFile(String type){
		return String.format(UPLOAD_FILE, KF5Application.getInstance().getHelpAddress())+"filename="+Uri.encode(type);
	}
	/**
	 * request_id fills %2$s, which gives /apiv2/requests/<id>.json on the current help address.
	 */
	public static final String sendOrderReplyInfo(String request_id){
		return String.format(ORDER_REPLY, KF5Application.getInstance().getHelpAddress(),request_id);
	}
	public static final String getSearchPostsList(){
		return String.format(SEARCH_POSTS, KF5Application.getInstance().getHelpAddress());
	}
	public static final String getDocumentDetail(String document_id){
		return String.format(DOCUMENT_DETAIL, KF5Application.getInstance().getHelpAddress(),document_id);
	}
	public static final String getDocumentList(String document_id){
		return String.format(DOCUMENT_LIST, KF5Application.getInstance().getHelpAddress(),document_id);
	}
	/**
	 * categories_id fills %2$s, which gives /apiv2/categories/<id>/forums.json.
	 */
	public static final String getCategoriesType(String categories_id){
		return String.format(CATEGORIES_TYPE, KF5Application.getInstance().getHelpAddress(),categories_id);
	}
	public static final String getCateGories(){
		return String.format(CATEGORIES, KF5Application.getInstance().getHelpAddress());
	}
	public static final String getSearchOrderList(){
		return String.format(SEARCH_ORDER, KF5Application.getInstance().getHelpAddress());
	}	
	/**
	 * request_id fills %2$s, which gives /apiv2/requests/<id>/comments.json.
	 */
	public static final String getOrderReplyList(String request_id){
		return String.format(ORDER_REPLY_LIST, KF5Application.getInstance().getHelpAddress(),request_id);
	}
	public static final String getOrderList(){
		return String.format(ORDER_LIST, KF5Application.getInstance().getHelpAddress());
	}
	public static final String createOrderRequest(){
		return String.format(ORDER_REQUEST, KF5Application.getInstance().getHelpAddress());
	}
	public static final String getUser(){
		return String.format(USER, KF5Application.getInstance().getHelpAddress());
	}
	public static final String getUserSetting(){
		return String.format(USER_SETTING, KF5Application.getInstance().getHelpAddress());
	}
	/**
	 * The three JWT methods take no arguments. Each one only fills in the help address for its own
	 * fixed path under /api/mobileSdk.
	 */
	public static final String getJWTToken(){
		return String.format(JWT_TOKEN, KF5Application.getInstance().getHelpAddress());
	}
	public static final String postJWTToken(){
		return String.format(POST_JWT, KF5Application.getInstance().getHelpAddress());
	}
	public static final String deleteJWTToken(){
		return String.format(DELETE_JWT, KF5Application.getInstance().getHelpAddress());
	}
}
