package com.draratro.drbd.epubreader2.sview2;

import android.content.Context;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.sview2.renderer.SpreadCenter;
import com.draratro.drbd.epubreader2.sview2.renderer.SpreadLeftRight;
import com.draratro.drbd.epubreader2.sview2.renderer.SpreadPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs pages into spreads by their spread property, the way SpineList.updatePageList does for
 * spines: in left-to-right books a "left" or "auto" page waits and a following "right" or "auto"
 * page joins it; in right-to-left books left and right swap roles. "none" and "center" pages first
 * flush a waiting page alone, then take a centre spread of their own. A waiting page that was the
 * book's first page and stays alone goes to the other side. The spreads are chained in order.
 */
class SpreadPageSet implements ISpreadPageSet {
    private static final int kNone = 0;
    private static final int kLeft = 1;
    private static final int kRight = 2;
    private static final int kCenter = 3;
    private static final int kAuto = 4;

    private final Context mContext;
    private final List<ISv2PageData> mPages = new ArrayList<>();
    private final List<SpreadPage> mSpreads = new ArrayList<>();
    @Nullable
    private SpreadPage mLast;

    private SpreadPageSet(Context context) {
        mContext = context;
    }

    static ISpreadPageSet newInstance(Context context) {
        return new SpreadPageSet(context);
    }

    @Override
    public void add(ISv2PageData pageData) {
        mPages.add(pageData);
    }

    private void addCenter(ISv2PageData page) {
        mLast = SpreadCenter.newInstance(mContext, page, mLast);
        mSpreads.add(mLast);
    }

    private void addLeftRight(@Nullable ISv2PageData left, @Nullable ISv2PageData right) {
        mLast = SpreadLeftRight.newInstance(mContext, left, right, mLast);
        mSpreads.add(mLast);
    }

    /** A page that stays alone: centre pages in the middle, others on their side. */
    private void flush(ISv2PageData page, boolean rtl, boolean first) {
        switch (page.getSpread()) {
            case kNone:
            case kCenter:
                addCenter(page);
                break;
            case kLeft:
                addLeftRight(page, null);
                break;
            case kRight:
                addLeftRight(null, page);
                break;
            case kAuto:
            default:
                // The first page goes to the side it would take as the second of a pair.
                if (rtl == first) {
                    addLeftRight(page, null);
                } else {
                    addLeftRight(null, page);
                }
                break;
        }
    }

    @Override
    public void commit() {
        ISv2PageData deferred = null;
        boolean bFirstPage = true;
        boolean bFirst = false;
        for (ISv2PageData page : mPages) {
            boolean rtl = page.getPageDirection() == 1;
            switch (page.getSpread()) {
                case kNone:
                case kCenter:
                    if (deferred != null) {
                        flush(deferred, rtl, bFirst);
                        deferred = null;
                        bFirst = false;
                    }
                    addCenter(page);
                    break;
                case kLeft:
                    if (rtl) {
                        addLeftRight(page, deferred);
                        deferred = null;
                    } else {
                        // The waiting page can't pair with this one: it goes alone, to the right when it
                        // was the first page.
                        if (deferred != null) {
                            if (bFirst) {
                                addLeftRight(null, deferred);
                            } else {
                                addLeftRight(deferred, null);
                            }
                        }
                        bFirst = bFirstPage;
                        deferred = page;
                    }
                    break;
                case kRight:
                    if (!rtl) {
                        addLeftRight(deferred, page);
                        deferred = null;
                        bFirst = false;
                    } else {
                        if (deferred != null) {
                            if (bFirst) {
                                addLeftRight(deferred, null);
                            } else {
                                addLeftRight(null, deferred);
                            }
                        }
                        bFirst = bFirstPage;
                        deferred = page;
                    }
                    break;
                case kAuto:
                default:
                    if (deferred != null) {
                        if (rtl) {
                            addLeftRight(page, deferred);
                        } else {
                            addLeftRight(deferred, page);
                        }
                        deferred = null;
                        bFirst = false;
                    } else {
                        bFirst = bFirstPage;
                        deferred = page;
                    }
                    break;
            }
            bFirstPage = false;
        }
        // A page still waiting at the end keeps its own side (an "auto" one the side it waited on,
        // or the other side when it was the first page).
        if (deferred != null) {
            flush(deferred, deferred.getPageDirection() == 1, bFirst);
        }
        mPages.clear();
    }

    @Override
    public void cleanup() {
        mSpreads.clear();
        mPages.clear();
        mLast = null;
    }
}
