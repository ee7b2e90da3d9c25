/*
 * Keeps a small cache of page data keyed by each page's start index, building entries on demand
 * with one shared bitmap manager. Once more than six entries are held, it evicts the one farthest
 * from the page just added. Bookmark, highlight and hit-test calls scan every cached entry and
 * compare CFI strings; they either update the page info's bookmark lists and flags or report
 * matches through callbacks. reset cleans up every entry before purging the bitmap manager. An
 * optional debug monitor is given the live map itself.
 */
package com.draratro.drbd.epubreader2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

/**
 * <p>provide access to page data</p>
 */

public class PageDataProvider implements IPageDataProvider {
    /**
     * Shared by every PageData built here; reset purges it only after the cached pages are cleaned
     * up.
     */
    private IBitmapManager mBitmapManager;
    /**
     * Cache capacity: put evicts one entry as soon as the map holds more than this many, and the
     * debug monitor receives this value along with the map.
     */
    private final int mNumberOfPageInfo = 6;
    /**
     * Keyed by IEpubPageInfo.getStartIndex(). Being a concurrent map, it lets reset and put remove
     * entries while iterating over its keys.
     */
    @NonNull private ConcurrentHashMap<Integer,IPageData> mPageDataMap = new ConcurrentHashMap<>();
    @Nullable private IDebugMonitor mDebugMonitor;

    /**
     * <p>Get a new instance.</p>
     * @param context  a context.
     */
    public static PageDataProvider newInstance(final Context context) {
        return new PageDataProvider(context);
    }

    private PageDataProvider(@NonNull final Context context) {
        mBitmapManager = BitmapManager.newInstance(context);
    }

    @Override
    public void addBookmark(final IEpubBookmark bookmark) {
        // Compares the bookmark's start CFI, ignoring case, with the top CFI of the lower and the
        // higher page of every entry. A match appends that CFI to the page's list and sets that
        // page's flag, leaving the other flag as it was. Null or empty top CFIs never match.
        final String cfi = bookmark.getStartCfi();
        for (final IPageData info: mPageDataMap.values()) {
            final IEpubPageInfo dic = info.getPageInfo();
            String topCfi = dic.getLowerPageTopCfi();
            if (!TextUtils.isEmpty(topCfi) && topCfi.equalsIgnoreCase(cfi)) {
                dic.getLowerPageBookmarkCfiList().add(topCfi);
                dic.updateBookmark(true, dic.getHigherPageHasBookMark());
            }
            topCfi = dic.getHigherPageTopCfi();
            if (!TextUtils.isEmpty(topCfi) && topCfi.equalsIgnoreCase(cfi)) {
                dic.getHigherPageBookmarkCfiList().add(topCfi);
                dic.updateBookmark(dic.getLowerPageHasBookmark(), true);
            }
        }
    }

    @Override
    public IPageData createPageData(final int widthPixels,
                                    final int heightPixels,
                                    @NonNull final IEpubPageInfo pageInfo) {
        // A cached entry for the start index is returned as is, and the given size is ignored.
        // Only a miss builds a new PageData, and storing it through put may evict another page.
        Logger.debug("createPageData(index:%d)", pageInfo.getStartIndex());
        IPageData pageData = mPageDataMap.get(pageInfo.getStartIndex());
        if (pageData == null) {
            Logger.debug("PageData.newInstance(%d)", pageInfo.getStartIndex());
            pageData = PageData.newInstance(mBitmapManager, widthPixels, heightPixels, pageInfo);
            put(pageData);
        }
        return pageData;
    }

    @Override
    public void delBookmark(final IEpubBookmark bookmark) {
        // For each CFI in either bookmark list that equals the bookmark's start CFI, ignoring
        // case, the CFI is removed and only that page's flag is cleared.
        final String cfi = bookmark.getStartCfi();
        for (final IPageData info: mPageDataMap.values()) {
            final Iterator lowerPageIterator = info.getPageInfo().getLowerPageBookmarkCfiList().iterator();
            while(lowerPageIterator.hasNext()) {
                String topCfi = (String)lowerPageIterator.next();
                if (topCfi.equalsIgnoreCase(cfi)) {
                    info.getPageInfo().getLowerPageBookmarkCfiList().remove(topCfi);
                    info.getPageInfo().updateBookmark(false, info.getPageInfo().getHigherPageHasBookMark());
                }
            }
            final Iterator higherPageIterator = info.getPageInfo().getHigherPageBookmarkCfiList().iterator();
            while(higherPageIterator.hasNext()) {
                String topCfi = (String)higherPageIterator.next();
                if (topCfi.equalsIgnoreCase(cfi)) {
                    info.getPageInfo().getHigherPageBookmarkCfiList().remove(topCfi);
                    info.getPageInfo().updateBookmark(info.getPageInfo().getLowerPageHasBookmark(), false);
                }
            }
        }
    }

