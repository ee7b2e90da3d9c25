/*
 * Scans one spine item's content for its page image, page size, link areas, audio and video, and
 * attaches what it finds to the ISpine. parse picks a path by media type: a standalone SVG goes
 * through processSVG on a fresh parser, and an XHTML item is streamed by parseXHTML. parseXHTML
 * hands each interesting start tag to a helper (parseA, parseAudioDiv, parseAudioImg, parseVideo,
 * parseMETA, processIMG, processSVG), and several of these advance the shared parser through the
 * element's subtree before returning. parseContext receives the start and end tags that pass
 * through, and supplies the CFI step and local viewport. mBodyViewport and mMetaViewport give the
 * page rectangle; the body one wins when both exist. Relative references are resolved against the
 * item's directory with makeCanonicalPartialPath and looked up in mediaTable, with a PNG Media
 * made up when no entry matches.
 */
package com.draratro.drbd.epubreader2.opf;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;

import app.media.BomSkipper;
import app.media.EpubCfi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One instance keeps mutable state (both viewports and parseContext) across calls to parse, so
 * spine items must be parsed one at a time on the same instance.
 */
class MediaUtil implements IMediaUtil {
    private static final String TAG_SVG = "svg";
    private static final String TAG_A = "a";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_IMG = "img";
    private static final String TAG_RECT = "rect";
    private static final String TAG_DIV = "div";
    private static final String TAG_HTML = "html";
    private static final String TAG_BODY = "body";
    private static final String TAG_META = "meta";
    private static final String TAG_VIDEO = "video";

    static final String ATTR_HREF = "href";
    static final String ATTR_XLINK_HREF = "xlink:href";
    static final String ATTR_X = "x";
    static final String ATTR_Y = "y";
    static final String ATTR_WIDTH = "width";
    static final String ATTR_HEIGHT = "height";
    static final String ATTR_DATA_PARAMS = "data-params";
    static final String ATTR_DATA_SRC = "data-src";
    static final String ATTR_STYLE = "style";
    static final String ATTR_NAME = "name";
    static final String ATTR_CONTENT = "content";
    static final String ATTR_DEVICE_WIDTH = "device-width";
    static final String ATTR_DEVICE_HEIGHT = "device-height";
    static final String ATTR_SRC = "src";
    static final String ATTR_POSTER = "poster";
    static final String ATTR_VIEWBOX = "viewBox";
    static final String ATTR_CONTROLS = "controls";
    static final String ATTR_AUTOPLAY = "autoplay";
    static final String ATTR_LOOP = "loop";

    /**
     * Group 1 is the run of leading digits and group 2 is the rest, either of which may be empty;
     * "1200px" splits into "1200" and "px", and "auto" into "" and "auto".
     */
    private static final Pattern valPattern = Pattern.compile("(\\d*)(.*)");
    private IMediaTable mediaTable;
    private IEpubPackage mPackage;
    /**
     * Bit flags that getSpread ORs together; their sum, 0 to 15, is the index into
     * spreadRuleTable.
     */
    private static final int fSpreadNone = 8;
    private static final int fSpreadCenter = 4;
    private static final int fSpreadLeft = 1;
    private static final int fSpreadRight = 2;
    /**
     * Maps the 4-bit flag mask to the spread value returned. Entries 4 to 7 (center flag set) all
     * give left|right, which is 3. Entries 8 to 15 (spread-none set) give 0 whatever else is set.
     * For example, "page-spread-center" alone is mask 4, which yields 3.
     */
    private static final int[] spreadRuleTable = {
            fSpreadCenter, // 00: none => force center
            fSpreadLeft, // 01: left => left
            fSpreadRight, // 10: right => right
            fSpreadCenter, // 11: left+right => center
            // center flag set
            fSpreadLeft | fSpreadRight,
            fSpreadLeft | fSpreadRight,
            fSpreadLeft | fSpreadRight,
            fSpreadLeft | fSpreadRight,
            // spread-none flag set
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
    };
    /**
     * Page size from a viewport meta tag, as RectF(0, 0, width, height); it is set to null when
     * either dimension is missing or zero.
     */
    @Nullable
    private RectF mMetaViewport;
    /**
     * Page size taken from the body element's style attribute; when it is present it takes
     * precedence over mMetaViewport for placing links, audio and video.
     */
    @Nullable
    private RectF mBodyViewport;
    /**
     * Receives matching startTag/endTag calls as the parser moves, and supplies the current CFI
     * step and local viewport; clear() resets it at html boundaries.
     */
    private IParseContext parseContext = new ParseContext();

    private MediaUtil(IEpubPackage mPackage, IMediaTable mediaTable) {
        this.mPackage = mPackage;
        this.mediaTable = mediaTable;
    }

