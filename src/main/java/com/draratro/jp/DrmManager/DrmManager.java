/*
 * Wraps a native DRM engine: it loads the core native library, creates an engine handle, and
 * exposes license and content operations that either call the engine at once or queue work for one
 * batch run through a TaskRunner. The handle in mNativeInstance is passed to almost every native
 * call, and 0 means no engine exists. Several entry points take an mbbs XML string and read
 * StoreID, ResultCode and each Product's ATURL/CURL from it to choose between download and
 * license-append calls. Construct the object first, then call the operations, then call
 * shutdown().
 */
package com.draratro.jp.DrmManager;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * loadLibrary, unloadLibrary, setConfig and the error getters are static and take no engine
 * handle. The other operations use this instance's handle and its pending task queue.
 */
public class DrmManager {

    /**
     * ロギングのタグ
     */
    private static final String logTag = "DrmManager";

    /** デバイスタイプ：スマートフォン */
    private static final int DEVICETYPE_PHONE  = 0;
    /** デバイスタイプ：タブレット */
    private static final int DEVICETYPE_TABLET = 1;
    /** デバイスタイプ：その他 */
    private static final int DEVICE_TYPE_OTHER = 2;

    /**
     * 「リーダーストア」を表す文字列
     */
    private static final String READER_STORE = "READER_STORE";
    /**
     * 「GARRANO」を表す文字列
     */
    private static final String GARRANO = "GARRANO";

    /** DRM Manager Library **/
    private static final String LIB_DRMMANAGERCORE_SO_NAME = "libDrmManagerCore.so";

    /**
     * タスク開始
     */
    public static final int STATUS_START = 0;

    /**
     * タスク実行中
     */
    public static final int STATUS_RUNNING = 1;

    /**
     * タスク終了
     */
    public static final int STATUS_END = 2;

    /**
     * エラー発生
     */
    public static final int STATUS_ERROR = 3;

    /**
     * ライセンス発行時に指定するOP定数
     */
    public static final int OP_AUTHORIZE = 0;

    /**
     * ライセンス削除時に指定するOP定数
     */
    public static final int OP_DEAUTHORIZE = 1;

    /**
     * コンテンツダウンロード時に指定するOP定数
     */
    public static final int OP_DOWNLOAD = 2;

    /**
     * ライセンス追加
     */
    public static final int OP_APPEND_LICENSE = 3;

    /**
     * ライセンス更新
     */
    public static final int OP_UPDATE_LICENSE = 4;

    /**
     * ゴミ箱化されたライセンスの削除
     */
    public static final int OP_GC_LICENSE = 5;

    /**
     * 処理継続
     */
    public static final int CMD_CONTINUE = 0;

    /**
     * 処理中止
     */
    public static final int CMD_CANCEL = 2;

    static {
        // Runs when the class is first loaded. System.loadLibrary throws UnsatisfiedLinkError if
        // the JNI library is not found, so no DrmManager can be created in that case.
        System.loadLibrary("DrmManager");
    }

    /**
     * インストールフォルダからライブラリを読み込む
     * @param config ライブラリパスまたはホームディレクトリを保持する設定
     * @return 処理結果を成功(true)、失敗(false)のどちらかを返す。
     */
    private boolean loadLibraryNormal(DrmConfig config) {

        // An explicit mLibraryPath takes priority. Otherwise the home directory's lib subfolder is
        // used.
        String path = null;
        if (config.mLibraryPath != null) {
            path = config.mLibraryPath;
        } else {
            path = config.mStrHome + "/lib";
        }

        // For example, with mStrHome "H" and no library path, this checks
        // "H/lib/libDrmManagerCore.so".
        String libraryPath = path + "/" + LIB_DRMMANAGERCORE_SO_NAME;
        File drmCoreLib = new File(libraryPath);
        // The native loader is never called when the file is missing, and the constructor then
        // falls back to loadLibraryFromApk.
        if (!drmCoreLib.exists()) {
            StringBuilder sb = new StringBuilder();
            sb.append("couldn't found library in the install folder: ").append(libraryPath);

            return false;
        }

        // Passes the directory, not the full file path, to the native loader.
        boolean bRes = loadLibrary(path);

        return bRes;
    }

    /**
     * Apkライブラリを読み込む
     * @param config APKへのパスを保持する設定。パスがnullの時は何もしない
     * @return 処理結果を成功(true)、失敗(false)のどちらかを返す。
     */
    private boolean loadLibraryFromApk(DrmConfig config) {

        // Starts as false, so a null APK path, a read error or a missing entry all report failure.
        boolean res = false;

        //
        // Apk
        //
        String path = config.mApkPath;
        if (path == null) {
            return res;
        }

        //
        // Android Architecture
        //
        String abi = DeviceInfo.getAbi();
        // Stays null unless the APK holds a usable core library for this ABI, and null decides the
        // failure branch below.
        String libPath = null;

        //
        // Unpack from apk
        //
        try {
            ZipFile zipFile = new ZipFile(path);

            // With ABI "A", the entry looked up is "lib/A/libDrmManagerCore.so".
            String libDirName = "lib/" + abi;
            String drmCoreName = libDirName + "/" + LIB_DRMMANAGERCORE_SO_NAME;
            ZipEntry entryDrm = zipFile.getEntry(drmCoreName);
            if (entryDrm != null) {
                // Only entries stored without compression are accepted. A compressed entry leaves
                // libPath null and the load fails.
                if (entryDrm.getMethod() == ZipEntry.STORED) {
                    // Builds an in-archive directory path of the form "P!/lib/A" and hands it to
                    // the native loader instead of extracting the file.
                    libPath = path + "!/" + libDirName;
                }
            }

            zipFile.close();
        }
        catch (IOException e) {

            // An IOException while opening or reading the archive leaves libPath null, so the
            // method returns false.
            StringBuilder sb = new StringBuilder();
            sb.append("Caught an exception while reading zip: ").append(path);
        }

        //
        // load from apk
        //
        if (libPath == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Could not found inner library: ").append(libPath);
        } else {
            // Reached only when a stored entry was found. The result is whatever the native loader
            // reports.
            res = loadLibrary(libPath);
        }

        return res;
    }

