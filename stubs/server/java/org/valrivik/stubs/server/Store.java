package org.valrivik.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in server's data: the JSON data file (one object per plugin id, read and changed by
 * that plugin's service), the files folder (images and files served by raw calls), the sessions
 * and refresh tokens it issued (session -> refresh token -> user name), and the uploads it received. Services use it while holding its
 * lock (StubServer does that), so nothing here synchronizes.
 */
public class Store {
    /** A file received by a raw call; kept in memory per plugin. */
    public static class Upload {
        public final String field;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        public Upload(String field, String fileName, String contentType, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final JsonObject data;
    private final File filesDir;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Map<String, Upload>> uploads = new HashMap<>();

    Store(JsonObject data, File filesDir) {
        this.data = data;
        this.filesDir = filesDir;
    }

    /**
     * Reads the data file. Files are looked up in its "filesDir" (relative to the data file), else
     * in the "data" folder beside it, else in stubs/server/data.
     */
    public static Store load(File dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        File dir = dataFile.getAbsoluteFile().getParentFile();
        File filesDir = data.has("filesDir") ? new File(dir, data.get("filesDir").getAsString()) : new File(dir, "data");
        if (!filesDir.isDirectory()) {
            filesDir = new File("stubs/server/data");
        }
        return new Store(data, filesDir);
    }

    /** The data of one plugin (created empty when the file has none); changes stay in the store. */
    public JsonObject section(String pluginId) {
        if (!data.has(pluginId) || !data.get(pluginId).isJsonObject()) {
            data.add(pluginId, new JsonObject());
        }
        return data.getAsJsonObject(pluginId);
    }

    /** A file of the files folder by plain name, or null. */
    public File file(String name) {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        File f = new File(filesDir, name);
        return f.isFile() ? f : null;
    }

    /** The account with that user name from authentication.accounts, or null. */
    public JsonObject account(String username) {
        JsonElement accounts = section("authentication").get("accounts");
        if (username != null && accounts != null && accounts.isJsonArray()) {
            for (JsonElement a : accounts.getAsJsonArray()) {
                if (a.isJsonObject() && username.equals(PluginService.str(a.getAsJsonObject(), "username"))) {
                    return a.getAsJsonObject();
                }
            }
        }
        return null;
    }

    public String newRefreshToken(String username) {
        String token = "rt-" + UUID.randomUUID();
        refreshTokens.put(token, username);
        return token;
    }

    /** A new session opened with a valid refresh token, or null. */
    public String newSession(String refreshToken) {
        if (userForRefreshToken(refreshToken) == null) {
            return null;
        }
        String session = "s-" + UUID.randomUUID();
        sessions.put(session, refreshToken);
        return session;
    }

    public String userForSession(String session) {
        return session == null ? null : userForRefreshToken(sessions.get(session));
    }

    public String userForRefreshToken(String token) {
        return token == null ? null : refreshTokens.get(token);
    }

    /** Ends a refresh token and the sessions opened with it. */
    public boolean signOut(String refreshToken) {
        sessions.values().removeIf(t -> t.equals(refreshToken));
        return refreshTokens.remove(refreshToken) != null;
    }

    /** Ends every session; refresh tokens stay valid, so the app must open a new session with one. */
    public void expireSessions() {
        sessions.clear();
    }

    /** Keeps an upload of a plugin; returns its id. */
    public String keepUpload(String pluginId, Upload upload) {
        Map<String, Upload> kept = uploads.computeIfAbsent(pluginId, k -> new LinkedHashMap<>());
        String id = pluginId + "-" + (kept.size() + 1);
        kept.put(id, upload);
        return id;
    }

    public Upload upload(String pluginId, String id) {
        return uploads.getOrDefault(pluginId, Map.of()).get(id);
    }

    public List<Upload> uploads(String pluginId) {
        return new ArrayList<>(uploads.getOrDefault(pluginId, Map.of()).values());
    }
}
