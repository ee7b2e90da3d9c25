/*
 * Builds, for fixed-layout EPUB content, a list with one image path per spine page, and serves
 * page counts, paths and scaled thumbnails from it. Parsing is lazy: the first query runs
 * parseOpf, which reads META-INF/container.xml for the OPF path, collects spine itemrefs, manifest
 * items and layout metadata, then scans each page's XHTML for images. All state is static, so
 * every instance shares the package, page list, parsed flag and last thumbnail size. newInstance
 * keeps the current instance while the content path is unchanged, and the constructor clears the
 * list and forces a reparse.
 */
package com.draratro.drbd.epubreader2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * epubpackageからページ毎の画像パスを取得する
 */
public class ThumbnailManager {
    /**
     * Instance handed out by newInstance; reused while the requested package has the same content
     * path.
     */
    private static ThumbnailManager mInstance;
    private static IEpubPackage _epubPackage;    // epubpackage
    /**
     * One entry per resolved spine page, in spine order: an archive-relative image path, or "@"
     * for a page without images; empty for content that is not fixed layout.
     */
    private static List<String> _pageImgPathList; // ページ毎の画像パスリスト
    /**
     * Last decoded thumbnail size, zero until a thumbnail is decoded; blank pages reuse it so they
     * match the size of their neighbors.
     */
    private static int _sampleWidth = 0; //最後に取得したSample画像のWidth
    private static int _sampleHeight = 0; //最後に取得したSample画像のHeight

    /**
     * One spine itemref with its idref and properties attributes as read; either is null when the
     * attribute is absent, and only idref is used to find the page.
     */
    public class ItemRef {

        public ItemRef(String idref, String properties) {
            this.idref = idref;
            this.properties = properties;
        }

        private String idref;
        private String properties;

        public String getIdRef() {
            return idref;
        }

        public String getProperties() {
            return properties;
        }
        public void setIdRef(String idref) {
            this.idref = idref;
        }

        public void setProperties(String properties) {
            this.properties = properties;
        }

    }

    // 解析済みかどうか.trueの場合解析しない
    static boolean mInitialized;

    /**
     * thumbnailManagerを生成する
     * @param epubPackage 解析対象のepubpackage
     */
    public ThumbnailManager(IEpubPackage epubPackage) {
        // Everything assigned here is static, so a new instance replaces the package for every
        // instance and makes the next query reparse.
        _epubPackage = epubPackage; // epubpackage
        if(_pageImgPathList!=null)
            _pageImgPathList.clear(); // ページ毎の画像パスリスト
        mInitialized = false;
    }

    /**
     * When the content paths match, only the package reference is swapped; the parsed page list
     * and flag are kept, so no reparse happens.
     */
    public static ThumbnailManager newInstance(IEpubPackage epubPackage) {
        // 同じコンテンツか比較のために指定されたepubpackageとthubnailManagerの保持しているepubpackageの
        // content pathが違っている場合,新たなコンテンツと判断してthubnailManagerを生成する
        if (mInstance != null && _epubPackage != null && _epubPackage.getContentPath().equals(epubPackage.getContentPath())) {
            _epubPackage = epubPackage;
            return mInstance;
        }

        // content pathが違う場合,新たなthubnailManagerを生成する
        mInstance = new ThumbnailManager(epubPackage);

        return mInstance;
    }

    /**
     * opfから画像パスを取得し_pageImgPathListを初期化する
     */
    private synchronized void parseOpf() {
        // Returns without parsing when no package is set or the list is already built.
        if (_epubPackage == null || mInitialized)
            return;

        List<ItemRef> itemRefList = new ArrayList<ItemRef>();
        Map<String, String> manifest = new HashMap<String, String>();
        // A fresh list is assigned before any reading, so after a failure callers see a non-null
        // list holding the pages found so far.
        _pageImgPathList= new ArrayList<String>();
        InputStream streamContainer = null;
        InputStream streamopf = null;
        InputStream streamPage = null;

        try {
            XmlPullParser xpp;
            // Namespace awareness makes getName return local names, so prefixed tags such as
            // opf:itemref still match; relaxed mode lets loosely formed markup through.
            XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
            xppf.setValidating(false);
            xppf.setFeature(Xml.FEATURE_RELAXED, true);
            xppf.setNamespaceAware(true);
            xpp = xppf.newPullParser();

            // META-INF/container.xmlを開く
            streamContainer = _epubPackage.getStream("META-INF/container.xml").getStream();

            xpp.setInput(streamContainer, null);
            int eventType = xpp.getEventType();
            String opfPath = null;

            //rootfileからopfファイル名を取得
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only the first rootfile is used; its full-path attribute is the OPF path
                // relative to the archive root.
                if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("rootfile")) {
                    opfPath = xpp.getAttributeValue(null, "full-path");
                    break;
                }
                eventType = xpp.next();
            }
            streamContainer.close();

