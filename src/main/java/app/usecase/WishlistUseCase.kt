/*
 * Fetches the user's favorites from the server, orders them newest first and keeps the first 25
 * that are not excluded as purchased. It saves those to the local wishlist as Synchronized Add
 * rows and returns the rest for later. fetchWishItemAIdsInAllCategory emits a Pair: the stored
 * first page and the unfiltered remainder. fetchNextWishItemAIdsInAllCategory takes a list of AIds
 * and applies the same purchase filter and insert. Both methods set the call method on the shared
 * FirebaseEventParameterRepositoryImpl before building their Single and pass it into each API
 * call.
 */
package app.usecase

import app.model.SyncOperation
import app.model.SyncStatus
import app.repository.ContentsObtainRepository
import app.repository.LicenseRepository
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.UserAttributeSource
import app.repository.WishItemRepository
import app.repository.WishlistDao
import app.util.CalendarUtil
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiContentsObtainActualRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishItemAidRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlWishlistRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single

class WishlistUseCase(firebaseParam: FirebaseEventParameterRepositoryImpl) {

    private val firebaseParameterRepository: FirebaseEventParameterRepositoryImpl = firebaseParam

    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    private val wishItemAidRepository: WishItemRepository = ApiWishItemAidRepositoryImpl

    private val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl

    private val licenseRepository: LicenseRepository = LicenseRepositoryImpl

    private val wishlistRepository: WishlistDao = SqlWishlistRepositoryImpl

    private val userAttributeRepository: UserAttributeSource = UserAttributeRepositoryImpl

    private val contentsObtainActualRepository: ContentsObtainRepository = ApiContentsObtainActualRepositoryImpl

    /**
     * 追加されたお気に入りアイテムを取得する
     *
     * @return お気に入りアイテムのAidリスト
     */
    fun fetchWishItemAIdsInAllCategory(): Single<Pair<List<AId>, List<AId>>> {

        // This runs when the method is called, before and regardless of subscription.
        firebaseParameterRepository
            .setCallMethod("FetchWishlistUseCase", "fetchWishItemAIdInAllCategory", 48)

        return performanceMonitoringRepository.monitorSingle("FetchWishlistUseCase#fetchWishItemAIdInAllCategory") {
            // 1. ユーザーデータを取得
            wishItemAidRepository.fetchWishItem(firebaseParameterRepository)
                .flatMap { getUserResponse ->
                    val response = getUserResponse.retrievedData?.apply {
                        // parseInfo is applied to retrievedData for USER_FAVORITES before
                        // favorites is read, and a null retrievedData leaves response null.
                        parseInfo(ApiServiceEntity.GetUerAttributeInfoType.USER_FAVORITES)
                    }?.favorites
                    if (getUserResponse.isSuccess) {
                        // 2. お気に入りAId追加と、お気に入り削除が一度にわかるように

                        var fetchAidlist: List<String> = emptyList()
                        val allAIdList: List<String>

                        // With no favorite map, both lists stay empty. An empty list still reaches
                        // the insert.
                        if (response?.favorite == null) {
                            allAIdList = emptyList()
                        } else {

                            // Newest date first. A missing or unparsable date counts as 0, so
                            // those entries go last and the tie rule below orders them.
                            val valueComparator = Comparator<String> { a, b ->
                                val aTimestamp = response.favorite[a]?.date.orEmpty()
                                val bTimestamp = response.favorite[b]?.date.orEmpty()

                                val normalizedA = CalendarUtil.parseDateString(aTimestamp)?.timeInMillis
                                val normalizedB = CalendarUtil.parseDateString(bTimestamp)?.timeInMillis

                                (normalizedB ?: 0L).compareTo(normalizedA ?: 0L)
                            }

                            // When two dates are equal, the AId strings decide the order, in
                            // descending order. This also keeps distinct keys from comparing as
                            // equal, which would make toSortedMap merge them into one entry. For
                            // example, equal dates for "A1" and "B2" put "B2" first.
                            val reverseTieComparator = Comparator<String> { x, y ->
                                val result = valueComparator.compare(x, y)
                                // タイの場合に逆順（降順にするため）
                                if (result == 0) y.compareTo(x) else result
                            }

                            // 日付の新しい順に並べる
                            val sortedAIdList =
                                response.favorite.toSortedMap(reverseTieComparator).keys.toList()

                            // 上から25件、以降をnextへ
                            val fetchAids = sortedAIdList.take(25)
                            // With 30 favorites, fetchAids holds the newest 25 and nextAids the
                            // other 5. With 25 or fewer, nextAids is empty.
                            val nextAids = sortedAIdList.drop(25)

                            // エントリから購入済AId除外対象を取得する
                            val purchasedAidList = if (fetchAids.isNotEmpty()) contentsObtainActualRepository.fetchExcludeContent(
                                fetchAids,
                                firebaseParameterRepository
                            ).blockingGet() ?: emptyList() else emptyList()

                            // 3. 新規追加エントリを購入済みフィルタ適応か確認して、同期DBへ保存
                            fetchAidlist = fetchAids.filterNot {
                                // The exclusion call is skipped for an empty page. Otherwise
                                // blockingGet waits for it inside flatMap. Only AIds absent from
                                // its result are kept.
                                purchasedAidList.contains(it)
                            }

                            // The remainder is returned without the purchase filter.
                            allAIdList = nextAids

                        }

                        // The insert is started before the Pair is emitted, and only for the
                        // filtered first page.
                        fetchAidlist.map {
                            createWishlistEntity(AId(it))
                        }.apply {
                            // 同期DBへAddとして保存
                            wishlistRepository.insertWishlistSubscribeOnThread(this)
                        }

                        Single.just(Pair(fetchAidlist.map {
                            AId(it)
                        }, allAIdList.map {
                            AId(it)
                        }))
                    } else {
                        // A failed response ends the Single with a ServerApiException wrapping it,
                        // and nothing is inserted.
                        Single.error(ServerApiException(getUserResponse, 131072))
                    }
                }
        }

    }


    fun fetchNextWishItemAIdsInAllCategory(
        aidList: List<AId>
    ): Single<List<AId>> {
        firebaseParameterRepository.setCallMethod(
            "FetchWishlistUseCase", "fetchNextWishItemAIdInAllCategory", 80
        )

        return performanceMonitoringRepository.monitorSingle("FetchWishlistUseCase#fetchWishItemAIdInAllCategory") {
            // Unlike the first page, the whole incoming list goes to the exclusion call even when
            // it is empty.
            contentsObtainActualRepository.fetchExcludeContent(
                aidList.map {
                    it.value
                },
                firebaseParameterRepository
            ).map {
                // AIDリストを購入済みでフィルタリング
                val fetchAidList = aidList.filterNot { aid ->
                    it.contains(aid.value)
                }

                fetchAidList.map {
                    createWishlistEntity(it)
                }.apply {
                    wishlistRepository.insertWishlistSubscribeOnThread(this)
                }

                fetchAidList
            }
        }
    }

    /**
     * Both fetch paths build identical rows, with the Synchronized status code and the Add
     * operation code.
     */
    private fun createWishlistEntity(aid: AId): Entities.WishlistEntity {

        return Entities.WishlistEntity(
            aid.value, SyncStatus.Synchronized.code, SyncOperation.Add.code
        )
    }

}
