/*
 * Reads a spine item's content document and records what it finds on the spine. Media type id 3
 * goes to parseSVG, and id 0 is walked tag by tag with an XmlPullParser. During the walk an
 * IStackingCounter moves on every start and end tag, so the CFI path of the current element is
 * known when a data-src div is met. The body's style rectangle and a meta viewport are kept in two
 * fields, which are reset at the start of each XHTML walk. Parser and I/O errors are logged rather
 * than thrown, and the input stream is closed in a finally block.
 */
package com.draratro.drbd.epubreader2.opf

import android.graphics.RectF
import app.media.buildCfiString
import app.media.skipBom
import logging.Logger
import com.draratro.drbd.epubreader2.IEpubPackage
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class MediaUtil2(val pkg: IEpubPackage,
                        val mediaTable: IMediaTable)
    : IMediaUtil {

    companion object {
        private const val TAG_HTML = "html"
        private const val TAG_META = "meta"

        private const val TAG_BODY = "body"
        private const val TAG_A = ""
        private const val TAG_IMAGE = "image"
        private const val TAG_IMG = "img"
        private const val TAG_DIV = "div"
        private const val TAG_SVG = "svg"
        private const val TAG_RECT = "rect"
        private const val TAG_VIDEO = "video"

        private const val ATTR_POSTER = "poster"
        private const val ATTR_NAME = "name"
        private const val ATTR_VIEWPORT = "viewport"
        private const val ATTR_CONTENT = "content"
        private const val ATTR_WIDTH = "width"
        private const val ATTR_DEVICE_WIDTH = "device-width"
        private const val ATTR_HEIGHT = "height"
        private const val ATTR_DEVICE_HEIGHT = "device-height"
        private const val ATTR_HREF = "href"
        private const val ATTR_DATA_SRC = "data-src"
        private const val ATTR_DATA_PARAMS = "data-params"
        private const val ATTR_STYLE = "style"
        private const val ATTR_SRC = "src"
        private const val ATTR_CONTROLS = "controls"
        private const val ATTR_X = ""
        private const val ATTR_Y = ""
        private const val ATTR_VIEWBOX = "viewBox"
        private const val ATTR_XLINK_HREF = "xlink:href"

        @JvmStatic
        fun newInstance(pkg: IEpubPackage, mediaTable: IMediaTable) : MediaUtil2 {
            return MediaUtil2(pkg, mediaTable)
        }
    }

    /**
     * Viewport from a meta name=viewport tag. Its origin is zero, and right and bottom come from
     * the width and height keys; it is null unless both are nonzero numbers.
     */
    private var metaViewport: RectF? = null
    /**
     * Rectangle built from the body element's style attribute, or null when that style has no
     * position keys.
     */
    private var bodyViewport: RectF? = null

    /**
     * parse
     * <p>parse media, then set to spine.</p>
     * @param spine target
     */
    override fun parse(spine: ISpine?) {
        // A null spine, or one without media, is left untouched.
        spine ?: return

        val media = spine.media ?: return
        // Any other mediaTypeId is ignored, and the spine stays as it was.
        when(media.mediaTypeId) {
            // SVG document
            3 -> {
                parseSVG(spine, media)
            }
            // XHTML document
            0 -> {
                // Cleared so that viewports from the previous document do not carry over; the SVG
                // branch does not touch them.
                metaViewport = null
                bodyViewport = null

                parseXHTML(spine, media)
            }
        }
    }

    override fun makeCanonicalPartialPath(basePath: String?, href: String?): String {
        TODO("not implemented")
    }

    /**
     * logic
     * <p>
     * This processes one xml file. This file may contain any of various tags.
     * The CFI step of each element is tracked while walking the document.
     */
    private fun parseXHTML(spine: ISpine, media: IMedia) {

        // A fresh counter for each document, so CFI steps start from this file's own elements.
        val stacker: IStackingCounter = StackingCounterImpl()

        // Opened on first access, which is the setInput call below, and closed in the finally
        // block.
        val ise: InputStream? by lazy { this.pkg.getStream(media.packagePath)?.stream }
        val factory: XmlPullParserFactory

        factory = XmlPullParserFactory.newInstance()

        val parser = factory.newPullParser()
        try {
            parser.setInput(InputStreamReader(ise.skipBom()))

            var event = parser.eventType

            while (event != XmlPullParser.END_DOCUMENT) {
                // Every start tag moves the counter first, so stacker.cfiStep inside the branches
                // below names the element just opened.
                if (event == XmlPullParser.START_TAG) {
                    stacker.startTag()

                    val tagName = parser.name
                    // Names are lowercased with Locale.US, so IMG or Div match as well, whatever
                    // the device language.
                    when (tagName.lowercase(Locale.US)) {
                        "a" -> {
                            val path = parser.getAttributeValue(TAG_A, ATTR_HREF)
                            val ss = parser.getAttributeValue(TAG_A, ATTR_STYLE)
                            parseA(media, parser, spine, path, ss)
                            stacker.endTag()
                        }
                        TAG_HTML -> {
                            // Opening html resets the counter, so html itself takes no step and
                            // its first child becomes /2.
                            stacker.clear()
                        }
                        TAG_DIV -> {
                            val src = parser.getAttributeValue("", ATTR_DATA_SRC)
                            // A div without data-src only counts as a step; one with it is handed
                            // on together with its CFI.
                            if (null != src) {
                                val params = parser.getAttributeValue("", ATTR_DATA_PARAMS)
                                val ss = parser.getAttributeValue("", ATTR_STYLE)
                                // The element's path from the counter, such as /4/2 for the first
                                // child of body, is combined with the spine's own step.
                                val cfi = buildCfiString(spine.cfiStep,
                                        stacker.cfiStep)
                                processAudioDiv(media, parser, spine, src,
                                        params, ss, cfi)
                                stacker.endTag()
                            }
                        }
                        TAG_IMG -> {
                            spine.imageMedia = processIMG(media, parser)
                            stacker.endTag()
                        }
                        TAG_SVG -> {
                            spine.imageMedia = processSVG(spine, media, parser)
                            stacker.endTag()
                        }
                        TAG_BODY -> {
                            val ss = parser.getAttributeValue(TAG_A, ATTR_STYLE)
                            // getRectFromStyle gives null for a missing style or one without top,
                            // left, width or height, so bodyViewport can become null here.
                            val rect = ParseUtils.getRectFromStyle(ss)
                            bodyViewport = rect
                        }
                        TAG_META -> {
                            val name = parser.getAttributeValue(TAG_A, ATTR_NAME)
                            if (name != null) {
                                // Only the name attribute is compared without regard to case; the
                                // width and height keys inside content must be lowercase.
                                if (name.equals(ATTR_VIEWPORT, ignoreCase = true)) {
                                    val viewportSpec = parser.getAttributeValue(TAG_A, ATTR_CONTENT)

                                    if (viewportSpec != null) {
                                        var start = 0
                                        var eos = false

                                        // Starts as an empty rectangle, so a key that is absent
                                        // leaves right or bottom at 0, and the check after the
                                        // loop rejects that.
                                        metaViewport = RectF()

                                        // Splits content at commas. For example, "width=600,
                                        // height=800" gives "width=600" and then " height=800",
                                        // and the last piece ends the loop.
                                        while (eos != true) {
                                            val comma = viewportSpec.indexOf(',', start)
                                            var s: String

                                            if (comma != -1) {
                                                s = viewportSpec.substring(start, comma)
                                                start = comma + 1
                                            } else {
                                                s = viewportSpec.substring(start)
                                                eos = true
                                            }

                                            // Pieces without '=' are skipped. The split is at the
                                            // first '=' and both sides are trimmed, so "
                                            // height=800" gives key height and value 800.
                                            if (s.contains('=')) {
                                                val pair = 0
                                                val equal = s.indexOf('=', pair)
                                                val key = s.substring(pair, equal)
                                                val value = s.substring(equal + 1)

                                                val trimmedKey = key.trim()
                                                val trimmedValue = value.trim()

                                                Logger.debug("META: key:${trimmedKey}, value:${trimmedValue}")

                                                when (trimmedKey) {
                                                    ATTR_WIDTH -> {
                                                        metaViewport?.left = 0.0F
                                                        // device-width is stored as 0, which drops the whole
                                                        // viewport below; otherwise only the leading digits
                                                        // count, so 600px gives 600.
                                                        metaViewport?.right = if (trimmedValue.equals(ATTR_DEVICE_WIDTH,ignoreCase = true)) {
                                                            0.0f;
                                                        } else {
                                                            ParseUtils.parseValue(trimmedValue).toFloat()
                                                        }
                                                    }
                                                    ATTR_HEIGHT -> {
                                                        metaViewport?.top = 0.0F
                                                        // Same rule as width: device-height becomes 0 and
                                                        // the viewport is dropped.
                                                        metaViewport?.bottom = if (trimmedValue.equals(ATTR_DEVICE_HEIGHT,ignoreCase = true)) {
                                                            0.0f;
                                                        } else {
                                                            ParseUtils.parseValue(trimmedValue).toFloat()
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Kept only when both right and bottom are nonzero. For
                                        // example, width=600, height=800 yields (0,0,600,800),
                                        // while width=600 alone or width=device-width gives null.
                                        if (metaViewport?.right != 0.0F) {
                                            if (metaViewport?.bottom == 0.0F) {
                                                metaViewport = null
                                            }
                                        } else {
                                            metaViewport = null
                                        }


                                    }
                                }
                            }
                        }
                        else -> {
                            Logger.debug("ignore <$tagName>")
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    val tag = parser.name
                    // Closing html clears the counter, as opening it does; every other end tag
                    // goes to endTag.
                    if (tag.equals(TAG_HTML, ignoreCase = true)) {
                        stacker.clear()
                    } else {
                        stacker.endTag()
                    }
                }

                event = parser.next()
            }

        } catch (e: XmlPullParserException) {
            Logger.error(e)
        } catch (e: IOException) {
            Logger.error(e)
        } finally {
            ise?.close()
        }
    }

    /**
     * parseA
     *
     * @param media   base media, including spine itself.
     * @param parser  working parser.
     * @param spine   target spine.
     * @param rawPath href attribute.
     * @param rawStyle style attribute.
     */
    private fun parseA(media: IMedia, parser: XmlPullParser,
                       spine: ISpine, rawPath: String?,
                       rawStyle: String?) {
        TODO("not implemented")
    }

    /**
     * processAudioDiv
     * <p>
     * This parses the tag "div" where has "data-src" attribute.
     * @param media    any related media. Almost spine itself.
     * @param parser   parser to parse.
     * @param outSpine Important container as returned.
     * @param src      "data-src" attribute.
     * @param params   "data-params" attribute. can be null.
     * @param ss       "style" attribute. can be null.
     * @param cfi      CFI of the element.
     */
    private fun processAudioDiv(media: IMedia, parser: XmlPullParser,
                                outSpine: ISpine, src: String,
                                params: String?, ss: String?,
                                cfi: String) {
        TODO("not implemented")
    }

    /**
     * processIMG
     *
     * @param media base media
     * @param pp    parser positioned on the tag.
     * @return new media with suitable mediaType
     */
    private fun processIMG(media: IMedia, pp: XmlPullParser): IMedia? {
        TODO("not implemented")
    }

    /**
     * processSVG
     *
     * @param outSpine target spine
     * @param media    any media
     * @return new media with suitable mediaType
     */
    private fun processSVG(outSpine: ISpine, media: IMedia): IMedia? {
        TODO("not implemented")
    }

    /**
     * parseSVG
     *
     * <p>
     * the file itself is SVG.
     */
    private fun parseSVG(spine: ISpine, media: IMedia) {
        // An SVG file is handled as a whole, and the result becomes the spine's image media.
        spine.imageMedia = processSVG(spine, media)
    }

    /**
     * processSVG
     *
     * @param outSpine target spine
     * @param media    any media
     * @param pp       parse hook originating from caller.
     * @return new media
     */
    @Throws(IOException::class, XmlPullParserException::class)
    private fun processSVG(outSpine: ISpine, media: IMedia,
                                 pp: XmlPullParser): IMedia? {
        TODO("not implemented")
    }
}
