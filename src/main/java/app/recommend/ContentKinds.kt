/*
 * Defines the recommendation screen's carousel kinds, how each kind is fetched, and the state of
 * one carousel. ContentType links each carousel to a RecommendInfoType, where null means nothing
 * is fetched, and to a priority flag. Heading carousels gather their child carousels through
 * childTypes. RecommendInfo carries one carousel's contents and flags, and isAvailable joins
 * isLoaded and isError. The four list functions give the carousel order for logged-in users or
 * guests on a tablet or a phone, each made of a base list followed by trailing entries.
 */
package app.recommend

/**
 * おすすめ画面のカルーセルの種類と、カルーセル1本分の情報。
 */
object ContentKinds {

    /**
     * カルーセルの取得方法の分類。ContentType ごとに1つ（箱・検索導線などは分類なし）。
     */
    enum class RecommendInfoType {
        /**
         * Used by NEW, FOR_YOU, SALE, FREE and the four logged-out free carousels; exactly these
         * constants have isPrioritized true.
         */
        RECOMMEND,
        RANKING,
        UNLIMITED,
        FOLLOW,
        WISH,
        USER_STATUS,
        SEARCH_CRITERIA,
        LAST_UPDATE
    }

    /**
     * サムネイルに出す項目。
     */
    enum class DisplayOption {
        TITLE,
        DISCOUNT,
        RANKING,
        LABEL
    }

    /**
     * カルーセルの種類。
     *
     * RecommendPresenter.openContent dispatches the "see all" tiles by ordinal: the ranking
     * types are 6 to 8, the unlimited types 9 to 12 and the logged-out free types 13 to 16, so
     * the order of the constants must stay as it is.
     *
     * @property recommendType 取得方法の分類。null のカルーセルは取得を行わない
     * @property isPrioritized おすすめAPIで取得するカルーセル。先頭2件を除き、他のカルーセルの取得後に取得する
     */
    enum class ContentType(
        val recommendType: RecommendInfoType?,
        val isPrioritized: Boolean = false
    ) {
        /**
         * NEW is ordinal 0, so FOLLOW through WISH take 1 to 5 and RANKING_COMIC lands at 6.
         */
        NEW(RecommendInfoType.RECOMMEND, true),                 // 新着おすすめ
        FOLLOW(RecommendInfoType.FOLLOW),                       // フォロー中シリーズの新刊
        FOR_YOU(RecommendInfoType.RECOMMEND, true),             // あなたへのおすすめ
        SALE(RecommendInfoType.RECOMMEND, true),                // セール中の人気作品
        FREE(RecommendInfoType.RECOMMEND, true),                // 人気の無料作品
        WISH(RecommendInfoType.WISH),                           // ほしいもの
        RANKING_COMIC(RecommendInfoType.RANKING),               // ランキング（コミック）
        RANKING_NOVEL(RecommendInfoType.RANKING),               // ランキング（小説）
        RANKING_BUSINESS(RecommendInfoType.RANKING),            // ランキング（ビジネス）
        UNLIMITED_MAGAZINE(RecommendInfoType.UNLIMITED),        // 読み放題（雑誌）
        UNLIMITED_COMICS(RecommendInfoType.UNLIMITED),          // 読み放題（コミック）
        UNLIMITED_NOVEL(RecommendInfoType.UNLIMITED),           // 読み放題（小説）
        UNLIMITED_BUSINESS(RecommendInfoType.UNLIMITED),        // 読み放題（ビジネス）
        /**
         * Ordinal 13 opens the logged-out free range; these four appear only in guestTypes.
         */
        FREE_LADIES_COMICS(RecommendInfoType.RECOMMEND, true),  // 無料（女性コミック）未ログイン
        FREE_MENS_COMICS(RecommendInfoType.RECOMMEND, true),    // 無料（男性コミック）未ログイン
        FREE_NOVEL(RecommendInfoType.RECOMMEND, true),          // 無料（小説）未ログイン
        FREE_BUSINESS(RecommendInfoType.RECOMMEND, true),       // 無料（ビジネス）未ログイン
        /**
         * USER_STATUS, SEARCH_CRITERIA and LAST_UPDATE are each the only constant of their
         * RecommendInfoType.
         */
        USER_STATUS(RecommendInfoType.USER_STATUS),             // ほしいもの数・プラン・ポイント
        SEARCH_CRITERIA(RecommendInfoType.SEARCH_CRITERIA),     // 保存した検索条件
        LAST_UPDATE(RecommendInfoType.LAST_UPDATE),             // 最終更新日時
        /**
         * From here on the constants pass null, so nothing is fetched for them and isPrioritized
         * keeps its default false.
         */
        RANKING_BOX(null),                                      // ランキングの見出し
        UNLIMITED_BOX(null),                                    // 読み放題の見出し
        MORE_READ_UNLIMITED(null),                              // 読み放題をもっと見る
        SEARCH_IN_STORE(null);                                  // ストアで探す

        /**
         * 見出し（箱）のカルーセルがまとめる子カルーセル。見出し以外は null。
         */
        val childTypes: List<ContentType>?
            get() = when (this) {
                // Children keep the order of the constants, and both base lists put each heading
                // directly before its children.
                RANKING_BOX -> listOf(RANKING_COMIC, RANKING_NOVEL, RANKING_BUSINESS)
                // UNLIMITED_BOX appears only in loginTypes, so guests never get the unlimited
                // carousels.
                UNLIMITED_BOX -> listOf(UNLIMITED_MAGAZINE, UNLIMITED_COMICS, UNLIMITED_NOVEL, UNLIMITED_BUSINESS)
                else -> null
            }

        /**
         * キャッシュファイル名。種類ごとに1ファイル。
         */
        fun getFileName(): String = "recommend_${name.lowercase()}.json"
    }

