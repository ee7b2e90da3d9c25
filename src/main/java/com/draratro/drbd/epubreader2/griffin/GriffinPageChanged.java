/*
 * Turns a page-changed notification, given as JSON, into an EpubPageInfo and hands it to a
 * Listener. parse reads each known key with an opt* default. It builds the viewport rectangles and
 * view ranges through parseRect and parseRange, keeps only the non-empty CFI strings from the two
 * bookmark arrays, and wraps each tap-area entry with EpubTapArea. It then calls the listener once
 * per notification. The static setters change a delivered EpubPageInfo's bookmark flags or page
 * direction and recompute its cached bookmark position. That position depends on the view type,
 * the direction and both flags together. Nothing is parsed when the JSON or the listener is null.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.IEpubViewRange;
import com.draratro.drbd.epubreader2.IEpubViewport;
import com.draratro.drbd.epubreader2.taparea.EpubTapArea;
import com.draratro.drbd.epubreader2.taparea.IEpubTapArea;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class to manage a page changed event notification object from XWalk View.
 * It contains the range of text drawn in the page, the viewports, bookmarks and tap areas.
 */
public class GriffinPageChanged implements IGriffinReceiver {
    /**
     * A listener of the page changed event which is emitted from GriffinPageChanged
     */
    public interface Listener {
        /**
         * receives the page changed event object and the result of parsing from the page changed event received from the web-browser.
         * @param eventObject the parsed page information
         */
        void onReceived(IEpubPageInfo eventObject);
    }

    /**
     * An implementation of IEpubPageInfo interface to set from GriffinPageChanged and to read from receiver.
     */
    public static class EpubPageInfo implements IEpubPageInfo {
        /**
         * Created with the page info and never replaced, so parse fills its rectangles in place
         * through this reference.
         */
        @NonNull
        private EpubViewport mViewport = EpubViewport.newInstance();
        /**
         * The four ranges stay null when their key is missing from the notification, and the index
         * getters below then report -1.
         */
        private EpubViewRange mCurrentViewRange;
        private EpubViewRange mCurrentLoadedRange;
        private EpubViewRange mOmfPrevViewRange;
        private EpubViewRange mOmfNextViewRange;
        private int mLowerPageNum;
        private int mHigherPageNum;
        private boolean mLowerPageHasBookmark;
        private boolean mHigherPageHasBookmark;
        /**
         * Both CFI lists hold only non-empty strings, in array order, and the getters return these
         * live lists rather than copies.
         */
        private List<String> mLowerPageBookmarkCfiList = new ArrayList<>();
        private List<String> mHigherPageBookmarkCfiList = new ArrayList<>();
        private String mLowerPageTopCfi;
        private String mHigherPageTopCfi;
        private String mNextPageCfi;
        private String mLowerBookmarkText;
        private String mHigherBookmarkText;
        @NonNull
        private List<IEpubTapArea> mTapArea = new ArrayList<>();
        private int mErrorCode;
        private boolean mIsInitialInfo;
        /**
         * parse maps a wire viewType of 1 to 0 and 2 to 1, and any other value leaves 0. In
         * updateBookmarkPosition, 0 looks only at the lower page and 1 at both pages.
         */
        private int mViewType = 0;
        private boolean mIsFirstPage;
        private boolean mIsLastPage;
        private int mHistoryLength;
        private String mTocUrl;
        private String mSpineIdRef;
        private boolean mHasAudioControl;

        private EpubPageInfo() {}

        /**
         * Creates a EpubPageInfo object
         * @return an new created EpubPageInfo object
         */
        public static EpubPageInfo newInstance() {
            return new EpubPageInfo();
        }

        @Override
        public int getCurrentPageNumber() {
            // The lower page number is used unless the lower top CFI is empty, which parse stores
            // when lowerPageCfi is missing. Example: no lowerPageCfi and higherPageNumber 12 gives
            // 12.
            int pageNum = getLowerPageNum();
            if (TextUtils.isEmpty(getLowerPageTopCfi())) {
                pageNum = getHigherPageNum();    // single view (left view)
            }
            return pageNum;
        }

