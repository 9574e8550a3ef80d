// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the failure HttpUtils.download reports.
package com.lidroid.xutils.exception;

/** Why a download failed: an HTTP status or an I/O error. */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
