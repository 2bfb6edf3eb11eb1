package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (film database, plug-in version, statistics, ...), which can't
 * be reached here. One http server on port 80 and one https server on port 443 of this machine;
 * the tests' hosts file (stubs/hosts) points the app's server names here. A request goes to the
 * route registered for "host/path" (path without the query), else to a route "host/prefix*" whose
 * prefix it starts with; every request is recorded.
 */
public final class StubServer {

    /** Answers one request: the status and body to send. */
    public interface Route {
        Reply answer(Request request) throws IOException;
    }

    public static final class Request {
        public final String method, host, path, query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(HttpExchange ex, byte[] body) {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = ex.getRequestURI().getRawPath();
            query = ex.getRequestURI().getRawQuery();
            headers = ex.getRequestHeaders();
            this.body = body;
        }
    }

    public static final class Reply {
        final int status;
        final byte[] body;
        final String type;
        /** When set, the body is copied from here (as it comes) instead of from body. */
        InputStream stream;
        long length = -1;
        final Map<String, String> headers = new java.util.LinkedHashMap<>();

        public Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        public static Reply json(String json) {
            return new Reply(200, json.getBytes(java.nio.charset.StandardCharsets.UTF_8), "application/json");
        }

        /** A body of length bytes read from stream while it is sent (e.g. a slow download). */
        public static Reply stream(int status, InputStream stream, long length, String type) {
            Reply r = new Reply(status, new byte[0], type);
            r.stream = stream;
            r.length = length;
            return r;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static StubServer sInstance;

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    /** The one instance of this JVM, started on first use. */
    public static synchronized StubServer get() throws Exception {
        if (sInstance == null) {
            sInstance = new StubServer();
        }
        return sInstance;
    }

    private StubServer() throws Exception {
        InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 16);
        http.createContext("/", this::handle);
        // a slow reply must not hold up the others
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();

        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 16);
        https.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
        https.createContext("/", this::handle);
        https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        https.start();
    }

    /** The test key pair made by stubs/tls.sh (system property stub.tls.keystore). */
    private static SSLContext serverTls() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.tls.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    public void route(String hostAndPath, Route route) {
        routes.put(hostAndPath, route);
    }

    public void clear() {
        routes.clear();
        requests.clear();
    }

    /** The recorded requests to one host and path. */
    public List<Request> requestsTo(String hostAndPath) {
        List<Request> out = new java.util.ArrayList<>();
        for (Request r : requests) {
            if ((r.host + r.path).equals(hostAndPath)) {
                out.add(r);
            }
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        Request request = new Request(ex, buf.toByteArray());
        requests.add(request);
        String key = request.host + request.path;
        Route route = routes.get(key);
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String k = e.getKey();
            if (route == null && k.endsWith("*") && key.startsWith(k.substring(0, k.length() - 1))) {
                route = e.getValue();
            }
        }
        Reply reply;
        try {
            reply = route == null ? new Reply(404, new byte[0], "text/plain") : route.answer(request);
        } catch (Exception e) {
            reply = new Reply(500, String.valueOf(e).getBytes(), "text/plain");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach(ex.getResponseHeaders()::set);
        if (reply.stream != null) {
            ex.sendResponseHeaders(reply.status, reply.length);
            try (OutputStream out = ex.getResponseBody(); InputStream in = reply.stream) {
                in.transferTo(out);
            } catch (IOException e) {
                // the client went away (a stopped download)
            }
            return;
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
