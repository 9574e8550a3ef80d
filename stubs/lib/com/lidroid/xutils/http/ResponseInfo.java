// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: what HttpUtils.download hands to onSuccess.
package com.lidroid.xutils.http;

/** The outcome of a finished request; for a download, result is the file written. */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
