package com.draratro.drbd.epubreader2.sview2;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubSetting;
import com.draratro.drbd.epubreader2.sview2.renderer.ISpreadPage;

/**
 * What the renderers get from the view they draw in (the GL surface view): its GL thread and
 * render requests, the current page, the book's settings and the timing of page turns; and the
 * notices they send back to it.
 */
public interface ISv2RenderingInfo {
    /**
     * Results of a shift, given to IShiftCallback.
     */
    interface IShiftCallback {
        void onCompleted(int shiftResult);
    }

    /** True when one of the app's debug flags in mask is set. */
    boolean checkAppFlags(int mask);

    /** Runs r on the GL thread. */
    void queueEvent(Runnable r);

    void requestRender();

    int getContentDirection();

    int getDisplayOrientation();

    @Nullable
    IEpubSetting getEpubSetting();

    @Nullable
    ISv2PageData getCurrentPageData();

    @Nullable
    ISpreadPage getCurrentSpreadPage();

    void setCurrentPageData(ISv2PageData pageData, boolean lazyUpdatePool);

    void setCurrentPageData(int pageIndex, boolean lazyUpdatePool);

    @Nullable
    String getStartCfi();

    void setStartCfi(String cfi);

    /** Moves the page window by one page (or cancels, per shift) and reports through callback. */
    void shift(int shift, @Nullable IShiftCallback callback);

    void shiftSpreadPage(int shift, @Nullable IShiftCallback callback);

    void forceShift(int direction);

    void currentPageUpdated();

    void onPageChanged();

    void onPageTurnCompleted(int pageResult);

    void onSurfaceUpdated(int width, int height);

    float getDistanceForVolumeKey();

    long getDurationPerPage();

    long getMaxDuration();

    long getMinDuration();

    float getMaxScrollDistance();

    float getOverScrollLength();

    float getVelocityAdjust();
}
