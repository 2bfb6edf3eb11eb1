/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) HttpRequest, which the Maven registry does not serve.
 * The app uses only HttpRequest.HttpMethod.GET.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {
    private HttpRequest() {
    }

    /**
     * xUtils also lists POST, PUT, DELETE, HEAD and other methods.
     */
    public enum HttpMethod {
        GET
    }
}
