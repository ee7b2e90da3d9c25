package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

/**
 * サーバからデータをとってくるRepository
 */
interface ServerDataRepository {
    /**
     * 非同期: サーバから最新のタイムラインデータを取得する
     *
     * @param lowerLimitUnixTime データの下限日付(unix time)
     * @param offset オフセット
     *
     * @return Pair(取得できたデータのリスト、最大ページ数)
     */
    fun fetchTimeline(
        lowerLimitUnixTime: Int, offset: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Pair<List<Entities.TimelineEntity>, Int>>

    /**
     * 非同期: サーバからアイテムデータを取得する
     *
     * @param aid 商品のAID
     * @return 取得できたデータ
     */
    fun fetchItemInfo(aid: String, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<Entities.ItemEntity>

    /**
     * get_book_info でサーバから商品を取得する
     * @param aidList 取得対象のAIDリスト
     * @return 読書ユーザにもとづいた購入済商品の一覧
     */
    fun fetchBookInfo(
        aidList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookInfoResponse>
}
