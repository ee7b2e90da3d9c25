package app.recommend

/**
 * おすすめコンテンツのサムネイルに付けるラベル種別。
 * DOWNLOAD はダウンロードラベル、READ / READ_SD は端末内 / SDカード内の本の既読（読む）ラベル。
 */
enum class BookState {
    NO_LABEL,
    DOWNLOAD,
    READ,
    READ_SD
}
