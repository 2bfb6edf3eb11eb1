/*
 * A plain pair of public mutable fields, filled in by the code that makes the request.
 */
package com.quamevan.player.utils;

/**
 * The outcome of an HttpDataClient request: a code and the response body.
 */
public class ResponseResult {
    public int code;
    public String result;
}
