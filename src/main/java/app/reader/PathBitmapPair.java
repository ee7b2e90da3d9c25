/*
 * Mutable holder pairing a path string with a Bitmap; both fields are public.
 */
package app.reader;

import android.graphics.Bitmap;

public class PathBitmapPair {
    public String path;
    public Bitmap image;

    public PathBitmapPair(final String path, final Bitmap image) {
        this.path = path;
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }

}
