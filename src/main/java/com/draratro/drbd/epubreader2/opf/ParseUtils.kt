/*
 * Reads CSS-like style strings by splitting declarations at ';' and each declaration at ':'. The
 * position keys top, left, width and height are turned into a RectF. Numbers come from parseValue,
 * so units are dropped and values without leading digits count as 0.
 */
package com.draratro.drbd.epubreader2.opf

import android.graphics.RectF
import java.util.Locale
import java.util.regex.Pattern

class ParseUtils {
    companion object {
        /**
         * Group 1 takes the leading digits, possibly none; because the pattern can match an empty
         * string, find() always succeeds.
         */
        private val valPattern = Pattern.compile("(\\d*)(.*)")

        /**
         * Returns null when no declaration names a position key; otherwise missing keys count as
         * 0. For example, "top:10px;left:5px;width:100px" gives left 5, top 10, right 105 and
         * bottom 10.
         */
        @JvmStatic
        fun getRectFromStyle(style: String?): RectF? {
            style ?: return null

            val rect = RectF()
            var valid = false;
            var top = 0.0F
            var left = 0.0F
            var width = 0.0F
            var height = 0.0F

            val attrs = style.split(';')

            for (item in attrs) {
                val pair = item.split(':')
                if (pair.size > 1) {
                    val key = pair[0].trim()
                    val value = pair[1].trim()

                    when (key.lowercase(Locale.US)) {
                        "top" -> top = parseValue(value).toFloat()
                        "left" -> left = parseValue(value).toFloat()
                        "width" -> width = parseValue(value).toFloat()
                        "height" -> height = parseValue(value).toFloat()
                        else -> continue
                    }

                    // Reached only for the four position keys, because other keys continue before
                    // this line.
                    valid = true
                }
            }

            if (valid) {
                rect.set(left, top, left + width, top + height)

                return rect
            } else {
                return null
            }
        }

        /**
         * applyStyle
         * <p>
         * This supports position style only.
         *
         * @param r     initial
         * @param style style attribute including several CSS
         * @return styled rectangle
         */
        @JvmStatic
        fun applyStyle(r: RectF?, style: String?): RectF? {
            // Changes the passed rectangle in place and returns that same object; a null rectangle
            // gives null even when a style is given.
            r ?: return null

            var rect = r

            var width: Number? = null
            var height: Number? = null

            if (null != style) {
                val attrs = style.split(';')

                for (item in attrs) {
                    val pair = item.split(':')
                    // Unlike getRectFromStyle, a declaration must split into exactly two parts, so
                    // a value containing ':' is ignored.
                    if (pair.size == 2) {
                        val key = pair[0].trim()
                        val value = pair[1].trim()

                        when (key.lowercase(Locale.US)) {
                            "top" -> rect.top = parseValue(value).toFloat()

                            "left" -> rect.left = parseValue(value).toFloat()

                            "width" -> width = parseValue(value).toFloat()

                            "height" -> height = parseValue(value).toFloat()
                        }
                    }
                }
            }

            // Width and height are applied after the loop, so their order in the string does not
            // matter: "width:50;left:10" gives right 60. Without width, right stays as it was even
            // if left moved.
            if (null != width) {
                rect.right = rect.left + width.toFloat()
            }
            if (null != height) {
                rect.bottom = rect.top + height.toFloat()
            }

            return rect;
        }

        /**
         * parse value and return
         * @param value value text
         * @return leading integer of the value, or 0
         */
        @JvmStatic
        fun parseValue(value: String): Int {
            // For example, "600px" gives 600, "12.5em" gives 12, and "-5px" or "auto" give 0
            // because group 1 is empty.
            val m = valPattern.matcher(value)
            var v = 0

            if (m.find()) {
                v = m.group(1)?.toIntOrNull() ?: 0
            }

            return v
        }



    }


}
