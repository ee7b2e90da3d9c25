/*
 * Common contract for a rectangular page area that points to an href.
 */
package com.draratro.drbd.epubreader2.opf;

import android.graphics.RectF;

import androidx.annotation.NonNull;

public interface IAreaElement {
    String getHref();

    @NonNull
    RectF getRect();

    void setHref(String href);
}