        @Override
        public int getStartIndex() {
            // Returns -1 when the notification carried no currentViewRange object. A present but
            // empty object yields 0, because parseRange uses optInt.
            return (mCurrentViewRange != null) ? mCurrentViewRange.getStartIndex() : -1;
        }

        @Override
        public int getEndIndex() {
            return (mCurrentViewRange != null) ? mCurrentViewRange.getEndIndex() : -1;
        }

        @Override
        public String toString() {
            // Locale.US keeps the number formatting the same whatever the device locale is.
            return String.format(Locale.US,
                    "{index:%d, err:%d init:%b viewType:%d first:%b last:%b LowNum:%d HighNum,%d LowBookmark:%b HighBookmark:%b LowCFI:%s HighCFI:%s NextCFI:%s}",
                    getStartIndex(), mErrorCode, mIsInitialInfo, mViewType, mIsFirstPage, mIsLastPage,
                    mLowerPageNum, mHigherPageNum, mLowerPageHasBookmark, mHigherPageHasBookmark,
                    mLowerPageTopCfi, mHigherPageTopCfi, mNextPageCfi);
        }

        @Override
        public void updateBookmark(boolean hasBookmarkLower, boolean hasBookmarkHigher) {
            // Both flags are replaced before the single recompute, so the position never mixes a
            // new flag with an old one.
            mLowerPageHasBookmark = hasBookmarkLower;
            mHigherPageHasBookmark = hasBookmarkHigher;
            updateBookmarkPosition();
        }

        /**
         * Bookmark position int of next status (left,right or both)
         */
        private int mBookmarkPosition = 0;

        @Override
        public int getBookmarkPosition() {
            return mBookmarkPosition;
        }

        /**
         * The page direction of the viewer.
         */
        private int mPageDirection = -1;

        /**
         * Derives the side or sides to mark from the view type, the page direction and both
         * bookmark flags. In view type 0, a lower bookmark goes right for direction 0 and left for
         * direction 1. In view type 1, the higher page takes that same side and the lower page
         * takes the opposite one; when both are flagged the result becomes Both. Example: view
         * type 1, direction 0, both flags true sets Right, which the lower check upgrades to Both.
         * Direction -1 (the initial value), other directions and other view types all leave None.
         */
        public void updateBookmarkPosition(){
            // Reset first, so that clearing both flags or using an unknown view type ends at None
            // rather than keeping the previous side.
            mBookmarkPosition = kBookmarkNone;//int 0 means no bookmark
                switch (mViewType) {
                    case 0:
                        if (mLowerPageHasBookmark) {
                            switch (mPageDirection) {
                                case 0:
                                    mBookmarkPosition = kBookmarkRight;//right side bookmark
                                    break;
                                case 1:
                                    mBookmarkPosition = kBookmarkLeft;//left side bookmark
                                    break;
                            }
                        }
                        break;
                    case 1:
                        if (mHigherPageHasBookmark){
                            if (mPageDirection == 0) {
                                mBookmarkPosition = kBookmarkRight;//right side bookmark
                            } else if (mPageDirection == 1) {
                                mBookmarkPosition = kBookmarkLeft;//left side bookmark
                            }
                        }
                        // The lower page is checked after the higher one so that it can see the
                        // side already chosen and turn it into Both.
                        if (mLowerPageHasBookmark){
                            if (mPageDirection == 0) {
                                if(mBookmarkPosition == kBookmarkRight){
                                    mBookmarkPosition = kBookmarkBoth; //both sides bookmark
                                }
                                else {
                                    mBookmarkPosition = kBookmarkLeft;//left side bookmark
                                }
                            } else if (mPageDirection == 1) {
                                if(mBookmarkPosition == kBookmarkLeft){
                                    mBookmarkPosition = kBookmarkBoth; //both sides bookmark
                                }
                                else {
                                    mBookmarkPosition = kBookmarkRight;//right side bookmark
                                }
                            }
                        }
                        break;
                }
        }

        @Override
        public int getErrorCode() {
            return mErrorCode;
        }

        @Override
        public String getHigherBookmarkText() {
            return mHigherBookmarkText;
        }

