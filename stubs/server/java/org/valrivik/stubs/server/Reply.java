package org.valrivik.stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP answer of the stand-in server: status, headers and body.
 */
public class Reply {
    public final int status;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.body = body;
        if (contentType != null) {
            headers.put("Content-Type", contentType);
        }
    }

    public static Reply status(int status) {
        return new Reply(status, null, new byte[0]);
    }

    public static Reply notFound() {
        return status(404);
    }

    public static Reply text(String contentType, String text) {
        return new Reply(200, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply redirect(String location) {
        return status(302).header("Location", location);
    }

    /**
     * The file's bytes with a type from its name, or 404 when there is no such file.
     */
    public static Reply file(File file) throws IOException {
        if (file == null || !file.isFile()) {
            return notFound();
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return new Reply(200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /**
     * A file to download under the given name (Content-Disposition filename and filename*). When the
     * app's copy (X-PC-LAST-DOWNLOAD-TIMESTAMP, in seconds) is not older than the file, 204 without
     * body tells the app to keep its copy.
     */
    public static Reply download(File file, String name, String lastDownload) throws IOException {
        Reply reply = file(file);
        if (reply.status == 200 && lastDownload != null && Long.parseLong(lastDownload) >= file.lastModified() / 1000) {
            reply = new Reply(204, reply.headers.get("Content-Type"), new byte[0]);
        }
        return reply.status == 404 ? reply : reply.header("Content-Disposition", "attachment; filename=\""
                + name.replaceAll("[^\\x20-\\x7e]|\"", "_") + "\"; filename*=UTF-8''" + PluginService.encode(name));
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
