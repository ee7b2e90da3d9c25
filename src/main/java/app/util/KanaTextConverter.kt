package app.util

/**
 * Converts Japanese text between character forms: half-width katakana to full-width, hiragana and
 * katakana in both directions, hiragana to the first kana of its row, full-width letters and
 * digits to ASCII, and ASCII and half-width punctuation to full-width. The replace-chain methods
 * apply literal String.replace calls one after another, so the order of those calls decides what
 * still matches. The code-point methods map each char by a fixed offset or range instead. No
 * method keeps state, and each returns a new string.
 */
object KanaTextConverter {
    /**
     * 半角カタカナを全角カタカナに変換します
     * 例: "ｶﾞｵﾙ" --> "ガオル"
     */
    fun toFullWidthKatakana(str: String): String {
        var half = str
        // Two-character voiced and semi-voiced pairs (a base letter plus a half-width sound mark)
        // are replaced first; if single letters ran first, "ｶﾞ" would become "カﾞ" and no longer
        // match its pair.
        half = half.replace("ｳﾞ", "ヴ")
        half = half.replace("ｶﾞ", "ガ")
        half = half.replace("ｷﾞ", "ギ")
        half = half.replace("ｸﾞ", "グ")
        half = half.replace("ｹﾞ", "ゲ")
        half = half.replace("ｺﾞ", "ゴ")
        half = half.replace("ｻﾞ", "ザ")
        half = half.replace("ｼﾞ", "ジ")
        half = half.replace("ｽﾞ", "ズ")
        half = half.replace("ｾﾞ", "ゼ")
        half = half.replace("ｿﾞ", "ゾ")
        half = half.replace("ﾀﾞ", "ダ")
        half = half.replace("ﾁﾞ", "ヂ")
        half = half.replace("ﾂﾞ", "ヅ")
        half = half.replace("ﾃﾞ", "デ")
        half = half.replace("ﾄﾞ", "ド")
        half = half.replace("ﾊﾞ", "バ")
        half = half.replace("ﾋﾞ", "ビ")
        half = half.replace("ﾌﾞ", "ブ")
        half = half.replace("ﾍﾞ", "ベ")
        half = half.replace("ﾎﾞ", "ボ")
        half = half.replace("ﾊﾟ", "パ")
        half = half.replace("ﾋﾟ", "ピ")
        half = half.replace("ﾌﾟ", "プ")
        half = half.replace("ﾍﾟ", "ペ")
        half = half.replace("ﾎﾟ", "ポ")
        // Single letters follow the pairs, and a sound mark with no listed base before it stays in
        // the output unchanged.
        half = half.replace("ｱ", "ア")
        half = half.replace("ｲ", "イ")
        half = half.replace("ｳ", "ウ")
        half = half.replace("ｴ", "エ")
        half = half.replace("ｵ", "オ")
        half = half.replace("ｶ", "カ")
        half = half.replace("ｷ", "キ")
        half = half.replace("ｸ", "ク")
        half = half.replace("ｹ", "ケ")
        half = half.replace("ｺ", "コ")
        half = half.replace("ｻ", "サ")
        half = half.replace("ｼ", "シ")
        half = half.replace("ｽ", "ス")
        half = half.replace("ｾ", "セ")
        half = half.replace("ｿ", "ソ")
        half = half.replace("ﾀ", "タ")
        half = half.replace("ﾁ", "チ")
        half = half.replace("ﾂ", "ツ")
        half = half.replace("ﾃ", "テ")
        half = half.replace("ﾄ", "ト")
        half = half.replace("ﾅ", "ナ")
        half = half.replace("ﾆ", "ニ")
        half = half.replace("ﾇ", "ヌ")
        half = half.replace("ﾈ", "ネ")
        half = half.replace("ﾉ", "ノ")
        half = half.replace("ﾊ", "ハ")
        half = half.replace("ﾋ", "ヒ")
        half = half.replace("ﾌ", "フ")
        half = half.replace("ﾍ", "ヘ")
        half = half.replace("ﾎ", "ホ")
        half = half.replace("ﾏ", "マ")
        half = half.replace("ﾐ", "ミ")
        half = half.replace("ﾑ", "ム")
        half = half.replace("ﾒ", "メ")
        half = half.replace("ﾓ", "モ")
        half = half.replace("ﾔ", "ヤ")
        half = half.replace("ﾕ", "ユ")
        half = half.replace("ﾖ", "ヨ")
        half = half.replace("ﾗ", "ラ")
        half = half.replace("ﾘ", "リ")
        half = half.replace("ﾙ", "ル")
        half = half.replace("ﾚ", "レ")
        half = half.replace("ﾛ", "ロ")
        half = half.replace("ﾜ", "ワ")
        half = half.replace("ｦ", "ヲ")
        half = half.replace("ﾝ", "ン")
        // The small half-width kana map to their full-width small forms.
        half = half.replace("ｧ", "ァ")
        half = half.replace("ｨ", "ィ")
        half = half.replace("ｩ", "ゥ")
        half = half.replace("ｪ", "ェ")
        half = half.replace("ｫ", "ォ")
        half = half.replace("ｶ", "ヵ")
        half = half.replace("ｹ", "ヶ")
        half = half.replace("ｯ", "ッ")
        half = half.replace("ｬ", "ャ")
        half = half.replace("ｭ", "ュ")
        half = half.replace("ｮ", "ョ")
        half = half.replace("ﾜ", "ヮ")
        return half
    }

