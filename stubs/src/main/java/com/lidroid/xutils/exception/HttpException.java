/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) HttpException, which the Maven registry does not serve.
 * Written from this app's callers only: getExceptionCode() and getMessage().
 * The code is the HTTP status of a failed response, or 0 when no response was received
 * (connection refused, timeout, reset, bad URL ...).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    /** HTTP status code of the failed response, 0 when the request never got a response. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