    @Override
    public void delHighlight(@Nullable final IEpubHighlight highlight, @Nullable final IUpdateHighlightCallback cb) {
        if (highlight == null || cb == null) {
            return;
        }
        // Nothing happens unless both arguments are given. Pages are matched by the highlight's
        // start CFI only, and each page that matches is passed to the callback, which does the
        // update itself.
        final String cfi = highlight.getStartCfi();
        for (final IPageData info: mPageDataMap.values()) {
            if (info.hitTest(cfi)) {
                cb.onPageModifiedByUpdateHighlight(info, highlight);
            }
        }
    }

    @Override
    @Nullable
    public IPageData getPageData(final int pageIndex) {
        // Returns null for a page that is not cached, for example after eviction by put or after
        // reset.
        return mPageDataMap.get(pageIndex);
    }

    @Override
    public boolean hitTestCfi(@NonNull final String cfiStringRight, @Nullable final String cfiStringLeft) {
        // Returns true as soon as any cached page contains the right CFI, or contains the left CFI
        // when that one is non-empty. With an empty cache the result is false.
        for (final IPageData info : mPageDataMap.values()) {
            if (info.hitTest(cfiStringRight) || (!TextUtils.isEmpty(cfiStringLeft) && info.hitTest(cfiStringLeft))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void reset() {
        Logger.debug("### reset ###");
        // Every entry is removed and cleaned up before the bitmap manager is purged, and the debug
        // monitor is reset last.
        Iterator iterator = mPageDataMap.keySet().iterator();
        while(iterator.hasNext()) {
            int index = ((Integer)iterator.next()).intValue();
            mPageDataMap.remove(index).cleanup();
        }
        mBitmapManager.purge();
        Logger.debug("cleaned up all page data: mPageDataMap.size()=%d", mPageDataMap.size());
        if (mDebugMonitor != null) {
            mDebugMonitor.reset();
        }
    }

    @Override
    public void setDebugMonitor(@Nullable final IDebugMonitor monitor) {
        // The monitor gets the live map, not a copy, and is invalidated at once so it reflects the
        // current entries; passing null detaches it.
        mDebugMonitor = monitor;
        if (mDebugMonitor != null) {
            mDebugMonitor.setTargetTable(mPageDataMap, mNumberOfPageInfo);
            mDebugMonitor.invalidate();
        }
    }

    @Override
    public void setInvalidFlags() {
        Iterator pageDataIterator = mPageDataMap.keySet().iterator();
        while(pageDataIterator.hasNext()) {
            IPageData pageData = mPageDataMap.get((Integer)pageDataIterator.next());
            if (pageData != null) {
                pageData.setValid(false);
            }
        }
    }

    @Override
    public boolean updatePageData(@NonNull final IEpubPageInfo pageInfo, @Nullable final IUpdateBookmarkCallback cb) {
        // Touches only an already cached page: returns true when one exists for the start index,
        // and false otherwise without creating one.
        final IPageData pageData = mPageDataMap.get(pageInfo.getStartIndex());
        if (pageData != null) {
            // Flags are copied, and the callback is notified, only when the lower or higher
            // bookmark flag differs from the stored one.
            if (pageData.getPageInfo().getLowerPageHasBookmark() != pageInfo.getLowerPageHasBookmark()
                    || pageData.getPageInfo().getHigherPageHasBookMark() != pageInfo.getHigherPageHasBookMark()) {
                pageData.getPageInfo().updateBookmark(pageInfo.getLowerPageHasBookmark(), pageInfo.getHigherPageHasBookMark());
                if (cb != null) {
                    cb.onModified(pageData);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Eviction ranks pages by squared distance from the new start index, which orders them like
     * absolute distance. Example: with pages 0 to 5 cached, adding page 10 gives squared distances
     * 100, 81, 64, 49, 36, 25 and 0, so page 0 is removed. The new page scores 0 and is never
     * chosen, and because the comparison is strict, a tie goes to the key met first in iteration.
     */
    private void put(@NonNull final IPageData pageData) {
        final int newPageIndex = pageData.getPageInfo().getStartIndex();
        Logger.debug("put %d", newPageIndex);
        mPageDataMap.put(newPageIndex, pageData);
        if (mPageDataMap.size() > mNumberOfPageInfo) {
            int removePageIndex = -1;
            int maxDistance = 0;
            Iterator<Integer> keysIterator = mPageDataMap.keySet().iterator();
            while (keysIterator.hasNext()) {
                final int index = keysIterator.next();
                final int distance = newPageIndex - index;
                final int distanceSquare = distance * distance;
                if (maxDistance < distanceSquare) {
                    maxDistance = distanceSquare;
                    removePageIndex = index;
                }
            }
            mPageDataMap.remove(removePageIndex).cleanup();
            Logger.debug("removed %d", removePageIndex);
        }

        // For debug
        Iterator<Integer> keysIterator = mPageDataMap.keySet().iterator();
        while (keysIterator.hasNext()) {
            final int index = keysIterator.next();
            if (index == newPageIndex) {
                Logger.debug("page %d <= added", index);
            } else {
                Logger.debug("page %d", index);
            }
        }
    }
}