    /**
     * Empty or null input leaves the mask at 0, so it returns fSpreadCenter (4). Tokens are
     * matched case-insensitively, and the bare and "rendition:" forms set the same flag. For
     * example, "page-spread-left rendition:page-spread-right" sets mask 3, which the table turns
     * into center (4).
     */
    public static int getSpread(String propertyValue) {
        int prop = 0;
        if (!TextUtils.isEmpty(propertyValue)) {
            // Splits only on spaces, so tabs or commas stay inside a token and match nothing; a
            // leading space gives an empty first token, which is ignored.
            String[] props = propertyValue.split("[ ]+");
            for (String p : props) {
                if ("page-spread-left".equalsIgnoreCase(p)) { //$NON-NLS-1$
                    prop |= fSpreadLeft;
                }
                if ("rendition:page-spread-left".equalsIgnoreCase(p)) { //$NON-NLS-1$
                    prop |= fSpreadLeft;
                }
                if ("page-spread-right".equalsIgnoreCase(p)) { //$NON-NLS-1$
                    prop |= fSpreadRight;
                }

                if ("rendition:page-spread-right".equalsIgnoreCase(p)) { //$NON-NLS-1$
                    prop |= fSpreadRight;
                }
                if ("page-spread-center".equalsIgnoreCase(p)) { //$NON-NLS-1$
                    prop |= fSpreadCenter;
                }
                if ("rendition:page-spread-center".equalsIgnoreCase(p)) { //$NON-NLS-1$
                    prop |= fSpreadCenter;
                }
                if ("rendition:spread-none".equalsIgnoreCase(p)) {
                    prop |= fSpreadNone;
                }
            }
        }
        // The mask can only reach 15, so masking with 0x0F keeps the index within the 16 table
        // entries.
        return spreadRuleTable[prop & 0x0F];
    }
    /**
     * Returns null unless parseContext reports a local viewport; that rectangle becomes the link
     * area as x, y, width and height (right minus left, bottom minus top), with place as the page
     * it is measured against.
     */
    @Nullable
    private ILinkElement linkElementFactory(@NonNull IMedia _medium, @NonNull String _link, @NonNull RectF place)
            throws XmlPullParserException, IOException {
        ILinkElement linkElement = null;
        RectF targetRect = parseContext.getLocalViewport();
        if(targetRect != null){
            // A reference without a scheme is treated as a path inside the package; anything with
            // a scheme becomes an external link that keeps the raw string.
            if(Uri.parse(_link).isRelative()){
                // Keeps everything up to and including the last slash, so "OEBPS/text/p1.xhtml"
                // becomes "OEBPS/text/" and the link is resolved relative to the document's own
                // folder.
                String xhtmlPath = _medium.getBasePath() + _medium.getHref();
                int lastSlashIdx = xhtmlPath.lastIndexOf('/');
                if (lastSlashIdx >= 0) {
                    xhtmlPath = xhtmlPath.substring(0, lastSlashIdx + 1);
                }
                String linkPath = makeCanonicalPartialPath(xhtmlPath,
                        _link);
                linkElement = InternalLinkElement.newInstance(linkPath,
                        targetRect.left, targetRect.top,
                        targetRect.right - targetRect.left,
                        targetRect.bottom - targetRect.top, place);
            }
            else{
                linkElement = ExternalLinkElement.newInstance(_link,
                        targetRect.left, targetRect.top,
                        targetRect.right - targetRect.left,
                        targetRect.bottom - targetRect.top, place);
            }
        }
        return linkElement;
    }
    public static IMediaUtil newInstance(IEpubPackage mPackage, IMediaTable mediaTable){
        return new MediaUtil(mPackage, mediaTable);
    }

