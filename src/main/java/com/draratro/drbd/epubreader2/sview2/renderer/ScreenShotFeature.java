/*
 * Captures the rendered frame into an RGB565 bitmap. takeAScreenShot queues an event on the root
 * renderer that stores the callback, sets a flag and requests a render. process, given the
 * viewport size, captures only while that flag is set, reading pixels with glReadPixels, so it
 * must run where the GL context is current. Only the newest bitmap is kept, and it is recycled on
 * the next capture or on close.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IReaderApplication;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import logging.Logger;

public class ScreenShotFeature implements IScreenShotFeature {
    private Context mContext;
    private IRootRenderer rootRenderer;
    private Bitmap mScreenShotBitmap;
    @Nullable
    private IScreenShotCallback mScreenShotCallback;
    /**
     * Set by the queued event and cleared by process. Several requests before one process call
     * therefore yield a single capture, delivered to the last stored callback.
     */
    private boolean bTakeAScreenShot;

    private ScreenShotFeature(@NonNull Context context, IRootRenderer rootRenderer) {
        mContext = context;
        this.rootRenderer = rootRenderer;
    }

    public static ScreenShotFeature newInstance(Context context, IRootRenderer rootRenderer) {
        return new ScreenShotFeature(context, rootRenderer);
    }

    @Override
    public void close() {
        if (mScreenShotBitmap != null) {
            if (!mScreenShotBitmap.isRecycled()) {
                Logger.log("%% BITMAP close RECYCLE %s", mScreenShotBitmap);
                mScreenShotBitmap.recycle();
                mScreenShotBitmap = null;
            }
        }
    }

    @Override
    public void process(int vpWidth, int vpHeight) {
        if (bTakeAScreenShot) {
            Logger.log( "#### processTakeAScreenShot start ####");

            // One int per pixel. A 1080 by 1920 viewport gives 2,073,600 pixels and a buffer of
            // 8,294,400 bytes, since Float.BYTES is 4, the size of one RGBA pixel.
            int pxCounts = vpWidth * vpHeight;
            int iPixel[] = new int[pxCounts];

            ByteBuffer buf = ByteBuffer.allocateDirect(pxCounts * Float.BYTES);
            // On little-endian hardware each int reads as alpha, blue, green, red from high byte
            // to low. setPixels expects ARGB, so red and blue arrive swapped, and the loop further
            // down swaps them back.
            buf.order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, vpWidth, vpHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);

            IntBuffer ib = buf.asIntBuffer();
            ib.get(iPixel);

            Bitmap screenShot = Bitmap.createBitmap(vpWidth, vpHeight, Bitmap.Config.RGB_565);
            if (mContext.getApplicationContext() instanceof IReaderApplication) {
                ((IReaderApplication) mContext.getApplicationContext()).getObjectMonitor().track(screenShot);
            }
            // In the setPixels call below, offset pxCounts - vpWidth is the start of the last GL
            // row, and the negative stride steps up one row at a time. With width 4 and height 3,
            // rows are read from 8, 4, then 0.
            Logger.log("%% BITMAP CREATE %s", screenShot);

            // GL rows start at the bottom, so copy them upside down
            screenShot.setPixels(iPixel, pxCounts - vpWidth, -vpWidth, 0, 0, vpWidth, vpHeight);
            Logger.log("%% BITMAP CREATE #1");

            // Read the bitmap back as raw 16-bit RGB565 values, one short per pixel, so the
            // channels can be reordered in place.
            short iTemp[] = new short[pxCounts];
            ShortBuffer shb = ShortBuffer.wrap(iTemp);
            Logger.log("%% BITMAP CREATE #2");
            screenShot.copyPixelsToBuffer(shb);
            Logger.log("%% BITMAP CREATE #3");
            // swap the red and blue fields of each RGB565 pixel
            for (int i = 0; i < pxCounts; ++i) {
                short s = iTemp[i];
                // Moves bits 0-4 to 11-15 and bits 11-15 to 0-4, keeping the six green bits. For
                // example, 0xF800 becomes 0x001F. The 0xF800 mask is applied after sign extension,
                // so the right shift yields only 0 to 31.
                s = (short) (((0x1F & s) << 11) | (0x07E0 & s) | ((0xF800 & s ) >> 11));
                iTemp[i] = s;
            }
            Logger.log("%% BITMAP CREATE #4");


            // copyPixelsToBuffer advanced the buffer's position. The edits went through the
            // backing array, so rewinding lets copyPixelsFromBuffer read from the start.
            shb.rewind();
            Logger.log("%% BITMAP CREATE #5");

            screenShot.copyPixelsFromBuffer(shb);

            Logger.log("%% BITMAP isRecycled? %s", mScreenShotBitmap == null ? "null" : mScreenShotBitmap);
            if (mScreenShotBitmap != null && !mScreenShotBitmap.isRecycled()) {
                Logger.log("%% BITMAP RECYCLE %s", mScreenShotBitmap);
                mScreenShotBitmap.recycle();
            } else {
                Logger.log("%% BITMAP _______ %s", mScreenShotBitmap);
            }
            mScreenShotBitmap = screenShot;

            // The flag is cleared before the callback runs, so a callback that throws does not
            // trigger another capture on the next frame.
            bTakeAScreenShot = false;

            // The callback runs on the thread that called process. The bitmap it receives is
            // recycled by this object on the next capture or on close.
            if (mScreenShotCallback != null) {
                Logger.log( "take a screen shot done");
                mScreenShotCallback.onScreenShot(mScreenShotBitmap);
            }
            Logger.log("#### processTakeAScreenShot end   ####");
        }
    }

    @Override
    public void takeAScreenShot(IScreenShotCallback callback) {
        Logger.log( "takeAScreenShot - push event");
        // The callback and flag are set inside an event on rootRenderer's queue rather than on the
        // caller's thread. The render requested there is what lets process see the flag.
        this.rootRenderer.queueEvent(new Runnable() {
            @Override
            public void run() {
                Logger.log( "takeAScreenShot - exec");
                mScreenShotCallback = callback;
                bTakeAScreenShot = true;
                rootRenderer.requestRender();
            }
        });
    }
}
