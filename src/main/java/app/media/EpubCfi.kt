@file:JvmName("EpubCfi")

package app.media

import java.util.Locale

/*
 * EPUB CFI strings as the reader writes and compares them.
 *
 * A spine step is the path of the spine item, e.g. "/6/4". A CFI wraps it as "epubcfi(/6/4)"; a
 * position inside the item follows after "!" ("epubcfi(/6/4!/4/2)"), and a spatial offset after "@"
 * ("epubcfi(/6/4@0.00:50.00)", x and y in percent of the image).
 */

private const val PREFIX = "epubcfi("
private const val SUFFIX = ")"

/**
 * Wraps a spine step: "/6/4" gives "epubcfi(/6/4)". The string always ends with ")", so callers may
 * cut that last character to put an offset in front of it.
 */
fun toCfi(cfiStep: String?): String = PREFIX + (cfiStep ?: "") + SUFFIX

/**
 * Joins the spine step and the step inside the item: "/6/4" and "/4/2" give "epubcfi(/6/4!/4/2)".
 */
fun toCfiWithStep(spineStep: String?, localStep: String?): String =
    String.format(Locale.US, "%s%s!%s%s", PREFIX, spineStep ?: "", localStep ?: "", SUFFIX)

/** The same as [toCfiWithStep], for the Kotlin callers. */
fun buildCfiString(spineStep: String?, localStep: String?): String = toCfiWithStep(spineStep, localStep)

/**
 * Reduces a CFI to the step of its spine item, so it can be compared with a page's step:
 * "epubcfi(/6/4[ch1]!/4/2)" and "/6/4" both give "/6/4". The "epubcfi(...)" wrapper, everything from
 * the first "!" and the bracketed id assertions are dropped; a spatial offset ("@x:y") without "!" is
 * kept. Null gives "".
 */
fun normalize(cfi: String?): String {
    if (cfi == null) return ""
    var s = cfi.trim()
    if (s.startsWith(PREFIX, ignoreCase = true)) {
        s = s.substring(PREFIX.length)
        if (s.endsWith(SUFFIX)) s = s.substring(0, s.length - SUFFIX.length)
    }
    val bang = s.indexOf('!')
    if (bang >= 0) s = s.substring(0, bang)
    return s.replace(Regex("\\[[^\\]]*]"), "")
}

/**
 * The vertical spatial offset of a CFI as a fraction of the item's height: "epubcfi(/6/4@0.00:25.00)"
 * gives 0.25. A CFI without an offset, or one that doesn't parse, gives 0; the result is kept in 0..1.
 */
fun getProgress(cfi: String?): Float {
    if (cfi == null) return 0.0f
    val at = cfi.lastIndexOf('@')
    if (at < 0) return 0.0f
    val colon = cfi.indexOf(':', at)
    if (colon < 0) return 0.0f
    var end = colon + 1
    while (end < cfi.length && (cfi[end].isDigit() || cfi[end] == '.')) end++
    val y = cfi.substring(colon + 1, end).toFloatOrNull() ?: return 0.0f
    return (y / 100.0f).coerceIn(0.0f, 1.0f)
}
