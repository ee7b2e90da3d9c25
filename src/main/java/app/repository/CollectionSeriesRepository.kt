package app.repository

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import app.model2.ShelfId
import io.reactivex.rxjava3.core.Single

/**
 * CollectionIdに関する処理を行うRepository
 */
interface CollectionSeriesRepository {
    /**
     *
     * CollectionIdのリストからシリーズタイトルのAIDリストを取得します
     *
     * @param collectionIdList 対象のCollectionIdリスト
     *
     * @return [Single]<[List]<[AId]>>
     */
    fun getTitleSeriesByCollectionId(
        collectionIdList: List<CollectionId>, firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<AId>>

    /**
     *
     * AIDのリストからシリーズタイトルを取得します
     *
     * @param aidList AIDのリスト
     *
     * @return [Single]<[List]<[AId]>>
     */
    fun getTitleSeriesByAId(
        aidList: List<AId>?, firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<AId>>

    /**
     *
     * 全タイトルidのリストからタイトルidとシリーズidが一致するデータを取得します
     *
     * @param collectionIdList タイトルidのリスト
     *
     * @return [Single]<[List]<[AId]>>
     */
    fun getMatchCollectionIdItem(collectionIdList: List<CollectionId>): Single<List<AId>>

    /**
     *
     * shelfIdよりcollectionId(シリーズid)のリストを取得します
     *
     * @param shelfList シェルフidのリスト
     *
     * @return [List]<[CollectionId]>
     */
    fun getCollectionIdByShelfId(shelfList: List<ShelfId>): List<CollectionId>
}
