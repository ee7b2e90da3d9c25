/*
 * Holds the data that one recommendation list item needs in a single record. It has a view type
 * that defaults to LOADING, plus identifiers, display text, prices, dates and flags, all kept as
 * nullable strings, and category and tag lists. Only contentType must be passed in, and every
 * other field has a default, mostly null. Four fields are var (labelType, contentType,
 * downloadItemStatus and downloadProgressRate), so an existing instance's label and download state
 * can be updated in place.
 */
package app.recommend

import app.recommend.ContentKinds.ContentType
import app.usecase.DownloadItemStatus

/**
 * As a data class, its equals, hashCode and copy cover every constructor field, including the var
 * ones. Changing downloadItemStatus or downloadProgressRate in place therefore changes equality
 * and hash. Copy duplicates only references, so the lists are shared between copies. Flags such as
 * isPromotion are strings like "0" or "1", not booleans.
 */
data class RecommendContentModel(
    val type: ItemViewType = ItemViewType.LOADING,
    val aid: String? = null,                // 作品ID
    val collectionId: String? = null,       // コレクションID
    val deviceId: String? = null,           // デバイスID
    val imageUri: String? = null,           // マイベスト/デバイスでペアリングデバイスの表紙画像保存URI
    val title: String? = null,              // タイトル
    val ranking: Int? = null,               // ランキング(1,2,,,,,,,100)
    val discount: Int? = null,              // ~割引(50,40,30,20,10,5)
    var labelType: BookState? = BookState.NO_LABEL,              // ラベル種別
    var contentType: ContentType,           // コンテンツ種別
    val authorName: String? = null,         // 著者
    val promotionStartDt: String? = null,   // プロモキャンペーン開始日時
    val yomihoudaiFlg: String? = null,      // 読み放題フラグ
    val isPromotion: String? = null,        // プロモ対象フラグ（0:対象外 1:対象）
    val is_new: String? = null,              // NEWフラグ
    val isCompleted: String? = null,        // 完結フラグ
    val priceMin: String? = null,           // 最小販売価格
    val priceMax: String? = null,           // 最大販売価格
    val promotionPriceDown: String? = null,     // プロモ最大値引率
    val yomihoudaiMagFlg: String? = null,      // マガジン読み放題フラグ
    val allYomihoudaiFlg: String? = null,      // すべて読み放題フラグ
    val contentsName: String? = null,           // コンテンツ名
    val publisher: String? = null,              // 出版社
    val publishStartDt: String? = null,         // 発売日
    val publishEndDt: String? = null,           // 無期限公開
    val descriptionShort: String? = null,       // 紹介文
    val categorys: List<String>? = null,        // カテゴリ
    val price: String? = null,                  // 本体価格（税抜き）
    val promotionPrice: String? = null,         // ポイントキャンペーン価格（税抜き）
    val priceStartDt: String? = null,           // 販売開始日時
    val priceEndDt: String? = null,             // 販売終了日時
    val futurePrice: String? = null,            // 次回価格（税抜き）
    val promotionEndDt: String? = null,         // 次回価格有効期限日時
    val categoryNames: List<String>? = null,    // カテゴリ
    val classTagCategories: List<Int>? = null,     // プランVのタグカテゴリ順番
    val classTagCategoriesName: List<String>? = null,     // プランVのタグカテゴリ名
    val classTagIds: List<String>? = null,     // 分類タグID
    val classTagIdsName: List<String>? = null,     // 分類タグ名
    val spassFlg: String? = null,   // 所有
    var downloadItemStatus: DownloadItemStatus = DownloadItemStatus.NONE,
    var downloadProgressRate: Int = 0
)
