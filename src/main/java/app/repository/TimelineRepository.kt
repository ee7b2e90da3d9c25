package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * Timelineに関する処理を行うRepository
 */
interface TimelineRepository {
    /**
     * DBから指定したステータスのタイムラインデータを取得する
     *
     * @param status ステータス
     * @return 取得結果のリスト
     */
    fun getList(status: Int): Single<List<Entities.TimelineEntity>>

    /**
     * AIDからタイムラインデータを取得する
     *
     * @param aid 取得したいタイムラインのAID
     * @return 取得結果のリスト
     */
    fun getTimelineByAid(aid: String): List<Entities.TimelineEntity>

    /**
     * 非同期: IDからアイテムデータを取得する
     *
     * @param id 取得したいアイテムのID
     * @return 取得結果
     */
    fun getTimelineById(id: Int): Single<Entities.TimelineEntity>

    /**
     * タイムライン最終更新リストを取得する
     * 
     * @param kind タイムライン種類
     * @param kindDetail タイムライン詳細種類
     * @param lowerLimitTime タイムライン更新の下限値
     * @param isFilterReadType 直近の読書タイトルを非表示にする
     * @param isGroupCollectionId シリーズをグループ化する
     *
     * @return タイムライン最終更新リスト
     */
    fun getParentIdList(
        kind: Int,
        kindDetail: Int,
        lowerLimitTime: Int,
        isFilterReadType: Int,
        isGroupCollectionId: Int
    ): Single<List<Int>>

    /**
     * DBにタイムラインデータを登録する
     *
     * @param timelineEntity 登録するタイムラインデータ
     */
    fun insert(timelineEntity: Entities.TimelineEntity): Completable?

    /**
     * DBにタイムラインデータを複数件登録する
     *
     * @param timelineEntityList 登録するタイムラインデータのリスト
     */
    fun insertList(timelineEntityList: Collection<Entities.TimelineEntity>): Completable?

    /**
     * DBにあるタイムラインデータのうち、AID一致するデータを更新種別に応じてUpdateする
     *
     * @param updateType 更新種別
     * @param lowerLimitTime 更新対象にする下限日付
     * @param aidList 一致対象のAIDリスト
     */
    fun updateTimelineForApiDataMatchAid(
        updateType: Int,
        lowerLimitTime: Int,
        aidList: List<String>
    ): Completable?

    /**
     * DBにあるタイムラインデータのうち、AID一致するデータからコンテンツ名、サムネイルパスを設定してUpdateする
     *
     * @param contentsName コンテンツ名
     * @param thumbnailPath サムネイルパス
     */
    fun updateTimelineForEmptyContentsName(
        contentsKind: Int,
        aid: String,
        contentsName: String,
        thumbnailPath: String = "",
        deviceId: String = ""
    )

    /**
     * AIDリストのうち、コンテンツ名またはサムネイルが空の更新すべきタイムラインデータを検索する
     * 
     * @param aidList AIDリスト
     * @return コンテンツ名とサムネイルが空の更新すべきタイムラインデータ
     */
    fun getEmptyContentsNameOrThumbnailTimelineListFromAid(aidList: List<String>): Single<List<Entities.TimelineEntity>>

    /**
     * AIDに一致する、コンテンツ名が空の更新すべきタイムラインデータを検索する
     *
     * @param aid AID
     * @return コンテンツ名が空の更新すべきタイムラインデータ
     */
    fun getEmptyContentsNameTimelineByAid(aid: String): Single<List<Entities.TimelineEntity>>

    /**
     * AIDからDBにあるタイムラインデータを削除する
     * @param aid 削除対象のタイムラインのAID
     */
    fun deleteTimeline(aid: String)

    /**
     * collectionIdからDBにあるタイムラインデータを削除する
     * @param collectionId 削除対象のタイムラインのcollectionId
     */
    fun deleteTimeline(collectionId: CollectionId)

    /**
     * DBにあるタイムラインデータのうち、表示範囲を超えた履歴を削除する
     * @param time 表示範囲の基準値
     */
    fun deleteExceededDisplayRange(time: Int): Completable

    /**
     * DBにあるタイムラインデータのDLステータスを完了にUpdateする
     *
     * @param aid AID
     */
    fun updateTimelineForDownloadStatus(aid: String): Completable

    /**
     * 非同期: DBのタイムラインデータの最終更新日時を取得
     */
    fun getLastUpdatedDate(): Single<Int>

    /**
     * 非同期: コレクションごとのタイムラインデータをマージ
     * @param parentId 親アイテムのID
     * @param parentDate 親アイテムの日付
     * @param parentKind 親アイテムのContentsKind
     * @param parentKindDetail 親アイテムのContentsKindDetail
     * @param lowerLimitTime タイムライン更新の下限値
     * @param upperLimitTime タイムライン更新の上限値
     */
    fun updateTimelineForGrouping(
        parentId: Int,
        parentDate: Int,
        parentKind: Int,
        parentKindDetail: Int,
        parentCollectionId: String,
        lowerLimitTime: Int,
        upperLimitTime: Int,
        isFilterReadType: Int,
        isGroupCollectionId: Int
    ): Completable

    /**
     * DBのタイムラインデータをすべて削除する。
     */
    fun deleteAll(): Completable

    /**
     * DBのsourceTypeがPurchase、ReadingもしくはDonwloadHistoryかつ、同じ商品のもののみ削除する。
     */
    fun deleteDuplicatePurchaseAndReadingAndDownloadHistory(): Completable

    /**
     * 対象のタイムラインを含み前後にsourceTypeがPurchase、ReadingもしくはDonwloadHistoryの、同じ商品のものを削除する。
     */
    fun deleteExistsPurchaseAndReadingAndDownloadHistoryByAid(aid: String): Completable

    /**
     * DLステータスがDownloadingもしくはWaitingのタイムラインを全て削除する。
     */
    fun deleteTimelineDownloadHistoryInDownloading(): Completable

    /**
     * 指定AIDの、ステータスがWaitingかDownloadingのDonwloadHistoryのタイムラインを削除する。
     */
    fun deleteTimelineForIncompleteDownloadHistory(aid: String): Completable

    /**
     * 読書時にタイムラインデータを更新する。
     * @param aid AID
     */
    fun updateTimelineForWhenReading(aid: String): Completable
}