    /**
     * ひらがなテキストをカタカナに変換します
     * 例: "がおる" --> "ガオル"
     */
    fun toKatakana(str: String): String {
        return str.map { char ->
            val code = char.code
            // The range runs from small ぁ to ゔ; adding 0x60 gives the katakana at the same
            // position, so が (0x304C) becomes ガ (0x30AC).
            if (code in 0x3041..0x3094) {
                // ひらがな
                code + 0x0060
            } else {
                // 他文字
                code
            }
        }.map {
            // All resulting codes lie in the Basic Multilingual Plane, so each maps back to a
            // single Char.
            it.toChar()
        }.joinToString(separator = "")
    }

    /**
     * カタカナテキストをひらがなに変換します
     * 例: "ガオル" --> "がおる"
     */
    fun toHiragana(str: String): String {
        return str.map { char ->
            val code = char.code
            // The range is ァ to ヶ, and subtracting 0x60 maps it back; ヵ (0x30F5) becomes ゕ
            // (0x3095), while the long-vowel mark ー (0x30FC) lies outside the range and is kept.
            if (code in 0x30A1..0x30F6) {
                // カタカナ(全角)
                code - 0x0060
            } else {
                // 他文字(長音・半角カタカナ・その他文字)
                code
            }
        }.map {
            it.toChar()
        }.joinToString(separator = "")
    }

    /**
     * ひらがなテキストを各行の1音目のひらがなに変換します
     * 例: "がおる" --> "かあら"
     *
     * NOTE:各行のひらがなは全てその行の1音目のひらがなとしています
     *       ex. かきくけこ --> かかかかか
     *       ひらがな以外の文字は除去されます
     */
    fun toBasicHiragana(str: String): String {
        // Each hiragana range spans a whole row, including small and voiced forms, and maps to one
        // fixed kana: が (0x304C) becomes か (0x304B), ぱ (0x3071) becomes は (0x306F), and ゃ becomes
        // や (0x3084). The わ range also covers ゐ, ゑ, を and ん, so ん (0x3093) becomes わ. For "がおる": が
        // becomes か, お (0x304A) becomes あ, and る (0x308B) becomes ら.
        return str.map { char ->
            when (char.code) {
                in 0x3041..0x304A -> {
                    // あ行
                    0x3042
                }

                in 0x304B..0x3054 -> {
                    // か行
                    0x304B
                }

                in 0x3055..0x305E -> {
                    // さ行
                    0x3055
                }

                in 0x305F..0x3069 -> {
                    // た行
                    0x305F
                }

                in 0x306A..0x306E -> {
                    // な行
                    0x306A
                }

                in 0x306F..0x307D -> {
                    // は行
                    0x306F
                }

                in 0x307E..0x3082 -> {
                    // ま行
                    0x307E
                }

                in 0x3083..0x3088 -> {
                    // や行
                    0x3084
                }

                in 0x3089..0x308D -> {
                    // ら行
                    0x3089
                }

                in 0x308E..0x3093 -> {
                    // わ行
                    0x308F
                }

                else -> {
                    // それ以外は空白にする(後で消す)
                    0x20
                }
            }
        }.map {
            // Every other character first becomes a space, and the replace below strips them all,
            // together with any spaces already in the input; "か a" gives "か".
            it.toChar()
        }.joinToString(separator = "")
            .replace(" ", "") // 空白を消す
    }

