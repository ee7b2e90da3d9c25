/*
 * Builds one page-data object per spine entry of an EPUB package and serves them to the viewer by
 * index, CFI or URI. setEpubPackage must run first: it picks the markup store, then walks the
 * spine list in order, creating each page linked to the one before it, storing it under its spine
 * index and adding it to a new spread-page set. Each page works out its centered on-screen
 * rectangle from its bitmap and the renderer, steps frame animation, builds tap areas and tracks
 * its bookmark flag. Every lookup refreshes the bookmark flag of the page it returns, and reset,
 * dispose and close clean pages up.
 */
package com.draratro.drbd.epubreader2.sview2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubMarkupStore;
import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IReaderApplication;
import com.draratro.drbd.epubreader2.opf.IAreaElement;
import com.draratro.drbd.epubreader2.opf.IAudioElement;
import com.draratro.drbd.epubreader2.opf.ILinkElement;
import com.draratro.drbd.epubreader2.opf.ISpine;
import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;
import com.draratro.drbd.epubreader2.sview2.area.Sv2AreaAudio;
import com.draratro.drbd.epubreader2.sview2.area.Sv2AreaLink;
import com.draratro.drbd.epubreader2.sview2.renderer.ISpreadPage;
import com.draratro.drbd.epubreader2.sview2.renderer.ISv2Renderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.media.EpubCfi;
import logging.Logger;

public class Sv2PageDataFactory implements ISv2PageDataFactory {

    /**
     * Keyed by spine index; as a LinkedHashMap it iterates in insertion order, which is spine-list
     * order, so getPageIndexFromCfi's position count and the lookups' first-match rule follow
     * reading order.
     */
    @NonNull
    private HashMap<Integer, Sv2PageData> mPageDataStorage;
    private Context mContext;
    /**
     * Stays false from construction until reset() completes; setEpubPackage does not change it.
     */
    private boolean bInitialized;
    /**
     * Set by setEpubPackage; pages read it for their direction and pass it to their tap areas.
     */
    @Nullable
    private IEpubPackage mEpubPackage = null;
    /**
     * Null until setEpubPackage; while null every page reports itself as not bookmarked.
     */
    @Nullable
    private ISv2MarkupStore mMarkupStore;
    /**
     * Created for each setEpubPackage call that has a spine list; close cleans it and sets it back
     * to null.
     */
    @Nullable
    private ISpreadPageSet mSpreadPageSet;

    /**
     * Constructor
     * @param context Context
     */
    private Sv2PageDataFactory(Context context) {
        mContext = context;
        mPageDataStorage = new LinkedHashMap<Integer, Sv2PageData>();
        mSpreadPageSet = null;
        bInitialized = false;
    }

    /**
     * Sv2PageData
     */
    public class Sv2PageData implements ISv2PageData {

        /**
         * Neighbour links, set only in the constructor; the first page has no previous and the
         * last no next, which isFirstPage and isLastPage rely on.
         */
        ISv2PageData mPrevPageData = null;
        ISv2PageData mNextPageData = null;
        /**
         * False while an update is running and after cleanup; true only once update has computed
         * the rect and tap areas.
         */
        private boolean bValid = false;
        /**
         * One-shot flag raised by update or a busy updateFrame and consumed by isUpdated.
         */
        private boolean bUpdated = false;
        private int mPageIndex = 0;
        private int mPageDirection = -1;
        @NonNull
        private RectF mRect = null;
        /**
         * -1 means no reference tick yet, so the next updateFrame only records the tick instead of
         * advancing.
         */
        private long lastTick = -1L;
        @NonNull
        private List<ISv2Area> mTapArea = null;
        /**
         * Guards the one-time build of tap areas; cleanup clears it so the areas are built again
         * later.
         */
        private boolean bTapAreaInitialized = false;
        private boolean bBookmarked = false;
        private ISpine mSpine = null;
        private ISpreadPage mSpreadPage = null;

        /**
         * setter for SpreadPage
         */
        @Override
        public void setSpreadPage(ISpreadPage sp) {
            mSpreadPage = sp;
        }

