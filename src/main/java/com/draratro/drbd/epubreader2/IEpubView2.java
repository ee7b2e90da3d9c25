/*
 * Declares the page view that loads an IEpubPackage and moves between pages by URL, CFI, page
 * number or index. Each navigation call takes an IPageChangedCallback that receives the resulting
 * IEpubPageInfo. The single ICallback set with setCallback receives events such as link taps, page
 * changes, highlights and selection. Page images come from an IPageDataProvider.
 */
package com.draratro.drbd.epubreader2;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.chromium.content.browser.RenderCoordinates;

/**
 * インターフェイス ePub
 *
 */
public interface IEpubView2 {

	/**
	 * kInvalidPageIndex (-1) is the no-page value. kLeft/kRight and kPrev/kNext both reuse 0 and
	 * 1, so constants from different groups can't be told apart by value.
	 */
	public static final int kInvalidPageIndex  = -1;

	public static final int kLeft  = 0;
	public static final int kRight = 1;

	public static final int kNext = 1;
	public static final int kPrev = 0;

	public static final int kNoError = 0;
	public static final int kSearchInProgress = 1;

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({kNext,kPrev})
	public @interface POS {
	}

	/* search */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({kNoError,kSearchInProgress})
	public @interface SearchState {
	}

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({kLeft,kRight})
	public @interface Area {
	}


	/**
	 * Viewからのフィードバック用インターフェイス
	 *
	 */
	interface ICallback {
		void onExternalLinkTapped(String uri);
		void onInternalLinkTapped(String cfi);
		void onNonLinearLinkTapped(String uri);
		void onChangeBookmarkStatus(@NonNull IEpubPageInfo pageInfo);
		void onSetBookInfo(IEpubBookInfo bookInfo);
		void onSetTotalPageCounts(int totalPageCounts);
		void onPageChanged(IEpubPageInfo pageInfo);
		void onUpdatePreloadRange(int startIndex,int endIndex);
		void onUpdateHighlight(@NonNull IEpubHighlight highlight);
		void onUpdateHighlightStart(@NonNull IEpubHighlight highlight);
		void onSelectHighlight(float x, float y, String cfi);
		void onSelectionChanged(String HTML);

		void onSelectionEvent(int event, float x, float y);
		void onPinchViewportOffsetChanged(float offsetX, float offsetY);
		void onOverlayAreaTapped();
		void onPageScaleFactorChanged(float factor);
		void onInitialLoad(IEpubPageInfo pageInfo);
		void onPageTurnAreaTapped(int direction);
		void onNoMorePage(int direction);

		/**
		 * テクスチャを強制的に更新する.
		 */
		void forceUpdateTexture();
	}

	/**
	 * 同期的なViewからのフィードバック用のインターフェイス
	 *
	 */
	interface IPageChangedCallback {
		/**
		 * Unlike ICallback, this callback is passed with each call to load, jumpToUrl, jumpToPage,
		 * jumpToCfi, moveTo, prevPage and nextPage. It gets the page info plus an unrefresh flag.
		 */
		void onCompleted(IEpubPageInfo pageInfo, boolean unrefresh);
	}
	
	interface ISetBookmarkCallback {
		void onCompleted(boolean sucessful);
	}

	interface ISettingCallback {
		void onCompleted(int result);
	}
	
	interface ISearchCallback {
		void onProgress(IEpubSearchResult result);
		void onCompleted();
	}
	
	void setCallback(ICallback callback);

	/**
	 * Takes the package plus the full path of its root file, and reports the resulting page info
	 * through the callback.
	 */
	void load(IEpubPackage epubPackage, String rootFileFullPath, IPageChangedCallback callback);

	void jumpToUrl(String urlString, IPageChangedCallback callback);

	void jumpToPage(int pageNumber, IPageChangedCallback callback);

	void jumpToCfi(String cfi, IPageChangedCallback callback);

	/**
	 * moveTo takes a page index and a setZoomLevel flag, while jumpToPage takes a page number.
	 * calcNextIndex and calcPrevIndex derive neighbouring indices from a current index.
	 */
	void moveTo(int index, boolean setZoomLevel, IPageChangedCallback callback);
	
	/**
	 * Takes the full setting object and an int override, and reports an int result to the
	 * callback, which may be null.
	 */
	void applySetting(IEpubSetting settings, @Nullable ISettingCallback callback, int override);

	void resetPageDataProvider();

	@Nullable
	IPageDataProvider getPageDataProvider();

	@Nullable
	IPageData getPageData(int index);

	@Nullable
	IEpubPageInfo getCurrentPageInfo();

	void prevPage(IPageChangedCallback callback);
	void nextPage(IPageChangedCallback callback);

	int calcNextIndex(int currentPageIndex);

	int calcPrevIndex(int currentPageIndex);

	void setBookmark(IEpubBookmark bookmark, boolean isSet, @Nullable ISetBookmarkCallback callback);
	/**
	 * The lambda receives the affected bookmark list and highlight, and either may be null.
	 */
	void deleteMarkup(IEpubMarkup markup, @Nullable IDeleteMarkupLambda lambda);
	void resetZoom();
	boolean isZoomState();
	
	void onResume();
	void onPause();
	void onStop();
	void onDestroy();

	boolean dispatchTouchEvent(MotionEvent event);
	boolean isSelectorActivated();

	/**
	 * Returns an int, while hits reach ISearchCallback.onProgress one result per call and the end
	 * of the search is signalled by onCompleted.
	 */
	int search(String text, int option, int maxHits, int rangeType, String rangeLeft, ISearchCallback callback);
	
	void cancelSearch();

	RenderCoordinates getRenderCoordinates();

	void setHighlight();
	void unsetHighlight();

	void getSearchKeyword(@NonNull ISelectedTextLambda lambda);
	void getSelectedText(@NonNull ISelectedTextLambda lambda);
	void clearSelection();
	void setSearchResult(IEpubSearchResult[] searches);
	
	void showBookmark(boolean isShow);

	void setDebugMonitor(IDebugMonitor monitor);

	void updateDebugMonitor(int kCurrentPage);

	void captureOnTheFly();

	void notifyCmdCompleted();

	void setCaptureDelay(long initialDelay, long normalDelay);

	void forceReloadMarkupStore(@Nullable IForceReloadMarkupStoreLambda lambda);

	void setPageManagement(boolean on);

	void setPageScaleFactorEx(float scaleFactor, float x, float y, float paddingLeft, float paddingRight);

	@Nullable
	Bitmap getBitmap();
	
	/**
	 * IEpubReader2 declares its own ISelectedTextLambda with the same shape. The two are distinct
	 * types and can't be used in place of each other.
	 */
	interface ISelectedTextLambda {
		void onResult(@Nullable String cfi);
	}

	interface IDeleteMarkupLambda {
		void onResult(@Nullable List<IEpubBookmark> bookmark, @Nullable IEpubHighlight highlight);
	}
	
	interface IForceReloadMarkupStoreLambda {
		void onResult(boolean result);
	}
}