        @Override
        public List<String> getHigherPageBookmarkCfiList() {
            // Returns the list parse filled; changes made by a caller are visible to every holder
            // of this object.
            return mHigherPageBookmarkCfiList;
        }

        @Override
        public boolean getHigherPageHasBookMark() {
            return mHigherPageHasBookmark;
        }

        @Override
        public int getHigherPageNum() {
            return mHigherPageNum;
        }

        @Override
        public String getHigherPageTopCfi() {
            return mHigherPageTopCfi;
        }

        @Override
        public int getHistoryLength() {
            return mHistoryLength;
        }


        @Override
        public String getLowerBookmarkText() {
            return mLowerBookmarkText;
        }

        @Override
        public List<String> getLowerPageBookmarkCfiList() {
            return mLowerPageBookmarkCfiList;
        }

        @Override
        public boolean getLowerPageHasBookmark() {
            return mLowerPageHasBookmark;
        }

        @Override
        public int getLowerPageNum() {
            return mLowerPageNum;
        }

        @Override
        public String getLowerPageTopCfi() {
            return mLowerPageTopCfi;
        }

        @Override
        public String getNextPageCfi() {
            return mNextPageCfi;
        }

        @Override
        public int getPageDirection() {
            return mPageDirection;
        }

        @Override
        public String getSpineIdRef() {
            return mSpineIdRef;
        }

        @Override
        public List<IEpubTapArea> getTapAreas() {
            return mTapArea;
        }

        @Override
        public String getTocUrl() {
            return mTocUrl;
        }

        @Override
        public int getViewType() {
            return mViewType;
        }

        @Override
        public IEpubViewport getViewport() {
            return mViewport;
        }

        @Override
        public boolean hasAudioControl() {
            return mHasAudioControl;
        }

        @Override
        public boolean isFirstPage() {
            return mIsFirstPage;
        }

        @Override
        public boolean isInitialInfo() {
            return mIsInitialInfo;
        }

        @Override
        public boolean isLastPage() {
            return mIsLastPage;
        }
    }

    /**
     * An implementation of IEpubViewport interface to set from GriffinPageChanged and to read from receiver
     */
    public static class EpubViewport implements IEpubViewport {
        private ViewportType mViewportType;
        /**
         * Each rectangle is null when its viewport key is missing from the notification.
         */
        private RectF mLeftViewport;
        private RectF mCenterViewport;
        private RectF mRightViewport;

        /**
         * Creates a EpubViewport object
         * @return an new created EpubViewport object
         */
        public static EpubViewport newInstance() {
            return new EpubViewport();
        }

        @Override
        public RectF getCenterViewport() {
            return mCenterViewport;
        }

        @Override
        public RectF getLeftViewport() {
            return mLeftViewport;
        }

        @Override
        public RectF getRightViewport() {
            return mRightViewport;
        }

        @Override
        public ViewportType getViewportType() {
            return mViewportType;
        }
    }

    /**
     * Plain holder of a start/end point and index pair. The outer class sets its fields directly
     * from parseRange, since the class is nested.
     */
    public static class EpubViewRange implements IEpubViewRange {
        private int mStartPoint;
        private int mEndPoint;
        private int mStartIndex;
        private int mEndIndex;

        public static EpubViewRange newInstance() {
            return new EpubViewRange();
        }

        @Override
        public int getStartPoint() {
            return mStartPoint;
        }

        @Override
        public int getEndPoint() {
            return mEndPoint;
        }

        @Override
        public int getStartIndex() {
            return mStartIndex;
        }

        @Override
        public int getEndIndex() {
            return mEndIndex;
        }
    }

    private Listener mListener;

    private GriffinPageChanged(Listener listener) {
        mListener = listener;
    }

    /**
     * Creates an instance of GriffinPageChanged.
     * @param listener a listener of the page changed event which is emitted from GriffinPageChanged
     * @return an instance of GriffinPageChanged
     */
    public static GriffinPageChanged newInstance(Listener listener) {
        return new GriffinPageChanged(listener);
    }