        /**
         * Constructor
         */
        public Sv2PageData(int pageIndex, ISpine spine, @Nullable Sv2PageData prevPageData) {
            // Registers with the application's object monitor only when the application implements
            // IReaderApplication.
            if (mContext.getApplicationContext() instanceof IReaderApplication) {
                ((IReaderApplication) mContext.getApplicationContext()).getObjectMonitor().register(this);
            }

            mPageIndex = pageIndex;
            mRect = new RectF();
            mTapArea = new LinkedList<ISv2Area>();
            bTapAreaInitialized = false;
            bBookmarked = false;
            // Direction stays -1 if no package has been set.
            mPageDirection = -1;
            if (mEpubPackage != null) {
                mPageDirection = mEpubPackage.getDirection();
            }

            mSpine = spine;
            // Links both ways: this page points back to the previous one, and the previous one's
            // next becomes this page, so building pages in order yields a doubly linked chain.
            if (prevPageData != null) {
                mPrevPageData = prevPageData;
                prevPageData.mNextPageData = this;
            }

            bValid = false;
        }

        /**
         * getter for NextPageData
         */
        @Override
        @Nullable
        public ISv2PageData nextPageData() {
            return mNextPageData;
        }

        /**
         * getter for PrevPageData
         */
        @Override
        @Nullable
        public ISv2PageData prevPageData() {
            return mPrevPageData;
        }

        /**
         * isValid
         */
        @Override
        public boolean isValid() {
            return bValid;
        }

        /**
         * cleanup
         */
        @Override
        public void cleanup() {
            // Marks the page invalid, releases the spine's resources and drops the tap areas,
            // clearing the init flag so the next updateTapArea rebuilds them.
            bValid = false;
            if (mSpine != null) {
                mSpine.cleanup();
            }
            mTapArea.clear();
            bTapAreaInitialized = false;
        }

        /**
         * update
         */
        @Override
        public boolean update(ISv2Renderer renderer) {

            boolean ret = false;

            // Cleared first so the page reads as invalid until the rect and tap areas below are
            // recomputed.
            bValid = false;

            // Bookmark state is refreshed only when webtoon mode is off; in webtoon mode the
            // method always returns false.
            if (!Sv2WebtoonUniqueDataBridge.getInstance().isWebtoonEnabled()) {
                ret = updateBookmark();
            }

            if (mSpine != null) {
                Bitmap bmp = mSpine.getBitmap();
                // With no bitmap loaded the rect is emptied, giving zero width and height.
                if (bmp != null) {
                    calcRectOnRenderer(renderer, bmp);
                } else {
                    mRect.setEmpty();
                }
            }

            updateTapArea();

            bValid = true;
            bUpdated = true;

            // True only when the bookmark state changed during this update.
            return ret;
        }

        /**
         * isUpdated
         */
        @Override
        public boolean isUpdated() {
            // Reading clears the flag, so after one update the first call returns true and a
            // second returns false.
            if (bUpdated) {
                bUpdated = false;
                return true;
            }

            return false;
        }

        /**
         * updateFrame
         */
        @Override
        public boolean updateFrame(long tick) {
            boolean bRet = false;
            // The animation branch runs only when the spine has an animation and it is active; it
            // returns true even on ticks that do not advance, so the page keeps being redrawn.
            if (mSpine != null &&
                    mSpine.hasAnimation() &&
                    mSpine.isAnimationActive()
                    ) {
                if (lastTick != -1L) {
                    int delay = mSpine.getDelay();
                    Logger.debug("ANI: lastTick:%d delay:%d lastTick+delay:%d tick:%d",
                            lastTick, delay, lastTick + delay, tick);

                    // Strict comparison: with lastTick 1000 and delay 100, tick 1100 does not
                    // advance but tick 1101 does and becomes the new lastTick.
                    if (lastTick + delay < tick) {
                        Logger.debug("ANI: advance");
                        mSpine.advance();
                        lastTick = tick;
                    }
                } else {
                    lastTick = tick;
                }
                bRet = true;
            }

            // Each tap area also receives the tick; any one reporting a change marks the page busy
            // and updated.
            List<ISv2Area> areaList = getSv2TapAreas();
            for (ISv2Area tapArea : areaList) {
                if (tapArea.setTick(tick)) {
                    bRet = true;
                }
            }

            if (bRet) {
                bUpdated = true;
            }

            return bRet;
        }

