/*
 * Turns an audio element of an epub page into a tappable screen rectangle. The constructor scales
 * the element's rectangle, given as fractions of the page, into the draw area. The inherited
 * getTexture calls createTexture lazily to load the element's image media from the package into a
 * GL texture. A tap records its time through the base class, then asks the callback to play the
 * element.
 */
package com.draratro.drbd.epubreader2.sview2.area;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IReaderApplication;
import com.draratro.drbd.epubreader2.opf.IAudioElement;
import com.draratro.drbd.epubreader2.opf.IMedia;
import com.draratro.drbd.epubreader2.sview2.GLTextureManager;

import app.opengl.Texture;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import logging.Logger;

public class Sv2AreaAudio extends Sv2Area implements ISv2AreaAudio {
    @NonNull
    private IEpubPackage mEpubPackage;
    @NonNull private IAudioElement mAudioElement;
    /**
     * Stays null when the application context does not implement IReaderApplication; onTap then
     * returns only the base result, which is false.
     */
    @Nullable private IReaderApplication mReaderApplication;
    private Context mContext;

    /**
     * Create an area of a given image
     *
     * Scales all coordinates of the element from page to screen
     *
     * @param epubPackage zip archive of the epub, used to retrieve the image as the texture of this area
     * @param element given element from epub page
     * @param drawArea {0, 0, width, height} rectangle of this page view
     * @param ctx context which provides gl resources for this area
     *
     */
    private Sv2AreaAudio(@NonNull IEpubPackage epubPackage,
                         @NonNull IAudioElement element,
                         @NonNull RectF drawArea,
                         @NonNull Context ctx) {
        super();

        mContext = ctx;
        mEpubPackage = epubPackage;

        // For example, a drawArea of {0, 0, 1080, 1920} and an element left of 0.25 give left = 0
        // + 0.25 * 1080 = 270.
        float dw = drawArea.right - drawArea.left;
        float dh = drawArea.bottom - drawArea.top;

        RectF selectedArea = element.getRect();
        // scale the coordinate from page to screen device
        left =  drawArea.left + selectedArea.left * dw;
        top =  drawArea.top + selectedArea.top * dh;
        right =  drawArea.left + selectedArea.right * dw;
        bottom =  drawArea.top + selectedArea.bottom * dh;

        Context applicationContext = ctx.getApplicationContext();
        // Resolved once here, so each tap reuses the same reference instead of checking the
        // context again.
        if (applicationContext instanceof IReaderApplication) {
            mReaderApplication = (IReaderApplication)applicationContext;
        }

        mAudioElement = element;
    }

    public static Sv2AreaAudio newInstance(IEpubPackage pkg, @NonNull IAudioElement element, @NonNull RectF drawArea, @NonNull Context ctx) {
        return new Sv2AreaAudio(pkg, element, drawArea, ctx);
    }

    @Override
    @Nullable
    public Texture createTexture() {
        Texture result = null;
        // With no image media the result stays null and the area has nothing to render.
        IMedia media = mAudioElement.getImageMedia();
        if (null != media) {
            Logger.debug("create texture for audio div.");

            Bitmap bitmap = null;
            InputStream fis = null;

            try {
                final String path = media.getPackagePath();

                fis = mEpubPackage.getStream(path).getStream();

                bitmap = BitmapFactory.decodeStream(fis);

                // glGenTextures writes one new texture name into index 0. It needs a current GL
                // context, so this must run on the GL thread.
                int[] textureHandle = {-1};
                GLES20.glGenTextures(1, textureHandle, 0);

                result = GLTextureManager.createTexture(mContext, textureHandle[0], bitmap);
            } catch (IOException e) {
                // On failure result stays null and the base class keeps mTexture null, so the next
                // getTexture call tries again.
                Logger.error(e);
            } finally {
                // The bitmap is recycled on success and on failure alike, so the texture must not
                // depend on it afterwards.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Logger.error(e);
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean onTap(float x, float y, @Nullable ITapCallback listener) {
        boolean result = super.onTap(x, y, listener);

        // The result becomes true whenever a reader application is present, even when nothing
        // plays, so the tap counts as handled.
        if (null != mReaderApplication) {
            // do not play when the element has no id
            if (null != mReaderApplication.getMediaPlayerManager() && !TextUtils.isEmpty(mAudioElement.getId())) {
                Logger.debug("play with soundProxy");
                if (null != listener) {
                    listener.playSound(mAudioElement);
                }
            }

            result = true;
        }

        return result;
    }

    @Override
    public String toString() {
        // Prefixes the audio CFI to the base class text.
        return String.format(Locale.US, "CFI:%s %s" , mAudioElement.getAudioElementCfi(), super.toString());
    }

    // implementation of ISv2AreaAudio
    @NonNull
    @Override
    public IAudioElement getAudioElement() {
        return mAudioElement;
    }

}
