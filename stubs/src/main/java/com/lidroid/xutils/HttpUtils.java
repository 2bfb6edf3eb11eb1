/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils, which the Maven registry does not serve.
 * Members used by the app: the no-arg constructor, configCurrentHttpCacheExpiry, configTimeout,
 * configSoTimeout, configRequestThreadPoolSize, download(url, target, autoResume, autoRename, cb),
 * send(GET, url, params, cb) and sendSync(GET, url).
 * The HTTP work is handed to OkHttp 3: asynchronous requests run on this object's thread pool and
 * their callbacks are delivered on the Android main thread (see HttpHandler).
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtils {

    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();
    private static final AtomicInteger THREAD_NO = new AtomicInteger();
    /** GET text responses kept for the expiry set with configCurrentHttpCacheExpiry: url -> {expiresAt, body}. */
    private static final Map<String, Object[]> TEXT_CACHE = new ConcurrentHashMap<String, Object[]>();

    private int connectTimeoutMs = 15000;
    private int soTimeoutMs = 15000;
    private long cacheExpiryMs = 0;
    private int poolSize = 3;
    private OkHttpClient client;
    private ThreadPoolExecutor executor;

    public HttpUtils() {
    }

    /** GET responses of send() are reused for this many milliseconds. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiryMs) {
        cacheExpiryMs = expiryMs;
        return this;
    }

    /** Connect timeout in milliseconds. */
    public synchronized HttpUtils configTimeout(int timeoutMs) {
        connectTimeoutMs = timeoutMs;
        client = null;
        return this;
    }

    /** Socket read timeout in milliseconds. */
    public synchronized HttpUtils configSoTimeout(int timeoutMs) {
        soTimeoutMs = timeoutMs;
        client = null;
        return this;
    }

    /** Number of requests of this HttpUtils that run at the same time. */
    public synchronized HttpUtils configRequestThreadPoolSize(int size) {
        if (size > 0) {
            poolSize = size;
            if (executor != null) {
                executor.setMaximumPoolSize(Math.max(size, executor.getCorePoolSize()));
                executor.setCorePoolSize(size);
                executor.setMaximumPoolSize(size);
            }
        }
        return this;
    }

    /**
     * Downloads url into target on a background thread. With autoResume and an existing target the
     * request carries "Range: bytes=<length>-" and a 206 answer is appended (a 200 answer rewrites
     * the file). With autoRename the file is renamed to the name given by Content-Disposition.
     * The ResponseInfo result is the downloaded File.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      final boolean autoRename, RequestCallBack<File> callback) {
        Worker<File> worker = new Worker<File>(callback) {
            @Override
            void work() throws IOException, HttpException {
                File file = new File(target);
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                long existing = (autoResume && file.isFile()) ? file.length() : 0;
                Request.Builder rb = newRequest(url);
                if (existing > 0) {
                    rb.header("Range", "bytes=" + existing + "-");
                }
                Response response = execute(rb.build());
                try {
                    checkStatus(response);
                    boolean append = existing > 0 && response.code() == 206;
                    long offset = append ? existing : 0;
                    ResponseBody body = response.body();
                    long len = body.contentLength();
                    long total = len >= 0 ? offset + len : -1;
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        copy(body.byteStream(), out, offset, total);
                    } finally {
                        out.close();
                    }
                    if (isCancelled()) {
                        return;
                    }
                    if (autoRename) {
                        String name = fileNameFromDisposition(response.header("Content-Disposition"));
                        if (name != null && !name.equals(file.getName())) {
                            File renamed = new File(file.getAbsoluteFile().getParentFile(), name);
                            if (renamed.exists()) {
                                renamed.delete();
                            }
                            if (file.renameTo(renamed)) {
                                file = renamed;
                            }
                        }
                    }
                    notifySuccess(file);
                } finally {
                    response.close();
                }
            }
        };
        submit(worker);
        return worker;
    }

    /**
     * Sends the request on a background thread; the ResponseInfo result is the body as a String.
     * Only GET is supported (the only method the app uses); params may be null.
     */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, final String url, RequestParams params,
                                   RequestCallBack<T> callback) {
        // params is never read, so none of its values are sent; xUtils adds a RequestParams'
        // values to the request.
        Worker<T> worker = new Worker<T>(callback) {
            @SuppressWarnings("unchecked")
            @Override
            void work() throws IOException, HttpException {
                Object[] cached = TEXT_CACHE.get(url);
                if (cached != null && (Long) cached[0] > System.currentTimeMillis()) {
                    notifySuccess((T) cached[1]);
                    return;
                }
                Response response = execute(newRequest(url).build());
                try {
                    checkStatus(response);
                    ResponseBody body = response.body();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    copy(body.byteStream(), buf, 0, body.contentLength());
                    if (isCancelled()) {
                        return;
                    }
                    MediaType type = body.contentType();
                    Charset cs = type != null ? type.charset(Charset.forName("UTF-8")) : Charset.forName("UTF-8");
                    String text = new String(buf.toByteArray(), cs);
                    if (cacheExpiryMs > 0) {
                        TEXT_CACHE.put(url, new Object[]{System.currentTimeMillis() + cacheExpiryMs, text});
                    }
                    notifySuccess((T) text);
                } finally {
                    response.close();
                }
            }
        };
        submit(worker);
        return worker;
    }

    /** Blocking request; the caller reads and closes the returned stream. */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url) throws HttpException {
        // method is not read and the request is always a GET, while xUtils sends the method it is
        // given.
        Response response;
        try {
            response = client().newCall(newRequest(url).build()).execute();
        } catch (IOException | IllegalArgumentException e) {
            throw new HttpException(0, String.valueOf(e.getMessage()), e);
        }
        if (!response.isSuccessful()) {
            int code = response.code();
            String msg = response.message();
            response.close();
            throw new HttpException(code, msg);
        }
        return new ResponseStream(response);
    }

    // ---------------------------------------------------------------------------------------

    private synchronized OkHttpClient client() {
        if (client == null) {
            client = BASE_CLIENT.newBuilder()
                    .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(soTimeoutMs, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    private synchronized void submit(Runnable r) {
        if (executor == null) {
            executor = new ThreadPoolExecutor(poolSize, poolSize, 10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "HttpUtils-" + THREAD_NO.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
            executor.allowCoreThreadTimeOut(true);
        }
        executor.execute(r);
    }

    private static Request.Builder newRequest(String url) {
        return new Request.Builder().url(url).get();
    }

    private static void checkStatus(Response response) throws HttpException {
        if (!response.isSuccessful()) {
            String msg = response.message();
            if (msg == null || msg.isEmpty()) {
                msg = "HTTP " + response.code();
            }
            throw new HttpException(response.code(), msg);
        }
    }

    /** filename="x" or filename=x from a Content-Disposition header, without any directory part. */
    private static String fileNameFromDisposition(String disposition) {
        if (disposition == null) {
            return null;
        }
        for (String part : disposition.split(";")) {
            String p = part.trim();
            if (p.toLowerCase().startsWith("filename=")) {
                String name = p.substring("filename=".length()).trim();
                if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
                    name = name.substring(1, name.length() - 1);
                }
                name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                return name.isEmpty() ? null : name;
            }
        }
        return null;
    }

    /** One queued request: runs work() on a pool thread and turns exceptions into onFailure. */
    private abstract class Worker<T> extends HttpHandler<T> implements Runnable {
        Worker(RequestCallBack<T> callback) {
            super(callback);
        }

        abstract void work() throws IOException, HttpException;

        @Override
        public void run() {
            if (isCancelled()) {
                return;
            }
            notifyStart();
            try {
                work();
            } catch (HttpException e) {
                notifyFailure(e, e.getMessage());
            } catch (IOException | RuntimeException e) {
                if (!isCancelled()) {
                    String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                    notifyFailure(new HttpException(0, msg, e), msg);
                }
            }
        }

        Response execute(Request request) throws IOException {
            Call call = client().newCall(request);
            bindCall(call);
            return call.execute();
        }

        /** Streams in to out, reporting (total, offset + copied) as it goes. */
        void copy(InputStream in, OutputStream out, long offset, long total) throws IOException {
            byte[] buf = new byte[8192];
            long current = offset;
            notifyLoading(total, current, true);
            int n;
            while (!isCancelled() && (n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                notifyLoading(total, current, false);
            }
            if (!isCancelled()) {
                notifyLoading(total, current, true);
            }
        }
    }
}