        /**
         * updateBookmark
         */
        @Override
        public boolean updateBookmark() {
            boolean bRet = false;
            // The previous value is kept to detect a change; the flag is then cleared, so with
            // index -1 or no markup store the page reads as unmarked.
            boolean bMarked = bBookmarked;
            bBookmarked = false;
            if (mPageIndex != -1 && mMarkupStore != null) {
                bBookmarked = mMarkupStore.isMarked(this);
            }

            if (bMarked != bBookmarked) {
                bRet = true;
            }

            return bRet;
        }

        /**
         * resetLastTick
         */
        @Override
        public void resetLastTick() {
            // The next updateFrame records a fresh reference tick rather than comparing against a
            // stale one.
            lastTick = -1L;
        }

        /**
         * updateTapArea
         */
        @Override
        public void updateTapArea() {

            // Runs once per page until cleanup. Each audio or link element becomes an area whose
            // target rect covers the whole bitmap in image pixels, from (0,0) to (width,height).
            // If no bitmap is loaded at that moment the element is skipped, and since the flag is
            // already set it is not retried until cleanup. An element implementing both interfaces
            // yields two areas.
            if (!bTapAreaInitialized) {
                bTapAreaInitialized = true;
                List<IAreaElement> list = mSpine.getAreaElementList();
                Iterator<IAreaElement> it = list.iterator();
                while (it.hasNext()) {
                    IAreaElement elem = it.next();
                    if (elem instanceof IAudioElement) {
                        IAudioElement audioElem = (IAudioElement) elem;
                        RectF targetRect = null;
                        Bitmap bmp = mSpine.getBitmap();
                        if (bmp != null) {
                            targetRect = new RectF(
                                    0.0f,
                                    0.0f,
                                    bmp.getWidth(),//imgWidth
                                    bmp.getHeight()//imgHeight
                            );

                            mTapArea.add(
                                    Sv2AreaAudio.newInstance(
                                            mEpubPackage,
                                            audioElem,
                                            targetRect,
                                            mContext
                                    )
                            );
                        }
                    }

                    if (elem instanceof ILinkElement) {
                        ILinkElement linkAreaElem = (ILinkElement) elem;
                        RectF targetRect = null;
                        Bitmap bmp = mSpine.getBitmap();
                        if (bmp != null) {
                            targetRect = new RectF(
                                    0.0f,
                                    0.0f,
                                    bmp.getWidth(),//imgWidth
                                    bmp.getHeight()//imgHeight
                            );
                            mTapArea.add(
                                    Sv2AreaLink.newInstance(
                                            mEpubPackage,
                                            linkAreaElem,
                                            targetRect,
                                            mContext
                                    )
                            );
                        }
                    }
                }
            }
        }

        /**
         * getSv2TapAreas
         */
        @Override
        @NonNull
        public List<ISv2Area> getSv2TapAreas() {
            return mTapArea;
        }

        /**
         * isBookmarked
         */
        @Override
        public boolean isBookmarked() {
            return bBookmarked;
        }

        /**
         * getter for RealBitmapWidth
         */
        @Override
        public int getRealBitmapWidth() {
            int width = 0;
            if (mSpine != null) {
                // Size comes from BitmapPool's info for the spine index, not from the currently
                // held bitmap; 0 when there is no spine or the pool has no info.
                BitmapPool.BitmapInfo info = BitmapPool.getInstance().getInfo(mSpine.getSpineIndex());
                if (info != null) {
                    width = info.getWidth();
                }
            }
            return width;
        }

        /**
         * getter for RealBitmapHeight
         */
        @Override
        public int getRealBitmapHeight() {
            int height = 0;
            if (mSpine != null) {
                BitmapPool.BitmapInfo info = BitmapPool.getInstance().getInfo(mSpine.getSpineIndex());
                if (info != null) {
                    height = info.getHeight();
                }
            }
            return height;
        }

