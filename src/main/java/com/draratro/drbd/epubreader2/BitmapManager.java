/*
 * Pools bitmaps for reuse. dispose clears a bitmap to transparent and queues it, get hands back
 * the oldest queued bitmap or creates a new one, and purge recycles what is still queued. A queued
 * bitmap is returned as is, without checking its width, height or config against the request.
 */
package com.draratro.drbd.epubreader2;

import logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

import java.util.LinkedList;
import java.util.Queue;

public class BitmapManager implements IBitmapManager {
    private Context mContext;
    /**
     * Bitmaps waiting for reuse, oldest first; dispose never adds null.
     */
    private Queue<Bitmap> mFreeList;

    private BitmapManager(Context context) {
        mContext = context;
        mFreeList = new LinkedList<Bitmap>();
    }

    public static IBitmapManager newInstance(Context context) {
        return new BitmapManager(context);
    }

    @Override
    public void dispose(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
            mFreeList.offer(bitmap);
            Logger.DEFAULT.debug("offer(%s)", bitmap.toString());
        }
    }

    @Override
    public Bitmap get(int width, int height) {
        Bitmap ret = mFreeList.poll();

        if (ret == null) {
            boolean isMultiWindow = false;

            // Odd widths and multi-window mode get ARGB_8888, everything else RGB_565
            if (mContext instanceof Activity) {
                // isInMultiWindowMode exists only from API level 24, so older devices and
                // non-Activity contexts count as single-window.
                if (Build.VERSION.SDK_INT >= 24) {
                    isMultiWindow = ((Activity) mContext).isInMultiWindowMode();
                }
            }

            // Example: outside multi-window, a request 1080 wide gets RGB_565 and one 1081 wide
            // gets ARGB_8888.
            if ( (width % 2 != 0) || (isMultiWindow) ) {
                ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Logger.DEFAULT.debug("createBitmap 8888 (%dx%d) -> %s", width, height, ret.toString());
            } else {
                ret = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Logger.DEFAULT.debug("createBitmap 565  (%dx%d) -> %s", width, height, ret.toString());
            }
        } else {
            Logger.DEFAULT.debug("poll(%s)", ret.toString());
        }
        return ret;
    }

    @Override
    public void purge() {
        Logger.DEFAULT.debug("purge all bitmaps");
        // Only bitmaps still in the pool are recycled; ones handed out by get and not yet disposed
        // are untouched.
        for (Bitmap b : mFreeList) {
            if (!b.isRecycled()) {
                b.recycle();
            }
        }
        mFreeList = new LinkedList<Bitmap>();
    }
}
