/*
 * Stand-in for the product's server (API 2.0 at the base address, the lock pairing API, the
 * upgrade counter and the bridge firmware version file BridgeInfo.json): a small HTTP server on
 * 127.0.0.1 over ServerState, for tests and runs.
 * Start it alone with
 *   mvn -B -q -o test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=server.replacement.ReplacementServer [-Dexec.args=PORT]
 * and point the app at it with the system property evsato.server.url=http://127.0.0.1:PORT/ .
 */
package server.replacement;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ReplacementServer {
    private final ServerState state;
    private final Endpoints endpoints;
    private final Gson gson = new Gson();
    private HttpServer http;

    public ReplacementServer() {
        this(new ServerState());
    }

    public ReplacementServer(ServerState state) {
        this.state = state;
        this.endpoints = new Endpoints(state);
    }

    /** Listens on 127.0.0.1 at the port (0: a free one). */
    public ReplacementServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        endpoints.baseUrl = getBaseUrl();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** "http://127.0.0.1:PORT/", the value for the evsato.server.url setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public ServerState getState() {
        return state;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ex.getRequestMethod().equals("GET") && path.startsWith("images/")) {
                byte[] image = endpoints.image(Long.parseLong(path.substring("images/".length())));
                send(ex, image == null ? 404 : 200, image == null ? new byte[0] : image, "image/jpeg");
                return;
            }
            if (ex.getRequestMethod().equals("GET") && path.equalsIgnoreCase("BridgeInfo.json")) {
                send(ex, 200, gson.toJson(Map.of("LastVersion", state.firmwareVersion)).getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 405, new byte[0], "text/plain");
                return;
            }
            JsonObject reply;
            if (path.equalsIgnoreCase("Mobile/UpdateProfileImage") || path.equalsIgnoreCase("Mobile/UpdateDoorImage")) {
                reply = endpoints.uploadImage(path, query(ex.getRequestURI().getRawQuery()), body);
            } else {
                JsonObject req = body.length == 0 ? new JsonObject()
                        : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                if (path.equalsIgnoreCase("v1/system/callcount")) {
                    reply = endpoints.callCount(ex.getRequestHeaders().getFirst("EvsaTo-Api-Key"), req);
                } else if (path.equalsIgnoreCase("Lock/RequestToken")) {
                    reply = endpoints.lockToken(req);
                } else if (path.equalsIgnoreCase("Lock/RequestKeys")) {
                    reply = endpoints.lockKeys(req);
                } else {
                    reply = path.contains("/") ? endpoints.handle(path, req) : null;
                }
            }
            if (reply == null) {
                send(ex, 404, "{\"faultCode\":404,\"message\":\"no such endpoint\"}".getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                send(ex, 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            String fault = gson.toJson(Map.of("faultCode", 500, "message", String.valueOf(e)));
            send(ex, 500, fault.getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    // one write with a fixed length: the image upload reads the reply once
    private static void send(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Starts the server alone; the optional argument is the port. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ReplacementServer server = new ReplacementServer().start(port);
        System.out.println("replacement server at " + server.getBaseUrl()
                + "  (run the app with -D" + "evsato.server.url=" + server.getBaseUrl() + ")");
        Thread.currentThread().join();
    }
}
