package analytics

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Finding emoji in shelf names and search keywords, which the input screens refuse: emoji are
 * kept whole with their variation selector and skin tone, plain characters are not taken.
 */
class GraphemeSplitterTest {

    private val grin = "\uD83D\uDE00"            // U+1F600
    private val thumbsUp = "\uD83D\uDC4D"        // U+1F44D
    private val mediumSkin = "\uD83C\uDFFD"      // U+1F3FD
    private val heart = "\u2764"                 // U+2764
    private val variation = "\uFE0F"             // U+FE0F

    @Test
    fun splitsByCodePointAndKeepsModifiersWithTheirEmoji() {
        assertEquals(listOf("a", grin, "b"), GraphemeSplitter.splitGraphemes("a${grin}b"))
        assertEquals(listOf(thumbsUp + mediumSkin), GraphemeSplitter.splitGraphemes(thumbsUp + mediumSkin))
        assertEquals(listOf("x", heart + variation), GraphemeSplitter.splitGraphemes("x$heart$variation"))
    }

    @Test
    fun emojiAreTheElementsOfTwoOrMoreUnits() {
        assertEquals(listOf(grin, heart + variation), GraphemeSplitter.splitGraphemesMinLength2("本${grin}棚$heart$variation"))
        assertEquals(emptyList<String>(), GraphemeSplitter.splitGraphemesMinLength2("本棚 shelf"))
    }

    @Test
    fun extractsEmojiButNotJapaneseText() {
        assertEquals(listOf(grin, thumbsUp + mediumSkin), GraphemeSplitter.extractEmojis("本棚$grin の$thumbsUp$mediumSkin"))
        assertEquals(emptyList<String>(), GraphemeSplitter.extractEmojis("あいう ABC"))
    }
}
