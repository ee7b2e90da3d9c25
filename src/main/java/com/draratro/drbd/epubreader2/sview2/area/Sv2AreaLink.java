package com.draratro.drbd.epubreader2.sview2.area;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.opf.ExternalLinkElement;
import com.draratro.drbd.epubreader2.opf.IAreaElement;
import com.draratro.drbd.epubreader2.opf.ILinkElement;
import com.draratro.drbd.epubreader2.opf.IMedia;
import com.draratro.drbd.epubreader2.opf.InternalLinkElement;
import com.draratro.drbd.epubreader2.sview2.GLTextureManager;

import app.opengl.Texture;

import java.io.IOException;
import java.io.InputStream;

import logging.Logger;

/**
 * Link area placed over the page. It may show the link's image from the epub. A tap passes the
 * href to the callback as an internal or external link.
 */
public class Sv2AreaLink extends Sv2Area implements ISv2AreaLink {
    @NonNull
    private IEpubPackage mEpubPackage;
    @NonNull private ILinkElement mLinkElement;
    @NonNull private Context mContext;

    /**
     * Create an area of a given image
     *
     * Scales all coordinates of the element from page to screen
     *
     * @param epubPackage         zip archive of the epub, used by link element to retrieve the image as the texture of this area
     * @param element given element from epub page
     * @param drawArea {0, 0, width, height} rectangle of this page view
     * @param ctx context which provides gl resources for this area
     *
     */
    private Sv2AreaLink(@NonNull IEpubPackage epubPackage,
                        @NonNull ILinkElement element,
                        @NonNull RectF drawArea,
                        @NonNull Context ctx) {
        super();

        mContext = ctx;
        mEpubPackage = epubPackage;
        // Same scaling as the audio area: element rect values are fractions of drawArea's width
        // and height, offset by its left and top.
        float dw = drawArea.right - drawArea.left;
        float dh = drawArea.bottom - drawArea.top;

        RectF selectedArea = element.getRect();
        // scale the coordinate from page to screen device
        left =  drawArea.left + selectedArea.left * dw;
        top =  drawArea.top + selectedArea.top * dh;
        right =  drawArea.left + selectedArea.right * dw;
        bottom =  drawArea.top + selectedArea.bottom * dh;

        mLinkElement = element;
    }

    public static Sv2AreaLink newInstance(IEpubPackage pkg, @NonNull ILinkElement element, @NonNull RectF drawArea, @NonNull Context ctx) {
        return new Sv2AreaLink(pkg, element, drawArea, ctx);
    }

    /**
     * Respond to a tap at (x, y) for a link area, the link could be inner or external
     * It will be passed to listener for further process
     *
     * @param x gl coordinate
     * @param y gl coordinate
     * @param listener receives the tapped link
     */
    @Override
    public boolean onTap(float x, float y, ITapCallback listener) {
        // Return value ignored; called only so the tap time is recorded for the animation.
        super.onTap(x, y, listener);

        // Assignment without a cast means every ILinkElement is an IAreaElement. An element that
        // is neither internal nor external triggers no callback.
        IAreaElement element = mLinkElement;
        if (element instanceof InternalLinkElement) {
            listener.onInternalLinkTapped(element.getHref());
        } else if (element instanceof ExternalLinkElement) {
            listener.onExternalLinkTapped(element.getHref());
        }
        // Reported as handled even when neither link branch matched.
        return true;
    }

    @Override
    @Nullable
    public Texture createTexture() {
        Texture result = null;
        IMedia media = mLinkElement.getImageMedia();
        // Without image media the area has no texture, and getTexture will call this again on
        // later calls.
        if (null != media) {
            Logger.debug("create texture for link");

            Bitmap bitmap = null;
            InputStream fis = null;

            try {
                final String path = media.getPackagePath();

                fis = mEpubPackage.getStream(path).getStream();

                bitmap = BitmapFactory.decodeStream(fis);

                int[] textureHandle = {-1};
                GLES20.glGenTextures(1, textureHandle, 0);

                result = GLTextureManager.createTexture(mContext, textureHandle[0], bitmap);
            } catch (IOException e) {
                Logger.error(e);
            } finally {
                // Recycled right after GLTextureManager.createTexture returns, so the texture must
                // not rely on the bitmap afterwards. An IOException leaves the result null.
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

    // implementation of ISv2AreaLink
    @NonNull
    @Override
    public ILinkElement getLinkElement() {
        return mLinkElement;
    }

}
