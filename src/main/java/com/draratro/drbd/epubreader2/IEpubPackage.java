package com.draratro.drbd.epubreader2;

import android.media.MediaDataSource;
import android.support.v4.media.MediaBrowserCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.opf.ISpineList;
import com.draratro.jp.DrmManager.MnhExtractor;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

/**
 * インターフェイス ePub
 *
 */
public interface IEpubPackage {

	/**
	 * パッケージのディレクトリパスを取得
	 *
	 * @return パッケージのディレクトリパスを表す文字列
	 */
	String getPkgPath();

	/**
	 * コンテントフォルダのimfパス取得
	 *
	 * @param path コンテント内のフォルダまたはファイルのパス
	 * @return URL
	 */
	String cvtPackagePath(String path);

	/**
	 * 仮想パスを取得
	 *
	 * @return 仮想パス
	 */
	String getVirtualPath();

	/**
	 * virtualPathかどうかを判定
	 *
	 * @param path
	 * @return
	 */
	public boolean isVirtualPath(String path);

	/**
	 * コンテントフォルダのパス取得
	 *
	 * @return 文字列のコンテントフォルダパス
	 */
	String getContentPath();

	/**
	 * コンテント下のリソースのuriを取得
	 *
	 * @param rid リソースID
	 * @return uri文字列
	 */
	String getNonLinearUrlString(String rid);

	/**
	 * スタートアップファイルのuriを取得
	 *
	 * @return uri文字列
	 */
	String getStartupUrlString();

	/**
	 * コンテント下のリソースのローカルパスを取得
	 *
	 * @param resourceId アクセスしたいリソースのID
	 *
	 * @return
	 */
	String getLocalPath(String resourceId);

	/**
	 * リソースのストリームに関する情報を保持するインターフェース
	 *
	 */
	static public interface IStreamInfo {
		/**
		 * Type, length, stream and hash all describe the same single resource returned by
		 * getStream.
		 */
		public String getMimeType();
		public long getContentLength();
		public InputStream getStream();
		public String getHashValue();
	}

	/**
	 * コンテント下のリソースにアクセスするストリームを取得
	 *
	 * @param resourceId アクセスしたいリソースのID
	 * @return ストリーム情報
	 * @throws IOException
	 */
	IStreamInfo getStream(String resourceId) throws IOException;
	/**
	 * UnsupportedEncodingException is a subclass of IOException, so a caller that catches
	 * IOException covers both.
	 */
	MediaDataSource getMediaDataSource(String resourceId) throws UnsupportedEncodingException, IOException;
	MnhExtractor getExtractor();
	/**
	 * opfファイルへのパスを取得
	 *
	 * @return ファイル名を含む文字列
	 */
	String getOpfPath();

	/**
	 * TableOfContentのURLを取得
	 *
	 * @return string
	 */
	@Nullable
	String getTocViewUrlString();

	/**
	 * TableOfContentページをつくる文字列を指定
	 */
	void setTocUrlString(String urlString, int type);

	/**
	 * May return null, so callers need their own fallback title.
	 */
	@Nullable
	String getTitle();

	/**
	 * コンテント内のオーディオファイルのリストを取得
	 * MediaBrowser向け
	 *
	 * @return オーディオのMediaItemのリスト
	 */
	List<MediaBrowserCompat.MediaItem> getSoundList();

	/**
	 * 方向を取得
	 *
	 * @return 方向を表す値
	 */
	int getDirection();

	/**
	 * 階層構造を持ったSpineListを取得
	 *
	 * @param level
	 * @return
	 */
	@Nullable
	ISpineList getSpineList(int level);

	/**
	 * initSpineList の実行
	 *
	 * @param level
	 */
	void initSpineList(int level);

	/**
	 * layoutを取得
	 *
	 * @return
	 */
	int getLayout();

	/**
	 * defaultLayoutを取得
	 *
	 * @return
	 */
	int getDefaultLayout();

	/**
	 * orientationを取得
	 *
	 * @return
	 */
	int getOrientation();

	/**
	 * spreadを取得
	 *
	 * @return
	 */
	int getSpread();

	/**
	 * スクロール表示かどうかの判定
	 *
	 * @return
	 */
	boolean isScrolled();

	/**
	 * FIXED固定
	 *
	 * @return
	 */
	boolean isFixed();

	/**
	 * Webtoonにするかどうかを示す
	 *
	 * @return
	 */
	@Deprecated
	boolean isWebtoonEnabled();

	/**
	 * spineInfoのデータを返す
	 *
	 * @return spineInfoのデータ
	 */
	@Nullable
	JSONObject getSpineInfo();

	/**
	 * markupストアにアクセス
	 * @return ストアへのアクセッサ
	 */
	@NonNull
	IEpubMarkupStore getMarkupStore();
	/**
	 * 設定データにアクセス
	 * @return 設定アクセッサ
	 */
	@NonNull
	IEpubSetting getSetting();

	/**
	 * 最後に発生したエラーコードを取得する.
	 * @return エラーコード
	 */
	int getLastError();

	/**
	 * Receives onClose. setNotificationListener accepts null.
	 */
	static public interface INotificationListener {
		void onClose();
	}
	void setNotificationListener(@Nullable INotificationListener listener);

	/**
	 * Takes no arguments and returns nothing, so any effect can only be seen through later
	 * table-of-contents calls such as getTocViewUrlString.
	 */
	void useNcxToc();

}
