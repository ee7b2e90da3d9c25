package com.draratro.drbd.epubreader2.sview;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IPageData;
import com.draratro.drbd.epubreader2.opf.ISpine;

/**
 * Supplies page data by spine index and disposes of it. get may return null, and dispose accepts
 * null.
 */
interface IPageDataFactory
{
    void mark(ISpine spine, boolean mark);
    /**
     * Get page data
     *
     * @param spineIndex spine index
     * @return SvPageData instance or null
     */
    @Nullable ISvPageData get(int spineIndex);
    /**
     * dispose PageData
     *
     * @param page Page data instance
     */
    void dispose(@Nullable IPageData page);
    /**
     * @param spineIndex spine index
     * @param start Page index start
     * @param end Page index end
     */
    void reset(int spineIndex, int start, int end);

    void setEpubPackage(IEpubPackage epubPackage);
}
