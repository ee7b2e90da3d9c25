/*
 * Holds bitmaps under random UUID keys. push stores a bitmap and returns its new key, and pop
 * removes and returns it, giving null for an unknown or already popped key.
 */
package com.draratro.drbd.epubreader2;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.UUID;

public class RdkImageCache extends HashMap<String, Bitmap> implements IRdkImageCache {
    private RdkImageCache() {
    }

    public static IRdkImageCache newInstance() {
        return new RdkImageCache();
    }

    @Override
    @Nullable
    public Bitmap pop(@NonNull String imageId) {
        return remove(imageId);
    }

    @Override
    @NonNull
    public String push(@NonNull Bitmap bmp) {
        String uuid = UUID.randomUUID().toString();
        put(uuid, bmp);
        return uuid;
    }
}
