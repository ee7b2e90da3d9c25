/*
 * An EditText that limits length in grapheme clusters rather than UTF-16 chars. After each change
 * it counts clusters and resets the LengthFilter. At exactly maxLength it allows the extra chars
 * of multi-char entries. Above maxLength it cuts the text to the first maxLength clusters. Below
 * maxLength it allows 1000 chars.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import analytics.GraphemeSplitter

/**
 * Surrogate Pair のような2文字で1文字を形成する文字列でも文字数の計算ができる EditText です
 *
 */
class SurrogatePairEditText : AppCompatEditText {

	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		readMaxLength(attrs)
	}
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		readMaxLength(attrs)
	}

	/**
	 * Set to 1000 by the initializer, then overwritten by readMaxLength from android:maxLength,
	 * because secondary constructor bodies run after property initializers.
	 */
	private var maxLength: Int = 1000

	/**
	 * Stays false while the parent constructor runs, before the initializers above have run.
	 */
	private var isReady: Boolean = true

	private fun readMaxLength(attributeSet: AttributeSet?) {
		val attribute = "maxLength"
		val namespace = "http://schemas.android.com/apk/res/android"
		maxLength = attributeSet?.getAttributeIntValue(namespace, attribute, 1000) ?: 1000
		filters = arrayOf(InputFilter.LengthFilter(1000))
	}

	override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter)
		if (!isReady) return

		// \X matches one extended grapheme cluster, so on API 31+ the count comes from the regex
		// and otherwise from GraphemeSplitter.
		val chars = "\\X"
		val regex = Regex(chars)
		val textCount: Int
		val emojiList: List<String>
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			textCount = regex.findAll(text.toString()).count()
			emojiList = GraphemeSplitter.extractEmojis(text.toString())
		} else {
			emojiList = GraphemeSplitter.splitGraphemes(text.toString())
			textCount = emojiList.size
		}

		filters = if (textCount == maxLength) {
			// Each string in emojiList adds its length minus one: with maxLength 5 and two 2-char
			// entries, the filter allows 7 chars.
			val surrogateCount = emojiList.sumOf { it.length - 1 }
			arrayOf(InputFilter.LengthFilter(maxLength + surrogateCount))
		} else if (textCount > maxLength) {
			val adjustedText = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
				regex.findAll(text.toString())
					.mapIndexedNotNull { index, matchResult -> if (index < maxLength) matchResult.value else null }
					.joinToString("")
			} else {
				emojiList
					.mapIndexedNotNull { index, s -> if (index < maxLength) s else null }
					.joinToString("")
			}
			// This re-enters onTextChanged with the shortened text; the filters assignment here
			// runs after that nested call returns.
			setTextKeepState(adjustedText)
			val surrogateCount = emojiList.sumOf { it.length - 1 }
			arrayOf(InputFilter.LengthFilter(maxLength + surrogateCount))
		} else {
			arrayOf(InputFilter.LengthFilter(1000))
		}
	}

	companion object
}
