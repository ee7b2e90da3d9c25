package com.draratro.drbd.epubreader2;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * PageDataのインターフェイス
 */
public interface IPageData {
	/**
	 * Never null by annotation, unlike getImageData, which may be null.
	 */
	@NonNull
	IEpubPageInfo getPageInfo();

	/**
	 * cfi stringをうけとって該当する情報がこのPageに含まれているか判定する
	 *
	 * @param cfiString
	 * @return ヒットしたときtrueとする.
	 */
	boolean hitTest(String cfiString);

	/**
	 * PageDataをアンロードする
	 */
	void cleanup();

	/**
	 * PageDataが有効なものかどうかを取得する
	 *
	 * @return
	 */
	boolean isValid();

	/**
	 * PageDataの有効フラグをセットする
	 *
	 * @param isValid
	 */
	void setValid(boolean isValid);

	/**
	 * PageImageを取得する
	 *
	 * @return
	 */
	@Nullable
	Bitmap getImageData();
}