    /**
     * Creates a EpubViewRange object that is specified by the passing parameter JSONObject in order to set the range value.
     * @param jsonObject The parameter JSONObject point to the root of the JavaScript object to indicate the range.
     * @return The new created EpubViewRange object having parsed result of the range specified by the JSONObject.
     */
    @Nullable
    private EpubViewRange parseRange(@Nullable JSONObject jsonObject) {
        // Returns null only for a null object. Missing keys inside a present object become 0
        // through optInt, so callers can tell an absent range from a zero range.
        EpubViewRange range = null;
        if (jsonObject != null) {
            range = EpubViewRange.newInstance();
            range.mStartPoint = jsonObject.optInt("startPoint");
            range.mEndPoint = jsonObject.optInt("endPoint");
            range.mStartIndex = jsonObject.optInt("startIndex");
            range.mEndIndex = jsonObject.optInt("endIndex");
        }
        return range;
    }

    /**
     * Parses the passing parameter JSONObject in order to set the rectangle object.
     * @param jsonObject The parameter JSONObject point to the root of the JavaScript object to indicate the rectangle rect.
     * @return The new created RectF object having parsed result of the rectangle specified by the JSONObject.
     */
    @Nullable
    private RectF parseRect(@Nullable JSONObject jsonObject) {
        RectF rect = null;
        if (jsonObject != null) {
            // Converts left/top/width/height into RectF edges, with missing values taken as 0.
            // Example: left 10, top 20, width 100, height 50 gives the rectangle (10, 20, 110,
            // 70).
            float left = (float)(jsonObject.optDouble("left", 0));
            float top = (float)(jsonObject.optDouble("top", 0));
            float width = (float)(jsonObject.optDouble("width", 0));
            float height = (float)(jsonObject.optDouble("height", 0));
            rect = new RectF(left, top, left + width, top  + height);
        }
        return rect;
    }

    /**
     * Has an effect only on page info built by this class. For any other implementation, or for
     * null, the instanceof check fails and nothing changes.
     */
    public static void setLowerPageHasBookmark(IEpubPageInfo pageInfo, boolean hasBookmark){
        if( pageInfo instanceof EpubPageInfo ) {
            ((EpubPageInfo) pageInfo).mLowerPageHasBookmark = hasBookmark;
            ((EpubPageInfo) pageInfo).updateBookmarkPosition();
        }
    }	

    public static void setHigherPageHasBookmark(IEpubPageInfo pageInfo, boolean hasBookmark){
        if( pageInfo instanceof EpubPageInfo ) {
            ((EpubPageInfo) pageInfo).mHigherPageHasBookmark = hasBookmark;
            ((EpubPageInfo) pageInfo).updateBookmarkPosition();
        }
    }
    /**
     * A direction of 0 or 1 lets updateBookmarkPosition pick a side; any other value makes the
     * position None.
     */
    public static void setPageDirection(IEpubPageInfo pageInfo, int direction){
        if( pageInfo instanceof EpubPageInfo ) {
            ((EpubPageInfo) pageInfo).mPageDirection = direction;
            ((EpubPageInfo) pageInfo).updateBookmarkPosition();
        }
    }

