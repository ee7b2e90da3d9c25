/*
 * Stand-in for com.draratro.jp.DrmManager.MetadataParser of the DRM library, which reads a book's
 * OPF metadata (layout, direction, title, cover ...) out of its protected container through the
 * native engine. The engine can't be had, so no metadata is read: every query answers as for a
 * book whose metadata declares nothing.
 */
package com.draratro.jp.DrmManager;

import android.graphics.Bitmap;

public class MetadataParser {
    private final String mPath;

    public MetadataParser(String path) {
        mPath = path;
    }

    /** rendition:layout is pre-paginated. */
    public boolean isFixed() {
        return false;
    }

    /** page-progression-direction is rtl. */
    public boolean isRtL() {
        return false;
    }

    /** page-progression-direction is ltr. */
    public boolean isLtR() {
        return false;
    }

    /** rendition:flow is scrolled (webtoon). */
    public boolean isScrolled() {
        return false;
    }

    public String getTitle() {
        return null;
    }

    /** rendition:orientation, null when not declared. */
    public String getRenditionOrientation() {
        return null;
    }

    /** rendition:spread, null when not declared. */
    public String getRenditionSpread() {
        return null;
    }

    /** All metadata elements; null when none could be read. */
    public MetadataElement[] getElementsAll() {
        return null;
    }

    public Bitmap getCoverImage() {
        return null;
    }

    public void close() {
    }

    @Override
    public String toString() {
        return "MetadataParser(" + mPath + ")";
    }
}
