package app.util

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The text conversions used to normalise titles and readings: half-width to full-width katakana
 * (voiced marks joined), hiragana and katakana both ways, reduction to the first kana of each row,
 * and full-width letters and symbols.
 */
class KanaTextConverterTest {

    @Test
    fun halfWidthKatakanaBecomesFullWidthWithVoicedMarksJoined() {
        assertEquals("ガオル", KanaTextConverter.toFullWidthKatakana("ｶﾞｵﾙ"))
        assertEquals("パンダ", KanaTextConverter.toFullWidthKatakana("ﾊﾟﾝﾀﾞ"))
        assertEquals("ヴァイオリン", KanaTextConverter.toFullWidthKatakana("ｳﾞｧｲｵﾘﾝ"))
    }

    @Test
    fun hiraganaAndKatakanaBothWays() {
        assertEquals("ガオル", KanaTextConverter.toKatakana("がおる"))
        assertEquals("がおる", KanaTextConverter.toHiragana("ガオル"))
        // Long vowel marks and other characters are kept
        assertEquals("ラーメン1", KanaTextConverter.toKatakana("らーめん1"))
    }

    @Test
    fun basicHiraganaTakesTheFirstKanaOfEachRowAndDropsTheRest() {
        assertEquals("かあら", KanaTextConverter.toBasicHiragana("がおる"))
        assertEquals("かかかかか", KanaTextConverter.toBasicHiragana("かきくけこ"))
        assertEquals("はやわわ", KanaTextConverter.toBasicHiragana("ぱゃをん"))
        assertEquals("か", KanaTextConverter.toBasicHiragana("かナ 1"))
    }

    @Test
    fun fullWidthLettersAndSymbols() {
        assertEquals("onepiece", KanaTextConverter.toHalfWidthAlphanumeric("ｏｎｅｐｉｅｃｅ"))
        assertEquals("AZ09", KanaTextConverter.toHalfWidthAlphanumeric("ＡＺ０９"))
        assertEquals("＠＃", KanaTextConverter.toFullWidthSymbols("@#"))
        assertEquals("ー－", KanaTextConverter.toFullWidthSymbols("ｰ-"))
    }
}
