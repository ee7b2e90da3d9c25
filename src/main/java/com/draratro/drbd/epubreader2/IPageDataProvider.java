/*
 * Holds page data by page index. updatePageData refreshes it from an IEpubPageInfo, and bookmark
 * and highlight edits go through the add and del methods. Pages changed by those edits are
 * reported through IUpdateBookmarkCallback or IUpdateHighlightCallback.
 */
package com.draratro.drbd.epubreader2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IPageDataProvider {
	interface IUpdateBookmarkCallback {
		void onModified(IPageData pageData);
	}

	interface IUpdateHighlightCallback {
		void onPageModifiedByUpdateHighlight(IPageData pageData, IEpubHighlight highlight);
	}

	/**
	 * 状態をリセットする
	 */
	void reset();

	boolean updatePageData(@NonNull IEpubPageInfo pageInfo, @Nullable IUpdateBookmarkCallback callback);

	@Nullable
	IPageData getPageData(int pageIndex);

	void setDebugMonitor(@Nullable IDebugMonitor debugMonitor);

	void addBookmark(IEpubBookmark bookmark);

	void delBookmark(IEpubBookmark bookmark);

	void setInvalidFlags();

	void delHighlight(IEpubHighlight highlight, @Nullable IUpdateHighlightCallback callback);

	/**
	 * pageCfi is required, and spineIdRef may be null.
	 */
	boolean hitTestCfi(@NonNull String pageCfi, @Nullable String spineIdRef);

	IPageData createPageData(int width, int height, @NonNull IEpubPageInfo pageInfo);
}