        /**
         * getter for Spread
         */
        @Override
        public int getSpread() {
            // Spine values 0 to 3 pass through unchanged; any other value, or a missing spine,
            // yields 4.
            if (mSpine != null) {

                int spread = mSpine.getSpread();

                if (spread == 0) {
                    return 0;
                }

                if (spread == 1) {
                    return 1;
                }

                if (spread == 2) {
                    return 2;
                }

                if (spread == 3) {
                    return 3;
                }
            }

            return 4;
        }

        /**
         * getter for Bitmap
         */
        @Override
        public Bitmap getBitmap() {
            if (mSpine != null) {
                return mSpine.getBitmap();
            }
            return null;
        }

        /**
         * hasAnimation
         */
        @Override
        public boolean hasAnimation() {
            return mSpine != null && mSpine.hasAnimation();
        }

        /**
         * resetAnimation
         */
        @Override
        public void resetAnimation() {
            if (mSpine.hasAnimation()) {
                mSpine.resetAnimation();
            }
        }

        /**
         * purgeBitmap
         */
        @Override
        public void purgeBitmap() {
            if (mSpine != null) {
                // Hands the spine's bitmap back to BitmapPool; the page's rect and tap areas are
                // left as they are.
                BitmapPool.getInstance().releaseBitmap(mSpine.getSpineIndex(), false);
            }
        }

        /**
         * getter for CfiStep
         */
        @Override
        public String getCfiStep() {
            if (mSpine != null) {
                return mSpine.getCfiStep();
            }

            return null;
        }

        /**
         * getter for PageNumber
         */
        @Override
        public int getPageNumber() {
            // One-based: page index 0 is page number 1.
            return mPageIndex + 1;
        }

        /**
         * getter for PageIndex
         */
        @Override
        public int getPageIndex() {
            return mPageIndex;
        }

        /**
         * getter for PageDirection
         */
        @Override
        public int getPageDirection() {
            return mPageDirection;
        }

        /**
         * getter for Rect
         */
        @Override
        @NonNull
        public RectF getRect() {
            return mRect;
        }

        /**
         * getter for Width
         */
        @Override
        public float getWidth() {
            // Width is right minus left of a rect centered on the origin, for example 1.6 when
            // left is -0.8 and right is 0.8.
            return mRect.right - mRect.left;
        }

        /**
         * getter for Height
         */
        @Override
        public float getHeight() {
            // Top minus bottom, because calcRectOnRenderer puts top above the origin (positive)
            // and bottom below it; for h = 2 that is 1 - (-1) = 2.
            return mRect.top - mRect.bottom;
        }

        /**
         * getter for SpreadPage
         */
        @Override
        public ISpreadPage getSpreadPage() {
            return mSpreadPage;
        }

        /**
         * getter for FirstPage
         */
        @Override
        public boolean isFirstPage() {
            return mPrevPageData == null;
        }

        /**
         * getter for LastPage
         */
        @Override
        public boolean isLastPage() {
            return mNextPageData == null;
        }

        @Override
        public String toString() {
            if (mSpine != null) {
                return String.format(Locale.US,
                        "index:%d center:%d,[%s]",
                        mPageIndex,
                        mSpine.getPageNumber(),
                        mSpine.getCfiStep());
            }
            return String.format(Locale.US,
                    "index:%d spine:null",
                    mPageIndex);
        }

        /**
         * calcRectOnRenderer
         */
        private void calcRectOnRenderer(ISv2Renderer renderer, Bitmap bmp) {
            // Fits the bitmap inside the screen while keeping its aspect ratio, then expresses
            // that size as a share of the viewport.
            float imgWidth = (float) bmp.getWidth();
            float imgHeight = (float) bmp.getHeight();
            float dispWidth = renderer.getScreenWidth();
            float dispHeight = renderer.getScreenHeight();

            float scaleX = dispWidth / imgWidth;
            float scaleY = dispHeight / imgHeight;
            // The smaller ratio wins. For an image of 1000x2000 on a 1080x1920 screen, scaleX is
            // 1.08 and scaleY is 0.96, so scale is 0.96, giving 960x1920 pixels.
            float scale = scaleX > scaleY ? scaleY : scaleX;

            float w = imgWidth * scale;
            float h = imgHeight * scale;
            // Pixel size becomes viewport units via the fraction of the screen used: continuing
            // the example with a viewport 2.0 wide and 2.0 high, w = 2.0 * 960/1080 ≈ 1.78 and h =
            // 2.0 * 1920/1920 = 2.0.
            w = renderer.getViewportWidth() * (w / dispWidth);
            h = renderer.getViewportHeight() * (h / dispHeight);

            // The rect is centered on the origin with y growing upward, so top is +h/2 and bottom
            // is -h/2.
            mRect.left = -w / 2.0f;
            mRect.right = w / 2.0f;
            mRect.top = h / 2.0f;
            mRect.bottom = -h / 2.0f;
        }
    }

