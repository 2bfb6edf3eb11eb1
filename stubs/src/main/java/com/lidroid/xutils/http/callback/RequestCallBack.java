/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) RequestCallBack, which the Maven registry does not serve.
 * Callbacks are delivered on the Android main thread by HttpUtils/HttpHandler.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * xUtils' class also keeps a progress rate and a user tag; this one has neither.
 */
public abstract class RequestCallBack<T> {

    /** The request has been taken off the queue and is about to connect. */
    public void onStart() {
    }

    /** HttpHandler.cancel() was called before the request finished. */
    public void onCancelled() {
    }

    /**
     * Transfer progress. total is -1 when the length is unknown; for a resumed download both values
     * include the bytes already on disk.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
