// Stand-in for the news API server, which can't be had here: a small working replacement that the
// app (and its start, AppStart) can talk to on localhost. It serves the API under /api (the app's
// api_suffix) with the app-token header check, plus the images and article pages its data names.
//
//   java -cp <classes> server.NewsServer [port]     (or -Dnews.server.port=<port>; default 18080)
//   NewsServer.start(port) / NewsServer.start() / NewsServer.stop() from code and tests.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class NewsServer {
    public static final int DEFAULT_PORT = 18080;
    /** The path of the API under the host: the app's R.string.api_suffix. */
    public static final String API_PREFIX = "/api";
    /** The app-token header: the app's R.string.app_token_name and R.string.app_token. */
    public static final String TOKEN_HEADER = System.getProperty("news.server.tokenName", "X-App-Token");
    public static final String TOKEN = System.getProperty("news.server.token", "local-news-app-token");

    private static NewsServer running;

    private final HttpServer http;
    private final ExecutorService executor;
    private final NewsApi api;
    private final Pages pages = new Pages();

    private NewsServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        String base = "http://localhost:" + http.getAddress().getPort();
        api = new NewsApi(new NewsData(), base);
        AtomicInteger threads = new AtomicInteger();
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "news-server-" + threads.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    // ---------------------------------------------------------------- static API

    /** The port from -Dnews.server.port, else 18080. */
    public static int configuredPort() {
        return Integer.getInteger("news.server.port", DEFAULT_PORT);
    }

    /** Starts the server on the configured port, if not running yet. */
    public static synchronized NewsServer start() {
        return start(configuredPort());
    }

    /**
     * Starts the server on localhost:port (0 = any free port), if not running yet. Returns null,
     * and starts nothing, when another process already listens on the port.
     */
    public static synchronized NewsServer start(int port) {
        if (running != null) {
            return running;
        }
        try {
            System.setProperty("java.awt.headless", "true");
            NewsServer server = new NewsServer(port);
            server.http.start();
            running = server;
            System.out.println("== news server: listening on " + server.baseUrl() + API_PREFIX);
            return server;
        } catch (java.net.BindException e) {
            // another server (say, one started by hand) has the port: the app talks to that one
            System.out.println("== news server: localhost:" + port + " is in use (" + e.getMessage()
                    + "); not started, the one listening there answers");
            return null;
        } catch (IOException e) {
            throw new IllegalStateException("news server: cannot listen on localhost:" + port + ": " + e, e);
        }
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.executor.shutdownNow();
            System.out.println("== news server: stopped");
            running = null;
        }
    }

    public static synchronized boolean isRunning() {
        return running != null;
    }

    /** The port the running server listens on, or -1. */
    public static synchronized int port() {
        return running == null ? -1 : running.http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : configuredPort();
        if (start(port) == null) {
            System.exit(1);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(NewsServer::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    /** One request: method, path, decoded query, body. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final String body;

        Request(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String path = exchange.getRequestURI().getRawPath();
        try {
            Request request = new Request(exchange.getRequestMethod(), decode(path),
                    query(exchange.getRequestURI().getRawQuery()), readBody(exchange.getRequestBody()));
            if (path.equals(API_PREFIX) || path.startsWith(API_PREFIX + "/")) {
                String token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
                if (token == null) {
                    throw new ApiException(401, "missing header " + TOKEN_HEADER);
                }
                if (!token.equals(TOKEN)) {
                    throw new ApiException(403, "wrong app token");
                }
                Object answer = api.handle(request.method, request.path.substring(API_PREFIX.length()), request);
                body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/images/")) {
                onlyGet(request);
                String[] parts = request.path.substring("/images/".length()).split("/");
                if (parts.length != 2 || !parts[1].endsWith(".png")) {
                    throw ApiException.notFound("no such image");
                }
                String name = parts[1].substring(0, parts[1].length() - 4);
                if (!api.imageExists(parts[0], name)) {
                    throw ApiException.notFound("no such image");
                }
                type = "image/png";
                body = pages.png(parts[0], name);
            } else if (path.startsWith("/content/") || path.startsWith("/detail/")) {
                onlyGet(request);
                type = "text/html; charset=utf-8";
                body = api.page(request.path);
            } else {
                throw ApiException.notFound("no such path: " + path);
            }
        } catch (ApiException e) {
            status = e.status;
            type = "application/json; charset=utf-8";
            body = Json.write(Json.obj("status", e.status, "message", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            type = "application/json; charset=utf-8";
            body = Json.write(Json.obj("status", 500, "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static void onlyGet(Request request) {
        if (!request.method.equals("GET") && !request.method.equals("HEAD")) {
            throw new ApiException(405, "method not allowed: " + request.method);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            query.putIfAbsent(key, value);
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw ApiException.badRequest("bad encoding: " + s);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