            // opfファイルを解析する
            if (opfPath != null) {
                // Manifest hrefs are relative to the OPF directory: with "OEBPS/content.opf" the
                // directory is "OEBPS". For an OPF at the root, getParent gives null and hrefs are
                // used as they are.
                String opfDir = new File(opfPath).getParent();
                streamopf = _epubPackage.getStream(opfPath).getStream();
                xpp.setInput(streamopf, null);
                eventType = xpp.getEventType();
                // Either value marks fixed layout: rendition:layout of pre-paginated, or
                // layout:fixed-layout of true, compared without case. For other content no page
                // images are collected and the count stays 0.
                String renditionLayout = null;
                String layoutFixedLayout = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        // Itemrefs are kept in document order, which becomes page order.
                        if (xpp.getName().equals("itemref")) {
                            String idref = xpp.getAttributeValue(null, "idref");
                            String properties = xpp.getAttributeValue(null, "properties");
                            itemRefList.add(new ItemRef(idref, properties));
                        } else if (xpp.getName().equals("item")) {
                            String id = xpp.getAttributeValue(null, "id");
                            String href = xpp.getAttributeValue(null, "href");
                            // Stores the path relative to the archive root, e.g. href
                            // "xhtml/p1.xhtml" becomes "OEBPS/xhtml/p1.xhtml"; a repeated id keeps
                            // the later href.
                            manifest.put(id, new File(opfDir, href).getPath());
                        } else if (xpp.getName().equals("meta")) {
                            String property = xpp.getAttributeValue(null, "property");
                            if(property!=null) {
                                if (property.equalsIgnoreCase("rendition:layout")) {
                                    // The meta value is its text child; nextTag then moves to the
                                    // closing tag, so the outer loop's next call continues after
                                    // the element. A meta without text is skipped.
                                    if (xpp.next() == XmlPullParser.TEXT) {
                                        renditionLayout = xpp.getText();
                                        xpp.nextTag();
                                    }
                                }
                                else if(property.equalsIgnoreCase("layout:fixed-layout")) {
                                    if (xpp.next() == XmlPullParser.TEXT) {
                                        layoutFixedLayout = xpp.getText();
                                        xpp.nextTag();
                                    }
                                }
                            }
                        }
                    }
                    eventType = xpp.next();
                }
                streamopf.close();

                //FixedLayoutなコンテンツか判別
                if((renditionLayout!=null && renditionLayout.equalsIgnoreCase("pre-paginated")) ||
                        (layoutFixedLayout!=null && layoutFixedLayout.equalsIgnoreCase("true"))) {
                    // ページ毎のhtmlを開く
                    for (int i = 0; i < itemRefList.size(); i++) {
                        //ページ毎のhtml
                        String xhtmlPath = manifest.get(itemRefList.get(i).getIdRef());
                        // An idref with no manifest entry adds nothing, so page numbers count only
                        // resolved spine items and can drift from spine positions.
                        if (xhtmlPath != null) {

                            //ページのhtmlが置かれたパス
                            String xhtmlDir = new File(xhtmlPath).getParent();

                            // ページ毎のhtmlを開く
                            streamPage = _epubPackage.getStream(xhtmlPath).getStream();

                            // Each page gets its own parser from the same factory, so it has the
                            // same relaxed, namespace-aware settings.
                            XmlPullParser xppPage = xppf.newPullParser();
                            xppPage.setInput(streamPage, null);
                            eventType = xppPage.getEventType();
                            List<String> tmpImgPathList = new ArrayList<String>();
                            // Set from the start of a div whose class is exactly base_layer until
                            // the next div end tag, so a div nested inside it ends the region.
                            boolean baseLayer = false;

                            //ページ内の画像を取得
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                if (eventType == XmlPullParser.START_TAG) {
                                    if (!xppPage.getName().equals("div")) {
                                        String src = null;
                                        // SVG image elements carry the path in href and HTML img
                                        // elements in src; other elements contribute nothing.
                                        if (xppPage.getName().equals("image")) {
                                            //SVGなタグ
                                            src = xppPage.getAttributeValue(null, "href");
                                        } else if (xppPage.getName().equals("img")) {
                                            //HTMLなタグ
                                            src = xppPage.getAttributeValue(null, "src");
                                        }
                                        if (src != null) {
                                            //指定されたページのhtmlパスからベースとなるディレクトリパス取得
                                            File imgFile = new File(xhtmlDir, src);
                                            // getCanonicalPath resolves .. segments and returns an
                                            // absolute path against the working directory, and
                                            // dropping its first character removes the leading
                                            // slash. Example, with the root as working directory:
                                            // "OEBPS/xhtml" and "../img/p1.jpg" give
                                            // "/OEBPS/img/p1.jpg", then "OEBPS/img/p1.jpg".
                                            String imgFilePath = imgFile.getCanonicalPath().substring(1);
                                            // The first image inside base_layer discards any
                                            // images collected earlier and ends the scan of this
                                            // page.
                                            if (baseLayer) {
                                                // base_layer内の画像を採用して解析を終える
                                                tmpImgPathList.clear();
                                                tmpImgPathList.add(imgFilePath);
                                                break;
                                            } else {
                                                tmpImgPathList.add(imgFilePath);
                                            }
                                        }
                                    } else {
                                        String _class = xppPage.getAttributeValue(null, "class");
                                        if (_class != null && _class.equals("base_layer")) {
                                            baseLayer = true;
                                        }
                                    }
                                } else if (eventType == XmlPullParser.END_TAG) {
                                    if (baseLayer && xppPage.getName().equals("div")) {
                                        baseLayer = false;
                                    }
                                }
                                eventType = xppPage.next();
                            }
                            streamPage.close();

                            // Exactly one entry is added per resolved page, "@" when none was
                            // found, which keeps list indices aligned with page numbers.
                            if (tmpImgPathList.size() == 1) {
                                //1ページ1画像だったら
                                _pageImgPathList.add(tmpImgPathList.get(0));
                            } else if(tmpImgPathList.size()>1){
                                //1ページ複数画像だったら
                                // 画像のピクセル数を比較して、一番大きいものを使う
                                int fileSize = 0;
                                // fileSize holds a pixel area, not a byte size, and only bounds
                                // are decoded. The strict comparison keeps the earlier image on
                                // ties; e.g. 800x600 (480000) against 1200x900 (1080000) selects
                                // index 1.
                                int selectedIndex = 0;
                                for (int j = 0; j < tmpImgPathList.size(); j++) {
                                    String imgFilePath = tmpImgPathList.get(j);
                                    InputStream streamImg = _epubPackage.getStream(imgFilePath).getStream();
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    opts.inJustDecodeBounds = true;
                                    BitmapFactory.decodeStream(streamImg, null, opts);
                                    streamImg.close();
                                    int _bitmapSize= opts.outWidth*opts.outHeight;
                                    if(fileSize<_bitmapSize) {
                                        fileSize = _bitmapSize;
                                        selectedIndex = j;
                                    }
                                }
                                _pageImgPathList.add(tmpImgPathList.get(selectedIndex));
                            } else {
                                //画像なし
                                _pageImgPathList.add("@");
                            }
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
            // Parse and read errors are printed and other exceptions are dropped; either way the
            // list keeps the pages added so far.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        } finally {
            closeQuietly(streamContainer);
            closeQuietly(streamopf);
            closeQuietly(streamPage);
        }
        // The flag is set even after an exception, so a failed parse is not retried until a
        // constructor resets it.
        mInitialized = true;
    }

    /**
     * Closes a stream still referenced in the finally block; null is skipped, and a failing close
     * is printed rather than thrown.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 現在管理しているページ数(=画像数)取得
     *
     * @return ページ数
     */
    public synchronized int getImageCount() {
        // Parses on first use; returns 0 when no list has been created.
        if (!mInitialized) {
            parseOpf();
        }
        return (_pageImgPathList == null) ? 0 : _pageImgPathList.size();
    }

    /**
     * ページ番号から画像ファイルのパスを取得する
     *
     * @param pagenum ページ番号
     * @return 画像ファイルのパス
     */
    public synchronized String getImagePath(int pagenum) {
        if(!mInitialized)
            parseOpf();
        String imgPath = null;
        // Returns null for a negative or too-large page number, and "@" for a page without images.
        if (_pageImgPathList != null && pagenum >= 0 && _pageImgPathList.size() > pagenum) {
            imgPath = _pageImgPathList.get(pagenum);
        }

        return imgPath;
    }


    /**
     * ページ番号からBitmap型でSampleページ画像を返す。
     * @param pagenum ページ番号
     * @param sampleHeight 返す画像のHeight
     * @param sampleWidth 返す画像のWidth
     * @return サンプル画像
     */
    public synchronized Bitmap getThumbnail(int pagenum, int sampleHeight, int sampleWidth){
        if(!mInitialized)
            parseOpf();
        Bitmap thumbnailImg = null;
        if (_pageImgPathList != null && pagenum >= 0 && _pageImgPathList.size() > pagenum) {
            String imgPath = getImagePath(pagenum);
            if (imgPath != null && !imgPath.isEmpty()) {
                // Blank page: a white ARGB bitmap sized to the last decoded thumbnail, or to the
                // requested size when none has been decoded yet.
                if(imgPath.equals("@")) {
                    //画像なし(白紙ページ)
                    if(_sampleWidth!=0)
                        sampleWidth = _sampleWidth;
                    if(_sampleHeight!=0)
                        sampleHeight = _sampleHeight;
                    thumbnailImg = Bitmap.createBitmap(sampleWidth, sampleHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(thumbnailImg);
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    canvas.drawRect(0, 0, sampleWidth, sampleHeight, paint);
                } else {
                    try {
                        InputStream streamImg = _epubPackage.getStream(imgPath).getStream();
                        if (streamImg != null) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // The first pass decodes bounds only, so decodeStream returns null
                            // here and only outWidth and outHeight are filled; the stream is then
                            // used up, so it is opened again for the real decode.
                            opts.inJustDecodeBounds = true;
                            thumbnailImg  = BitmapFactory.decodeStream(streamImg, null, opts);
                            streamImg.close();
                            final int height = opts.outHeight;
                            final int width = opts.outWidth;
                            int inSampleSize = 1;

                            // Scales by the shorter side: a landscape image divides its height by
                            // the requested height, any other divides its width by the requested
                            // width. Example: 1600x1200 with 200 high and 150 wide requested gives
                            // round(1200/200) = 6; the decoder uses the power of two not above it,
                            // 4, giving 400x300. Images within both limits keep 1.
                            if (height > sampleHeight || width > sampleWidth) {

                                // Calculate ratios of height and width to requested height and width
                                if (width > height) {
                                    // 横長サンプル画像
                                    inSampleSize = Math.round((float) height / (float) sampleHeight);
                                } else {
                                    // 縦長サンプル画像
                                    inSampleSize = Math.round((float) width / (float) sampleWidth);
                                }
                            }
                            opts.inSampleSize = inSampleSize;
                            opts.inJustDecodeBounds = false;

                            streamImg = _epubPackage.getStream(imgPath).getStream();
                            if (streamImg != null) {
                                thumbnailImg = BitmapFactory.decodeStream(streamImg, null, opts);
                                streamImg.close();
                            }
                            // After the full decode these hold the subsampled size, which later
                            // blank pages reuse.
                            _sampleWidth= opts.outWidth;
                            _sampleHeight = opts.outHeight;
                        }
                    } catch (IOException e) {}
                }
            }
        }
        // Null for an out-of-range page, an empty path, a missing stream or a decode that failed
        // or threw an IOException.
        return thumbnailImg;
    }
}
