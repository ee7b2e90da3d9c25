package app.reader;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * The folder of the reader's fonts: the font lists copied by FontSetup and the fonts that
 * FontRepositoryImpl decrypts go to the same place, "LISMO/ft" in the app's data folder. The
 * folder is not created here.
 */
public final class FontDirectory {
    private FontDirectory() {
    }

    @NonNull
    public static File getDirectory(@NonNull Context context) {
        return new File(context.getApplicationInfo().dataDir, "LISMO/ft");
    }
}
