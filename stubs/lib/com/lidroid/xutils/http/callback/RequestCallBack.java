// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the callback of HttpUtils.download.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Called on the main thread: onStart, then onLoading as bytes arrive, then onSuccess or onFailure. */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** total is -1 when the server does not say the length. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
