package com.store.mdp.http;

import com.store.mdp.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The time stamps and the sign of the ws_sp API.
 */
public class MD5Util {

	/**
	 * Now as yyyyMMddHHmmss: the apptime of a request, also passed to getMD5Sign.
	 */
	public static String getNormolTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * Now as yyyy-MM-dd HH:mm:ss, the form of the server's times (crttime cursors, colCrtTime).
	 */
	public static String getServerFormatTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * The sign of a request: MD5 of appkey + method + apptime + sessionkey (lower-case hex).
	 */
	public static String getMD5Sign(String method, String apptime) {
		return FileUtils.Md5(API.appkey + method + apptime + API.sessionkey);
	}
}
