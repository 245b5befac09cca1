// Stand-in for the app's API server: answers POST <server>/staff/v1/<method> on 127.0.0.1 from state kept in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class ApiServer {
    static final String PREFIX = "/staff/v1/";

    /** One API method: gets the call, answers the whole JSON reply. */
    interface Handler {
        JsonObject handle(Call call);
    }

    /** A request as the handlers see it: token, the staff tied to it (0 for none) and the body. */
    static final class Call {
        final String token;
        final int staffId;
        final Body body;

        Call(String token, int staffId, Body body) {
            this.token = token;
            this.staffId = staffId;
            this.body = body;
        }
    }

    /** Thrown by a handler to answer code 1 with this message. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        ApiError(String msg) {
            super(msg);
        }
    }

    private final Store store = new Store();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Boolean> needsLogin = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer http;

    private ApiServer() {
        new AccountApi(store).register(this);
        new OrderApi(store).register(this);
        new CartApi(store).register(this);
    }

    void open(String method, Handler handler) {
        handlers.put(method, handler);
        needsLogin.put(method, false);
    }

    void secured(String method, Handler handler) {
        handlers.put(method, handler);
        needsLogin.put(method, true);
    }

    /** Starts a server with a fresh copy of the seed data; port 0 picks a free port. */
    public static ApiServer start(int port) {
        ApiServer server = new ApiServer();
        try {
            server.listen(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return server;
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last point sent by staff.new_address for that staff ("lat,lng"), or null. */
    public synchronized String staffLocation(int staffId) {
        return store.locations.get(staffId);
    }

    /** What that device sent to app.init (os, osVersion, appVersion), or null. */
    public synchronized String[] device(String deviceId) {
        return store.devices.get(deviceId);
    }

    /** The permanent address sent by staff.address for that staff ({address, mapPoint}), or null. */
    public synchronized JsonObject staffAddress(int staffId) {
        JsonObject address = store.addresses.get(staffId);
        return address == null ? null : address.deepCopy();
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in API server at http://127.0.0.1:" + server.getPort() + PREFIX + "<method>");
        Thread.currentThread().join();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            int at = path.indexOf(PREFIX);
            String method = at < 0 ? path : path.substring(at + PREFIX.length());
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String token = exchange.getRequestHeaders().getFirst("token");
            byte[] out = gson.toJson(call(method, token, body)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs one API method as the HTTP handler does; the answer is {code, msg, data, ...}. */
    public synchronized JsonObject call(String method, String token, String jsonBody) {
        Handler handler = handlers.get(method);
        if (handler == null) {
            return error("未知的接口: " + method);
        }
        Integer staffId = token == null ? null : store.tokenStaff.get(token);
        int staff = staffId == null ? 0 : staffId;
        if (needsLogin.get(method) && staff == 0) {
            return error("未登录");
        }
        try {
            return handler.handle(new Call(token, staff, new Body(jsonBody)));
        } catch (ApiError e) {
            return error(e.getMessage());
        }
    }

    static JsonObject ok(JsonElement data) {
        return reply(0, "", data);
    }

    static JsonObject error(String msg) {
        return reply(1, msg, JsonNull.INSTANCE);
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data == null ? JsonNull.INSTANCE : data);
        return reply;
    }
}
