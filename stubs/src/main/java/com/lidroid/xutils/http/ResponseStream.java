/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) ResponseStream, which the Maven registry does not serve.
 * Returned by HttpUtils.sendSync(); the app reads it with read(byte[]) and closes it as an InputStream.
 * It wraps the body of an OkHttp response and closes the response when closed.
 */
package com.lidroid.xutils.http;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class ResponseStream extends InputStream {
    private final Response response;
    private final InputStream in;

    public ResponseStream(Response response) {
        this.response = response;
        this.in = response.body().byteStream();
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        response.close();
    }
}
