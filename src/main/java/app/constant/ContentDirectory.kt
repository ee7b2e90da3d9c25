package app.constant

/**
 * The folders the app keeps book files, licences and fonts in. path is relative to the root it is
 * appended to (the app's data folder or its external files folder); BOOK and BOOK_PRIVATE are the
 * public LISMO folders of old versions. value, dirName() and toString() give path too.
 */
enum class ContentDirectory(val path: String) {
    /** ダウンロードした本 */
    CONTENTFILE_LIBRARY_DIR("/library"),

    /** 非公開本棚の本 */
    CONTENTFILE_PRIVATE_DIR("/private"),

    /** ダウンロード中の作業領域 */
    CONTENTFILE_WORK_DIR("/work"),

    /** DRM ライセンス (str) ファイル */
    CONTENTFILE_STR_DIR("/str"),

    /** フォント */
    FONTFILE_DIR("/font"),

    /** レコメンドのキャッシュ */
    RECOMMEND_FILE_DIR("/recommend"),

    /** 旧バージョンの本の置き場所 */
    BOOK("LISMO/book"),

    /** 旧バージョンの非公開の本の置き場所 */
    BOOK_PRIVATE("LISMO/book/private");

    val value: String
        get() = path

    fun dirName(): String = path

    override fun toString(): String = path
}
