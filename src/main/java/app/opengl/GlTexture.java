/*
 * Wraps a texture name supplied by the caller; the name is not generated here. uploadBitmap copies
 * a bitmap into that texture with the given filters and edge clamping, then marks it uploaded.
 */
package app.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import static android.opengl.GLES20.*;

public class GlTexture implements Texture {
    public int texId;
    public boolean uploaded = false;

    /**
     * Makes no GL calls, so uploaded stays false until setBitmap.
     */
    public GlTexture(int id) {
        texId = id;
    }

    public GlTexture(int id, Bitmap bitmap) {
        texId = id;
        uploadBitmap(texId, bitmap, GL_LINEAR, GL_LINEAR);
    }

    public static GlTexture createEmpty(int id) {
        return new GlTexture(id);
    }

    public static GlTexture createWithBitmap(int id, Bitmap bitmap) {
        return new GlTexture(id, bitmap);
    }

    public final void uploadBitmap(int texId, Bitmap bitmap, int magFilter, int minFilter) {
        if (bitmap == null) {
            // A null bitmap is ignored and uploaded keeps its value.
            return;
        }

        glActiveTexture(GL_TEXTURE0);
        // Leaves unit 0 active with this texture bound.
        glBindTexture(GL_TEXTURE_2D, texId);
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);

        // setBitmap(bitmap, mag, min) passes the filters in that order.
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, minFilter);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, magFilter);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        // Never reset to false, even when another bitmap is uploaded.
        uploaded = true;
    }

    @Override
    public int getTexId() {
        return texId;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Defaults both filters to linear.
        uploadBitmap(texId, bitmap, GL_LINEAR, GL_LINEAR);
    }

    @Override
    public void setBitmap(Bitmap bitmap, int magFilter, int minFilter) {
        uploadBitmap(texId, bitmap, magFilter, minFilter);
    }
}