    /**
     * ライブラリーロード
     * @param path ライブラリへのパス
     * @return 処理結果を成功(true)、失敗(false)のどちらかを返す。
     */
    public static boolean loadLibrary(String path) {

        // A thin static wrapper; path is a directory, as built by the two loaders above.
        boolean result = DrmManager.nativeLoadLibrary(path);

        return result;
    }

    /**
     * ライブラリーのアンロード
     */
    public static boolean unloadLibrary() {

        // A static call with no engine handle.
        boolean result = DrmManager.nativeUnloadLibrary();

        return result;
    }

    // 初期化時に取得される、DRMエンジンのインスタンスを保持する。
    private long mNativeInstance = 0;

    // パラメタ設定
    public static int setConfig(DrmConfig config) {
        // Passes 0 as the engine handle, so the config is applied without reference to any
        // instance's engine.
        return DrmManager.nativeSetConfig(0, config);
    }

    // 初期化状態取得
    public boolean isInitialized() {
        // True only after nativeInitialize returned a non-zero handle and before destruction()
        // reset it.
        return mNativeInstance != 0;
    }

    /**
     * 初期化。ライブラリを読み込み、DRMエンジンを生成する。
     * @param context コンテキスト
     * @param config DRMエンジンの設定
     */
    public DrmManager(Context context, DrmConfig config) {

        // Runs before any library loading; loadLibraryFromApk later reads DeviceInfo.getAbi().
        DeviceInfo.initialize(context);

        // The install folder is tried first and the APK second. If both fail, the constructor
        // returns with mNativeInstance 0 and mTaskRunner null, so isInitialized() is false and the
        // async paths need a successful construction.
        if (!loadLibraryNormal(config)) {
            if (!loadLibraryFromApk(config)) {
                return;
            }
        }

        // The javadoc of nativeInitialize gives 0 on failure. mTaskRunner is still created on the
        // next line either way.
        mNativeInstance = nativeInitialize(config);

        mTaskRunner = new TaskRunner();
    }

    /**
     * 内部で使用。設定なしでDRMコアの初期化を行う。
     */
    private DrmManager() {
        // Loads no library and creates no TaskRunner. It depends on the core library already being
        // loaded and passes a null config.
        mNativeInstance = nativeInitialize(null);
    }

    /**
     * シャットダウン<br>
     * 内部でDRMコアの終了処理をし、ライブラリをアンロードします。
     */
    public void shutdown() {
        // The engine is finished before the library is unloaded, while the native code that owns
        // the handle is still present.
        destruction();
        nativeUnloadLibrary();
    }

    // リソースの破棄
    private void destruction() {
        // The guard and the reset to 0 make a second call a no-op, so shutdown() followed by
        // finalize() finishes the engine only once.
        if (mNativeInstance != 0) {
            nativeFinish(mNativeInstance);
            mNativeInstance = 0;
        }
    }

    @Override
    // インスタンスの破棄時に実行される
    public void finalize() throws Throwable {
        // The finally block releases the engine even if the superclass finalizer throws.
        try {
            super.finalize();
        } finally {
            destruction();
        }
    }

    /**
     * ゴミ箱に送られた（削除待ちである）ライセンスの削除
     * @param contentPath コンテントのパス
     * @param listener リスナ
     * @return 処理結果。パスがnullまたは空の場合は11を返す
     */
    public int garbageCollectLicense(String contentPath, DrmListener listener) {
        // 11 is returned without touching the engine when the path is null or empty.
        int result = 11;
        if (contentPath == null || contentPath.equals("")) {
            return result;
        }
        // ファイルサイズのヒントを設定する
        preOpenFile(contentPath);

        // The size hint for the file is set just before this call, so the engine can read it.
        result = nativeGarbageCollectLicense(mNativeInstance, contentPath, listener);

        return result;
    }

    /**
     * ライセンス情報を取得します。
     * @param contentPath コンテントのパス
     * @return LicenseInfoのArray
     */
    public LicenseInfo[] getLicenseInfo(String contentPath) {
        // ファイルサイズのヒントを設定する
        preOpenFile(contentPath);
        // This overload always asks the engine for details (true).
        LicenseInfo[] result = nativeGetLicenseInfo(mNativeInstance, contentPath, true);

        return result;
    }

    /**
     * serviceIDを取得します。
     * @param contentPath コンテントのパス
     * @return serviceIDの配列
     */
    public String[] getServiceID(String contentPath) {
        // ファイルサイズのヒントを設定する
        preOpenFile(contentPath);
        // The result array comes straight from the engine; a null path reaches preOpenFile first.
        String[] result = nativeGetServiceID(mNativeInstance, contentPath);

        return result;
    }

    /**
     * ライセンス情報を取得します。
     * @param contentPath コンテントのパス
     * @param withDetails ネイティブに渡す詳細指定
     * @return LicenseInfoのArray
     */
    public LicenseInfo[] getLicenseInfo(String contentPath, boolean withDetails) {
        // ファイルサイズのヒントを設定する
        preOpenFile(contentPath);
        // Same as the one-argument form, but the caller chooses the details flag.
        LicenseInfo[] result = nativeGetLicenseInfo(mNativeInstance, contentPath, withDetails);

        return result;

    }

