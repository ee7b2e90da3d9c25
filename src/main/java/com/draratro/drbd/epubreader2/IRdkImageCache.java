/*
 * Acts as a Map from String keys to Bitmaps. push takes a bitmap and returns a non-null String,
 * and pop takes such a key and may return null.
 */
package com.draratro.drbd.epubreader2;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface IRdkImageCache extends Map<String, Bitmap> {
	@NonNull
	public String push(@NonNull Bitmap val);

	@Nullable
	public Bitmap pop(@NonNull String key);

	@Override
	void clear();
}
