/*
 * Bookmark that can also carry a bitmap of the page. getPageImage may return null.
 */
package com.draratro.drbd.epubreader2.sview;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubBookmark;

public interface ISvBookmark extends IEpubBookmark {
    @Nullable
    Bitmap getPageImage();
}
