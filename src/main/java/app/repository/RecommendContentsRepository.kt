package app.repository

import app.recommend.ContentKinds
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

/**
 * コンテンツ閲覧履歴からのレコメンドコンテンツのRepository
 */
interface RecommendContentsRepository {

    /**
     * レコメンドコンテンツ一覧の基本情報をサーバから取得する
     *
     * @param recommendInfo 基準となるレコメンド情報
     * @param isIncludeAdult アダルトカテゴリーを含むかフラグ
     * @param maxItemCount 最大アイテム数
     * @param firebaseParam Firebaseパラメーター格納用インスタンス
     *
     * @return レコメンド一覧
     */
    fun fetchBaseInfo(
        recommendInfo: ContentKinds.RecommendInfo,
        isIncludeAdult: Boolean,
        maxItemCount: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<RecommendContentsRepositoryImpl.RecommendContentList>

    /**
     * レコメンドコンテンツ一覧の作品一覧をサーバから取得する
     *
     * @param infoType レコメンド情報種別
     * @param contentList 基準となるレコメンドコンテンツ一覧
     * @param firebaseParam Firebaseパラメーター格納用インスタンス
     *
     * @return レコメンド一覧
     */
    fun fetchRecommendList(
        infoType: ContentKinds.RecommendInfoType,
        contentList: RecommendContentsRepositoryImpl.RecommendContentList,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<RecommendContentsRepositoryImpl.RecommendContentList>

    /**
     * 商品詳細情報の取得
     *
     * @param aidList AIDリスト
     * @return 商品情報リスト
     */
    fun getItemList(aidList: List<String>): Single<List<Entities.ItemEntity>>

    /**
     * 対象タイトルのダウンロードステータスを取得する
     *
     * @param aid AID
     * @return true : ダウンロード済み
     * @return false : ダウンロードされていない
     */
    fun isDownloaded(aid: String): Boolean
}