    /**
     * カルーセル1本分の情報。表示中の内容と取得状態を持つ。
     *
     * @property contentType カルーセルの種類
     * @property contentModelList 表示中のコンテンツ。未取得・エラー時は null
     */
    class RecommendInfo(
        val contentType: ContentType,
        var contentModelList: ArrayList<RecommendContentModel>? = null
    ) {
        /** 取得が終わって表示済み */
        var isLoaded: Boolean = false

        /** 直近の取得が失敗した */
        var isError: Boolean = false

        /** 「もっと見る」を表示する */
        var isMoreVisible: Boolean = false

        /** コンテンツが0件でも一覧を開ける */
        var canOpenList: Boolean = false

        /**
         * 表示中の内容をそのまま使えるか。取得済みでエラーでないとき true。
         */
        val isAvailable: Boolean
            get() = isLoaded && !isError
    }

    /**
     * Logged-in base list of 17 entries, with USER_STATUS and SEARCH_CRITERIA first; appending the
     * trailing entries gives 19 on a tablet and 20 on a phone.
     */
    private val loginTypes = listOf(
        ContentType.USER_STATUS,
        ContentType.SEARCH_CRITERIA,
        ContentType.NEW,
        ContentType.FOLLOW,
        ContentType.FOR_YOU,
        ContentType.SALE,
        ContentType.FREE,
        ContentType.WISH,
        ContentType.RANKING_BOX,
        ContentType.RANKING_COMIC,
        ContentType.RANKING_NOVEL,
        ContentType.RANKING_BUSINESS,
        ContentType.UNLIMITED_BOX,
        ContentType.UNLIMITED_MAGAZINE,
        ContentType.UNLIMITED_COMICS,
        ContentType.UNLIMITED_NOVEL,
        ContentType.UNLIMITED_BUSINESS
    )

    /**
     * Guest base list of 8 entries; both guest functions append SEARCH_IN_STORE and LAST_UPDATE,
     * giving 10.
     */
    private val guestTypes = listOf(
        ContentType.FREE_LADIES_COMICS,
        ContentType.FREE_MENS_COMICS,
        ContentType.FREE_NOVEL,
        ContentType.FREE_BUSINESS,
        ContentType.RANKING_BOX,
        ContentType.RANKING_COMIC,
        ContentType.RANKING_NOVEL,
        ContentType.RANKING_BUSINESS
    )

    /** ログイン時・タブレットのカルーセル。読み放題の「もっと見る」はスマートフォンのみ */
    fun loginTabletTypes(): List<ContentType> =
        loginTypes + listOf(ContentType.SEARCH_IN_STORE, ContentType.LAST_UPDATE)

    /** ログイン時・スマートフォンのカルーセル */
    fun loginPhoneTypes(): List<ContentType> =
        loginTypes + listOf(ContentType.MORE_READ_UNLIMITED, ContentType.SEARCH_IN_STORE, ContentType.LAST_UPDATE)

    /** 未ログイン時・タブレットのカルーセル */
    fun guestTabletTypes(): List<ContentType> =
        guestTypes + listOf(ContentType.SEARCH_IN_STORE, ContentType.LAST_UPDATE)

    /** 未ログイン時・スマートフォンのカルーセル */
    fun guestPhoneTypes(): List<ContentType> =
        guestTypes + listOf(ContentType.SEARCH_IN_STORE, ContentType.LAST_UPDATE)
}