    /**
     * Alloc instance
     */
    public static Sv2PageDataFactory newInstance(Context context) {
        return new Sv2PageDataFactory(context);
    }

    /**
     * close
     */
    @Override
    public void close() {
        // Cleans every page through reset, then empties storage so getMaxPageNumber becomes 0, and
        // releases the spread-page set.
        reset();
        mPageDataStorage.clear();
        if (mSpreadPageSet != null) {
            mSpreadPageSet.cleanup();
            mSpreadPageSet = null;
        }
    }

    /**
     * getMaxPageNumber
     */
    @Override
    public int getMaxPageNumber() {
        // Counts stored pages, one per spine entry added by setEpubPackage.
        return mPageDataStorage.size();
    }

    /**
     * getPageIndexFromCfi
     */
    @Override
    public int getPageIndexFromCfi(String cfi) {
        // Returns the page's position in storage iteration order, not its key; an empty CFI, an
        // empty remainder or no match gives -1. For example, a match on the third stored page
        // returns 2.
        boolean bFound = false;
        int pageIndex = 0;
        String targetCfi = null;

        if (!TextUtils.isEmpty(cfi)) {
            targetCfi = EpubCfi.normalize(cfi);
            // Everything from the first '@' on is dropped, so only the part before it is compared,
            // ignoring case, with each page's CFI step.
            int pos = targetCfi.indexOf("@");
            if (pos != -1) {
                targetCfi = targetCfi.substring(0, pos);
            }

            if (!TextUtils.isEmpty(targetCfi)) {
                for (ISv2PageData pageData : mPageDataStorage.values()) {
                    if (targetCfi.equalsIgnoreCase(pageData.getCfiStep())) {
                        bFound = true;
                        break;
                    }
                    pageIndex++;
                }
            }
        }

        if (!bFound) {
            pageIndex = -1;
        }
        return pageIndex;
    }

    /**
     * get
     */
    @Override
    @Nullable
    public ISv2PageData get(int pageIndex) {

        // Negative indices return null without a lookup; a page that is found has its bookmark
        // flag refreshed before it is returned.
        Logger.debug("get(%d)", pageIndex);
        Sv2PageData pageData = null;

        if (pageIndex >= 0) {
            pageData = mPageDataStorage.get(pageIndex);
        }

        if (pageData != null) {
            pageData.updateBookmark();
        }

        return pageData;
    }

    /**
     * get
     */
    @Override
    @Nullable
    public ISv2PageData get(@Nullable Uri uri) {
        Sv2PageData pageData = null;
        String targetPath = null;
        if (uri != null && mEpubPackage != null) {
            // A URI without a scheme is taken as a package path as is; one with a scheme has its
            // path mapped through getLocalPath.
            if (TextUtils.isEmpty(uri.getScheme())) {
                targetPath = uri.getPath();
            } else {
                targetPath = mEpubPackage.getLocalPath(uri.getPath());
            }

            if (!TextUtils.isEmpty(targetPath)) {
                // Compared ignoring case with each page's media package path in storage order; the
                // first match wins.
                for (Sv2PageData pd : mPageDataStorage.values()) {
                    if (targetPath.equalsIgnoreCase(pd.mSpine.getMedia().getPackagePath())) {
                        pageData = pd;
                        break;
                    }
                }
            }
        }

        if (pageData != null) {
            pageData.updateBookmark();
        }

        return pageData;
    }