    /**
     * Called with the parser on an <a> start tag. It returns with the parser on the matching </a>,
     * having consumed everything in between. The link is built only when a page rectangle and an
     * href both exist. An img or svg inside it supplies the link's image, and it also becomes the
     * spine's image if the spine has none yet.
     */
    private void parseA(IMedia b, XmlPullParser xpp, ISpine enclosure) throws XmlPullParserException, IOException {
        String href = xpp.getAttributeValue("",MediaUtil.ATTR_HREF);
        RectF place = mBodyViewport != null ? mBodyViewport : mMetaViewport;
        ILinkElement linkElement = null;
        if(place != null){
            if(href != null){
                linkElement = linkElementFactory(b, href, place);
            }
        }
        int evtType = xpp.next();
        int depth = 0;
        Logger.debug("A parse start");
        // depth counts child elements still open, so only the </a> that closes this anchor (depth
        // 0) ends the loop; a closing tag of a nested element does not.
        while (!(evtType == XmlPullParser.END_TAG && TAG_A.equalsIgnoreCase(xpp.getName()) && depth == 0)) {
            Logger.debug("eventType %d %s, depth: %d",evtType,xpp.getName(),depth);
            switch (evtType) {
                case XmlPullParser.START_TAG:
                    parseContext.startTag(xpp);
                    depth++;
                    if(linkElement != null){
                        IMedia imageIn = null;
                        String tagName = xpp.getName();
                        if(TAG_IMG.equalsIgnoreCase(tagName)){
                            // processIMG consumes the closing tag itself
                            imageIn = processIMG(b, xpp);
                            // The nested element's END_TAG is never seen by this loop, so depth is
                            // lowered here to balance the increment above; without it the anchor's
                            // own end tag would never be reached at depth 0.
                            depth--;
                        }
                        if(TAG_SVG.equalsIgnoreCase(tagName)){
                            imageIn = processSVG(enclosure, b, xpp);
                            depth--;
                        }
                        if(imageIn != null)
                            linkElement.setImageMedia(imageIn);
                        // Only the first image found fills an empty spine slot; later images
                        // inside links do not replace it.
                        if(!enclosure.hasImageMedia() && imageIn != null){
                            enclosure.setImageMedia(imageIn);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    parseContext.endTag(xpp);
                    depth--;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("unexpected end of document");
            }
            evtType = xpp.next();
        }
        // Balances the startTag that parseXHTML issued for this <a> before calling in.
        parseContext.endTag(xpp);
        if(linkElement != null)
            enclosure.getAreaElementList().add(linkElement);
        Logger.debug("A parse end");
    }

    /**
     * Called with the parser on a <div> that carries data-src. It consumes the div up to its
     * matching </div> and adds one audio element, whose cover image is the first img or svg inside
     * it. No element is made when there is no page rectangle, but the subtree is still consumed.
     */
    private void parseAudioDiv(IMedia b, XmlPullParser xpp, ISpine enclosure, @NonNull String dataSrc) throws XmlPullParserException, IOException {
        String dataParams = xpp.getAttributeValue("",ATTR_DATA_PARAMS);
        String style = xpp.getAttributeValue("",ATTR_STYLE);
        // The CFI is taken before the parser moves on, so it points at the div itself rather than
        // at something inside it.
        String cfi = EpubCfi.toCfiWithStep(enclosure.getCfiStep(), parseContext.getCfiStep());
        RectF place = mBodyViewport != null ? mBodyViewport : mMetaViewport;
        IAudioElement ae = null;
        if(place != null){
            ae = AudioElement.newInstance(dataSrc, dataParams, style, place, cfi);
        }
        int evtType = xpp.next();
        int depth = 0;
        Logger.debug("audio parse start");
        // Same depth rule as in parseA: nested divs raise depth, so only the outer </div> at depth
        // 0 stops the loop.
        while (!(evtType == XmlPullParser.END_TAG && TAG_DIV.equalsIgnoreCase(xpp.getName()) && depth == 0)) {
            IMedia imageIn = null;
            Logger.debug("eventType %d %s, depth:%d",evtType,xpp.getName(),depth);
            switch (evtType) {
                case XmlPullParser.START_TAG:
                    parseContext.startTag(xpp);
                    depth++;
                    if(ae != null){
                        String tagName = xpp.getName();
                        // Unlike parseA, img and svg are matched here only in exact lowercase.
                        if(TAG_IMG.equals(tagName)){
                            // processIMG consumes the closing tag itself
                            imageIn = processIMG(b, xpp);
                            depth--;
                        }
                        if(TAG_SVG.equals(tagName)){
                            imageIn = processSVG(enclosure, b, xpp);
                            depth--;
                        }
                        if(imageIn != null)
                            ae.setImageMedia(imageIn);
                        if(!enclosure.hasImageMedia() && imageIn != null){
                            enclosure.setImageMedia(imageIn);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    parseContext.endTag(xpp);
                    depth--;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("unexpected end of document");
            }
            evtType = xpp.next();
        }
        // Balances the startTag that parseXHTML issued for this div.
        parseContext.endTag(xpp);
        if(ae != null)
            enclosure.getAreaElementList().add(ae);
        Logger.debug("audio parse quit");
    }

    /**
     * An img carrying data-src becomes an audio element whose picture is the img's own src. The
     * parser is not advanced here, so the img's END_TAG later reaches parseXHTML's loop, which
     * passes it to parseContext.endTag.
     */
    private void parseAudioImg(IMedia b, XmlPullParser xpp, ISpine enclosure, @NonNull String dataSrc) throws XmlPullParserException, IOException {
        String dataParams = xpp.getAttributeValue("",ATTR_DATA_PARAMS);
        String style = xpp.getAttributeValue("",ATTR_STYLE);
        String cfi = EpubCfi.toCfiWithStep(enclosure.getCfiStep(), parseContext.getCfiStep());
        RectF place = mBodyViewport != null ? mBodyViewport : mMetaViewport;
        if(place != null){
            IAudioElement audio = AudioElement.newInstance(dataSrc, dataParams, style, place, cfi);
            String path = xpp.getAttributeValue("",ATTR_SRC);
            String imgPath = b.getBasePath() + b.getHref();
            int lastSlashIdx = imgPath.lastIndexOf('/');
            if (lastSlashIdx >= 0) {
                imgPath = imgPath.substring(0, lastSlashIdx + 1);
            }
            imgPath = makeCanonicalPartialPath(imgPath,path);
            IMedia imageIn = mediaTable.find(imgPath);
            // A src with no manifest entry still gets a Media, typed image/png, with the spine
            // item's id and properties and the raw src.
            if (imageIn == null) {
                Logger.info("not found referred media definition for HTML/IMG");
                imageIn = Media.newInstance(b.getBasePath(), "image/png",
                        b.getId(), path,
                        b.getProperties(), null);
            }
            audio.setImageMedia(imageIn);
            enclosure.getAreaElementList().add(audio);
        }
    }

    /**
     * Only acts on <meta name="viewport">. Its content is split on commas into key=value pairs,
     * with keys and values trimmed and keys compared case-insensitively; width sets right and
     * height sets bottom. For example, "width=1200, height=675" gives RectF(0, 0, 1200, 675). The
     * rectangle persists across meta tags, so a later viewport meta only overwrites the sides it
     * names.
     */
    private void parseMETA(XmlPullParser xpp) {
        String nameValue = xpp.getAttributeValue("",ATTR_NAME);
        if("viewport".equalsIgnoreCase(nameValue)){
            // <meta name="viewport" content="width=1200, height=675" />
            String pageVal = xpp.getAttributeValue("", ATTR_CONTENT);
            if(!TextUtils.isEmpty(pageVal)){
                boolean lastTokenReached = false;
                // idx moves just past each comma. The text after the last comma (or the whole
                // string when there is none) is the final token, and that ends the loop.
                for (int idx=0; !lastTokenReached;) {
                    int head = idx;
                    int comIdx = pageVal.indexOf(',', head);
                    String token = null;
                    if(comIdx != -1){
                        token = pageVal.substring(head, comIdx);
                        idx = comIdx + 1;
                    }else{
                        token = pageVal.substring(head);
                        lastTokenReached = true;
                    }
                    if(!TextUtils.isEmpty(token)){
                        int eqIdx = token.indexOf('=');
                        // A token without '=' yields a null key, and "=5" yields an empty key;
                        // both are skipped.
                        String key = eqIdx >= 0 ? token.substring(0,eqIdx) : null;
                        if(!TextUtils.isEmpty(key)){
                            key = key.trim();
                            String val = token.substring(eqIdx + 1);
                            if(!TextUtils.isEmpty(val)){
                                String vtrim = val.trim();
                                Logger.debug("META: key:%s, val:%s", key, vtrim);
                                if(key.equalsIgnoreCase(ATTR_WIDTH)){
                                    if(mMetaViewport == null){
                                        mMetaViewport = new RectF();
                                    }
                                    mMetaViewport.left = 0;
                                    if(vtrim.equalsIgnoreCase(ATTR_DEVICE_WIDTH)){
                                        Logger.debug("ignore; deivce-width");
                                        mMetaViewport.right = 0;
                                    }else{
                                        // parseValue keeps only leading digits, so "1200px"
                                        // becomes 1200, and a non-numeric value such as "auto"
                                        // becomes 0.
                                        mMetaViewport.right = MediaUtil.parseValue(vtrim);
                                    }
                                }else if(key.equalsIgnoreCase(ATTR_HEIGHT)){
                                    if(mMetaViewport == null){
                                        mMetaViewport = new RectF();
                                    }
                                    mMetaViewport.top = 0;
                                    if(vtrim.equalsIgnoreCase(ATTR_DEVICE_HEIGHT)){
                                        Logger.debug("ignore; deivce-width");
                                        mMetaViewport.bottom = 0;
                                    }else{
                                        mMetaViewport.bottom = MediaUtil.parseValue(vtrim);
                                    }
                                }
                            }
                        }
                    }
                }
                // A zero width or height (device-width, device-height, non-numeric or missing)
                // discards the whole meta viewport, so callers see either a full size or null.
                if(mMetaViewport != null){
                    if(mMetaViewport.right == 0 || mMetaViewport.bottom == 0){
                        mMetaViewport = null;
                    }
                }
            }
        }
    }

    /**
     * For an SVG spine item; processSVG returns null when the file has no svg element that yields
     * an image, and that null is what gets passed to setImageMedia.
     */
    private void parseSVG(ISpine enclosure, IMedia b) {
        IMedia img = processSVG(enclosure, b);
        enclosure.setImageMedia(img);
    }

    /**
     * Returns the leading unsigned integer of val, or 0 when it has none: "675" gives 675, "50%"
     * gives 50, "-5" and "" give 0. The pattern matches any string, so find() succeeds on every
     * input. A digit run beyond int range makes Integer.parseInt throw NumberFormatException,
     * which is not caught here.
     */
    public static int parseValue(String val) {
        Matcher m = MediaUtil.valPattern.matcher(val);
        int retval = 0;
        if (m.find()) {
            String vx = m.group(1);
            String vu = m.group(2);
            Integer ival = null;
            if (!TextUtils.isEmpty(vx)) {
                Logger.debug("parseValue(%s,%s)", vx, vu);
                ival = Integer.parseInt(vx);
            } else {
                Logger.debug("parseValue(null,%s)", vu);
            }
            if (ival != null) {
                retval = ival;
            }
        }
        return retval;
    }

    /**
     * Adds a video entry to the spine's area list using the same AudioElement factory with the
     * video form of its arguments. Its rectangle is expressed as fractions of the page size. The
     * parser is not advanced, so the video's children and end tag are handled by parseXHTML's
     * loop.
     */
    private void parseVideo(IMedia b, XmlPullParser xpp, ISpine enclosure, String cfi)
            throws IOException {
        String src = xpp.getAttributeValue("",MediaUtil.ATTR_SRC);
        String poster = xpp.getAttributeValue("",MediaUtil.ATTR_POSTER);
        String autoplay = xpp.getAttributeValue("",MediaUtil.ATTR_AUTOPLAY);
        String loop = xpp.getAttributeValue("",MediaUtil.ATTR_LOOP);
        String controls = xpp.getAttributeValue("",MediaUtil.ATTR_CONTROLS);
        xpp.getAttributeValue("",MediaUtil.ATTR_WIDTH);
        xpp.getAttributeValue("",MediaUtil.ATTR_HEIGHT);
        String style = xpp.getAttributeValue("",MediaUtil.ATTR_STYLE);
        Logger.debug("parseVideo");
        RectF place = mBodyViewport != null ? mBodyViewport : mMetaViewport;
        if(place != null){
            RectF videoRect = new RectF();
            // A rectangle from the style attribute is preferred; otherwise the local viewport from
            // parseContext is used. If neither exists, videoRect stays at all zeros.
            RectF tr = ParseUtils.getRectFromStyle(style);
            if (tr == null) {
                tr = parseContext.getLocalViewport();
            }
            if (tr != null) {
                // Each edge is divided by the page size: on a 1200 by 675 page, a left of 120 and
                // a right of 600 become 0.1 and 0.5.
                float pageAxisW = place.right - place.left;
                float pageAxisH = place.bottom - place.top;
                videoRect.left = tr.left / pageAxisW;
                videoRect.right = tr.right / pageAxisW;
                videoRect.top = tr.top / pageAxisH;
                videoRect.bottom = tr.bottom / pageAxisH;
            }
            // These are presence flags: an attribute such as controls="" or autoplay="autoplay"
            // counts as true, and only absence counts as false.
            boolean disableControls = controls != null;
            boolean isAutoplay = autoplay != null;
            int loopCount = 1;
            // loop is a count only when it is all digits; any other value, or no attribute at all,
            // leaves one play.
            if (!TextUtils.isEmpty(loop) && TextUtils.isDigitsOnly(loop)) {
                loopCount = Integer.parseInt(loop);
            }
            // The poster is resolved like an img src against the document's folder. An unknown
            // path gets a PNG Media carrying the raw poster string and no properties.
            IMedia previewImage = null;
            if(!TextUtils.isEmpty(poster)){
                String imgPath = b.getBasePath() + b.getHref();
                int lastSlashIdx = imgPath.lastIndexOf('/');
                if (lastSlashIdx >= 0) {
                    imgPath = imgPath.substring(0, lastSlashIdx + 1);
                }
                String previewImageHref = makeCanonicalPartialPath(imgPath,poster);
                previewImage = mediaTable.find(previewImageHref);
                if(previewImage == null){
                    previewImage = Media.newInstance(b.getBasePath(), "image/png",
                            b.getId(), poster,
                            null, null);
                }
            }
            enclosure.getAreaElementList().add(AudioElement.newInstance(
                    src, videoRect, disableControls, isAutoplay, loopCount, cfi, previewImage
            ));
        }

    }

    /**
     * Streams the spine item's XHTML with a pull parser and dispatches on each start tag; some
     * handlers consume their element's whole subtree before the loop resumes. An IOException or
     * XmlPullParserException is logged and ends the scan, keeping what was already added to the
     * spine. The stream is closed in finally on every path.
     */
    private void parseXHTML(ISpine enclosure, IMedia b) {
        XmlPullParserFactory pullParserFactory;
        InputStream ips = null;
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            Logger.debug("parseHTML(%s,%s) start", enclosure.getCfiStep(), b.getPackagePath());
            ips = mPackage.getStream(b.getPackagePath()).getStream();
            XmlPullParser xpp = pullParserFactory.newPullParser();
            // InputStreamReader without a charset uses the platform default charset to decode the
            // bytes once BomSkipper.skipBom has handled any byte-order mark.
            Reader rd = new InputStreamReader(BomSkipper.skipBom(ips));
            xpp.setInput(rd);
            int evtType = xpp.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        Logger.debug("START_TAG %s",xpp.getName());
                        String tagName = xpp.getName();
                        parseContext.startTag(xpp);
                        // Entering html resets parseContext; the break leaves only the switch, and
                        // the loop moves on to the next event.
                        if(MediaUtil.TAG_HTML.equalsIgnoreCase(tagName)){
                            parseContext.clear();
                            break;
                        }
                        // A body without a usable style sets mBodyViewport to whatever
                        // getRectFromStyle returns for it, so the meta viewport is used only if
                        // that result is null.
                        if(MediaUtil.TAG_BODY.equalsIgnoreCase(tagName)){
                            String style = xpp.getAttributeValue("",ATTR_STYLE);
                            mBodyViewport = ParseUtils.getRectFromStyle(style);
                            break;
                        }
                        // setImageMedia is called for every top-level svg and plain img, even when
                        // no image was resolved.
                        if(MediaUtil.TAG_SVG.equalsIgnoreCase(tagName)){
                            IMedia img = processSVG(enclosure, b, xpp);
                            enclosure.setImageMedia(img);
                            break;
                        }
                        // data-src marks an img that plays audio; a plain img is consumed by
                        // processIMG together with its subtree.
                        if(MediaUtil.TAG_IMG.equalsIgnoreCase(tagName)){
                            String dataSrc = xpp.getAttributeValue("",ATTR_DATA_SRC);
                            if(dataSrc != null){
                                parseAudioImg(b, xpp, enclosure, dataSrc);
                            }else{
                                IMedia img = processIMG(b, xpp);
                                enclosure.setImageMedia(img);
                            }
                            break;
                        }
                        // setViewport is called after every meta tag, so a non-viewport meta
                        // passes the current value again, and that value may be null.
                        if (MediaUtil.TAG_META.equalsIgnoreCase(tagName)) {
                            parseMETA(xpp);
                            enclosure.setViewport(mMetaViewport);
                            break;
                        }
                        // A div without data-src is ignored here, and its children go through the
                        // main loop as normal.
                        if(MediaUtil.TAG_DIV.equalsIgnoreCase(tagName)){
                            String dataSrc = xpp.getAttributeValue("",ATTR_DATA_SRC);
                            if(dataSrc != null){
                                parseAudioDiv(b, xpp, enclosure, dataSrc);
                            }
                            break;
                        }
                        if(MediaUtil.TAG_A.equalsIgnoreCase(tagName)){
                            parseA(b,xpp,enclosure);
                            break;
                        }
                        // The CFI is computed while the parser is still on the video start tag, so
                        // it addresses the video element.
                        if(MediaUtil.TAG_VIDEO.equalsIgnoreCase(tagName)){
                            String videoCfi = EpubCfi.toCfiWithStep(enclosure.getCfiStep(), parseContext.getCfiStep());
                            parseVideo(b,xpp,enclosure,videoCfi);
                            break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        Logger.debug("END_TAG %s", xpp.getName());
                        // Closing html clears the context instead of popping a tag, mirroring the
                        // clear on entry.
                        if (MediaUtil.TAG_HTML.equalsIgnoreCase(xpp.getName())) {
                            parseContext.clear();
                        }else{
                            parseContext.endTag(xpp);
                        }
                        break;
                }
                evtType = xpp.next();
            }
        } catch (IOException ex) {
            Logger.error(ex);
        } catch (XmlPullParserException ex) {
            Logger.error(ex);
        } finally {
            if (ips != null)
                try {
                    ips.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
        }
        Logger.debug("parseHTML(%s) done.", b.getPackagePath());
    }

    /**
     * Expects the parser on an img start tag. It resolves src against the document's folder and
     * looks it up, falling back to a PNG Media built from the raw src. It then skips the element's
     * content and leaves the parser on the img's END_TAG. It returns null when src is absent.
     */
    private IMedia processIMG(IMedia b, XmlPullParser xpp) throws IOException, XmlPullParserException {
        String path = xpp.getAttributeValue("",MediaUtil.ATTR_SRC);
        int evType;
        String imgPath = b.getBasePath() + b.getHref();
        int lastSlashIdx = imgPath.lastIndexOf('/');
        if (lastSlashIdx >= 0) {
            imgPath = imgPath.substring(0, lastSlashIdx + 1);
        }
        // Without a src there is no path to resolve, which avoids passing null to
        // makeCanonicalPartialPath.
        imgPath = path != null ? makeCanonicalPartialPath(imgPath,path) : null;
        IMedia imageIn = imgPath != null ? mediaTable.find(imgPath) : null;
        if (imageIn == null && path != null) {
            Logger.info("not found referred media definition for HTML/IMG");
            imageIn = Media.newInstance(b.getBasePath(), "image/png",
                    b.getId(), path,
                    b.getProperties(), null);
        }
        int swDepth = 0;
        // A pull parser reports <img/> as START_TAG then END_TAG. swDepth tracks children so that
        // the loop stops on the first END_TAG at depth 0, which is the img's own end.
        while ((evType = xpp.next()) != XmlPullParser.END_TAG
                || swDepth != 0) {
            if (evType == XmlPullParser.START_TAG) {
                parseContext.startTag(xpp);
                ++swDepth;
            }
            else if (evType == XmlPullParser.END_TAG) {
                parseContext.endTag(xpp);
                --swDepth;
            }
        }
        // Closes the img itself in parseContext; any children were closed inside the loop.
        parseContext.endTag(xpp);
        return imageIn;
    }

    /**
     * Opens the item as its own stream with a new parser, independent of any parser in use. It
     * returns the image of the first svg element that yields one; an svg without an image does not
     * stop the search. Errors are logged and produce null.
     */
    private IMedia processSVG(ISpine enclosure, IMedia b) {
        XmlPullParserFactory pullParserFactory;
        InputStream ips = null;
        IMedia result = null;
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            ips = mPackage.getStream(b.getPackagePath()).getStream();
            XmlPullParser xpp = pullParserFactory.newPullParser();
            Reader rd = new InputStreamReader(BomSkipper.skipBom(ips));
            xpp.setInput(rd);
            int evtType = xpp.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if(TAG_SVG.equalsIgnoreCase(xpp.getName())){
                            IMedia svgImg = processSVG(enclosure, b, xpp);
                            if(svgImg != null){
                                result = svgImg;
                                // Returning from inside try still runs finally, so the stream is
                                // closed on this early exit too.
                                return result;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    default:
                        break;
                }
                evtType = xpp.next();
            }
        } catch (IOException ex) {
            Logger.error(ex);
        } catch (XmlPullParserException ex) {
            Logger.error(ex);
        } finally {
            if (ips != null)
                try {
                    ips.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
        }
        return result;
    }

    /**
     * Expects the parser on an svg start tag and reads through to the matching </svg>. Along the
     * way it keeps the last image href and the last rect attributes, and at each </a> it adds a
     * link element built from the current a href and rect values. The rect and href values are not
     * cleared after use, so a later <a> with no rect of its own reuses the previous rect.
     */
    private IMedia processSVG(ISpine spine, IMedia b, XmlPullParser xpp)
            throws IOException, XmlPullParserException {
        String width = xpp.getAttributeValue("",ATTR_WIDTH);
        String height = xpp.getAttributeValue("",ATTR_HEIGHT);
        String viewBox = xpp.getAttributeValue("",ATTR_VIEWBOX);
        String clip[] = null;
        if (!TextUtils.isEmpty(viewBox)) {
            clip = viewBox.split("[ ]+");
        }
        RectF imageRect = null;
        try {
            // viewBox is split on spaces only; with fewer than four parts, the width and height
            // attributes give RectF(0, 0, width, height).
            if (clip == null || clip.length < 4) {
                Logger.debug("width:%s, height:%s, viewBox:null", width, height);
                imageRect = new RectF(0, 0, Integer.valueOf(width),
                        Integer.valueOf(height));
            } else {
                Logger.debug("width:%s, height:%s, viewBox:%s,%s,%s,%s",
                        width, height, clip[0], clip[1], clip[2], clip[3]);
                // The four viewBox numbers go straight into left, top, right and bottom, so "0 0
                // 1200 1600" gives RectF(0, 0, 1200, 1600).
                imageRect = new RectF(Integer.valueOf(clip[0]), Integer
                        .valueOf(clip[1]), Integer.valueOf(clip[2]), Integer
                        .valueOf(clip[3]));
            }
        } catch (NumberFormatException nfe) {
            Logger.trace(nfe);
        }
        int evType = xpp.getEventType();
        String imgHRef = null;
        String imgCBP = null;
        String aHRef = null;
        String aX = null;
        String aY = null;
        String aaWidth = null;
        String aHeight = null;

        try {
            // The first check sees the svg START_TAG, so the loop always runs at least once. It
            // stops on an END_TAG named exactly "svg", meaning the first closing svg in any case,
            // including that of a nested svg.
            while (evType != XmlPullParser.END_TAG
                    || !TAG_SVG.equals(xpp.getName())) {
                evType = xpp.next();
                final String parseTag = xpp.getName();
                switch(evType){
                    case XmlPullParser.END_DOCUMENT:
                        throw new XmlPullParserException("unexpected end of document");
                    case XmlPullParser.START_TAG:{
                        String tagName = parseTag.toLowerCase();
                        // Tag names are lowercased here, so IMAGE, RECT and A match in any case.
                        if(TAG_IMAGE.equals(tagName)) {
                            imgHRef = xpp.getAttributeValue("",
                                    ATTR_XLINK_HREF);
                            if (imgHRef == null || imgHRef.length() == 0) {
                                imgHRef = xpp.getAttributeValue("",
                                        ATTR_HREF);
                            }
                            Logger.debug("IMAGE HREF:%s", imgHRef);
                            String imgPath = b.getBasePath()
                                    + b.getHref();
                            int lastSlashIdx = imgPath.lastIndexOf('/');
                            if (lastSlashIdx >= 0 && imgHRef != null) {
                                imgCBP = makeCanonicalPartialPath(imgPath.substring(0, lastSlashIdx + 1), imgHRef);
                            } else {
                                imgCBP = imgHRef;
                            }
                        }
                        else if(TAG_RECT.equals(tagName)) {
                            String attrName;
                            attrName = ATTR_X;
                            aX = xpp.getAttributeValue("", attrName);
                            attrName = ATTR_Y;
                            aY = xpp.getAttributeValue("", attrName);
                            attrName = ATTR_WIDTH;
                            aaWidth = xpp.getAttributeValue("", attrName);
                            attrName = ATTR_HEIGHT;
                            aHeight = xpp.getAttributeValue("", attrName);
                        }
                        else if(TAG_A.equals(tagName)) {
                            aHRef = xpp.getAttributeValue("",
                                    ATTR_XLINK_HREF);
                        }
                    }
                        break;
                    case XmlPullParser.END_TAG:
                    {
                        String tagName = parseTag.toLowerCase();
                        if(TAG_A.equals(tagName)){
                            // A link needs an href and all four rect values; otherwise this </a>
                            // is skipped and scanning goes on.
                            if( TextUtils.isEmpty(aHRef) ||
                                    TextUtils.isEmpty(aX) ||
                                    TextUtils.isEmpty(aY) ||
                                    TextUtils.isEmpty(aaWidth) ||
                                    TextUtils.isEmpty(aHeight)
                            ){
                                continue;
                            }
                            try {
                                ILinkElement linkEl;
                                // Same relative/absolute split as linkElementFactory. Here the
                                // area comes from the rect attributes and is measured against the
                                // svg's imageRect, which may be null.
                                if (Uri.parse(aHRef).isRelative()) {
                                    // when url is relative url
                                    String xhtmlPath = b.getBasePath() + b.getHref();
                                    int lastSlashIdx = xhtmlPath.lastIndexOf('/');
                                    if (lastSlashIdx >= 0) {
                                        xhtmlPath = xhtmlPath.substring(0, lastSlashIdx + 1);
                                    }
                                    xhtmlPath = makeCanonicalPartialPath(xhtmlPath,aHRef);
                                    linkEl = InternalLinkElement.newInstance(xhtmlPath,
                                            Float.valueOf(aX), Float.valueOf(aY),
                                            Float.valueOf(aaWidth), Float.valueOf(aHeight),
                                            imageRect);
                                } else {
                                    // when url is absolute url
                                    linkEl = ExternalLinkElement.newInstance(aHRef,
                                            Float.valueOf(aX), Float.valueOf(aY),
                                            Float.valueOf(aaWidth), Float.valueOf(aHeight),
                                            imageRect);
                                }
                                // A rect value that is not a number throws NumberFormatException
                                // before this add, so that one link is dropped and parsing
                                // continues.
                                spine.getAreaElementList().add(linkEl);
                            } catch (NumberFormatException nfe) {
                                Logger.trace(nfe);
                            }
                        }
                        break;
                    }
                }
            }
        }catch(XmlPullParserException ex){

        }
        // An unexpected end of document, or any other parser error, inside the svg is swallowed by
        // the empty catch above. Processing then continues here with whatever was collected, and
        // the closing tag is still passed to parseContext.
        parseContext.endTag(xpp);
        IMedia imageIn = null;
        // Only an image that had an href and a resolved path is returned; an svg without an
        // <image> gives null.
        if (!TextUtils.isEmpty(imgCBP) && !TextUtils.isEmpty(imgHRef)) {
            imageIn = mediaTable.find(imgCBP);
            if (imageIn == null) {
                Logger.info("not found referred media definition for SVG/image");
                imageIn = Media.newInstance(b.getBasePath(), "image/png",
                        b.getId(), imgHRef,
                        b.getProperties(), null);
            }
            // When a full viewBox exists, the image rect's top and bottom are set to 0 and its
            // left and right to the viewBox's third and fourth values; "0 0 1200 1600" gives left
            // 1200 and right 1600.
            if (clip != null && clip.length >= 4) {
                imageIn.getRect().top = 0;
                imageIn.getRect().bottom = 0;
                imageIn.getRect().left = Float.parseFloat(clip[2]);
                imageIn.getRect().right = Float.parseFloat(clip[3]);

            }
        }
        return imageIn;
    }
    /**
     * Joins childPath to basePath and normalises "." and ".." with getCanonicalPath, which may
     * throw IOException. The canonical path is absolute: a relative base is resolved against the
     * process working directory, and substring(1) removes only the first character. The result is
     * a package-relative path only when that directory is the root; for example, "OEBPS/text/"
     * with "../img/p.png" becomes "/OEBPS/img/p.png" and then "OEBPS/img/p.png".
     */
    @Override
    public String makeCanonicalPartialPath(String basePath, String childPath) throws IOException {
        File baseFile = new File(basePath, childPath);
        String canonicalPath = baseFile.getCanonicalPath();
        // drop the leading separator of the absolute path
        return canonicalPath.substring(1);
    }
    /**
     * Media types other than SVG and XHTML are ignored and leave the spine unchanged.
     */
    @SuppressLint("SwitchIntDef")
    @Override
    public void parse(ISpine s) {
        IMedia b = s.getMedia();
        switch (b.getMediaTypeId()){
            case IMedia.kTypeSVG: // SVG
                parseSVG(s,b);
                break;
            case IMedia.kTypeXHTML: // XHTML
                // Both viewports are cleared before each XHTML item so that the page size of the
                // previous item does not carry over.
                mBodyViewport = null;
                mMetaViewport = null;
                parseXHTML(s, b);
                break;
            default:
                break;
        }
    }
}