    @Override
    public void parse(Context context, @Nullable JSONObject jsonObject) {
        // Without JSON or a listener the notification is dropped and no object is built.
        if (jsonObject != null) {
            if (mListener != null) {
                // A new object is built for each notification, so objects delivered earlier are
                // not touched by later events.
                EpubPageInfo eventObject = EpubPageInfo.newInstance();
                // -100 marks a notification that carried no errorCode.
                eventObject.mErrorCode = jsonObject.optInt("errorCode", -100);
                eventObject.mIsInitialInfo = jsonObject.optBoolean("isThisInitialInfo", false);
                // A missing viewType is read as 1, which maps to internal view type 0.
                int viewType = jsonObject.optInt("viewType", 1);
                switch (viewType) {
                case 1:
                    eventObject.mViewType = 0;
                    break;
                case 2:
                    eventObject.mViewType = 1;
                    break;
                }
                eventObject.mIsFirstPage = jsonObject.optBoolean("isFirstPage", false);
                eventObject.mIsLastPage = jsonObject.optBoolean("isLastPage", false);
                EpubViewport viewport = eventObject.mViewport;
                viewport.mLeftViewport = parseRect(jsonObject.optJSONObject("leftSideViewport"));
                viewport.mCenterViewport = parseRect(jsonObject.optJSONObject("centerSideViewport"));
                viewport.mRightViewport = parseRect(jsonObject.optJSONObject("rightSideViewport"));
                eventObject.mCurrentViewRange = parseRange(jsonObject.optJSONObject("currentViewRange"));
                eventObject.mCurrentLoadedRange = parseRange(jsonObject.optJSONObject("currentLoadedRange"));
                eventObject.mOmfPrevViewRange = parseRange(jsonObject.optJSONObject("omfPrevViewRange"));
                eventObject.mOmfNextViewRange = parseRange(jsonObject.optJSONObject("omfNextViewRange"));
                // -1 stands for a page number the notification did not supply.
                eventObject.mLowerPageNum = jsonObject.optInt("lowerPageNumber", -1);
                eventObject.mHigherPageNum = jsonObject.optInt("higherPageNumber", -1);
                // The flags are set directly here, so the bookmark position keeps its initial None
                // until updateBookmark or one of the static setters runs.
                eventObject.mLowerPageHasBookmark = jsonObject.optBoolean("lowerPageBookmark", false);
                // Array elements that are not objects, or whose cfi is missing or empty, are
                // skipped.
                JSONArray bookmarks = jsonObject.optJSONArray("bookmarkCfiListInLowerPage");
                if (bookmarks != null) {
                    int nBookmarks = bookmarks.length();
                    for (int i = 0; i < nBookmarks; i++) {
                        JSONObject obj = bookmarks.optJSONObject(i);
                        if (obj != null) {
                            String cfi = obj.optString("cfi");
                            if (!TextUtils.isEmpty(cfi)) {
                                eventObject.mLowerPageBookmarkCfiList.add(cfi);
                            }
                        }
                    }
                }
                eventObject.mHigherPageHasBookmark = jsonObject.optBoolean("higherPageBookmark", false);
                bookmarks = jsonObject.optJSONArray("bookmarkCfiListInHigherPage");
                if (bookmarks != null) {
                    int nBookmarks = bookmarks.length();
                    for (int i = 0; i < nBookmarks; i++) {
                        JSONObject obj = bookmarks.optJSONObject(i);
                        if (obj != null) {
                            String cfi = obj.optString("cfi");
                            if (!TextUtils.isEmpty(cfi)) {
                                eventObject.mHigherPageBookmarkCfiList.add(cfi);
                            }
                        }
                    }
                }
                // An empty string rather than null is stored when the key is missing;
                // getCurrentPageNumber relies on this to fall back to the higher page.
                eventObject.mLowerPageTopCfi = jsonObject.optString("lowerPageCfi", "");
                eventObject.mHigherPageTopCfi = jsonObject.optString("higherPageCfi", "");
                eventObject.mNextPageCfi = jsonObject.optString("nextPageCfi", "");
                eventObject.mLowerBookmarkText = jsonObject.optString("lowerBookmarkText");
                eventObject.mHigherBookmarkText = jsonObject.optString("higherBookmarkText");

                // Defaults to 0 when historyLength is absent.
                eventObject.mHistoryLength = jsonObject.optInt("historyLength");

                // each tap area entry is parsed by EpubTapArea
                JSONArray tapArea = jsonObject.optJSONArray("tapArea");
                if (tapArea != null) {
                    int nArea = tapArea.length();
                    for (int i = 0; i < nArea; i++) {
                        // Every element adds one tap area in array order; an element that is not
                        // an object is passed on as null.
                        JSONObject obj = tapArea.optJSONObject(i);
                        eventObject.mTapArea.add(EpubTapArea.newInstance(obj));
                    }
                }

                eventObject.mSpineIdRef = jsonObject.optString("spineIdref", "");
                // The TOC URL field takes the spineHref value.
                eventObject.mTocUrl = jsonObject.optString("spineHref", "");
                // The listener runs synchronously on the thread that called parse.
                mListener.onReceived(eventObject);
            }
        }
    }

    @Override
    public String authority() {
        // Key under which GriffinParser stores this receiver; it must match the authority of
        // incoming URLs.
        return "pageChanged";
    }
}
