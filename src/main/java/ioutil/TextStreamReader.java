package ioutil;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a whole stream as UTF-8 text.
 */
public final class TextStreamReader {
    private TextStreamReader() {
    }

    /**
     * Reads the stream to its end and closes it. A leading byte order mark is dropped.
     * @return the text, or null for a null stream or when reading failed
     */
    @Nullable
    public static String readText(@Nullable InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            return text.startsWith("\uFEFF") ? text.substring(1) : text;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // already read
            }
        }
    }
}
