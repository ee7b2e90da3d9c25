/*
 * Keeps one shared EpubPackage per content path and reference-counts it, so callers that open the
 * same book get the same object. open either bumps the count of an existing Entry or builds a new
 * package: it clears media playback, loads or creates settings and markups, registers the package
 * with the application's resource provider and sets its viewer URLs. unlock decrements the count
 * and, on reaching zero, drops the entry, unregisters it and closes the package's extractor. Each
 * package serves decrypted entries of its archive under a virtual path "/epubContent/<digest>",
 * and lazily finds the OPF, spine list, sound list and NCX table of contents.
 */
package com.draratro.drbd.epubreader2;

import android.media.MediaDataSource;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import logging.Logger;
import app.media.BomSkipper;
import ioutil.TextStreamReader;

import com.draratro.drbd.epubreader2.media.IRdkMediaPlayerManager;
import com.draratro.drbd.epubreader2.media.RdkMediaDataSource;
import com.draratro.drbd.epubreader2.media2.SoundSpec;
import com.draratro.drbd.epubreader2.opf.IAreaElement;
import com.draratro.drbd.epubreader2.opf.IAudioElement;
import com.draratro.drbd.epubreader2.opf.ISpine;
import com.draratro.drbd.epubreader2.opf.ISpineList;
import com.draratro.drbd.epubreader2.opf.SpineList;
import com.draratro.drbd.epubreader2.sview2.Sv2WebtoonUniqueDataBridge;
import com.draratro.jp.DrmManager.DecryptedInputStream;
import com.draratro.jp.DrmManager.MetadataParser;
import com.draratro.jp.DrmManager.MnhExtractor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EpubPackageManager implements IEpubPackageManager
{
    @NonNull private IReaderApplication mApplication;
    /**
     * Single permit, so only one thread at a time reads or changes contentTable and the reference
     * counts in open, lock and unlock.
     */
    @NonNull private Semaphore mSem = new Semaphore(1);
    /**
     * Keyed by content path. A LinkedHashMap keeps insertion order, so getStatus lists packages in
     * the order they were first opened.
     */
    private HashMap<String, Entry> contentTable = new LinkedHashMap<String, Entry>();

    /**
     * Parent directory of every package's virtual path; EpubPackage asks the manager for it
     * through getContentPrefix when it builds its own path.
     */
    private static final String _contentPrefix = "/epubContent";

    private EpubPackageManager(@NonNull IReaderApplication application) {
        mApplication = application;
    }

    public static IEpubPackageManager newInstance(IReaderApplication application) {
        Logger.debug("initialize EpubPackageManager");
        return new EpubPackageManager(application);
    }

    @Override
    public void close(@Nullable IEpubPackage pkg) {
        // pkg may be null; the log then shows 0 and "null", and unlock returns at once.
        Logger.debug("close(0x%x, %s) - bgn",
                (pkg == null) ? 0 : pkg.hashCode(),
                (pkg == null) ? "null" : pkg.getContentPath());
        // Closing is only a release of one reference; the package is really closed only when its
        // count drops to zero inside unlock.
        unlock(pkg);
        Logger.debug("close - end");
    }

    @Nullable
    @Override
    public IEpubPackage getEpubPackage(@Nullable String contentPath) {
        Entry entry = null;
        if (contentPath != null) {
            // Only packages that are currently open are found; after the last unlock the entry is
            // gone and this returns null.
            entry = contentTable.get(contentPath);
        }
        return (entry != null) ? entry.mPackage : null;
    }

    @Override
    public String getStatus() {
        StringBuilder sb = new StringBuilder();
        // Output looks like "packages:2\n" followed by one line per package such as "book.epub,
        // refs:1\n", using the file name part of each content path.
        sb.append(String.format(Locale.US, "packages:%d\n", contentTable.size()));
        for (Entry entry : contentTable.values()) {
            sb.append(String.format(Locale.US, "%s, refs:%d\n", new File(entry.mPackage.getContentPath()).getName(), entry.refCounts));
        }
        return sb.toString();
    }

    @Override
    public synchronized void lock(@Nullable IEpubPackage pkg) {
        // Null packages are ignored rather than counted.
        if (pkg == null) {
            return;
        }
        final long nn = System.currentTimeMillis();

        boolean acquired = false;
        try {
            Logger.debug("lock %d - begin -1 sem try", nn);
            mSem.acquire();
            acquired = true;
            Logger.debug("lock %d - begin -2 sem acquired", nn);
            // Only packages already in the table gain a reference; a package that was never opened
            // here, or has already been removed, is left as it is.
            Entry ent = contentTable.get(pkg.getContentPath());
            if (ent != null) {
                ent.refCounts += 1;
            }
        } catch (InterruptedException e) {
            // When interrupted while waiting, the count is not changed and the permit was never
            // taken, which is why release depends on acquired.
            Logger.error(e);
        } finally {
            if (acquired) {
                mSem.release();
            }
            Logger.debug("lock %d - end sem released", nn);
        }
    }

    @Override
    public IEpubPackage open(@NonNull String contentPath) {
        EpubPackage pkg = null;
        Entry ent = null;
        Logger.debug("open(%s) - bgn", contentPath);
        final long nn = System.currentTimeMillis();
        boolean acquired = false;
        try {
            mSem.acquire();
            acquired = true;
            // A second open of the same path reuses the entry and adds a reference, so each open
            // must be paired with one close or unlock.
            ent = contentTable.get(contentPath);
            if (ent != null) {
                ent.refCounts += 1;
                pkg = ent.mPackage;
            } else {
                //clear MediaResources when switching content, also when a new ebub added
                IRdkMediaPlayerManager mediaPlayerManager = mApplication.getMediaPlayerManager();
                if (mediaPlayerManager != null) {
                    mediaPlayerManager.clear();
                }

                // Saved settings and markups are used when the application has them; otherwise
                // fresh ones tied to this path are created.
                IEpubSetting pubSetting = mApplication.loadSetting(contentPath);
                if (pubSetting == null) {
                    pubSetting = EpubSetting.newInstance(null, contentPath);
                }

                IEpubMarkupStore markupStore = mApplication.loadMarkups(contentPath);
                if (markupStore == null) {
                    markupStore = EpubMarkupStore.newInstance(contentPath);
                }

                // The content path is passed both as the content path and as the archive path that
                // the extractor opens.
                pkg = new EpubPackage(mApplication, contentPath, contentPath, pubSetting, markupStore, this);
                mApplication.getObjectMonitor().register(pkg);

                // Registering with the resource provider must happen before the URLs are copied,
                // since the provider supplies the viewer, TOC and non-linear URL bases.
                mApplication.getResourceProvider().addContent(pkg);

                pkg.setViewerUrlString(mApplication.getResourceProvider().getViewerUrlString());
                pkg.setTocViewerUrlString(mApplication.getResourceProvider().getTocViewerUrlString());
                pkg.setNonLinearViewerUrlString(mApplication.getResourceProvider().getNonLinearViewerUrlString());

                // A new Entry starts with a count of 1, which counts this open call.
                ent = new Entry(pkg);
                contentTable.put(pkg.getContentPath(), ent);
                Logger.debug("open - put entry %s", pkg.toString());
            }
        } catch (InterruptedException e) {
            // If interrupted while waiting for the permit, nothing is built and null is returned.
            Logger.warn(e);
        } finally {
            if (acquired) {
                mSem.release();
            }
        }
        // pkg is only non-null when ent was also set in the same branch, so ent.refCounts is safe
        // to read here.
        if (pkg != null) {
            Logger.debug("open(hash:0x%x, pkg:%s, ref:%d) - end", pkg.hashCode(), pkg.getContentPath(), ent.refCounts);
        }
        return pkg;
    }

    @Override
    public void save(@Nullable IEpubPackage pkg) {
        // Hands the package's current setting and markup store to the application to save; a null
        // package is ignored.
        if (pkg != null) {
            mApplication.saveSetting(pkg.getSetting());
            mApplication.saveMarkups(pkg.getMarkupStore());
        }
    }

    @Override
    public synchronized void unlock(@Nullable IEpubPackage pkg) {
        if (pkg == null) {
            return;
        }
        final long nn = System.currentTimeMillis();
        boolean acquired = false;
        try {
            Logger.debug("unlock() %d - bgn -1 sem try", nn);
            mSem.acquire();
            acquired = true;
            Logger.debug("unlock() %d - bgn -1 sem acquired", nn);
            // The table is keyed by content path, so the lookup finds the entry even if pkg is
            // another reference to the same package.
            Entry ent = contentTable.get(pkg.getContentPath());
            if (ent != null) {
                ent.refCounts -= 1;
                Logger.debug("refCounts(%s) %d", pkg.getContentPath(), ent.refCounts);
                // A count at or below zero ends the package: it is removed from the table,
                // unregistered from the resource provider and its extractor is closed, so a later
                // open of the same path builds a new package.
                if (ent.refCounts <= 0) {
                    ent = contentTable.remove(pkg.getContentPath());
                    if (ent != null) {
                        Logger.debug("removed(%s)", pkg.getContentPath());
                        mApplication.getResourceProvider().removeContent(pkg);
                        ent.mPackage.close();
                    }
                }
            }
        } catch (InterruptedException e) {
            Logger.error(e);
        } finally {
            if (acquired) {
                mSem.release();
            }
            Logger.debug("unlock %d - end sem released", nn);
        }
    }

    @Override
    public String getContentPrefix() {
        // Fixed prefix, "/epubContent", under which each package's hashed virtual path is built.
        return _contentPrefix;
    }

    /**
     * One opened book: metadata read once in the constructor, a decrypting extractor over the
     * archive, and lazily built OPF path, spine list and sound list. Paths inside the archive are
     * exposed to the viewer under a virtual path made from a digest of the archive path.
     */
    public static class EpubPackage implements IEpubPackage
    {
        @NonNull private IReaderApplication mReaderApplication;
        @NonNull private String mContentPath;
        @NonNull private String _pkgPath;
        @NonNull private IEpubSetting mSetting;
        @NonNull private IEpubMarkupStore mMarkupStore;
        private MnhExtractor _extractor = null;
        private int mDefaultLayout;
        private int _lastError = 0;
        private int mDirection;
        private int mLayout;
        @Nullable private String mTitle;
        private int mOrientation;
        private boolean bWebtoonEnabled;
        private int mSpread;
        private boolean bFixed;
        private String mOpfPath = null;
        private String mNcxTocPath;
        private String _virtualPath;
        private String _startupUrlString;
        private String mNonLinearUrlString;
        private String mTocViewerUrlString;
        private String mTocUrlString;
        private int mTocFontSize;
        @Nullable private INotificationListener mNotificationListener;
        @Nullable private ISpineList mSpineList;
        @Nullable private List<MediaBrowserCompat.MediaItem> mSoundList;
        /**
         * Copy of the extractor's item entries, mapping archive paths to an integer per entry;
         * null when the extractor reports none. Used by cvtPackagePath and getSpineInfo.
         */
        @Nullable HashMap<String, Integer> mEntries;

        /*
            inner class StreamInfo
         */
        public class StreamInfo implements IStreamInfo {
            /**
             * Describes one archive entry to be served: its stream, length, MIME type and a hash
             * value. All fields stay null or 0 when the extractor is missing or the entry is not
             * found.
             */
            private String _pkgPath;
            private long _contentLength;
            private InputStream _in;
            private String _mimeType;
            private String _hashValue;

            public StreamInfo(String pkgPath, String path) throws IOException {
                Logger.debug("StreamInfo(%s,%s)", pkgPath, path);
                _pkgPath = pkgPath;
                if (_extractor != null) {
                    // The NCX file found by useNcxToc is read fully as text and served from memory
                    // as UTF-8 bytes with an XHTML MIME type, so the viewer can show it as a page;
                    // no hash value is set for it.
                    if (!TextUtils.isEmpty(mNcxTocPath) && path.equals(mNcxTocPath)) {
                        String xml = TextStreamReader.readText(_extractor.getStream(path));
                        if (xml != null) {
                            byte[] bytes = xml.getBytes("UTF-8");
                            _contentLength = bytes.length;
                            _in = new ByteArrayInputStream(bytes);
                            _mimeType = "application/xhtml+xml";
                        }
                    } else {
                        // Any other path is served straight from the decrypting stream, whose
                        // length supplies the content length.
                        DecryptedInputStream in = _extractor.getStream(path);
                        if (in != null) {
                            _in = in;
                            _contentLength = in.length();
                            _hashValue = calcHash(in);
                            _mimeType = MimeTypeTable.getMimeType(path);
                            Logger.debug("found %s", path);
                        } else {
                            Logger.debug("## %s not found! ##", path);
                        }
                    }
                } else {
                    Logger.debug("MnhExtractor is not initialized %s", path);
                }
            }
            private String calcHash(DecryptedInputStream in) {
                // Hex form of Java's String.hashCode of "<url>-<length>"; the same entry with the
                // same length always gives the same value, and a change in length gives a
                // different one.
                return Integer.toHexString(String.format("%s-%s", in.getUrl(), String.valueOf(in.length())).hashCode());
            }
            @Override
            public String toString() {
                return String.format(Locale.US, "[%s, %d, %s, %s, %s]", _pkgPath, _contentLength, _mimeType, _hashValue, (_in == null) ? "null" : _in.toString());
            }
            @Override
            public long getContentLength() { return _contentLength; }
            @Override
            public String getHashValue() { return _hashValue; }
            @Override
            public String getMimeType() { return _mimeType; }
            @Override
            public InputStream getStream() { return _in; }
        }

        /*
                class EpubPackage
         */
        public EpubPackage(@NonNull IReaderApplication readerApplication, @NonNull String contentPath, @NonNull String pkgPath, @NonNull IEpubSetting setting, @NonNull IEpubMarkupStore markupStore, @NonNull IEpubPackageManager manager) {
            // Reads the package metadata through MetadataParser, maps the text values to integer
            // codes, resets the shared webtoon state, builds the virtual path and opens the
            // extractor. The extractor's error code is kept in _lastError; getStream returns null
            // while it is not 0.
            mReaderApplication = readerApplication;
            mContentPath = contentPath;
            mSetting = setting;
            mMarkupStore = markupStore;
            _pkgPath = pkgPath;

            MetadataParser mp = new MetadataParser(_pkgPath);
            mDefaultLayout = (mp.isFixed()) ? 1 : 0;
            // 1 for right-to-left, 0 for left-to-right, -1 when the metadata states neither.
            mDirection = (mp.isRtL()) ? 1 : (mp.isLtR()) ? 0 : -1;
            mLayout = (mp.isFixed()) ? 1 : 0;
            mTitle = mp.getTitle();

            final String renditionOrientation = mp.getRenditionOrientation();
            // 0 stays for an empty or unknown orientation; "portrait" gives 2 and "landscape"
            // gives 1.
            mOrientation = 0;
            if (!TextUtils.isEmpty(renditionOrientation)) {
                switch (renditionOrientation) {
                    case "portrait":
                        mOrientation = 2;
                        break;
                    case "landscape":
                        mOrientation = 1;
                        break;
                }
            }

            final String renditionSpread = mp.getRenditionSpread();
            // Auto is the default, so an empty or unknown spread value behaves like "auto".
            mSpread = IEpubBookInfo.kSpreadAuto;
            if (!TextUtils.isEmpty(renditionSpread)) {
                switch (renditionSpread) {
                    case "none":
                        mSpread = IEpubBookInfo.kSpreadNone;
                        break;
                    case "landscape":
                        mSpread = IEpubBookInfo.kSpreadLandscape;
                        break;
                    case "portrait":
                        mSpread = IEpubBookInfo.kSpreadPortrait;
                        break;
                    case "both":
                        mSpread = IEpubBookInfo.kSpreadBoth;
                        break;
                    case "auto":
                        mSpread = IEpubBookInfo.kSpreadAuto;
                        break;
                }
            }


            bFixed = mp.isFixed();

            // initialize webtoon.
            bWebtoonEnabled = mp.isScrolled();
            // The webtoon bridge is a single shared instance, so building a package resets it and
            // sets the scrolled flag of the newest package.
            Sv2WebtoonUniqueDataBridge.getInstance().resetAll();
            Sv2WebtoonUniqueDataBridge.getInstance().setWebtoonEnable(bWebtoonEnabled);

            mp.close();
            // The virtual path is a digest of the archive path, so the same archive always maps to
            // the same virtual directory, such as "/epubContent/" followed by the encoded digest.
            String ss = digest(_pkgPath);
            String contentPrefix = manager.getContentPrefix();
            _virtualPath = new File(contentPrefix, ss).getPath();

            if (_extractor == null) {
                _extractor = new MnhExtractor();
                Logger.debug("####### MNH EXTRACTOR OPEN %s %s (%s) ####", toString(), _extractor.toString(), pkgPath);
                _lastError = _extractor.open(pkgPath);
                HashMap<String, Integer> srcEntries = _extractor.getItemEntries();
                if (srcEntries != null) {
                    mEntries = new HashMap<String, Integer>(srcEntries);
                }
            }
        }

        /**
         * Closes the extractor and sets it to null, notifies the listener, and drops the spine
         * list. After this, calls that use the extractor must not be made; this is called by the
         * manager when the last reference is released.
         */
        public void close() {
            {
                if (_extractor != null) {
                    _extractor.close();
                    Logger.debug("####### MNH EXTRACTOR CLOSE #### %s %s", toString(), _extractor.toString());
                    _extractor = null;
                }
            }
            if (mNotificationListener != null) {
                mNotificationListener.onClose();
            }
            mSpineList = null;
        }

        /**
         * Matches only on file name, case-insensitively: "images/Cover.JPG" matches an entry
         * "OEBPS/img/cover.jpg". When several entries share that name, the one returned depends on
         * HashSet iteration order. Returns null when nothing matches or there are no entries.
         */
        @Nullable
        @Override
        public String cvtPackagePath(String path) {
            if (mEntries != null) {
                Set<String> set = mEntries.keySet();
                Set<String> newSet = new HashSet<String>();
                String fileName = new File(path).getName();
                for (String ss : set) {
                    if (ss != null) {
                        if (new File(ss).getName().equalsIgnoreCase(fileName)) {
                            newSet.add(ss);
                        }
                    }
                }
                for (String sss : newSet) {
                    return sss;
                }
            }
            return null;
        }

        public String digest(String str) {
            String ss;
            try {
                // "SHA" gives a 20-byte SHA-1 digest; URL-safe Base64 without padding or line
                // breaks turns it into 27 characters that can sit in a URL path.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(str.getBytes("utf-8"));
                byte[] dig = md.digest();
                ss = Base64.encodeToString(dig, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                e.printStackTrace();
                // With no digest available, every package gets the same fixed name and so the same
                // virtual path.
                ss = "dummy";
            }
            return ss;
        }

        @Override
        public String getLocalPath(String uri) {
            // Strips the virtual path and the following slash: "/epubContent/abc/OEBPS/ch1.xhtml"
            // gives "OEBPS/ch1.xhtml". Anything outside the virtual path gives null.
            return (uri.startsWith(_virtualPath)) ? uri.substring(_virtualPath.length() + 1) : null;
        }

        @Override
        @RequiresApi(api = 23)
        public MediaDataSource getMediaDataSource(String uri) throws IOException {
            // The URI is URL-decoded first, so encoded slashes or spaces in the archive path match
            // the entry name.
            String decoded = URLDecoder.decode(uri, "utf-8");
            // Takes the text after the virtual path and its slash, so the URI may carry a scheme
            // or host before the virtual path.
            String path = decoded.substring(decoded.indexOf(_virtualPath) + _virtualPath.length() + 1);
            MediaDataSource dataSource;
            if (!TextUtils.isEmpty(path)) {
                DecryptedInputStream in = _extractor.getStream(path);
                if (in != null) {
                    // The decrypted stream backs the media source, so audio or video is played
                    // from the archive without being written out.
                    dataSource = RdkMediaDataSource.newInstance(in);
                } else {
                    dataSource = null;
                }
            } else {
                dataSource = null;
            }
            return dataSource;
        }

        @Nullable
        @Override
        public String getNonLinearUrlString(String nonLinearHref) {
            // Appends the href to the non-linear viewer base; an empty or null href gives null.
            return (!TextUtils.isEmpty(nonLinearHref)) ? mNonLinearUrlString + nonLinearHref : null;
        }

        @Nullable
        @Override
        public String getOpfPath() {
            Logger.debug("#####  getOpfPath() BGN EpubPackage(%s)", toString());
            // The result is cached only once found; when the container file gives no root file
            // path, mOpfPath stays null and the next call parses again.
            if (mOpfPath == null) {
                String opfPath = null;
                XmlPullParserFactory factory;
                try {
                    factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    DecryptedInputStream fis = null;
                    try {
                        Logger.debug("###### _extractor %s", _extractor == null ? "null" : _extractor.toString());
                        // The OPF location comes from the container file's first rootfile element
                        // with a non-empty full-path attribute.
                        fis = _extractor.getStream("META-INF/container.xml");
                        XmlPullParser xpp = factory.newPullParser();
                        // The BOM is skipped before parsing, since a leading byte-order mark would
                        // make the parser reject the XML declaration.
                        xpp.setInput(new InputStreamReader(BomSkipper.skipBom(fis)));
                        int eventType = xpp.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if (eventType == XmlPullParser.START_TAG) {
                                if (xpp.getName().equals("rootfile")) {
                                    opfPath = xpp.getAttributeValue("", "full-path");
                                    if (!TextUtils.isEmpty(opfPath)) {
                                        break;
                                    }
                                }
                            }
                            eventType = xpp.next();
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            fis.close();
                        }
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mOpfPath = opfPath;
            }
            Logger.debug("#####  getOpfPath() END");
            return mOpfPath;
        }

        @Override
        public List<MediaBrowserCompat.MediaItem> getSoundList() {
            // Built once and cached, even when empty, so later spine changes are not reflected.
            if (mSoundList == null) {
                mSoundList = new LinkedList<>();
                if (mSpineList == null) {
                    // When no spine list exists yet, one is built with page option 0 and kept, so
                    // a later getSpineList with another option updates it instead of building
                    // anew.
                    String opfPath = getOpfPath();
                    if (!TextUtils.isEmpty(opfPath)) {
                        try {
                            mSpineList = SpineList.newInstance(mReaderApplication, this, opfPath, 0);
                        } catch (XmlPullParserException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
                if (mSpineList != null) {
                    for (ISpine spine : mSpineList) {
                        List<IAreaElement> areaElementList = spine.getAreaElementList();
                        for (IAreaElement item : areaElementList) {
                            // Only audio area elements become media items; the CFI is the media id
                            // and the href the media URI.
                            if (item instanceof IAudioElement) {
                                Logger.debug("area %s %s", ((IAudioElement) item).getAudioElementCfi(), item.getHref());
                                MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                                        .setMediaId(((IAudioElement) item).getAudioElementCfi())
                                        .setMediaUri(Uri.parse(item.getHref()))
                                        .build();
                                mSoundList.add(new SoundSpec(description, 3, (IAudioElement) item));
                            }
                        }
                    }
                }
            }
            return mSoundList;
        }

        @NonNull
        @Override
        public JSONObject getSpineInfo() {
            JSONObject jobj = new JSONObject();
            // Copies each entry's key and integer into a JSON object; an empty object is returned
            // when there are no entries.
            if (mEntries != null) {
                Set<String> set = mEntries.keySet();
                for (String key : set) {
                    int spine = mEntries.get(key);
                    try {
                        jobj.put(key, spine);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return jobj;
        }

        @Nullable
        @Override
        public synchronized ISpineList getSpineList(int pageOption) {
            Logger.debug("--- getSpineList BGN");
            // Any failure while building, such as a missing OPF, leaves the list null and null is
            // returned.
            if (mSpineList == null) {
                try {
                    initSpineList(pageOption);
                } catch (Exception e) {
                    // ignored; the spine list stays null
                }
            } else {
                // An existing list is kept and only its page list is rebuilt when the requested
                // page option differs.
                if (mSpineList.getPageOption() != pageOption) {
                    mSpineList.updatePageList(pageOption);
                }
            }
            Logger.debug("--- getSpineList END");
            return mSpineList;
        }

        @Override
        public IStreamInfo getStream(String path) throws IOException {
            if (!TextUtils.isEmpty(path)) {
                Logger.debug("getStream(%s)", path);
                // Streams are only served when the extractor opened without error; otherwise, or
                // for an empty path, null is returned.
                if (_lastError == 0) {
                    return new StreamInfo(_pkgPath, path);
                }
            }
            return null;
        }

        @Nullable
        @Override
        public String getTocViewUrlString() {
            // Combines the TOC viewer base, the TOC URL and a font size: base "x" with
            // "/epubContent/abc/OEBPS/toc.ncx" and size 16 gives
            // "x/epubContent/abc/OEBPS/toc.ncx&fontSize=16". Null until useNcxToc or
            // setTocUrlString sets a TOC URL.
            return (!TextUtils.isEmpty(mTocUrlString)) ? mTocViewerUrlString + mTocUrlString + "&fontSize=" + mTocFontSize : null;
        }

        @Override
        public void initSpineList(int pageOption) {
            Logger.debug("--- initSpineList BGN");
            // An OPF path is required; without one a RuntimeException is thrown, which
            // getSpineList turns into a null result.
            if (TextUtils.isEmpty(getOpfPath())) {
                throw new RuntimeException("can't find opf file");
            }
            if (mSpineList == null) {
                try {
                    mSpineList = SpineList.newInstance(mReaderApplication, this, getOpfPath(), pageOption);
                } catch (XmlPullParserException e) {
                    throw new RuntimeException(e);
                }
            }
            Logger.debug("--- initSpineList END");
        }

        @Override
        public boolean isVirtualPath(String path) {
            return path.startsWith(_virtualPath);
        }

        public void setViewerUrlString(String urlString) {
            // The startup URL is the viewer base followed by this package's virtual path.
            _startupUrlString = urlString + _virtualPath;
        }

        @Override
        public String toString() {
            return String.format("%s [%s,%s,%s]", super.toString(), mContentPath, _pkgPath, _virtualPath);
        }

        @Override
        public void useNcxToc() {
            XmlPullParserFactory factory;
            try {
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);

                // get ncx path
                final String opfPath = getOpfPath();
                // Scans the OPF for the first item whose media type is the NCX type and takes its
                // href.
                String ncxPath = null;
                if (opfPath != null) {
                    DecryptedInputStream fis = null;
                    try {
                        fis = _extractor.getStream((opfPath));
                        if (fis != null) {
                            XmlPullParser xpp = factory.newPullParser();
                            xpp.setInput(new InputStreamReader(BomSkipper.skipBom(fis)));
                            int eventType = xpp.getEventType();
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                if (eventType == XmlPullParser.START_TAG) {
                                    if (xpp.getName().equals("item")) {
                                        String mediaType = xpp.getAttributeValue("", "media-type");
                                        if (mediaType.equals("application/x-dtbncx+xml")) {
                                            ncxPath = xpp.getAttributeValue("", "href");
                                            break;
                                        }
                                    }
                                }
                                eventType = xpp.next();
                            }
                        }
                    } finally {
                        if (fis != null) {
                            fis.close();
                        }
                    }
                }
                if (ncxPath != null) {
                    // The href is relative to the OPF's directory: OPF "OEBPS/content.opf" with
                    // href "toc.ncx" gives "OEBPS/toc.ncx". An OPF at the archive root uses the
                    // href unchanged.
                    int pos = opfPath.lastIndexOf('/');
                    if (pos >= 0) {
                        mNcxTocPath = opfPath.substring(0, pos) + "/" + ncxPath;
                    } else {
                        mNcxTocPath = ncxPath;
                    }
                    // Setting mNcxTocPath also makes StreamInfo serve that file from memory as
                    // XHTML; the font size defaults to 16.
                    mTocUrlString = getVirtualPath() + "/" + mNcxTocPath;
                    mTocFontSize = 16;
                    Logger.debug("set toc:%s", mTocUrlString);
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getContentPath() {
            return mContentPath;
        }

        @Override
        public int getDefaultLayout() {
            return mDefaultLayout;
        }

        @Override
        public int getDirection() {
            return mDirection;
        }

        @Override
        public MnhExtractor getExtractor() {
            return _extractor;
        }

        @Override
        public int getLastError() {
            // 0 means the extractor opened the archive without error; getStream checks this value.
            return _lastError;
        }

        @Override
        public int getLayout() {
            return mLayout;
        }

        @NonNull
        @Override
        public IEpubMarkupStore getMarkupStore() {
            return mMarkupStore;
        }

        @Override
        public int getOrientation() {
            return mOrientation;
        }

        @Override
        public String getPkgPath() {
            return _pkgPath;
        }

        @NonNull
        @Override
        public IEpubSetting getSetting() {
            return mSetting;
        }

        @Override
        public int getSpread() {
            return mSpread;
        }

        @Override
        public String getStartupUrlString() {
            return _startupUrlString;
        }

        @Nullable
        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public String getVirtualPath() {
            return _virtualPath;
        }

        @Override
        public boolean isFixed() {
            return bFixed;
        }

        @Override
        public boolean isScrolled() {
            return bWebtoonEnabled;
        }

        @Override
        @Deprecated
        public boolean isWebtoonEnabled() {
            return bWebtoonEnabled;
        }

        public void setNonLinearViewerUrlString(String urlString) {
            mNonLinearUrlString = urlString;
        }

        @Override
        public void setNotificationListener(@Nullable INotificationListener listener) {
            mNotificationListener = listener;
        }

        @Override
        public void setTocUrlString(String url, int fontSize) {
            mTocUrlString = url;
            mTocFontSize = fontSize;
            // Clearing the NCX path stops StreamInfo from special-casing the file that useNcxToc
            // found earlier.
            mNcxTocPath = null;
        }

        public void setTocViewerUrlString(String urlString) {
            mTocViewerUrlString = urlString;
        }
    }

     /*
                nested class Entry
     */
    public static class Entry
    {
        /**
         * The single shared package for one content path.
         */
        EpubPackage mPackage;
        /**
         * Number of open or lock calls not yet matched by close or unlock; the entry is removed
         * when this reaches zero or less.
         */
        int refCounts;

        public Entry(EpubPackage pkg) {
            mPackage = pkg;
            // Starts at 1 because an entry is only created by the open call that also counts as
            // its first reference.
            refCounts = 1;
        }
    }
}
