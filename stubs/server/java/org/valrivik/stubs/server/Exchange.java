package org.valrivik.stubs.server;

import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request as a service sees it: plugin id, variant, headers, body, and for raw calls the
 * parameters (query, url-encoded or multipart form) and uploaded files. Services add reply headers
 * with replyHeader().
 */
public class Exchange {
    public final Store store;
    public final String pluginId;
    /** Variant path segment, or null. */
    public final String variant;
    /** HTTP method (GET, POST). */
    public final String httpMethod;
    public final byte[] body;
    /** Files of a multipart body. */
    public final List<Store.Upload> files = new ArrayList<>();
    final Map<String, String> replyHeaders = new LinkedHashMap<>();
    private final Headers headers;
    private final Map<String, List<String>> params = new LinkedHashMap<>();

    Exchange(Store store, String pluginId, String variant, String httpMethod, Headers headers, String rawQuery, byte[] body) {
        this.store = store;
        this.pluginId = pluginId;
        this.variant = variant;
        this.httpMethod = httpMethod;
        this.headers = headers;
        this.body = body;
        parseQuery(rawQuery);
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8));
        } else if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** X-PC-LANG-CODE, default "en". */
    public String lang() {
        String lang = header("X-PC-LANG-CODE");
        return lang == null || lang.isEmpty() ? "en" : lang;
    }

    /** First value of a query or form parameter, or null. */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public List<String> params(String name) {
        return params.getOrDefault(name, List.of());
    }

    /** User name of the session sent in X-PC-AUTH-PCSESSID, or null. */
    public String username() {
        return store.userForSession(header("X-PC-AUTH-PCSESSID"));
    }

    /**
     * User name of a valid session; without one the call is answered with 401 and the scope the
     * app must get a session for (X-PC-AUTH-SCOPE).
     */
    public String requireSession(String scope) {
        String user = username();
        if (user == null) {
            throw new HttpError(Reply.status(401).header("X-PC-AUTH-SCOPE", scope));
        }
        return user;
    }

    public void replyHeader(String name, String value) {
        replyHeaders.put(name, value);
    }

    private void parseQuery(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0 || partStart > body.length) {
                break;
            }
            byte[] part = Arrays.copyOfRange(body, partStart, Math.max(partStart, next - 2)); // CRLF before it
            int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (headerEnd >= 0) {
                String partHeaders = new String(part, 0, headerEnd, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(part, headerEnd + 4, part.length);
                String name = headerValue(partHeaders, "name");
                String fileName = headerValue(partHeaders, "filename");
                if (fileName != null) {
                    String type = null;
                    for (String line : partHeaders.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            type = line.substring(13).trim();
                        }
                    }
                    files.add(new Store.Upload(name, fileName, type, content));
                } else if (name != null) {
                    params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String headerValue(String partHeaders, String key) {
        String marker = " " + key + "=\"";
        int i = partHeaders.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = partHeaders.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int from = i + marker.length();
        return partHeaders.substring(from, partHeaders.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
