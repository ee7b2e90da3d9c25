/*
 * Serves EPUB package content and bundled viewer assets over localhost URLs, either through an
 * embedded NanoHTTPD server or by building WebView responses directly. Packages are registered in
 * a prefix table keyed by virtual path, and both the server's request handler and
 * getDirectResponse look up the owning package by the longest-registered-first matching prefix via
 * findPackage. Paths that match no package fall back to static assets. The server is started
 * lazily when content is added (only on older platforms without the new media player) and stopped
 * once the last package is removed. The viewer URL strings are static and are rewritten with the
 * actual port whenever an instance is constructed.
 */
package com.draratro.drbd.epubreader2.nano;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IEpubPackageManager;
import com.draratro.drbd.epubreader2.IResourceProvider;
import com.draratro.drbd.epubreader2.IStaticContentManager;
import com.draratro.drbd.epubreader2.MimeTypeTable;
import com.draratro.drbd.epubreader2.ReaderApplication;
import com.draratro.drbd.epubreader2.StaticContentManager;
import com.draratro.jp.DrmManager.DecryptedInputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import logging.Logger;
import fi.iki.elonen.NanoHTTPD;

public class NanoResourceProvider implements IResourceProvider {
    private static final String ASSETS_DIR = "rjs";
    /**
     * Static defaults assume port 8080; the constructor overwrites this and the three derived URL
     * strings below, so their values depend on whether an instance has been built yet.
     */
    private static String _localHostPrefix = "http://localhost:8080";
    private static String _viewerUrl = _localHostPrefix + "/simpleviewer.html?epub=";
    private static String _tocViewerUrlString = _localHostPrefix + "/toc_viewer.html?toc=" + _localHostPrefix;
    private static String _nonLinearViewerUrlString = _localHostPrefix + "/nonlinear_viewer.html?url=";

    private @NonNull LocalHTTPD _server;
    private IStaticContentManager _assets;
    private @Nullable IEpubPackageManager mEpubPackageManager;
    /**
     * Declared as HashMap but backed by a LinkedHashMap, so findPackage scans prefixes in
     * insertion order; re-adding an existing key replaces the package but keeps its original
     * position. Guarded by synchronizing on the map itself.
     */
    private HashMap<String, IEpubPackage> contentTable = new LinkedHashMap<>();
    /**
     * Captured from the application in newInstance before construction and read by addContent to
     * decide whether the HTTP server must be started.
     */
    static boolean useNewMediaPlayer;

    private NanoResourceProvider(@NonNull ReaderApplication app, int port) {
        _localHostPrefix = String.format(Locale.US, "http://localhost:%d",port);
        _viewerUrl = String.format(Locale.US, "%s/simpleviewer.html?epub=", _localHostPrefix);
        _tocViewerUrlString = String.format(Locale.US, "%s/toc_viewer.html?toc=%s", _localHostPrefix, _localHostPrefix);
        _nonLinearViewerUrlString = String.format(Locale.US, "%s/nonlinear_viewer.html?url=", _localHostPrefix);
        mEpubPackageManager = app.getEpubPackageManager();
        _assets = StaticContentManager.getInstance(app);
        _server = new LocalHTTPD(app, port);
    }

    /**
     * コンテンツ情報をテーブルからサーチします。
     *
     * @param path 検索対象
     * @return IEpubPackage
     */
    private @Nullable IEpubPackage findPackage(@Nullable String path) {
        // Returns the first registered package whose virtual path is a prefix of path; if two keys
        // both match, the one inserted earlier wins. Null or empty input returns null without
        // locking.
        if (!TextUtils.isEmpty(path)) {
            synchronized (contentTable) {
                for (String item : contentTable.keySet()) {
                    if (path.startsWith(item)) {
                        return contentTable.get(item);
                    }
                }
            }
        }
        return null;
    }

    /**
     * インスタンスを取得します。
     *
     * @param application コンテキスト
     * @return NanoResourceProvider
     */
    public static NanoResourceProvider newInstance(ReaderApplication application) {
        // Must be set before the constructor runs because addContent reads it; the port is fixed
        // at 8190 here.
        useNewMediaPlayer = application.useNewMediaPlayer();
        return new NanoResourceProvider(application, 8190);
    }

