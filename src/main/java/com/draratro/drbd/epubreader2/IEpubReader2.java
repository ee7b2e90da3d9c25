/*
 * Declares the reader's commands: moving by URL, page, CFI, history or next/previous page, plus
 * markup, selection, search, thumbnails and sound. Some results go to nested single-method
 * callback interfaces instead of being returned.
 */
package com.draratro.drbd.epubreader2;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IEpubReader2 {
	void forceReloadMarkupStore();
	boolean beginSettings(ISettingsUX settingsUX);
	void jumpToUrl(String urlString);
	void jumpToUrl(String urlString, @Nullable IJumpToUrlLambda lambda);

	void jumpToPage(int page);

	/**
	 * Returns a position string and also takes an optional callback whose onResult carries a CFI,
	 * an optional bitmap and optional text.
	 */
	String getCurrentReadingPosition(@Nullable ICurrentReadingPositionLambda lambda);

	void jumpToCfi(String cfi);

	void setBookmark(IEpubBookmark bookmark, boolean isSet, int side);

	void updateDebugMonitor();

	int getCurrentViewPosition();

	interface IJumpToUrlLambda {
		void onResult(boolean success, boolean triggerHistory, Uri uri);
	}

	interface ICurrentReadingPositionLambda {
		void onResult(String cfi, @Nullable Bitmap bitmap, @Nullable String text);
	}

	void nextPage();
	void prevPage();

	void setHighlight();
	void unsetHighlight();

	void deleteMarkup(IEpubMarkup markup);

	void clearSelection();

	interface ISelectedTextLambda {
		void onResult(@Nullable String cfi);
	}
	void getSelectedText(@NonNull ISelectedTextLambda lambda);
	void getSearchKeyword(@NonNull ISelectedTextLambda lambda);
	void setSearchResult(IEpubSearchResult[] result);

	/**
	 * kLowSide (0) and kHighSide (1) are the bookmarkSide values. Fields in an interface are
	 * implicitly public static final.
	 */
	@bookmarkSide
	int kLowSide = 0; // low
	@bookmarkSide
	int kHighSide = 1; // high

	@Retention(RetentionPolicy.SOURCE)

	@IntDef({kLowSide, kHighSide})
	public @interface bookmarkSide {
	}

	Bitmap getThumbnailImage(int index, int width, int height);

	int getThumbnailCount();

	void historyBack();

	boolean hasHistory();

	void stopAllSounds();

	void requestSearchFeature(ISearchFeature.ICallback callback);
	/**
	 * terminateSearchOperation takes the ISearchFeature instance, while requestSearchFeature takes
	 * only a callback.
	 */
	void terminateSearchOperation(ISearchFeature feature);

}