    /**
     * get
     */
    @Override
    @Nullable
    public ISv2PageData get(@Nullable String cfi) {
        Sv2PageData pageData = null;
        String targetCfi = null;

        // Same normalization and '@' trimming as getPageIndexFromCfi, but the matching page itself
        // is returned.
        if (!TextUtils.isEmpty(cfi)) {
            targetCfi = EpubCfi.normalize(cfi);
            int pos = targetCfi.indexOf("@");
            if (pos != -1) {
                targetCfi = targetCfi.substring(0, pos);
            }

            if (!TextUtils.isEmpty(targetCfi)) {
                for (Sv2PageData pd : mPageDataStorage.values()) {
                    if (targetCfi.equalsIgnoreCase(pd.getCfiStep())) {
                        pageData = pd;
                        break;
                    }
                }
            }
        }

        if (pageData != null) {
            pageData.updateBookmark();
        }

        return pageData;
    }

    /**
     * dispose
     */
    @Override
    public void dispose(@Nullable ISv2PageData pageData) {
        // The page is cleaned but stays in storage, so a later update can make it valid again.
        if (pageData != null) {
            pageData.cleanup();
        }
    }

    /**
     * reset
     */
    @Override
    public void reset() {
        Logger.debug("reset()");
        // The flag is false while pages are cleaned and true afterwards, so initialized() becomes
        // true after the first reset even with no pages.
        bInitialized = false;

        // Looks up keys 0 to size-1, so it reaches the pages whose spine index lies in that range.
        for (int i = 0; i < mPageDataStorage.size(); i++) {
            Sv2PageData pageData = mPageDataStorage.get(i);
            if (pageData != null) {
                pageData.cleanup();
            }
        }

        bInitialized = true;
    }

    /**
     * setEpubPackage
     */
    @Override
    public void setEpubPackage(@NonNull IEpubPackage epubPackage, ISv2SpineList spineList) {
        mEpubPackage = epubPackage;
        // The package's own store is used when it already implements ISv2MarkupStore; otherwise it
        // is wrapped by Sv2MarkupStoreHelper.
        IEpubMarkupStore markupStore = epubPackage.getMarkupStore();
        if (markupStore instanceof ISv2MarkupStore) {
            mMarkupStore = (ISv2MarkupStore) markupStore;
        } else {
            mMarkupStore = Sv2MarkupStoreHelper.newInstance(epubPackage);
        }

        // With no spine list, only the package and markup store are set; no pages or spread-page
        // set are built.
        if (spineList == null) {
            return;
        }

        Logger.debug("# setEpubPackage loop-bgn");

        mSpreadPageSet = SpreadPageSet.newInstance(mContext);
        Iterator<ISpine> spineIt = spineList.iterator();
        Sv2PageData prevPageData = null;
        while (spineIt.hasNext()) {
            ISpine s = spineIt.next();
            // Each new page links to the one before it; a repeated spine index replaces the stored
            // entry under that key.
            prevPageData = new Sv2PageData(s.getSpineIndex(), s, prevPageData);
            mPageDataStorage.put(s.getSpineIndex(), prevPageData);

            mSpreadPageSet.add(prevPageData);
        }
        // Committed once all pages are added, so the spread-page set sees the full list.
        mSpreadPageSet.commit();

        Logger.debug("# setEpubPackage loop-end");
    }

    /**
     * getMarkupStore
     */
    @Override
    @Nullable
    public ISv2MarkupStore getMarkupStore() {
        return mMarkupStore;
    }

    /**
     * initialized
     */
    @Override
    public boolean initialized() {
        return bInitialized;
    }

    /**
     * getTotalViewportHeight
     */
    @Override
    public int getTotalViewportHeight() {
        // Sums the raw bitmap heights in pixels of valid pages; invalid pages and pages without a
        // bitmap add nothing.
        int h = 0;
        Set<Integer> keys = mPageDataStorage.keySet();
        for (Integer key : keys) {
            Sv2PageData pd = mPageDataStorage.get(key);
            if (pd != null && pd.isValid()) {
                // a valid page may have no bitmap (update() leaves its rect empty)
                Bitmap bmp = pd.mSpine.getBitmap();
                if (bmp != null) {
                    h += bmp.getHeight();
                }
            }
        }

        return h;
    }
}