    @Override
    public void addContent(@NonNull IEpubPackage iep) {
        Logger.debug("addContent as %s", iep.getVirtualPath());
        // The server is only started on API levels below N when the old media player is in use;
        // otherwise content is reachable only through getDirectResponse, which does not need the
        // server.
        if (!useNewMediaPlayer) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                start();
            }
        }
        synchronized (contentTable) {
            contentTable.put(iep.getVirtualPath(), iep);
        }
    }

    /**
     * ローカルホスト向けURLに対するレスポンスを直接作成します。
     * @param url 要求URL
     * @return WebResourceResponse (該当しない場合は null)
     */
    @Override
    public WebResourceResponse getDirectResponse(String url) {
        // Mirrors the server's lookup for a URL intercepted in a WebView: strip the query, strip
        // the localhost prefix, URL-decode, then resolve through the package table or the static
        // content manager. Returns null for non-localhost URLs, unknown content, a null stream, or
        // an IOException.
        Logger.debug("getDirectResponse(%s)", url);
        WebResourceResponse response = null;
        if (url.startsWith(_localHostPrefix)) {
            int nOffset = url.indexOf('?');
            // A '?' at index 0 cannot occur after the prefix check, so only a query following the
            // path is cut.
            if (nOffset > 0) {
                url = url.substring(0, nOffset);
            }
            String remotePath = url.substring(_localHostPrefix.length());
            try {
                String logicalPath = URLDecoder.decode(remotePath, "utf-8");
                IEpubPackage iep = findPackage(logicalPath);
                if (iep != null) {
                    String path = iep.getLocalPath(logicalPath);
                    IEpubPackage.IStreamInfo info = iep.getStream(path);
                    if (info != null) {
                        Logger.debug("Content:%s", info.toString());
                        InputStream isOut = info.getStream();
                        if (isOut != null) {
                            response = new WebResourceResponse(info.getMimeType(), "utf-8", isOut);
                        }
                    } else {
                        Logger.debug("### Invalid Content[%s]###", path);
                    }
                } else {
                    // Paths not belonging to any registered package are handed to the static
                    // content manager, which may also return null.
                    response = _assets.getWebResourceResponse(logicalPath);
                }
            } catch (IOException e) {
                Logger.warn("%s %s", url, e.toString());
            }
        }
        return response;
    }

    @Override
    public boolean isStarted() {
        return _server.isAlive();
    }

    @Override
    public void removeContent(@NonNull IEpubPackage iep) {
        synchronized (contentTable) {
            contentTable.remove(iep.getVirtualPath());
        }
        // The size check runs outside the lock; once the table is empty the server is stopped so
        // it does not keep listening with nothing to serve.
        if (contentTable.size() == 0) {
            if (isStarted()) {
                stop();
            }
        }
        Logger.debug("removeContent by %s", iep.getVirtualPath());
    }

    @Override
    public void start() {
        Logger.debug("start");
        // Start failures are only logged, so callers must check isStarted to know whether the
        // server is actually listening.
        if (!isStarted()) {
            try {
                _server.start();
            } catch (IOException e) {
                Logger.debug(e.toString());
                e.printStackTrace();
            }
        } else {
            Logger.debug("already started");
        }
    }

    @Override
    public void stop() {
        _server.stop();
        Logger.debug("stopped");
    }

    @Override
    public String getLocalHostPrefix() {
        return _localHostPrefix;
    }

    @Override
    public String getNonLinearViewerUrlString() {
        return _nonLinearViewerUrlString;
    }

    @Override
    public String getTocViewerUrlString() {
        return _tocViewerUrlString;
    }

    @Override
    public String getViewerUrlString() {
        return _viewerUrl;
    }

    /**
     * Local HTTP Server
     * originalUrl = http://localhost/filename
     */
    public class LocalHTTPD extends NanoHTTPD {
        /**
         * Package update time mixed into asset ETags; stays 0 if the package lookup in the
         * constructor fails.
         */
        private long _lastUpdateTime;
        private String _appPackageName;
        private ReaderApplication _app;

        public LocalHTTPD(ReaderApplication app, int port) {
            super("localhost", port);
            try {
                // The package name is assigned before getPackageInfo, so it is set even when the
                // lookup throws NameNotFoundException.
                _appPackageName = app.getPackageName();
                PackageInfo info = app.getPackageManager().getPackageInfo(_appPackageName, 0);
                _lastUpdateTime = info.lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                ;
            }
            _app = app;
        }

        /**
         * 入力をもとにHashを計算します。
         * @param remotePath パス
         * @return ハッシュ値
         */
        @NonNull
        private String calcAssetsHash(String remotePath) {
            // The hash changes when the app is reinstalled or updated because lastUpdateTime
            // changes, so clients holding an old ETag get the new asset instead of 304. Result is
            // the hex of String.hashCode, e.g. a hash of -1 gives "ffffffff".
            String hashSource = remotePath + "-" + String.valueOf(_lastUpdateTime) + "-" + _appPackageName;
            int hash = hashSource.hashCode();
            return Integer.toHexString(hash);
        }

        /**
         * コンテントの記述に対するレスポンスを作成します。
         * @param session セッション情報
         * @param iep package
         * @param remotePath パス
         * @return Response (200, 206, 416, 304, or 404)
         * @throws Resources.NotFoundException
         * @throws IOException
         */
        @NonNull
        private Response createContentResponse(IHTTPSession session, @NonNull IEpubPackage iep, @NonNull String remotePath)
                throws Resources.NotFoundException, IOException
        {
            Response res;
            // NOT_FOUND is the fallback status used only when the content length is not positive.
            Response.Status status = Response.Status.NOT_FOUND;
            InputStream isOut = null;
            String mimeType;
            long count = 0;
            long fileSize = 0;
            Map<String, String> header = session.getHeaders();
            long nRangeStart = 0;
            // count is 0 here, so nRangeEnd starts at -1, which later means "no end given" and is
            // replaced by fileSize - 1.
            long nRangeEnd = count - 1;

            String logicalPath = session.getUri();
            mimeType = MimeTypeTable.getMimeType(remotePath);

            Logger.debug("URL[%s] %s %s in %s", remotePath, logicalPath, mimeType, iep.toString());
            String path = iep.getLocalPath(logicalPath);
            IEpubPackage.IStreamInfo info = iep.getStream(path);
            // A missing stream is reported as FileNotFoundException so get can turn it into a 404
            // page.
            if (info == null) {
                throw new FileNotFoundException(path);
            }

            String etag = info.getHashValue();
            fileSize = info.getContentLength();
            Logger.debug("Content-Length: %s", fileSize);
            if (fileSize > 0) {
                String range = header.get("range");

                if (range != null) {
                    Logger.debug("range: %s", range);
                    // Only the "bytes=start-end" form with a non-empty start is parsed. For
                    // "bytes=100-" the start parses to 100 and parsing the empty end throws,
                    // leaving nRangeEnd at -1; with fileSize 1000 this yields "bytes 100-999/1000"
                    // and Content-Length 900. For "bytes=-500" dashIndex is 0, so start stays 0
                    // and the whole file is sent as a 206 range.
                    if (range.startsWith("bytes=")) {
                        range = range.substring(6);
                        int dashIndex = range.indexOf('-');
                        if (dashIndex > 0) {
                            try {
                                nRangeStart = Long.parseLong(range.substring(0, dashIndex));
                                nRangeEnd = Long.parseLong(range.substring(dashIndex + 1));
                                Logger.debug("startFrom(%d) endAt(%d)", nRangeStart, nRangeEnd);
                            } catch (NumberFormatException ex) {
                                Logger.debug("NumberFormatException: %s, startFrom:%d endAt:%d", ex.getMessage(), nRangeStart, nRangeEnd);
                            }
                        }
                    }
                }

                // Any Range header takes precedence over If-None-Match, so a ranged request never
                // gets 304.
                if (range != null && (nRangeStart >= 0)) {
                    Logger.debug("range!=null && startFrom(%d) >=0", nRangeStart);

                    // A start at or past the end, e.g. 1000 for a 1000-byte file, gives 416 with
                    // an empty body.
                    if (nRangeStart >= fileSize) {
                        status = Response.Status.RANGE_NOT_SATISFIABLE;
                        res = new Response(status, "text/plain", "");
                        res.addHeader("Content-Range", "bytes 0-0/" + fileSize);
                    } else {
                        if (nRangeEnd < 0) {
                            nRangeEnd = fileSize - 1;
                        }

                        // HEAD requests build the same headers but no stream is opened, so the
                        // response body is null.
                        if (session.getMethod() != Method.HEAD) {
                            isOut = info.getStream();
                            try {
                                // DecryptedInputStream かどうかを判断
                                if (isOut instanceof DecryptedInputStream) {
                                    // 位置合わせのための skip も DecryptedInputStream#seek を用いる
                                    ((DecryptedInputStream) isOut).seek(1, nRangeStart);
                                    // Logged whether or not the seek reached the requested offset;
                                    // a failure is caught below and the response still proceeds.
                                    Logger.debug("seek(current, %d)", nRangeStart);
                                } else {
                                    // skip の戻り値が指定した値ではない場合の対応は未実装
                                    long skipped = isOut.skip(nRangeStart);
                                    Logger.debug("skip(%d) -> skipped:%d", nRangeStart, skipped);
                                }
                            } catch (IOException ex) {
                                // この場合も続行する
                                Logger.error(ex, "InputStream.skip(%s, args) failed", ex.getMessage());
                            }
                        }

                        status = Response.Status.PARTIAL_CONTENT;
                        res = new Response(status, mimeType, isOut);
                        res.addHeader("Content-Range", "bytes " + nRangeStart + "-" + nRangeEnd + "/" + fileSize);
                        // Length is inclusive of both ends: range 0-499 gives 500.
                        res.addHeader("Content-Length", Long.toString(nRangeEnd - nRangeStart + 1));
                    }
                } else if (etag.equals(header.get("if-none-match"))) {
                    Logger.debug("same etag (content)!");
                    status = Response.Status.NOT_MODIFIED;
                    res = new Response(status, mimeType, "");
                } else {
                    Logger.debug("Provide(%s) as %s", logicalPath, mimeType);

                    if (session.getMethod() != Method.HEAD) {
                        isOut = info.getStream();
                    }
                    status = Response.Status.OK;
                    res = new Response(status, mimeType, isOut);
                    res.addHeader("Content-Length", Long.toString(fileSize));
                }
                // Added to 206, 416, 304 and 200 alike, since all of them pass through the
                // fileSize > 0 branch.
                res.addHeader("ETag", etag);
            } else {
                res = new Response(status, "text/html", "<html><body>Not found</body></html>");
            }
            // Advertised on every content response, including 404, so media players know they may
            // send Range requests.
            res.addHeader("Accept-Ranges", "bytes");
            return res;
        }

        /**
         * リクエスト情報をダンプします。
         * @param session セッション情報
         */
        private void dumpRequest(IHTTPSession session) {
            // Debug-only logging of method, URI, headers and parameters; methods outside the five
            // listed produce no method line.
            Map<String, String> header = session.getHeaders();
            Map<String, String> parms = session.getParms();
            Method method = session.getMethod();
            String logicalPath = session.getUri();

            switch (method) {
                case GET:
                    Logger.debug("== GET %s", logicalPath);
                    break;
                case HEAD:
                    Logger.debug("== HEAD %s", logicalPath);
                    break;
                case POST:
                    Logger.debug("== POST %s", logicalPath);
                    break;
                case PUT:
                    Logger.debug("== PUT %s", logicalPath);
                    break;
                case DELETE:
                    Logger.debug("== DELETE %s", logicalPath);
                    break;
            }
            Logger.debug("== header ==");
            for (String key : header.keySet()) {
                Logger.debug("%s: %s", key, header.get(key));
            }
            Logger.debug("== params ==");
            for (String key : parms.keySet()) {
                Logger.debug("%s: %s", key, parms.get(key));
            }
            Logger.debug("==========");
        }

        /**
         * GET / HEAD に対するレスポンス
         * @param session セッション情報
         * @return Response
         */
        private Response get(IHTTPSession session) {
            // Handles GET and HEAD: first tries the package table with the decoded URI, then falls
            // back to bundled assets under ASSETS_DIR with a hash-based ETag.
            String logicalPath = session.getUri();
            Map<String, String> header = session.getHeaders();
            Response res;

            try {
                int nOffset = logicalPath.indexOf('?');
                String remotePath;
                if (nOffset >= 0) {
                    remotePath = logicalPath.substring(0, nOffset);
                } else {
                    remotePath = logicalPath;
                }
                String mimeType = MimeTypeTable.getMimeType(remotePath);

                // content-data
                try {
                    // The full URI including any query is decoded and used for the package lookup,
                    // while remotePath without the query drives the MIME type and asset path.
                    String decodedPath = URLDecoder.decode(logicalPath, "utf-8");
                    if (!TextUtils.isEmpty(decodedPath)) {
                        IEpubPackage epubPackage = findPackage(decodedPath);
                        if (epubPackage != null) {
                            Logger.debug("[DEBUG] package %s", remotePath);
                            return createContentResponse(session, epubPackage, decodedPath);
                        }
                    }
                } catch (FileNotFoundException ex) {
                    // The query-free path is kept so the outer handler's 404 message shows it,
                    // then the exception is rethrown to that handler.
                    logicalPath = remotePath;
                    throw ex;
                }

                // assets
                Logger.debug("[DEBUG] assets %s", remotePath);
                if (logicalPath.startsWith("/i18n/_locales/")) {
                    // substring(14) keeps the slash at index 14, so
                    // "/i18n/_locales/en/messages.json" becomes "/i18n/locales/en/messages.json".
                    // Note this branch keeps any query string in logicalPath.
                    logicalPath = "/i18n/locales" + logicalPath.substring(14);
                    Logger.debug("convert /i18n/_locales to /i18n/locales");
                } else {
                    logicalPath = remotePath;
                }

                // Computed before opening the asset so a matching If-None-Match can return 304
                // without touching the asset manager.
                String etag = calcAssetsHash(logicalPath);
                // 同じだったら Not-modified を返す
                if (etag.equals(header.get("if-none-match"))) {
                    Logger.debug("same etag (assets)!");
                    res = new Response(Response.Status.NOT_MODIFIED, mimeType, "");
                } else {
                    InputStream mbuffer = null;
                    AssetManager assets = _app.getResources().getAssets();
                    if (session.getMethod() != Method.HEAD) {
                        // A missing asset throws FileNotFoundException here, which the outer catch
                        // turns into a 404 page with the HTML-escaped path.
                        mbuffer = assets.open(ASSETS_DIR + logicalPath);
                    }

                    Logger.debug("URL[%s/%s] %s", ASSETS_DIR, logicalPath, mimeType);
                    res = new Response(Response.Status.OK, mimeType, mbuffer);
                }
                res.addHeader("ETag", etag);
            } catch (FileNotFoundException ex) {
                Logger.debug("Err[%s] %s", logicalPath, ex.toString());
                String msg = "<html><body>Not found:" + TextUtils.htmlEncode(logicalPath) + "</body></html>";
                res = new Response(Response.Status.NOT_FOUND, "text/html", msg);
            } catch (IOException e) {
                // Other I/O failures, including those from content streams, become a 500 with a
                // fixed body.
                res = new Response(Response.Status.INTERNAL_ERROR, "text/html",
                        "<html><body>I/O error</body></html>");
            }
            return res;
        }

        /**
         * 要求されたメソッドが未実装である場合
         * @param session セッション情報
         * @return Res
         */
        private Response notYetSupported(IHTTPSession session) {
            String msg = "<html><body>Method Not Allowed</body></html>";
            // Returned for every method other than GET and HEAD, with status BAD_REQUEST (400).
            return new Response(Response.Status.BAD_REQUEST, "text/html", msg);
        }

        @Override
        public Response serve(IHTTPSession session) {
            // Every request is logged first, then routed by method.
            dumpRequest(session);
            Response res;
            Method method = session.getMethod();
            switch (method) {
                case GET:
                case HEAD:
                    res = get(session);
                    break;
                default:
                    res = notYetSupported(session);
            }
            return res;
        }
    }
}
