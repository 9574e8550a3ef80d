package com.store.mdp.sharedata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储. The login state and the user's data live in one file that clearData (logout) empties;
 * the remembered login and the device id live in files of their own and outlast a logout.
 * Every getter gives "" for a key never saved.
 */
public class SharedPre {

	private static final String USER_FILE = "mdp_user";
	private static final String LOGIN_FILE = "mdp_login";
	private static final String DEVICE_FILE = "mdp_device";

	/** The keys. */
	public static class ShareKey {
		/** The dealer id (colDealID): "logged in" when not empty, sent as dealer_id and in the accessToken header. */
		public static final String access_token = "access_token";
		/** The agent's user id, read with getAccessToken. */
		public static final String uid = "uid";
		public static final String user_id = "user_id";
		public static final String userName = "userName";
		public static final String agentType = "agentType";
		public static final String aliAccount = "aliAccount";
		public static final String colIceBox = "colIceBox";
		public static final String headStr = "headStr";
		public static final String inviteCode = "inviteCode";
		public static final String qrCode = "qrCode";
		public static final String login_pass = "login_pass";
		public static final String DEVICE_ID = "DEVICE_ID";
	}

	private static String get(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	private static void save(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static String getAccessToken(Context context, String key) {
		return get(context, USER_FILE, key);
	}

	public static void saveAccessToken(Context context, String key, String value) {
		save(context, USER_FILE, key, value);
	}

	public static String getUserInfo(Context context, String key) {
		return get(context, USER_FILE, key);
	}

	public static void saveUserInfo(Context context, String key, String value) {
		save(context, USER_FILE, key, value);
	}

	public static void saveLoginInfo(Context context, String key, String value) {
		save(context, LOGIN_FILE, key, value);
	}

	public static String getDeviceInfo(Context context, String key) {
		return get(context, DEVICE_FILE, key);
	}

	public static void saveDeviceInfo(Context context, String key, String value) {
		save(context, DEVICE_FILE, key, value);
	}

	/**
	 * Logout: forgets the login state and the user's data.
	 */
	public static void clearData(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(USER_FILE, Context.MODE_PRIVATE).edit();
		editor.clear().apply();
	}
}
