/*
 * Contract for getting bitmaps by size, returning them, and purging them.
 */
package com.draratro.drbd.epubreader2;

import android.graphics.Bitmap;

public interface IBitmapManager {
    Bitmap get(int width, int height);
    void dispose(Bitmap bitmap);
    void purge();
}
