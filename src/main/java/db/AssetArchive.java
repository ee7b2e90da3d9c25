package db;

import android.content.res.AssetManager;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

/**
 * Read access to the files the app ships in its assets (the reader's scripts and style sheets
 * under "rjs"). Paths are relative to the assets root; a doubled or leading "/" is ignored.
 */
public class AssetArchive {
    @NonNull
    private final AssetManager mAssets;

    AssetArchive(@NonNull AssetManager assets) {
        mAssets = assets;
    }

    /**
     * Opens one file, e.g. "rjs/css/content_override_Android.css".
     * @throws IOException when there is no such file (FileNotFoundException)
     */
    public InputStream get(@NonNull String path) throws IOException {
        String p = path.replaceAll("/{2,}", "/");
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return mAssets.open(p);
    }
}
