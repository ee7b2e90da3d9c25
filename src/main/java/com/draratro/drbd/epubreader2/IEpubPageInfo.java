/*
 * Describes one displayed page or spread: the result code of the jump that produced it, single or
 * double view, the spine item and index range it covers, and bookmark data split into a lower page
 * and a higher page. Its int constants back @IntDef annotations that lint checks.
 */
package com.draratro.drbd.epubreader2;

import androidx.annotation.IntDef;

import com.draratro.drbd.epubreader2.taparea.IEpubTapArea;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 現在のページ情報を格納するためのデータ型
 *
 */
public interface IEpubPageInfo {

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({kSuccess, kErrorJumpToNonLinear, kErrorJumpToBadLocation, kErrorJumpToBadPageNumber})
	public @interface errorCode {};

	/**
	 * Success is 0 and every error constant here is negative, from -1 down to -100.
	 */
	public static final int kSuccess = 0;
	public static final int kErrorJumpToNonLinear = -1;
	public static final int kErrorJumpToBadLocation = -2;
	public static final int kErrorJumpToBadPageNumber = -3;
	public static final int kErrorOther = -100;

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({SINGLE, DOUBLE})
	public @interface ViewType {};

	public static final int SINGLE = 0; // 単ページ
	public static final int DOUBLE = 1; // 両面見開き

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({kBookmarkNone, kBookmarkLeft, kBookmarkRight, kBookmarkBoth})
	public @interface BookmarkPosition{}
	/**
	 * The values combine as bits: kBookmarkLeft (1) | kBookmarkRight (2) gives kBookmarkBoth (3),
	 * and kBookmarkNone is 0.
	 */
	public static final int kBookmarkNone = 0; // しおりは設定されていない
	public static final int kBookmarkLeft = 1; // 左側
	public static final int kBookmarkRight = 2; // 右側
	public static final int kBookmarkBoth = 3; // 両側

	/**
	 * jump to cfi / url の結果
	 */
	int getErrorCode();

	/**
	 * SINGLEまたはDOUBLEを返す
	 * 
	 * @return パース後の値
	 */
	@ViewType
	int getViewType();

	/**
	 * このページのページ方向を返す
	 */
	int getPageDirection();
	
	/**
	 * このページの情報にアクセスするためのビューポートを返す
	 */
	IEpubViewport getViewport();

	/**
	 * このページを含むspineItemのIDを返す
	 */
	String getSpineIdRef();
	
	/**
	 * このページが最初のページかどうかを返す
	 */
	boolean isFirstPage();
	
	/**
	 * このページが最後のページかどうかを返す
	 */
	boolean isLastPage();	

	/**
	 * 開始インデクスを取得.
	 * @return Start index.
	 */
	int getStartIndex();

	/**
	 * 終了インデクスを取得.
	 * @return End index.
	 */
	int getEndIndex();

	/**
	 * 現在ページ番号を取得
	 * @return Current Page number.
	 */
	int getCurrentPageNumber();

	String getTocUrl();

	/**
	 * 下位ページの先頭cfiを取得する
	 * 
	 * @return
	 */
	String getLowerPageTopCfi();

	/**
	 * 上位ページの先頭Cfiを取得する
	 * 
	 * @return
	 */
	String getHigherPageTopCfi();
	
	int getHigherPageNum();
	
	int getLowerPageNum();

	@BookmarkPosition
	int getBookmarkPosition();

	String getLowerBookmarkText();

	String getHigherBookmarkText();

	List<String> getLowerPageBookmarkCfiList();

	List<String> getHigherPageBookmarkCfiList();

	boolean getLowerPageHasBookmark();

	boolean getHigherPageHasBookMark();
	
	/**
	 * Takes the higher-page flag first and the lower-page flag second, the reverse of the
	 * lower-then-higher order of the getters above.
	 */
	void updateBookmark(boolean higherpage,boolean lowerpage);

	/**
	 * このページのTapAreaを取得
	 * @return TapArea
	 */
	List<IEpubTapArea> getTapAreas();
	
	public boolean hasAudioControl();

	public String getNextPageCfi();
	
	public int getHistoryLength();

	public boolean isInitialInfo();

}
