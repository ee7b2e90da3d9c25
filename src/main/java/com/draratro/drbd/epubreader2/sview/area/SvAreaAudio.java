/*
 * Builds an audio tap area from an audio element and the page viewport, turning the element's
 * fractional rect into page pixels once, in the constructor. The texture is made lazily, on the
 * first getTexture call of the base class: the element's image is read from the package, decoded
 * and uploaded as a new GL texture. On a tap, the base class records the time for the feedback
 * animation, and the element is then handed to the drawing context's callback to play.
 */
package com.draratro.drbd.epubreader2.sview.area;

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
import com.draratro.drbd.epubreader2.sview.ISvDrawingContext;
import com.draratro.drbd.epubreader2.sview2.GLTextureManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import app.opengl.Texture;
import logging.Logger;

/**
 * Audio area over a page: the element's rect (fractions of the page) placed in the page's
 * viewport. It may show the element's image, and a tap asks the callback to play the sound.
 */
public class SvAreaAudio extends SvArea implements ISvAreaAudio {
    @NonNull
    private final IEpubPackage mEpubPackage;
    @NonNull
    private final IAudioElement mAudioElement;
    @Nullable
    private IReaderApplication mReaderApplication;
    @NonNull
    private final Context mContext;

    private SvAreaAudio(@NonNull IEpubPackage epubPackage, @NonNull IAudioElement element,
                        @NonNull RectF viewport, @NonNull Context context) {
        super();
        mEpubPackage = epubPackage;
        mAudioElement = element;
        mContext = context;

        // Example: a viewport with left 100, right 500, top 0 and bottom 600 gives dw 400 and dh
        // 600. An element rect with left 0.25 and right 0.5 then maps to left 200 and right 300.
        float dw = viewport.right - viewport.left;
        float dh = viewport.bottom - viewport.top;
        RectF r = element.getRect();
        left = viewport.left + r.left * dw;
        top = viewport.top + r.top * dh;
        right = viewport.left + r.right * dw;
        bottom = viewport.top + r.bottom * dh;

        // The field stays null unless the application context implements IReaderApplication. In
        // that case onTap reports the tap as unhandled.
        if (context.getApplicationContext() instanceof IReaderApplication) {
            mReaderApplication = (IReaderApplication) context.getApplicationContext();
        }
    }

    public static SvAreaAudio newInstance(@NonNull IEpubPackage epubPackage, @NonNull IAudioElement element,
                                          @NonNull RectF viewport, @NonNull Context context) {
        return new SvAreaAudio(epubPackage, element, viewport, context);
    }

    @Nullable
    @Override
    protected Texture createTexture() {
        // With no image media the area draws nothing but still takes taps.
        IMedia media = mAudioElement.getImageMedia();
        if (media == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            try (InputStream in = mEpubPackage.getStream(media.getPackagePath()).getStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // glGenTextures writes one new texture name into index 0. Like every GLES20 call, it
            // needs a current GL context on the calling thread.
            int[] textureHandle = {-1};
            GLES20.glGenTextures(1, textureHandle, 0);
            return GLTextureManager.createTexture(mContext, textureHandle[0], bitmap);
        } catch (IOException e) {
            Logger.error(e);
            return null;
        } finally {
            // The bitmap is recycled on every exit path, including after a successful return, so
            // it lives only for this call.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /** Plays the sound when the element has an id; handled whenever the app is a reader app. */
    @Override
    public boolean onTap(float x, float y, @NonNull ISvDrawingContext.ICallback callback) {
        boolean result = super.onTap(x, y, callback);
        // The tap counts as handled whenever a reader app is present. This holds even when no
        // sound plays because the player manager is missing or the element id is empty.
        if (mReaderApplication != null) {
            if (mReaderApplication.getMediaPlayerManager() != null && !TextUtils.isEmpty(mAudioElement.getId())) {
                callback.playSound(mAudioElement);
            }
            result = true;
        }
        return result;
    }

    @NonNull
    @Override
    public IAudioElement getAudioElement() {
        return mAudioElement;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "CFI:%s %s", mAudioElement.getAudioElementCfi(), super.toString());
    }
}
