package com.qualadex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the hosts the app and the messaging SDK call (the placeholder host names resolve
 * to this machine through {@code -Djdk.net.hosts.file}): the backend api under {@code /api/v3/},
 * placeholder images under {@code /images/} and sounds under {@code /media/}, the MathML renderer at {@code /render} and the
 * messaging API under {@code /v7/}. Requests are served one at a time, so the handlers keep their
 * data without locks.
 * <p>
 * {@link #main} starts it alone: {@code [port [keystore [storepass]]]}, else the system
 * properties {@code stub.port} (443), {@code stub.keystore} (none: plain HTTP) and
 * {@code stub.storepass}. The backend's data files are read from the folder {@code stub.data}
 * (default {@code stubs/com/qualadex/stub/data}).
 */
public class StubServer {

    private final MessagingApi mMessaging = new MessagingApi();
    private final Store mStore;
    private final Map<String, HttpHandler> mHandlers = new LinkedHashMap<>();
    private final Map<String, Integer> mFailures = new ConcurrentHashMap<>();
    private HttpServer mServer;
    private String mScheme;

    public StubServer() {
        try {
            mStore = new Store(Paths.get(System.getProperty("stub.data", "stubs/com/qualadex/stub/data")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        MediaHandler media = new MediaHandler();
        handle("/api/v3/", new ApiHandler(mStore, mFailures));
        handle("/images/", media);
        handle("/media/", media);
        handle("/render", media);
        handle("/v7/", mMessaging);
    }

    /**
     * Serves the paths that start with the prefix (the longest prefix wins); may be called before
     * or after {@link #start}.
     */
    public void handle(String pathPrefix, HttpHandler handler) {
        mHandlers.put(pathPrefix, handler);
        if (mServer != null) {
            mServer.createContext(pathPrefix, handler);
        }
    }

    public MessagingApi getMessaging() {
        return mMessaging;
    }

    /**
     * The rows the api serves under the content path (those of its data file), for a test to
     * change as the backend's editors would; a delta sync gets a row whose {@code updated_at}
     * (seconds) is not older than its last sync.
     */
    public List<JsonObject> content(String path) {
        return mStore.content.get(path);
    }

    /**
     * Test switch: the api answers the requests under the path (its first segment, e.g.
     * {@code category_states}) with the status instead of serving them; 0 serves them again.
     */
    public void failRequests(String path, int status) {
        if (status == 0) {
            mFailures.remove(path);
        } else {
            mFailures.put(path, status);
        }
    }

    /**
     * Replaces the rows of a content path (a JSON array), as the product's owner changes its data
     * (e.g. the app's sales model); returns the rows served until then.
     */
    public String putContent(String path, String rows) {
        List<JsonObject> list = new ArrayList<>();
        JsonParser.parseString(rows).getAsJsonArray().forEach(row -> list.add(row.getAsJsonObject()));
        return new Gson().toJson(mStore.content.put(path, list));
    }

    /**
     * Starts plain HTTP on the port (0 picks a free one).
     */
    public void start(int port) throws IOException {
        mScheme = "http";
        start(HttpServer.create(new InetSocketAddress(port), 0));
    }

    /**
     * Starts HTTPS on the port of the address in the {@code stub.address} property, with the key in
     * the PKCS12 keystore.
     */
    public void start(int port, String keystore, String storepass) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, storepass.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, storepass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        // The JDK's TLS engine sets itself up on first use, which fails once Robolectric puts
        // Conscrypt first among the providers (the stand-in starts before the first app does).
        ssl.createSSLEngine();
        // The loopback address the hosts file maps the code's host names to (a setting).
        InetAddress address = InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1"));
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mScheme = "https";
        start(server);
    }

    private void start(HttpServer server) {
        mServer = server;
        mHandlers.forEach(server::createContext);
        server.start();
    }

    /**
     * @return The address of the running server on loopback, e.g. {@code http://127.0.0.1:8080}.
     */
    public String getUrl() {
        return mScheme + "://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /**
     * @return The request's method; a POST may name another in {@code X-HTTP-Method-Override}.
     */
    public static String method(HttpExchange exchange) {
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        return override != null ? override : exchange.getRequestMethod();
    }

    /**
     * @return The request body as a JSON object; an empty object when there is none or it is not
     * an object.
     */
    public static JsonObject readJson(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement json = text.isBlank() ? null : JsonParser.parseString(text);
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    public static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /**
     * Sends the body, gzipped when the client accepts it; a 204 goes without one.
     */
    public static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (status == 204) {
            exchange.sendResponseHeaders(status, -1);
        } else if (accept != null && accept.contains("gzip")) {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(status, 0);
            try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "443"));
        String keystore = args.length > 1 ? args[1] : System.getProperty("stub.keystore");
        String storepass = args.length > 2 ? args[2] : System.getProperty("stub.storepass", "changeit");
        StubServer server = new StubServer();
        if (keystore == null) {
            server.start(port);
        } else {
            server.start(port, keystore, storepass);
        }
        System.out.println("Stub server at " + server.getUrl());
    }
}