    /**
     * 指定のファイルのサイズが0と報告される場合、読み込んでサイズを求め、
     * ヒントとして環境変数に設定します。
     * @param contentPath コンテントのパス
     */
    static public void preOpenFile(String contentPath) {
        // contentPath must be non-null, because File(String) throws NullPointerException for null.
        // A missing file sets no hint.
        File content = new File(contentPath);
        if (content.exists()) {
            // ファイルサイズを取得する
            long filesize = content.length();
            // サイズが0と報告されるファイルの場合
            if (filesize == 0) {
                // A read error is swallowed, and filesize keeps the bytes counted before it.
                try {
                    // ファイルを読み込んでサイズを数える
                    FileInputStream fis = new  FileInputStream(contentPath);
                    try {
                    // The loop keeps reading while a full 4096-byte buffer comes back. For a
                    // 10000-byte file the reads return 4096, 4096 and 1808, so filesize becomes
                    // 10000. An empty file returns -1 at once and filesize stays 0.
                    byte[] tempData = new byte[4096];
                    int length =0;
                    do{
                        length = fis.read(tempData);
                        if (length > 0) {
                            filesize += length;
                        }
                    } while (length == 4096);
                    } finally {
                        fis.close();
                    }
                }catch (Exception e){
                }

                // サイズのヒントを環境変数に設定する
                String keyhint = "FILESIZE_HINT:" + contentPath;

                // The hint is stored even when counting failed or found 0 bytes. For path "C" and
                // 10000 bytes, the key is "FILESIZE_HINT:C" and the value is "10000".
                String sizeStr = Long.toString(filesize);
                NativeUtil.SetEnv(keyhint, sizeStr);

            }
        }
    }

    /**
     * 第一引数で渡したコンテントファイルが有効か無効かを判定します。
     * @param contentPath コンテントのパス
     * @return 有効な場合はtrueを、無効な場合はfalseを返します
     */
    public boolean isActivated(String contentPath) {

        // Unlike most getters here, this call does not set a size hint first.
        boolean result = nativeIsActivated(mNativeInstance, contentPath);
        return result;
    }

    /**
     * DRMエンジンのリソースを解放する。
     */
    public static native int nativeFinish(long engine);

    /**
     * JNIライブラリーのロード
     *
     * @param path ライブラリのパス
     * @return 操作結果
     */
    public static native boolean nativeLoadLibrary(String path);

    /**
     * JNIライブラリーのアンロード
     *
     * @return 操作結果
     */
    public static native boolean nativeUnloadLibrary();

    /**
     * 初期化メソッド
     * @param drmConfig DRMエンジンに設定するパラメータ
     * @return インスタンスのポインタ。成功の場合は0以外、失敗の場合は0を返す
     */
    public static native long nativeInitialize(DrmConfig drmConfig);

    /**
     * パラメータを設定します。
     * @param drmConfig DRMエンジンに設定するパラメータ
     * @return 設定の結果
     */
    public static native int nativeSetConfig(long engine, DrmConfig drmConfig);

    /**
     * ライセンスの追加を行う.
     *
     * @param contentPath コンテントのパス
     * @param serviceId サービス識別子
     * @param URL 動作規定URL(AT URL)
     * @param listener 状態を通知するためのクラス
     * @param async 非同期処理の指定
     * @return 非同期の場合は0、同期の場合は処理結果を返す。
     */
    public int doAppendLicense(String contentPath, String serviceId, String URL, DrmListener listener, boolean async) {
        // ファイルサイズのヒントを設定する
        if (contentPath != null) {
            // The hint is set only for a known path. Queued tasks with a null path get their hint
            // later, in DownloaderTask, after the path is resolved.
            preOpenFile(contentPath);
        }
        // The async form only queues an element, with limit -1 and no content URL, user data or
        // file name, and returns 0. Queued elements run only when download() drains mTaskList.
        if (async) {
            DownloadTaskElement element = new DownloadTaskElement(DownloadTaskElement.APPEND_LICENSE_TASK, this,
                    contentPath, null, serviceId, URL, -1, null, null, listener);
            // タスク登録.
            mTaskList.add(element);

            return 0;
        } else {
            // The native argument order is serviceId, URL, contentPath, which differs from this
            // method's parameter order.
            return nativeAppendLicense(mNativeInstance, serviceId, URL, contentPath, listener);
        }
    }

    /**
     * コンテントダウンロードを行う。.
     *
     * @param downloadURL ダウンロードの為のURL
     * @param serviceID サービス識別子
     * @param URL 動作規定URL(AT URL)
     * @param limitSize コンテントの最大容量
     * @param BookID ユーザーデータ
     * @param formatID ファイル名
     * @param listener リスナ
     * @param async 非同期処理の指定
     *
     * @return 非同期の場合は0、同期の場合は処理結果を返す。
     */

    public int doDownload(String downloadURL, String serviceID, String URL, long limitSize, String BookID, String formatID,
            DrmListener listener, boolean async) {
        // The async form queues the element with a null content path and returns 0. It runs only
        // when download() later drains the queue.
        if (async) {

            DownloadTaskElement element = new DownloadTaskElement(DownloadTaskElement.DOWNLOAD_TASK, this, null,
                    downloadURL, serviceID, URL, limitSize, BookID, formatID, listener);
            // タスク登録.
            mTaskList.add(element);

            return 0;
        } else {
            // The synchronous form returns the engine's result directly.
            return nativeDownload(mNativeInstance, downloadURL, serviceID, URL, limitSize, BookID, formatID, listener);
        }
    }

