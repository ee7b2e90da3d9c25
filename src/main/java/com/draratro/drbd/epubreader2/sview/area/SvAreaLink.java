/*
 * Builds a link tap area from a link element and the page viewport. It uses the same
 * fraction-to-pixel placement and the same lazy image texture as the audio area. A tap records its
 * time in the base class, then sends the href to the internal or external link handler of the
 * drawing context's callback, chosen by the element's class.
 */
package com.draratro.drbd.epubreader2.sview.area;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.opf.ExternalLinkElement;
import com.draratro.drbd.epubreader2.opf.ILinkElement;
import com.draratro.drbd.epubreader2.opf.IMedia;
import com.draratro.drbd.epubreader2.opf.InternalLinkElement;
import com.draratro.drbd.epubreader2.sview.ISvDrawingContext;
import com.draratro.drbd.epubreader2.sview2.GLTextureManager;

import java.io.IOException;
import java.io.InputStream;

import app.opengl.Texture;
import logging.Logger;

/**
 * Link area over a page, placed like SvAreaAudio. A tap passes the href to the callback as an
 * internal or external link.
 */
public class SvAreaLink extends SvArea {
    @NonNull
    private final IEpubPackage mEpubPackage;
    @NonNull
    private final ILinkElement mLinkElement;
    @NonNull
    private final Context mContext;

    private SvAreaLink(@NonNull IEpubPackage epubPackage, @NonNull ILinkElement element,
                       @NonNull RectF viewport, @NonNull Context context) {
        super();
        mEpubPackage = epubPackage;
        mLinkElement = element;
        mContext = context;

        // Example: a viewport from top 50 to bottom 850 gives dh 800, so an element top of 0.5
        // lands at 450.
        float dw = viewport.right - viewport.left;
        float dh = viewport.bottom - viewport.top;
        RectF r = element.getRect();
        left = viewport.left + r.left * dw;
        top = viewport.top + r.top * dh;
        right = viewport.left + r.right * dw;
        bottom = viewport.top + r.bottom * dh;
    }

    public static SvAreaLink newInstance(@NonNull IEpubPackage epubPackage, @NonNull ILinkElement element,
                                         @NonNull RectF viewport, @NonNull Context context) {
        return new SvAreaLink(epubPackage, element, viewport, context);
    }

    @Override
    public boolean onTap(float x, float y, @NonNull ISvDrawingContext.ICallback callback) {
        super.onTap(x, y, callback);
        if (mLinkElement instanceof InternalLinkElement) {
            callback.onInternalLinkTapped(mLinkElement.getHref());
        } else if (mLinkElement instanceof ExternalLinkElement) {
            callback.onExternalLinkTapped(mLinkElement.getHref());
        }
        return true;
    }

    @Nullable
    @Override
    protected Texture createTexture() {
        // Without image media the link is invisible but still tappable.
        IMedia media = mLinkElement.getImageMedia();
        if (media == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            try (InputStream in = mEpubPackage.getStream(media.getPackagePath()).getStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // Needs a current GL context on this thread. The one generated texture name is read
            // from index 0.
            int[] textureHandle = {-1};
            GLES20.glGenTextures(1, textureHandle, 0);
            return GLTextureManager.createTexture(mContext, textureHandle[0], bitmap);
        } catch (IOException e) {
            // On failure mTexture stays null in the base class, so the next getTexture call
            // decodes again.
            Logger.error(e);
            return null;
        } finally {
            // Recycled on every exit path, after the texture has been built from it.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
