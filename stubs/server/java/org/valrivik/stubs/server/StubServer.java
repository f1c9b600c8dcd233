package org.valrivik.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which cannot be had here (used by the tests and the start
 * program, never by the app). It listens on 127.0.0.1 and speaks the app's wire format:
 * <ul>
 * <li>POST /[variant/]pluginId: one Thrift call, strict binary protocol, unframed; the reply is a
 * REPLY message whose struct holds the result in field 0;</li>
 * <li>GET or POST /[variant/]raw-pluginId?query: raw calls (images, files, uploads, web login).</li>
 * </ul>
 * Each plugin's service is a PluginService registered by plugin id. All of them compute their
 * answers from one Store loaded from a JSON data file, and writes change that store.
 */
public class StubServer {
    public static final String DEFAULT_DATA = "stubs/server/sample.json";

    private final Map<String, PluginService> services = new HashMap<>();
    private final Map<String, Deque<Integer>> failures = new HashMap<>();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private ExecutorService executor;
    private Store store;

    public StubServer() {
        register(new DashboardStub());
        register(new AuthenticationStub());
        register(new FoodStub());
        register(new TransportStub());
        register(new IsAcademiaStub());
        register(new BeaconsStub());
        register(new DirectoryStub());
        register(new CloudprintStub());
        register(new SurveyStub());
        register(new EventsStub());
        register(new MapStub());
        register(new CamiproStub());
        register(new CommunicationStub());
        register(new MoodleStub());
    }

    public void register(PluginService service) {
        services.put(service.pluginId(), service);
    }

    /** Starts on a free port with the data file named by the system property stub.data (default sample.json). */
    public StubServer start() throws IOException {
        return start(new File(System.getProperty("stub.data", DEFAULT_DATA)));
    }

    /** Starts on a free port. */
    public StubServer start(File dataFile) throws IOException {
        return start(dataFile, 0);
    }

    public synchronized StubServer start(File dataFile, int port) throws IOException {
        store = Store.load(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:<port>, the app's server base URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    /** Calls received so far, in order: "pluginId.method" for Thrift, "raw-pluginId?query" for raw. */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The next call (Thrift or raw) to that plugin is answered with this HTTP status and no body. */
    public void failNext(String pluginId, int httpStatus) {
        failNext(pluginId, httpStatus, 1);
    }

    /**
     * The next {@code times} calls to that plugin (or to one of its methods, "pluginId.method") are
     * answered with this HTTP status.
     */
    public void failNext(String pluginId, int httpStatus, int times) {
        synchronized (failures) {
            Deque<Integer> queue = failures.computeIfAbsent(pluginId, k -> new ArrayDeque<>());
            for (int i = 0; i < times; i++) {
                queue.add(httpStatus);
            }
        }
    }

    private Integer nextFailure(String pluginId) {
        synchronized (failures) {
            Deque<Integer> queue = failures.get(pluginId);
            return queue == null ? null : queue.poll();
        }
    }

    /**
     * The failure the data file asks for in the plugin's "fail": {"status", optional "method" (that
     * method's Thrift calls only), optional "times" (the first N calls; else every call)}, or a list of them.
     */
    private Integer dataFailure(String pluginId, String call) {
        JsonElement fail = store.section(pluginId).get("fail");
        for (JsonElement f : fail == null ? List.<JsonElement>of() : fail.isJsonArray() ? fail.getAsJsonArray() : List.of(fail)) {
            JsonObject failure = f.getAsJsonObject();
            if (failure.has("method") && !call.equals(pluginId + "." + failure.get("method").getAsString())) {
                continue;
            }
            if (failure.has("times")) {
                int times = failure.get("times").getAsInt();
                if (times <= 0) {
                    continue;
                }
                failure.addProperty("times", times - 1);
            }
            return failure.get("status").getAsInt();
        }
        return null;
    }

    private void handle(HttpExchange http) throws IOException {
        Reply reply;
        JsonObject hints = null;
        try {
            byte[] body = http.getRequestBody().readAllBytes();
            List<String> segments = new ArrayList<>();
            for (String s : http.getRequestURI().getPath().split("/")) {
                if (!s.isEmpty()) {
                    segments.add(s);
                }
            }
            String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
            boolean raw = last.startsWith("raw-");
            PluginService service = services.get(raw ? last.substring(4) : last);
            if (service == null || segments.size() > 2) {
                reply = Reply.notFound();
            } else {
                synchronized (store) {
                    hints = store.section(service.pluginId()).getAsJsonObject("headers");
                }
                String query = http.getRequestURI().getRawQuery();
                String call = raw ? last + (query != null ? "?" + query : "") : service.pluginId() + "." + PluginService.methodName(body);
                calls.add(call);
                Integer failure = nextFailure(service.pluginId());
                if (failure == null) {
                    failure = nextFailure(call);
                }
                if (failure == null) {
                    synchronized (store) {
                        failure = dataFailure(service.pluginId(), call);
                    }
                }
                if (failure != null) {
                    reply = Reply.status(failure);
                } else {
                    Exchange ex = new Exchange(store, service.pluginId(), segments.size() == 2 ? segments.get(0) : null,
                            http.getRequestMethod(), http.getRequestHeaders(), query, body);
                    try {
                        synchronized (store) {
                            reply = raw ? service.raw(ex) : service.thrift(ex);
                        }
                    } catch (HttpError e) {
                        reply = e.reply;
                    }
                    for (Map.Entry<String, String> h : ex.replyHeaders.entrySet()) {
                        reply.headers.putIfAbsent(h.getKey(), h.getValue());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            http.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        // The data file's per-plugin "headers" (server hints) go on every reply of that plugin: name
        // -> value, or -> list of values for a repeated header.
        if (hints != null) {
            for (Map.Entry<String, JsonElement> h : hints.entrySet()) {
                http.getResponseHeaders().remove(h.getKey());
                for (JsonElement v : h.getValue().isJsonArray() ? h.getValue().getAsJsonArray() : List.of(h.getValue())) {
                    http.getResponseHeaders().add(h.getKey(), v.getAsString());
                }
            }
        }
        http.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Runs the server as its own process: {@code StubServer [dataFile] [port]}. */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer();
        server.start(new File(args.length > 0 ? args[0] : System.getProperty("stub.data", DEFAULT_DATA)),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Stand-in server on " + server.baseUrl());
    }
}