    /**
     * 全角英数字テキストを半角に変換します
     * 例: "ｏｎｅｐｉｅｃｅ" --> "onepiece"
     */
    fun toHalfWidthAlphanumeric(str: String): String {
        // Only full-width Latin letters and digits are mapped, so full-width spaces and symbols
        // pass through unchanged.
        var half = str
        half = half.replace("Ａ", "A")
        half = half.replace("Ｂ", "B")
        half = half.replace("Ｃ", "C")
        half = half.replace("Ｄ", "D")
        half = half.replace("Ｅ", "E")
        half = half.replace("Ｆ", "F")
        half = half.replace("Ｇ", "G")
        half = half.replace("Ｈ", "H")
        half = half.replace("Ｉ", "I")
        half = half.replace("Ｊ", "J")
        half = half.replace("Ｋ", "K")
        half = half.replace("Ｌ", "L")
        half = half.replace("Ｍ", "M")
        half = half.replace("Ｎ", "N")
        half = half.replace("Ｏ", "O")
        half = half.replace("Ｐ", "P")
        half = half.replace("Ｑ", "Q")
        half = half.replace("Ｒ", "R")
        half = half.replace("Ｓ", "S")
        half = half.replace("Ｔ", "T")
        half = half.replace("Ｕ", "U")
        half = half.replace("Ｖ", "V")
        half = half.replace("Ｗ", "W")
        half = half.replace("Ｘ", "X")
        half = half.replace("Ｙ", "Y")
        half = half.replace("Ｚ", "Z")
        half = half.replace("ａ", "a")
        half = half.replace("ｂ", "b")
        half = half.replace("ｃ", "c")
        half = half.replace("ｄ", "d")
        half = half.replace("ｅ", "e")
        half = half.replace("ｆ", "f")
        half = half.replace("ｇ", "g")
        half = half.replace("ｈ", "h")
        half = half.replace("ｉ", "i")
        half = half.replace("ｊ", "j")
        half = half.replace("ｋ", "k")
        half = half.replace("ｌ", "l")
        half = half.replace("ｍ", "m")
        half = half.replace("ｎ", "n")
        half = half.replace("ｏ", "o")
        half = half.replace("ｐ", "p")
        half = half.replace("ｑ", "q")
        half = half.replace("ｒ", "r")
        half = half.replace("ｓ", "s")
        half = half.replace("ｔ", "t")
        half = half.replace("ｕ", "u")
        half = half.replace("ｖ", "v")
        half = half.replace("ｗ", "w")
        half = half.replace("ｘ", "x")
        half = half.replace("ｙ", "y")
        half = half.replace("ｚ", "z")
        half = half.replace("０", "0")
        half = half.replace("１", "1")
        half = half.replace("２", "2")
        half = half.replace("３", "3")
        half = half.replace("４", "4")
        half = half.replace("５", "5")
        half = half.replace("６", "6")
        half = half.replace("７", "7")
        half = half.replace("８", "8")
        half = half.replace("９", "9")
        return half
    }

    /**
     * 記号テキストを全角に変換します
     * 例: "@#" --> "＠＃"
     */
    fun toFullWidthSymbols(str: String): String {
        // String.replace with String arguments is literal, not a regex, so "$", "^", "." and "|"
        // need no escaping. Characters not listed here, such as double quotes, apostrophes,
        // backslashes and semicolons, stay unchanged.
        var half = str
        half = half.replace("!", "！")
        half = half.replace("#", "＃")
        half = half.replace("$", "＄")
        half = half.replace("%", "％")
        half = half.replace("&", "＆")
        half = half.replace("(", "（")
        half = half.replace(")", "）")
        // The half-width prolonged sound mark becomes the full-width katakana ー, not the dash that
        // "-" maps to below.
        half = half.replace("ｰ", "ー")
        half = half.replace("-", "－")
        half = half.replace("=", "＝")
        half = half.replace("^", "＾")
        half = half.replace("~", "～")
        half = half.replace("|", "｜")
        half = half.replace("@", "＠")
        // A backtick maps to a left single quotation mark rather than a full-width grave accent.
        half = half.replace("`", "‘")
        half = half.replace("｢", "「")
        half = half.replace("[", "［")
        half = half.replace("{", "｛")
        half = half.replace("+", "＋")
        half = half.replace(":", "：")
        half = half.replace("*", "＊")
        half = half.replace("｣", "」")
        half = half.replace("]", "］")
        half = half.replace("}", "｝")
        half = half.replace("､", "、")
        half = half.replace(",", "，")
        half = half.replace("<", "＜")
        half = half.replace("｡", "。")
        half = half.replace(".", "．")
        half = half.replace(">", "＞")
        half = half.replace("･", "・")
        half = half.replace("/", "／")
        half = half.replace("?", "？")
        half = half.replace("_", "＿")

        return half
    }
}
