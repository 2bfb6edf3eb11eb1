/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) ResponseInfo, which the Maven registry does not serve.
 * The app only reads the public field "result" (the body String for send(), the File for download()).
 */
package com.lidroid.xutils.http;

/**
 * xUtils' ResponseInfo also gives the status code and content length; only the result is kept
 * here.
 */
public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
