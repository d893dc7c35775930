/*
 * Stand-in for the SDK maker's platform server (sign-in, billing, ads, recommend data), which can't
 * be had. A plain local HTTP and HTTPS server: the JVM setting -Djdk.net.hosts.file=stubs/server/hosts
 * points the code's host names at this machine, so the code's own URLs stay. Each part's requests
 * are answered by a Routes class, computed from the request and the accounts and orders kept here
 * in memory; billing answers unpaid.
 */
package com.bridetra.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformServer {

    /** One request as the code sent it. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<String, String>();
        /** The body's form fields, when the body is URL-encoded. */
        public final Map<String, String> form = new LinkedHashMap<String, String>();
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A parameter from the query or the form body. */
        public String param(String name) {
            String value = query.get(name);
            return value != null ? value : form.get(name);
        }
    }

    /** The answer to one request. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private static final String RUNNING = "stub.platform.server";
    private static final int[] HTTP_PORTS = {80, 7780};
    private static final int HTTPS_PORT = 443;
    private static final String STORE_PASSWORD = "stubserver";

    private final List<String[]> keys = new ArrayList<String[]>();
    private final List<Route> routes = new ArrayList<Route>();

    /** Starts the server once per JVM (Robolectric may load this class in several class loaders). */
    public static synchronized void start() throws Exception {
        if (System.getProperties().get(RUNNING) != null) {
            return;
        }
        PlatformServer server = new PlatformServer();
        server.registerRoutes();
        server.listen();
        System.getProperties().put(RUNNING, server);
    }

    /** Each part's Routes class adds its paths here. */
    private void registerRoutes() {
        BaiduRoutes.register(this);
        OnlineRoutes.register(this);
        Single008Routes.register(this);
        Single007Routes.register(this);
        Single003Routes.register(this);
        GamePlusRoutes.register(this);
        Single005Routes.register(this);
        Single009Routes.register(this);
        Single010Routes.register(this);
    }

    /** Answers requests to {@code host} (null: any host) whose path starts with {@code pathPrefix}. */
    public void route(String host, String pathPrefix, Route route) {
        keys.add(new String[] {host, pathPrefix});
        routes.add(route);
    }

    private void listen() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        for (int port : HTTP_PORTS) {
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 50);
            http.createContext("/", this::serve);
            http.start();
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::serve);
        https.start();
    }

    /** A self-signed certificate for every host in the hosts file, trusted by this JVM. */
    private SSLContext sslContext() throws Exception {
        File dir = new File(System.getProperty("stub.server.dir", "target/stub-server"));
        File store = new File(dir, "server.p12");
        if (!store.exists()) {
            dir.mkdirs();
            StringBuilder names = new StringBuilder("dns:localhost");
            for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/server/hosts")))) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length == 2 && !line.startsWith("#")) {
                    names.append(",dns:").append(fields[1]);
                }
            }
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stub platform server", "-ext", "SAN=" + names,
                    "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        request.path = exchange.getRequestURI().getPath();
        parse(exchange.getRequestURI().getRawQuery(), request.query);
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        request.body = readAll(exchange.getRequestBody());
        String type = request.headers.get("content-type");
        if (type == null || type.contains("x-www-form-urlencoded")) {
            parse(request.bodyText(), request.form);
        }
        Reply reply;
        try {
            reply = dispatch(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[server] " + request.method + " " + request.host + request.path + " -> " + reply.status);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Request request) throws Exception {
        Route best = null;
        int bestLength = -1;
        for (int i = 0; i < routes.size(); i++) {
            String[] key = keys.get(i);
            boolean hostMatches = key[0] == null || key[0].equalsIgnoreCase(request.host);
            if (hostMatches && request.path.startsWith(key[1]) && key[1].length() > bestLength) {
                best = routes.get(i);
                bestLength = key[1].length();
            }
        }
        return best == null ? new Reply(404, "text/plain", new byte[0]) : best.handle(request);
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException notForm) {
                return;
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
