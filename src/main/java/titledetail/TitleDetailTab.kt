package titledetail

/**
 * The tabs of the title detail screen. An item cell element lists the tabs it is shown on; Moshi
 * writes and reads them by name.
 */
enum class TitleDetailTab {
    /** すべて */
    ALL,

    /** 未購入 */
    UN_PURCHASED,

    /** 読書中 */
    READING,

    /** ダウンロード済み */
    DOWNLOADED
}
