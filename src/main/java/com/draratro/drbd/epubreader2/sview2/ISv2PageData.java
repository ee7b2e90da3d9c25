package com.draratro.drbd.epubreader2.sview2;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;
import com.draratro.drbd.epubreader2.sview2.renderer.ISpreadPage;
import com.draratro.drbd.epubreader2.sview2.renderer.ISv2Renderer;

import java.util.List;

/**
 * One page of the fixed-layout reader (one spine item). Pages are chained in spine order through
 * prevPageData and nextPageData; the bitmap comes from the spine through the shared BitmapPool.
 */
public interface ISv2PageData {
    /** The next page, null on the last page. */
    @Nullable
    ISv2PageData nextPageData();

    /** The previous page, null on the first page. */
    @Nullable
    ISv2PageData prevPageData();

    boolean isFirstPage();

    boolean isLastPage();

    /** True once update has computed the rect and tap areas; false again after cleanup. */
    boolean isValid();

    void cleanup();

    /**
     * Recomputes the rect for the renderer's viewport, the bookmark flag and the tap areas.
     * @return true when the bookmark flag changed
     */
    boolean update(ISv2Renderer renderer);

    /** True once after each update; reading it clears it. */
    boolean isUpdated();

    /**
     * Advances an animated page (GIF) when its delay has passed since the last advance.
     * @return true when the frame changed
     */
    boolean updateFrame(long tick);

    /** Rereads the bookmark flag from the markup store; true when it changed. */
    boolean updateBookmark();

    void resetLastTick();

    void updateTapArea();

    @NonNull
    List<ISv2Area> getSv2TapAreas();

    boolean isBookmarked();

    int getRealBitmapWidth();

    int getRealBitmapHeight();

    /** The spine's spread property, 0 to 3; 4 when unknown or without a spine. */
    int getSpread();

    @Nullable
    Bitmap getBitmap();

    boolean hasAnimation();

    void resetAnimation();

    /** Gives the page's bitmap back to the BitmapPool. */
    void purgeBitmap();

    /** The CFI step of the page's spine item, e.g. "/6/4". */
    String getCfiStep();

    /** 1-based: getPageIndex() + 1. */
    int getPageNumber();

    int getPageIndex();

    /** The book's direction when the page was created, -1 when unknown. */
    int getPageDirection();

    /** The page's rect in model coordinates (centred on 0, top above bottom). */
    @NonNull
    RectF getRect();

    float getWidth();

    float getHeight();

    ISpreadPage getSpreadPage();

    void setSpreadPage(ISpreadPage spreadPage);
}
