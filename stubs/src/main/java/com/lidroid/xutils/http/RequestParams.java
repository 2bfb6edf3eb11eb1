/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) RequestParams, which the Maven registry does not serve.
 * The app passes only null for it (HttpUtils.send(method, url, null, callback)), so it has no members.
 */
package com.lidroid.xutils.http;

/**
 * xUtils' own class carries headers and query and body parameters.
 */
public class RequestParams {
}