    /**
     * mbbsの内容に従ってコンテントダウンロードまたはライセンス追加を行う。
     *
     * @param mbbs
     *            XMLの文字列
     * @param contentPath コンテントのパス
     * @param limitSize コンテントの最大容量
     * @param userId ユーザーデータ
     * @param deviceId ファイル名
     * @param listener リスナ
     * @param async 非同期処理の指定
     *
     * @return ResultCodeが0以外の場合は101、それ以外は0を返す。
     */
    public int download(String mbbs, String contentPath, long limitSize, String userId, String deviceId,
            DrmListener listener, boolean async) {

        // Both values stay null if their tags are absent. For repeated tags, the last one read
        // wins.
        String storeId = null;
        String resultCode = null;

        try {
            // mbbsからStoreIDとResultCodeを取得する
            XmlPullParser parser = Xml.newPullParser();
            // A null mbbs throws here; the catch below prints it, and the method still returns 0.
            InputStream is = new ByteArrayInputStream(mbbs.getBytes());

            parser.setInput(is, "utf-8");
            // The first pass reads only header values. Products are handled in a second pass over
            // a fresh parser.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("StoreID")) {
                            storeId = parser.nextText();
                        }

                        if (parser.getName().equals("ResultCode")) {
                            resultCode = parser.nextText();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
            }
            is.close();

            // An absent ResultCode counts as success. Any value other than "0" returns 101 before
            // anything is queued or run, so tasks queued earlier by direct calls stay in
            // mTaskList.
            if (resultCode != null && !resultCode.equals("0")) {
                return 101;
            }

            // ストアIDでBOOKPASSかReaderStoreかを判定する
            String type = READER_STORE;
            // Only a StoreID of "0021" selects the GARRANO path; every other value, or no StoreID,
            // keeps READER_STORE.
            if (storeId != null) {
                if (storeId.equals("0021")) {
                    type = GARRANO;
                }
            }
            // Existence is checked once before any Product is handled. A file created by a
            // download during the loop does not change the choice.
            boolean bContentsFileExists = false;
            if (contentPath != null) {
                // ある場合だけtrue
                bContentsFileExists = (new File(contentPath)).exists();
            }

            // Counts only Products that had both ATURL and CURL. It drives the BookID suffix and
            // the first-product rule.
            int callCount = 0;

            // mbbsからカタログ情報をとって、ダウンロードする
            parser = Xml.newPullParser();
            is = new ByteArrayInputStream(mbbs.getBytes());
            // Re-parses the same string from the start, since the first parser has already reached
            // the end.
            parser.setInput(is, "utf-8");

            String npPath = null;
            String aturl = null;

            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("Product")) {

                            // Productが切り替わったのでクリア
                            npPath = null;
                            // The reset keeps a Product that lacks one of the tags from reusing
                            // the previous Product's values.
                            aturl  = null;

                            // <Product>のときの一連のタグ解析
                            int latestEvent = parser.next();
                            // Scans every event up to the matching </Product>. An ATURL or CURL at
                            // any depth inside it is taken, and a later one replaces an earlier
                            // one.
                            while (true) {
                                if (latestEvent == XmlPullParser.END_TAG && parser.getName().equals("Product")) {
                                    // <Product>の中身がなくなった
                                    break;
                                }

                                if (latestEvent == XmlPullParser.START_TAG) {

                                    if (parser.getName().equals("ATURL")) {
                                        aturl = parser.nextText();
                                    } else if (parser.getName().equals("CURL")) {
                                        npPath = parser.nextText();
                                    }
                                }
                                latestEvent = parser.next();
                            }
                            // <Product>の中身がなくなった時

                            if (aturl != null && npPath != null) {

                                // For user "u" and three complete Products, the BookIDs become
                                // "u", "u_1" and "u_2", all with deviceId as the file name.
                                if (type.equals(READER_STORE)) {

                                // ReaderStoreの場合の処理
                                    this.doDownload(npPath, storeId, aturl, limitSize,
                                            (callCount == 0) ? userId : userId + "_" + callCount, // ID=ユーザID_callcount 2つ目から
                                            deviceId, listener, async);

                                } else if (type.equals(GARRANO)){
                                // BookPassの場合の処理

                                    if (bContentsFileExists) {
                                        // When the content file already exists, every Product
                                        // appends a license to it and nothing is downloaded.
                                        this.doAppendLicense(contentPath, storeId, aturl, listener, async);

                                    } else {
                                        // Without an existing file, only the first complete
                                        // Product is downloaded. The following Products append
                                        // licenses to the file that download produced.
                                        if (callCount == 0) {
                                        // 最初のコンテンツに対してdownloadを行う

                                            this.doDownload(npPath, storeId, aturl, limitSize,
                                                    userId, deviceId, listener, async);
                                        } else {
                                            // ２つめ以降のコンテンツに対してappendLicenseを行う

                                            if (contentPath == null && !async) {
                                                // In synchronous mode the download above has already
                                                // finished here, so this is the path it produced. In
                                                // async mode the path stays null, and DownloaderTask
                                                // resolves it at run time.
                                                contentPath = getLastContentPath();
                                            }
                                            // Once contentPath is resolved in sync mode it stays
                                            // non-null, so later Products reuse it without asking
                                            // the engine again.
                                            this.doAppendLicense(contentPath, storeId, aturl, listener, async);
                                        }
                                    }
                                } else {
                                // BookPassでもReaderStoreでもない場合の処理

                                    this.doDownload(npPath, storeId, aturl, limitSize,
                                            (callCount == 0) ? userId : userId + "_" + callCount, // ID=ユーザID_callcount 2つ目から
                                            deviceId, listener, async);
                                }
                                // Incremented only after a call was made, so a Product missing
                                // ATURL or CURL does not shift the "_n" suffixes.
                                callCount++;
                            }

                        }// if
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Parse errors are only printed. Tasks queued before the error are still run by the
            // batch code below.
            e.printStackTrace();
        }

        // 登録されたタスクをまとめて非同期実行する
        if(!mTaskList.isEmpty()){
            // The listener of the first queued element receives both onPreExecute and
            // onPostExecute for the whole batch. The other elements' listeners get only what the
            // native calls report to them.
            DownloadTaskElement element = mTaskList.peek();
            if (element != null){

            final DrmListener dllistener = element.mListener;

            // The task takes a copy of mTaskList and empties the copy as it runs.
            DownloaderTask dlTask = new DownloaderTask(new ArrayDeque<DownloadTaskElement>(mTaskList));
            // The task works on a copy, so clearing here lets calls made during the run start a
            // new, separate batch.
            mTaskList.clear();

            // Called before the task is handed to the runner, from the thread that called
            // download().
            dllistener.onPreExecute();
            // The callback receives call()'s result: 0 if every task succeeded, otherwise the
            // first non-zero engine code.
            mTaskRunner.executeAsync(dlTask, new TaskRunner.Callback<Integer>() {

                @Override
                public void onComplete(Integer result) {
                    if (mTaskList != null) {
                        dllistener.onPostExecute(result);
                    }
                }
            });

            }

        }

        // Returns 0 whatever the engine later reports. Async results reach the caller only through
        // the listener.
        return 0;
    }

    /**
     * コンテントダウンロード（ネイティブ）
     *
     * @param downloadURL ダウンロードの為のURL
     * @param serviceID サービス識別子
     * @param URL 動作規定URL(AT URL)
     * @param limitSize コンテントの最大容量
     * @param BookID ユーザーデータ
     * @param formatID ファイル名
     * @param listener 状態を通知するためのクラス
     * @return 処理結果を返す。
     */
    public static native int nativeDownload(long engine, String downloadURL, String serviceID, String URL, long limitSize, String BookID, String formatID,
            DrmListener listener);

    /**
     * コンテントファイルが保持しているライセンス情報を取得する
     * @param contentPath コンテントのパス
     * @param withDetails 詳細指定
     * @return LicenseInfoのArray
     */
    public static native LicenseInfo[] nativeGetLicenseInfo(long engine, String contentPath, boolean withDetails);

    /**
     * コンテントファイルが保持しているserviceIDを取得する
     * @param contentPath コンテントのパス
     * @return serviceIDの配列
     */
    public static native String[] nativeGetServiceID(long engine, String contentPath);

    /**
     * ライセンスの追加を行う。.
     *
     * @param contentPath コンテントのパス
     * @param URL 動作規定URL(AT URL)
     * @param listener リスナ
     *
     * @return 処理結果を返す
     */
    public native static int nativeAppendLicense(long engine, String serviceID, String URL, String contentPath,
            DrmListener listener);

    /**
     * Takes the engine handle, service id, AT URL, content path and listener in the same order as
     * nativeAppendLicense.
     */
    public static native int nativeUpdateLicense(long engine, String serviceID, String URL, String contentPath,
            DrmListener listener);

    /**
     *  第一引数で渡したコンテントファイルが有効か無効かを判定します。
     * ネイティブ
     * @param contentPath コンテントのパス
     * @return 有効な場合はtrueを、無効な場合はfalseを返します
     */
    public static native boolean nativeIsActivated(long engine, String contentPath);

    /**
     * A non-static inner class holding the arguments of one queued engine call until
     * DownloaderTask runs it.
     */
    public class DownloadTaskElement {
        public static final int UNKNOWN_TASK = -1;
        public static final int DOWNLOAD_TASK = 0;
        public static final int APPEND_LICENSE_TASK = 1;

        /**
         * call() skips an element whose type matches neither DOWNLOAD_TASK nor
         * APPEND_LICENSE_TASK.
         */
        public int mTaskType = UNKNOWN_TASK;
        public DrmManager mManager;
        public String mContentPath;
        public String mServiceId;
        public String mContentUrl;
        public String mActionTokenUrl;
        public long mLimitSize;
        public String mUserData;
        public String mFileName;
        public DrmListener mListener;

        /**
         * The constructor takes the content URL before the service id, while the fields are
         * assigned in a different order. Callers must pass arguments positionally as shown here.
         */
        public DownloadTaskElement(int taskType, DrmManager drmManager, String contentPath, String contenturl, String serviceId, String aturl, long limitSize,
                String userData, String fileName, DrmListener listener) {
            this.mTaskType = taskType;
            this.mManager = drmManager;
            this.mContentPath = contentPath;
            this.mServiceId = serviceId;
            this.mContentUrl = contenturl;
            this.mActionTokenUrl = aturl;
            this.mLimitSize = limitSize;
            this.mUserData = userData;
            this.mFileName = fileName;
            this.mListener = listener;
        }

    }

    /**
     * Pending async tasks, filled by doDownload and doAppendLicense. Only download() hands them to
     * a DownloaderTask and clears this queue.
     */
    private Queue<DownloadTaskElement> mTaskList = new ArrayDeque<DownloadTaskElement>();
    /**
     * Created only by the public constructor, after a library load succeeded. Every async path
     * calls executeAsync on it.
     */
    private TaskRunner mTaskRunner;

    /**
     * Runs the queued engine calls in order on the runner and stops at the first failure.
     */
    public class DownloaderTask implements Callable<Integer> {

        public DownloaderTask(Queue<DownloadTaskElement> queue) {
            // Keeps the queue it is given and empties it with poll(). download() passes a copy, so
            // its own queue is not affected.
            mTaskList = queue;
        }

        private Queue<DownloadTaskElement> mTaskList;

        DrmListener mListener = null;

        @Override
        public Integer call() {
            int retcode = 0;
            Integer result = 0;
            if (mTaskList != null) {
                DownloadTaskElement element = null;
                // poll() removes each element as it is processed, so the queue is empty when the
                // loop ends.
                while ((element = mTaskList.poll()) != null) {
                    switch (element.mTaskType) {
                        case DownloadTaskElement.APPEND_LICENSE_TASK:
                            // ファイルパスが無い場合は最後に処理したコンテンツのパスを使う
                            if (element.mContentPath == null || element.mContentPath.isEmpty()) {
                                // Resolved at run time, after earlier tasks in the same batch have
                                // finished, so an append after a download targets the path the
                                // engine processed last.
                                element.mContentPath = element.mManager.getLastContentPath();
                                if (element.mContentPath != null) {
                                    // The size hint is set only for a resolved path. A still-null
                                    // path goes to the engine unchanged.
                                    preOpenFile(element.mContentPath);
                                }
                            }

                            // Uses the outer instance's current engine handle, not a handle
                            // captured when the task was queued.
                            retcode = DrmManager.nativeAppendLicense(mNativeInstance, element.mServiceId, element.mActionTokenUrl,
                                    element.mContentPath, element.mListener);
                            break;

                        case DownloadTaskElement.DOWNLOAD_TASK:
                            retcode = DrmManager.nativeDownload(mNativeInstance, element.mContentUrl, element.mServiceId, element.mActionTokenUrl,
                                    element.mLimitSize, element.mUserData, element.mFileName, element.mListener);
                            break;
                        default:

                            break;
                    }

                    // エラー時は残りのタスクを破棄する
                    if (retcode != 0) {
                        // Clearing the queue ends the while loop, so the remaining tasks are
                        // dropped. For example, with download→0, append→7, download queued, the
                        // last download never runs and 7 is returned.
                        mTaskList.clear();
                        result = new Integer(retcode);
                    }
                }
            }

            // 0 when every task returned 0, otherwise the non-zero code that stopped the batch.
            return result;
        }

    }

    /**
     * Holds one service id and two parallel lists, where index i of each list belongs to the same
     * Product. The private constructor lets only DrmManager create it.
     */
    public class licenseAction {
        private String mServiceId = null;
        private Vector<String> mActionTokenUrl = new Vector<String>();
        private Vector<String> mContentUrl = new Vector<String>();

        private licenseAction() {
        }

        public String getServiceId() {
            return mServiceId;
        }

        public void setServiceId(String ServiceId) {
            this.mServiceId = ServiceId;
        }

        /**
         * Both lists grow only through putLicenseAction, so this size also equals the size of the
         * content URL list.
         */
        public int getActionCount() {
            return mActionTokenUrl.size();
        }

        /**
         * An out-of-range position prints the stack trace and returns null instead of throwing.
         */
        public String getActionTokenUrl(int position) {
            String actionTokenUrl = null;
            try {
                actionTokenUrl = mActionTokenUrl.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return actionTokenUrl;
        }

        /**
         * Same out-of-range rule as getActionTokenUrl: prints and returns null.
         */
        public String getContentUrl(int position) {
            String contentUrl = null;
            try {
                contentUrl = mContentUrl.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return contentUrl;
        }

        /**
         * Always adds to both lists together, which keeps the indexes aligned.
         */
        public void putLicenseAction(String actionTokenUrl, String contentUrl) {
            this.mActionTokenUrl.add(actionTokenUrl);
            this.mContentUrl.add(contentUrl);
        }

    }

    /**
     * Returns false only when a ResultCode other than "0" is found. No Product, an incomplete
     * Product or any exception still returns true, so callers check getActionCount().
     */
    private boolean ParseMbbsForLicenseAction(String mbbs, licenseAction licenseAction) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            InputStream is = new ByteArrayInputStream(mbbs.getBytes());

            parser.setInput(is, "utf-8");
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        // StoreID is written into the passed object as soon as it is seen, even if
                        // a later ResultCode makes the method return false.
                        if (parser.getName().equals("StoreID")) {
                            licenseAction.setServiceId(parser.nextText());
                        }

                        if (parser.getName().equals("ResultCode")) {
                            String resultCode = parser.nextText();
                            if (!resultCode.equals("0")) {
                                // result != 0
                                return false;
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
            }
            is.close();

            // second pass: Get product
            parser = Xml.newPullParser();
            is = new ByteArrayInputStream(mbbs.getBytes());
            parser.setInput(is, "utf-8");

            // Skips to the first <Product>. A document without one returns true with no action
            // added.
            int event;
            do {
                event = parser.next();
                if (event == XmlPullParser.END_DOCUMENT) {
                    return true;
                }
            } while (event != XmlPullParser.START_TAG || !parser.getName().equals("Product"));

            String actionTokenUrl = null;
            String contentUrl = null;
            // Reads inside the first Product until both URLs are found. If </Product> comes first,
            // nothing is added. Later Products are never read.
            do {
                event = parser.next();
                if (event == XmlPullParser.END_TAG && parser.getName().equals("Product")) {
                    return true;
                }
                if (event == XmlPullParser.START_TAG) {

                    if (parser.getName().equals("ATURL")) {
                        actionTokenUrl = parser.nextText();
                    } else if (parser.getName().equals("CURL")) {
                        contentUrl = parser.nextText();
                    }
                }
            } while (actionTokenUrl == null || contentUrl == null);
            // At most one pair is added per call.
            licenseAction.putLicenseAction(actionTokenUrl, contentUrl);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * mbbsの&lt;Product&gt;内の&lt;Date&gt;を取得する。
     * @param mbbs XMLの文字列
     * @return 最後に見つかったDateの値。無い場合はnull
     */
    public static String getContentUpdateDate(String mbbs) {
        // Each Product's first Date replaces the earlier value, so the result is the Date of the
        // last Product that has one, and null if none does.
        String date = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(mbbs.getBytes()), "utf-8");
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // After a Date is found the inner loop breaks, and the outer loop carries on from
                // there to reach later Products.
                if (event == XmlPullParser.START_TAG && parser.getName().equals("Product")) {
                    int latestEvent = parser.next();
                    while (!(latestEvent == XmlPullParser.END_TAG && parser.getName().equals("Product"))) {
                        if (latestEvent == XmlPullParser.START_TAG && parser.getName().equals("Date")) {
                            date = parser.nextText();
                            break;
                        }
                        latestEvent = parser.next();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 登録・解除用のmbbsからStoreIDとATURLを取得する。
     * @param mbbs XMLの文字列
     * @param storeId ReplyRegistration/ReplyDelete内のStoreIDの格納先
     * @param aturl ReplyRegistration/ReplyDelete内のATURLの格納先
     * @param keydistAturl ReplyKeydist内のATURLの格納先
     * @param needKeydist ReplyKeydist内のATURLも取得するか
     */
    private void parseMbbsForRegDereg(String mbbs, StringBuilder storeId, StringBuilder aturl, StringBuilder keydistAturl,
            boolean needKeydist) {
        // The builders are output parameters: values are appended, so callers pass empty builders
        // and treat an empty result as not found.
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(mbbs.getBytes()), "UTF-8");
            boolean foundStoreId = false;
            boolean foundAturl = false;
            boolean foundKeydistAturl = false;
            boolean inReply = false;
            boolean inKeydist = false;
            do {
                int event = parser.next();
                if (event == XmlPullParser.END_DOCUMENT) {
                    return;
                }
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // StoreID and ATURL count only between the start and end of a
                    // ReplyRegistration or ReplyDelete element. ATURL inside ReplyKeydist goes to
                    // keydistAturl only when needKeydist is set.
                    if (name.equals("ReplyRegistration") || name.equals("ReplyDelete")) {
                        inReply = true;
                    } else if (name.equals("ReplyKeydist")) {
                        inKeydist = true;
                    } else if (name.equals("StoreID")) {
                        // A StoreID outside a reply element is ignored.
                        if (inReply) {
                            storeId.append(parser.nextText());
                            foundStoreId = true;
                        }
                    } else if (name.equals("ATURL")) {
                        if (inReply) {
                            aturl.append(parser.nextText());
                            foundAturl = true;
                        } else if (inKeydist && needKeydist) {
                            keydistAturl.append(parser.nextText());
                            foundKeydistAturl = true;
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (name.equals("ReplyRegistration") || name.equals("ReplyDelete")) {
                        inReply = false;
                    } else if (name.equals("ReplyKeydist")) {
                        inKeydist = false;
                    }
                }
            } while (!foundStoreId || !foundAturl || (needKeydist && !foundKeydistAturl));
        } catch (XmlPullParserException e) {
            // A parse or read error ends the scan; the builders keep what was appended before it.
            e.toString();
        } catch (IOException e) {
            e.toString();
        }
    }

    // ライセンス登録
    public int authorize(String mbbs, DrmListener listener, boolean async) {
        // All three values are required here: a missing StoreID, reply ATURL or keydist ATURL
        // returns 11 without calling the engine.
        StringBuilder storeId = new StringBuilder();
        StringBuilder aturl = new StringBuilder();
        StringBuilder keydistAturl = new StringBuilder();
        parseMbbsForRegDereg(mbbs, storeId, aturl, keydistAturl, true);
        if (storeId.length() == 0 || aturl.length() == 0 || keydistAturl.length() == 0) {
            return 11;
        }
        // The keydist ATURL is passed as the contentURL argument of the five-argument overload.
        return authorize(storeId.toString(), aturl.toString(), keydistAturl.toString(), listener, async);
    }

    /**
     * ライセンス発行
     *
     * @param serviceID サービス識別子
     * @param URL 動作規定URL(AT URL)
     * @param contentURL 追加のAT URL
     * @param listener 状態を通知するためのクラス
     * @param async 非同期処理の指定
     * @return 非同期の場合は0、同期の場合は処理結果を返す。
     */
    public int authorize(String serviceID, String URL, String contentURL, final DrmListener listener, boolean async) {
        // The async form returns 0 at once and reports the task's result only through
        // listener.onPostExecute. No onPreExecute is sent here.
        if (async == true) {
            Callable<Integer> task = new AuthorizeTask(this, serviceID, URL, contentURL, listener);

            mTaskRunner.executeAsync(task, new TaskRunner.Callback<Integer>() {
                @Override
                public void onComplete(Integer result) {
                    listener.onPostExecute(result);
                }

            });

            return 0;

        } else {
            // 同期版
            return callNativeAuthorize(serviceID, URL, contentURL, listener);

        }
    }

    /**
     * 単一サービス登録
     *
     * @param serviceID サービス識別子
     * @param URL 動作規定URL(AT URL)
     * @param listener 状態を通知するためのクラス
     *
     * @return 処理結果を返す。
     */
    public int callNativeAuthorize(String serviceID, String URL, String contentURL, DrmListener listener) {
        // The result code comes straight from the engine for this instance's handle.
        return nativeAuthorizeDevice(mNativeInstance, serviceID, URL, contentURL, listener);
    }

    // ライセンス解除
    public int deAuthorize(String mbbs, DrmListener listener, boolean async) {

        // No keydist value is needed, so null is passed for its builder and needKeydist is false.
        StringBuilder storeId = new StringBuilder();
        StringBuilder aturl = new StringBuilder();
        parseMbbsForRegDereg(mbbs, storeId, aturl, null, false);
        // A missing StoreID or ATURL returns 11 without calling the engine.
        if (storeId.length() == 0 || aturl.length() == 0) {
            return 11;
        }
        return deAuthorize(storeId.toString(), aturl.toString(), listener, async);
    }

    /**
     * ライセンス解除
     *
     * @param serviceID サービス識別子
     * @param URL 動作規定URL(AT URL)
     * @param listener 状態を通知するためのクラス
     * @param async 非同期処理の指定
     * @return 非同期の場合は0、同期の場合は処理結果を返す。
     */
    public int deAuthorize(String serviceID, String URL, final DrmListener listener, boolean async) {
        // Same pattern as authorize: return 0, then deliver the result to listener.onPostExecute
        // when the runner completes.
        if (async == true) {
            Callable<Integer> task = new DeauthorizeTask(this, serviceID, URL, listener);
            mTaskRunner.executeAsync(task, new TaskRunner.Callback<Integer>() {
                @Override
                public void onComplete(Integer result) {
                    listener.onPostExecute(result);
                }

            });

            return 0;

        } else {
            // The synchronous form returns the engine's code.
            return callNativeDeauthorize(serviceID, URL, listener);
        }

    }

    /**
     * 単一サービス解除
     *
     * @param serviceID サービス識別子
     * @param URL 動作規定URL(AT URL)
     * @param listener 状態を通知するためのクラス
     * @return 処理結果を返す。
     */
    public int callNativeDeauthorize(String serviceID, String URL, DrmListener listener) {
        // Uses this instance's engine handle.
        return nativeDeAuthorizeDevice(mNativeInstance, serviceID, URL, listener);
    }

    /**
     * ダウンロードリンクを受け取り、ダウンロードする。
     *
     * @param downloadURL ダウンロードの為のURL
     * @param serviceID サービス識別子
     * @param URL 動作規定URL(AT URL)
     * @param limitSize コンテントの最大容量
     * @param userdata ユーザーデータ
     * @param fileName ファイル名
     * @param listener リスナ
     * @return 処理結果を返す。
     */
    public int callNativeDownload(String downloadURL, String serviceID, String URL, long limitSize, String userdata, String fileName,
            DrmListener listener) {
        // Unlike doDownload, this always runs synchronously and never touches the task queue.
        return nativeDownload(mNativeInstance, downloadURL, serviceID, URL, limitSize, userdata, fileName, listener);
    }

    /**
     * ゴミ箱化されたライセンスの削除（ネイティブ）
     *
     * @param contentPath コンテントのパス
     * @param listener 状態を通知するためのクラス
     *
     * @return 処理結果を返す。
     */
    public static native int nativeGarbageCollectLicense(long engine, String contentPath, DrmListener listener);

    /**
     * ライセンス発行.
     *
     * @param serviceID サービス識別子
     * @param URL 動作規定URL(AT URL)
     * @param contentURL 追加のAT URL
     * @param listener 状態を通知するためのクラス
     *
     * @return 処理結果を返す。
     */
    public static native int nativeAuthorizeDevice(long engine, String serviceID, String URL, String contentURL, DrmListener listener);

    /**
     * JNIメソッド ライセンス解除
     *
     * @param serviceID サービス識別子
     * @param URL 動作規定URL(AT URL)
     * @param listener 状態を通知するためのクラス
     */
    public static native int nativeDeAuthorizeDevice(long engine, String serviceID, String URL, DrmListener listener);

    /**
     * デバイスIDを取得する。
     *
     * @return デバイスID
     */
    public static native String nativeGetDeviceID(long engine);

    /**
     * デバイスIDを強制的に設定する
     *
     * @param devid 設定したいデバイスID
     */
    public static native void nativeSetDeviceID(long engine, String devid);

    /**
     * DRMのエラーコードを取得する。
     * @return 直前の操作の結果コードを返す。
     */
    public static native int nativeGetLastDrmErrorNo();

    /**
     * コア部分を呼んだときの最後のエラーコードを取得する。
     * @return　直前の操作の結果コードを返す。
     */
    public static native int nativeGetLastCoreErrorNo();

    /**
     * 最後に取得したエラーを取得します。
     * @return 直前のエラーを返す。
     */
    public static native String nativeGetLastError();

    /**
     * 最後に処理したコンテンツファイルのパスを取得する。
     * @return 最後に処理したコンテンツファイルのパス
     */
    public static native String nativeGetLastContentPath(long engine);

    /**
     * 最後に取得したエラーのメッセージを取得します。
     * @return 最後に取得したエラーのメッセージを取得します。
     */
    public static native String nativeGetLastErrorMessage();

    /**
     * Static; it reads the native last DRM error number with no engine handle.
     */
    public static int getLastDrmErrorNo() {
        return nativeGetLastDrmErrorNo();
    }

    /**
     * Static; it reads the native last core error number.
     */
    public static int getLastCoreErrorNo() {
        return nativeGetLastCoreErrorNo();
    }

    /**
     * Static; it returns the native last error string.
     */
    public static String getLastError() {
        return nativeGetLastError();
    }

    /**
     * Per engine; download() in sync mode and DownloaderTask use it to find the target of appends
     * that have no explicit path.
     */
    public String getLastContentPath() {
        return nativeGetLastContentPath(mNativeInstance);
    }

    /**
     * Static; it returns the native last error message.
     */
    public static String getLastErrorMessage() {
        return nativeGetLastErrorMessage();
    }

    /**
     * Reads the device id from this instance's engine.
     */
    public String getDeviceId() {
        return nativeGetDeviceID(mNativeInstance);
    }
}
