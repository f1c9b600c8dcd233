package org.valrivik.platform.android.core;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ParseException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.javatuples.Pair;
import org.valrivik.platform.android.io.RawMethodCall;
import org.valrivik.platform.android.utils.IOUtils;
import org.valrivik.platform.android.utils.StringUtils;

import timber.log.Timber;

/**
 * Downloads the file at the request URL into a folder derived from that URL and returns the local
 * file path paired with the response's Content-Type, which may be null.
 */
public class GenericDownloadFileCall extends RawMethodCall<String, Pair<String, String>> {

    private String path;

    public GenericDownloadFileCall(Context context, String request) {
        super(context, request);
    }

    @Override
    public Request buildRequest() {
        // handleResponse reuses this field, so buildRequest must run first on the same instance.
        this.path = ValriVikDownloadWorker.getFolderPath(getContext(), getRequest());

        final File existingFile = ValriVikDownloadWorker.getFileInFolder(path);

        final Request.Builder requestBuilder = new Request.Builder().url(HttpUrl.parse(getRequest()));
        if (existingFile != null) {
            // lastModified is in milliseconds and the header is sent in whole seconds, e.g. 12345
            // ms becomes "12".
            requestBuilder.header("X-PC-LAST-DOWNLOAD-TIMESTAMP", existingFile.lastModified() / 1000 + "");
        }

        return requestBuilder.build();
    }

    @Override
    public Pair<String, String> handleResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("Failed to download file: unexpected status code");
        }

        String mimeType = response.header("Content-Type");

        // Get filename from the Content-Disposition header
        String filename;
        try {
            // Read header information
            final ContentDisposition contentDisposition = new ContentDisposition(response.header("Content-Disposition"));

            String filenameStar = contentDisposition.getParameter("filename*");

            if (StringUtils.treatEmptyAsNull(filenameStar) != null) {
                // Filename* is present, use it
                final String[] split = filenameStar.split("''");
                if (split.length == 2) { // Only the charset''value form is supported
                    // A value such as UTF-8''a%20b.pdf decodes to "a b.pdf" using the charset
                    // before the quotes; UTF-8'en'a.pdf contains no '' and gets a random name.
                    filename = StringUtils.decodeUrl(split[1], split[0]);
                } else {
                    filename = "file_" + UUID.randomUUID().toString();
                    Timber.e("failed to parse filename");
                }
            } else {
                // Check for standard filename parameter
                filename = contentDisposition.getParameter("filename");
                if (filename == null) {
                    filename = "file_" + UUID.randomUUID().toString();
                }
            }
        } catch (ParseException e) {
            // Fall back to a random filename if parsing failed
            filename = "file_" + UUID.randomUUID().toString();
            Timber.e(e, "failed to parse filename");
        }

        // Keep only the last name component so the file stays in its folder
        filename = lastNameComponent(filename);

        // Only a 200 replaces the stored file; other success codes leave the folder untouched and
        // return the path of the stored file when there is one.
        final File existingFile = ValriVikDownloadWorker.getFileInFolder(path);
        if (response.code() == 200) {
            // The new filename can differ from the old one, so the old file is removed rather than
            // overwritten.
            if (existingFile != null) {
                // Delete old file
                existingFile.delete();
            } else {
                //noinspection ResultOfMethodCallIgnored
                new File(path).mkdirs();
            }

            // Create new file
            IOUtils.safeWriteToFile(path + "/" + filename, response.body().byteStream());
        } else if (existingFile != null) {
            return new Pair<>(existingFile.getPath(), mimeType);
        }

        return new Pair<>(path + "/" + filename, mimeType);
    }

    /**
     * Keeps only the final name, so "../x/report.pdf" becomes "report.pdf"; an empty name, "." or
     * ".." becomes a random name, and null stays null.
     */
    private static String lastNameComponent(String filename) {
        if (filename == null) {
            return null;
        }
        final String name = new File(filename).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return "file_" + UUID.randomUUID().toString();
        }
        return name;
    }
}
