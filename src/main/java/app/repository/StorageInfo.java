package app.repository;

import android.content.Context;

/**
 * Paths come in internal and external pairs for library, SD, work, private download and book
 * directories. Free space is reported as a long. Only the download cache size and the SD write
 * check need a Context.
 *
 * Written in Java so that Kotlin callers may read the paths both as getters (getInternalSdPath())
 * and as properties (internalSdPath), as the app's callers do.
 */
public interface StorageInfo {
    /**
     * ブックのディレクトリのパス
     */
    String getInternalLibraryDirectoryPath();
    /**
     * ブックのディレクトリのパス
     */
    String getExternalLibraryDirectoryPath();
    /**
     * DLパス
     */
    String getInternalSdPath();
    /**
     * DLパス
     */
    String getExternalSdPath();
    /**
     * ワークのパス
     */
    String getInternalRootWorkPath();
    /**
     * ワークのパス
     */
    String getExternalSdSecondWorkPath();
    /**
     * DLのパス
     */
    String getInternalRootDownloadPrivatePath();
    /**
     * DLのパス
     */
    String getExternalSdSecondPrivatePath();
    /**
     * 本
     */
    String getInternalRootDownloadBookPath();
    /**
     * 本
     */
    String getExternalSdSecondBookPath();
    /**
     * ワークのパス
     */
    String getInternalWorkDirectoryPath();
    /**
     * ワークのパス
     */
    String getExternalWorkDirectoryPath();
    /**
     * 内部記憶領域の有無
     */
    boolean hasInternalSd();
    /**
     * 内部ストレージの空き容量を取得する
     */
    long getInternalStorage();
    /**
     * 外部ストレージの空き容量を取得する
     */
    long getExternalStorage();
    /**
     * ダウンロードキャッシュのストレージの空き容量を取得する
     */
    long getDownloadCacheStorageFreeSize(Context context, boolean shouldPutAttributeTrace);
    /**
     * SDカードに書き込めるか確認する
     */
    boolean canWriteSD(Context context);
}
