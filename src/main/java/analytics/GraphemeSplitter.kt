/*
 * Splits text into emoji-aware pieces in two ways. splitGraphemes walks code points and attaches
 * zero-width joiners, FE0F and skin-tone modifiers to the previous piece. extractEmojis instead
 * uses the regex engine's extended grapheme clusters. splitGraphemesMinLength2 filters
 * splitGraphemes' output, and no state is kept between calls.
 */
package analytics

/**
 * 文字列を文字単位・絵文字単位に分割するユーティリティ.
 */
object GraphemeSplitter {

    fun splitGraphemesMinLength2(text: String): List<String> {
        // Length counts UTF-16 units, so this keeps surrogate pairs and joined pieces; e.g. "a😀"
        // gives ["😀"] because "a" has length 1.
        return splitGraphemes(text)
            .filter { it.length >= 2 }
    }

    /**
     * グラフェムクラスタのうち、サロゲートペア1つだけのものとUTF-8で4バイト以上のものを抽出する.
     */
    fun extractEmojis(text: String): List<String> {
        val result = mutableListOf<String>()
        // サロゲートペアを含む絵文字の判定用の正規表現
        val singleSurrogatePair = Regex("[\\uD800-\\uDBFF][\\uDC00-\\uDFFF]")
        // UAX #29 に準拠したRegexによる抽出
        val pattern = Regex("\\X")
        // Each match is one extended grapheme cluster; e.g. "❤️" (U+2764 then FE0F) is one cluster
        // of 3 + 3 = 6 UTF-8 bytes and is kept, while "あ" alone is 3 bytes and dropped.
        pattern.findAll(text).forEach {
            val grapheme = it.value
            // サロゲートペア1つだけの場合はそのまま追加
            if (grapheme.matches(singleSurrogatePair)) {
                result.add(grapheme)
            } else {
                // UTF-8のバイト数が4以上のものだけを抽出する
                if (grapheme.toByteArray().size >= 4) {
                    result.add(grapheme)
                }
            }
        }
        return result
    }

    /**
     * 文字列をコードポイント単位で分割する.
     * ZWJ・FE0F・スキントーン修飾子は直前の要素に結合する.
     */
    fun splitGraphemes(text: String): List<String> {
        val result = mutableListOf<String>()
        var i = 0
        var lastAddedIndex = -1 // 直前に追加した要素のインデックス
        var appendedZWJ = false // ZWJを検出したか（次の文字へ進むまで保持）

        while (i < text.length) {
            try {
                // 現在のコードポイントを取得
                val codePoint = Character.codePointAt(text, i)
                // この文字の長さを取得
                val charCount = Character.charCount(codePoint)

                if (toBigEndianBytes(charCount).size == 4) {
                    when (Integer.toHexString(codePoint)) {
                        // 1. ZWJ（結合文字）の検出
                        "200d" -> {
                            // The flag is set before the check, so a leading ZWJ with nothing to
                            // join falls through, becomes its own piece, and is cleared at the
                            // loop's end.
                            appendedZWJ = true
                            if (lastAddedIndex != -1) {
                                // removeAt then add keeps the joined element last, because
                                // lastAddedIndex always equals the last index. For ZWJ, continue
                                // skips the reset, so appendedZWJ carries over to the next code
                                // point.
                                result.add(result.removeAt(lastAddedIndex) + text.substring(i, i + charCount))
                                i += charCount
                                continue // 次のループへ
                            }
                        }

                        // 2. FE0F（異体字セレクタ）の検出
                        "fe0f" -> {
                            // FE0F also skips the reset, so in ZWJ, FE0F, X the code point X is
                            // still joined.
                            if (lastAddedIndex != -1) {
                                result.add(result.removeAt(lastAddedIndex) + text.substring(i, i + charCount))
                                i += charCount
                                continue // 次のループへ
                            }
                        }

                        // 3. 1f3fb-1f3ff（スキントーン指定）の検出
                        "1f3fb", "1f3fc", "1f3fd", "1f3fe", "1f3ff" -> {
                            if (lastAddedIndex != -1) {
                                result.add(result.removeAt(lastAddedIndex) + text.substring(i, i + charCount))
                                i += charCount
                                continue // 次のループへ
                            }
                        }
                    }

                    if (appendedZWJ) {
                        result.add((result.removeLastOrNull() ?: "") + text.substring(i, i + charCount))
                    } else {
                        result.add(text.substring(i, i + charCount))
                    }

                    lastAddedIndex = result.lastIndex
                }

                // 次の文字へ進む
                i += charCount
                appendedZWJ = false
            } catch (e: Exception) {
                // Any exception moves on by one UTF-16 unit instead of ending the split.
                i++
            }
        }
        return result
    }

    /**
     * Returns value's four bytes, most significant first; e.g. 2 gives [0, 0, 0, 2].
     */
    fun toBigEndianBytes(value: Int): ByteArray {
        val bytes = ByteArray(4) // 4バイトを確保
        for (i in 0 until 4) {
            bytes[i] = ((value shr (8 * (3 - i))) and 0xFF).toByte()
        }
        return bytes
    }
}
