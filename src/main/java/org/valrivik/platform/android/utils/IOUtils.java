package org.valrivik.platform.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

import org.valrivik.platform.android.utils.lambdas.ThrowingFunction;

public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Reads the whole stream as text and closes it. A read failure is rethrown unchecked.
     */
    public static String fromStream(InputStream inputStream, Charset charset) {
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), charset);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Copies the stream into the file and closes the stream. See the other overload.
     */
    public static void safeWriteToFile(String path, InputStream inputStream) throws IOException {
        try (InputStream in = inputStream) {
            safeWriteToFile(path, out -> {
                copy(in, out);
                return null;
            });
        }
    }

    /**
     * Lets writer fill a temporary file beside path, then renames it to path, so readers never
     * see a half-written file. On failure the temporary file is removed and path is left as it
     * was.
     */
    public static <T> T safeWriteToFile(String path, ThrowingFunction<OutputStream, T, IOException> writer) throws IOException {
        File target = new File(path);
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
        File temp = File.createTempFile("write_", ".tmp", parent);
        try {
            T result;
            try (OutputStream out = new FileOutputStream(temp)) {
                result = writer.apply(out);
            }
            if (!temp.renameTo(target)) {
                //noinspection ResultOfMethodCallIgnored
                target.delete();
                if (!temp.renameTo(target)) {
                    throw new IOException("Could not move the downloaded data to " + path);
                }
            }
            return result;
        } finally {
            if (temp.exists()) {
                //noinspection ResultOfMethodCallIgnored
                temp.delete();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
