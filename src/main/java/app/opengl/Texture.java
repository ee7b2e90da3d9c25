/*
 * Contract for a GL texture that bitmaps are uploaded into.
 */
package app.opengl;

import android.graphics.Bitmap;

public interface Texture {
    int getTexId();

    void setBitmap(Bitmap bitmap);

    void setBitmap(Bitmap bitmap, int magFilter, int minFilter);
}
