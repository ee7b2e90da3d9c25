/*
 * Reads and changes which collections the current session follows, and loads their details, all
 * through the server API. Every method takes the client from getApi() and the shared sessionId
 * from BaseApiRepository. When getApi() gives null, the method returns Single.error with a
 * ServerApiException built on an empty response. The paged fetch returns a server total with the
 * followed IDs, the single-ID fetch returns a success flag with a follow flag, the post sends a
 * follow or unfollow for a list, and fetchCollection sends one detail request per ID and hands
 * them to TimingLogger.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCollectionResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import app.repository.CollectionRepository
import analytics.TimingLogger

/**
 * 本棚：フォローAPI処理クラス
 */
object ApiFollowRepositoryImpl : BaseApiRepository(), CollectionRepository {
    /**
     * 指定したセッションIDでサーバ通信してフォローしたコレクションIDリスト取得
     * @param offset 取得するオフセット番号
     * @param limit 取得する数
     * @param firebaseParam Firebaseログ送信パラメータ
     * @return 全コレクションID数とフォローしたコレクションIDリストのペア：1 → 全てのコレクションID数, 2 → フォローしたコレクションIDリスト
     *         処理に失敗した場合はSingle.error()の戻り値を返す
     */
    override fun fetchFollowCollection(
        offset: Int,
        limit: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Pair<Int, List<String>>> {
        // フォローコレクション情報の呼び出し
        return getApi()?.getFollowCollection(
            sessionId,
            limitDataNum = limit,
            offset = offset,
            firebaseParam = firebaseParam
        )?.flatMap { response ->
            val collectionIdList = mutableListOf<String>()
            // This stays null when the response has no retrievedData, and the empty check below
            // then skips building the list.
            val responseCollectionList = response.retrievedData?.collectionList

            // A response that arrives but is not successful becomes a stream error, so subscribers
            // see only successful pages as values.
            if (response.isSuccess) {
                if (!responseCollectionList.isNullOrEmpty()) {
                    responseCollectionList.forEach {
                        // Entries with a null collectionId are dropped, so a page of 3 entries
                        // with one null ID gives 2 IDs.
                        if (it.collectionId != null) {
                            collectionIdList.add(it.collectionId)
                        }
                    }
                }
                // The first value is the server's allDataNum, not the size of this page, so it can
                // differ from the list size when offset and limit select part of the data; it
                // falls back to 0 when retrievedData is null.
                Single.just(
                    Pair(
                        response.retrievedData?.allDataNum ?: 0,
                        collectionIdList.toList()
                    )
                )
            } else {
                // Unlike the null-client case, the failed response itself is wrapped, so callers
                // can inspect what the server returned.
                Single.error(ServerApiException(response, ResultCodeRepositoryImpl.CORE_APICODE_A390))
            }
        } ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A390))
    }

    /**
     * 指定したコレクションをフォローまたはフォロー解除する処理
     * @param processClass フォロー状態(フォロー/フォロー解除)
     * @param collectionIdList コレクションIDリスト
     * @param firebaseParam Firebaseログ送信パラメータ
     * @return フォローまたはフォロー解除の処理の成否
     *         処理に失敗した場合はSingle.error()の戻り値を返す
     */
    override fun postFollowCollection(
        processClass: ApiServiceEntity.ProcessClass,
        collectionIdList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        // The response is passed through without checking isSuccess, so callers must check success
        // themselves; an error is created here only when getApi() gives null.
        return getApi()?.setFollowCollection(
            sessionId,
            processClass,
            collectionIdList,
            firebaseParam
        ) ?: Single.error(
            ServerApiException(
                CoreApiResponse(),
                ResultCodeRepositoryImpl.CORE_APICODE_A380
            )
        )
    }

    /**
     * 単一のコレクションのフォロー済み状態の取得する処理
     * @param collectionId 取得したいコレクション
     * @param firebaseParam Firebaseログ送信パラメータ
     * @return 取得の成否とフォロー状態(フォロー/フォロー解除)のペア
     *         処理に失敗した場合はSingle.error()の戻り値を返す
     */
    override fun fetchFollowCollection(
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Pair<Boolean, Boolean>> {
        // フォローコレクション情報の呼び出し
        return getApi()?.getFollowCollection(
            sessionId,
            collectionList = listOf(collectionId),
            firebaseParam = firebaseParam
        )?.map { followCollection ->
            if (followCollection.isSuccess) {
                // This stays false when the requested ID is not in the returned list.
                var isFollow = false
                followCollection.retrievedData?.collectionList?.forEach {
                    if (it.collectionId == collectionId){
                        // Only a status equal to "1" counts as followed; if the ID appears more
                        // than once, the last matching entry decides.
                        isFollow = "1" == it.status
                    }
                }
                // The first value only reports that the server call succeeded, and the second
                // gives the follow state.
                Pair(true, isFollow)
            } else {
                // An unsuccessful server result is emitted as a normal value, not an error; only
                // upstream errors reach onErrorResumeNext below.
                Pair(false, false)
            }
        }?.onErrorResumeNext {
            // Any upstream error is emitted as ServerApiException with code 139264, passing the
            // original error along.
            Single.error<Pair<Boolean, Boolean>>(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A390, it))
        } ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A390))
    }



    /**
     * フォローしたコレクションをサーバ取得する
     * @param collectionIdList コレクションIDリスト
     * @param firebaseParam Firebaseログ送信パラメータ
     * @return コレクション詳細リスト
     */
    override fun fetchCollection(
        collectionIdList: List<String>,
        threadNum: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<GetCollectionResponse>> {
        // コレクション情報取得APIを叩いてデータを返す
        // コレクションIDリストのサイズ分だけAPIを叩いてくるから順次取得して(非同期)
        val singles = ArrayList<Single<Pair<GetCollectionResponse, Int>>>().apply {
            // Each ID gets its own request, and the list of Singles keeps the order of
            // collectionIdList.
            collectionIdList.forEach { collectionId ->
                val single = getApi()?.let { bookStoreApi ->
                    bookStoreApi.getCollection(
                        collectionId,
                        sort = "desc",
                        firebaseParam = firebaseParam
                    )?.flatMap {
                        // Each detail response is paired with a count of 1.
                        Single.just(
                            Pair(
                                it,
                                1 // 取得件数として1件を付与
                            )
                        )
                    }?.subscribeOn(Schedulers.io())
                } ?: Single.error(ServerApiException(GetCollectionResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_COLLECTION_API))
                // When getApi() or getCollection gives null, an error Single is added in that ID's
                // place, so the list still has one entry per ID.
                add(single)
            }
        }.let { singleList ->
            // Single.zip()で非同期処理の実行結果をリストで返すようにする
            TimingLogger.syncSingleListOnSingle(
                singleList = singleList,
                callClassName = this.javaClass.simpleName,
                callMethodName = "fetchCollection"
            )
        }

        // Each request was already set to subscribe on Schedulers.io(), so the returned Single
        // depends on how TimingLogger combines them.
        return singles
    }
}
