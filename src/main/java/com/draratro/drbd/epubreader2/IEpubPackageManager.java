/*
 * Declares how EPUB packages are opened from a path and looked up by content name. Packages are
 * then passed back for close, save, lock and unlock, and each of those four accepts null.
 */
package com.draratro.drbd.epubreader2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IEpubPackageManager {
	/**
	 * コンテントのprefixを取得
	 */
	String getContentPrefix();

	/**
	 * EPUB ファイルを開く.
	 */
	public IEpubPackage open(@NonNull String path);
	
	public String getStatus();
	
	public void close(@Nullable IEpubPackage epub);
	public void save(@Nullable IEpubPackage epub);
	public void lock(@Nullable IEpubPackage epub);
	public void unlock(@Nullable IEpubPackage epub);

	/**
	 * コンテント名からEpub Packageインスタンスを取得する.
	 */
	@Nullable
	IEpubPackage getEpubPackage(@Nullable String contentName);
}
