/*
 * Works out two numbers for a user status display: the point balance and how many wish-list items
 * still count as shown. getPoint reads a secure auth token and asks the point repository for the
 * balance, giving -1 when there is no token or the fetch fails. getWishCount passes the user's
 * favorite ids through FavoriteAidListMapper, WishlistChunkFetcher and WishItemCountFetcher in
 * that order: ids are checked 25 at a time for excluded content, excluded ids are removed, item
 * details are fetched for the rest, and those items are counted by sales status and, optionally,
 * category. Both public calls first set the caller name on the shared firebaseParam, which every
 * repository call also receives, and run their work inside a performance trace.
 */
package app.usecase

import app.repository.AuoneTokenKey
import app.repository.AuthService
import app.repository.ContentsObtainRepository
import app.repository.PerformanceTracer
import app.repository.PointRepository
import app.repository.PreferenceStore
import app.repository.UserAttributeSource
import app.repository.WishItemListRepository
import analytics.TimingLogger
import app.preference.PreferenceKeys
import app.util.CalendarUtil
import app.util.LogUtils
import app.util.SalesStatus
import app.util.SalesStatusChecker
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiContentsObtainActualRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishItemListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.PointRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.LOLaUserAuthorizationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single
import java.util.Calendar

/**
 * isTablet only decides pageSize; firebaseParam is kept and handed to every repository call below,
 * and setCallMethod changes it before each public call.
 */
class DisplayUserStatusUseCase(
    isTablet: Boolean,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * Each repository field is bound to a singleton object rather than passed in, so all instances
     * of this class share the same repositories.
     */
    private val wishItemListRepository: WishItemListRepository = ApiWishItemListRepositoryImpl
    private val pointRepository: PointRepository = PointRepositoryImpl
    private val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    private val userAuthorizationRepository: AuthService = LOLaUserAuthorizationRepositoryImpl
    private val userAttributeRepository: UserAttributeSource = UserAttributeRepositoryImpl
    private val contentsObtainRepository: ContentsObtainRepository = ApiContentsObtainActualRepositoryImpl
    /**
     * Read once at construction, so a later preference change does not affect this value.
     */
    private val safeSearchDisabled =
        !preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)
    /**
     * Starts at the phone size and is overwritten in init from isTablet.
     */
    private var pageSize: Int = PAGE_SIZE_PHONE

    init {
        pageSize = if (isTablet) {
            PAGE_SIZE_TABLET
        } else {
            PAGE_SIZE_PHONE
        }
    }

    /**
     * Any error is logged and turned into -1, so the returned Single does not fail because of the
     * point fetch itself; callers see the same -1 as for a missing token.
     */
    private fun fetchPoint(invalidPeriod: String, authToken: String): Single<Int> {

        return pointRepository.fetchPoint(authToken, invalidPeriod, firebaseParam)
            .onErrorReturn {
                LogUtils.logMessage("fetchPoint() error : exception = $it")
                -1
            }
    }

    /**
     * The token read uses blockingGet inside the traced lambda, so whichever thread runs that
     * lambda waits for the secure store before the point request is built.
     */
    fun getPoint(): Single<Int> {
        firebaseParam.setCallMethod(
            this::class.java.simpleName,
            DisplayUserStatusUseCase::getPoint.name,
            117
        )
        val metricName = "ポイント数取得"

        return performanceMonitoringRepository.monitorSingle(
            metricName,
            method = {

                val authTokenResult = userAuthorizationRepository.getSecureString(
                    AuoneTokenKey.AUONE_TOKEN,
                    firebaseParam
                ).blockingGet()

                if (authTokenResult.isSuccess && authTokenResult.token != null) {
                    // Current year and month in yyyyMM form, or an empty string when the formatter
                    // returns null.
                    val invalidPeriod =
                        CalendarUtil.formatCalendar(Calendar.getInstance(), "yyyyMM") ?: ""
                    val authToken = authTokenResult.token
                    // The !! is needed because token is a property and cannot be smart-cast; the
                    // check above already ensured it is non-null.
                    fetchPoint(invalidPeriod, authToken!!)
                } else {
                    // A failed or empty token read skips the network call and reports -1.
                    Single.just(-1)
                }
            }
        )
    }

    fun getWishCount(): Single<Int> {
        firebaseParam.setCallMethod(
            this::class.java.simpleName,
            DisplayUserStatusUseCase::getWishCount.name,
            69
        )

        // Unlike safeSearchDisabled, this is read again on every call, so a changed preference
        // takes effect on the next count.
        val safeSearchEnabled =
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)
        val metricName = "♡件数取得"
        return performanceMonitoringRepository.monitorSingle(
            traceName = metricName,
            method = {
                userAttributeRepository.fetchFavorite(firebaseParam)
                    .map(FavoriteAidListMapper)
                    .flatMap(WishlistChunkFetcher())
                    .flatMap(WishItemCountFetcher(
                        safeSearchEnabled = safeSearchEnabled
                    ))
            }
        )
    }

    /**
     * Reduces the favorites response to its plain list of aid strings.
     */
    private object FavoriteAidListMapper : (GetUserAttributeResponse.Favorites) -> List<String> {
        override fun invoke(userAttribute: GetUserAttributeResponse.Favorites): List<String> {
            return userAttribute.getAidList()
        }
    }

    /**
     * Produces a pair of (all favorite ids, ids reported as excluded), which WishItemCountFetcher
     * consumes.
     */
    private inner class WishlistChunkFetcher :
        (List<String>) -> Single<Pair<List<String>, List<String>>> {

        /**
         * The Int paired with each result is the size of the requested chunk, not of the excluded
         * list; syncAllWishlist sums it for logging only.
         */
        private inner class AidCountPairMapper(private val aidList: List<String>) :
            (List<String>) -> Pair<List<String>, Int> {
            override fun invoke(result: List<String>): Pair<List<String>, Int> {
                return Pair(result, aidList.size)
            }
        }

        /**
         * Flattens the excluded ids from all chunks and keeps the full original id list alongside
         * them.
         */
        private inner class AidListPairMapper(private val aidList: List<String>) :
            (List<List<String>>) -> Pair<List<String>, List<String>> {
            override fun invoke(result: List<List<String>>): Pair<List<String>, List<String>> {
                return Pair(aidList, result.flatten())
            }
        }

        override fun invoke(aidList: List<String>): Single<Pair<List<String>, List<String>>> {
            // For example, 60 ids make chunks of 25, 25 and 10, so three requests; an empty
            // favorites list makes no requests and leads to a count of zero items checked.
            val singleList = aidList.chunked(25).map {
                contentsObtainRepository.fetchExcludeContent(
                    it,
                    firebaseParam
                ).map(AidCountPairMapper(it))
            }
            return singleList.syncAllWishlist().map(AidListPairMapper(aidList))
        }
    }

    private inner class WishItemCountFetcher(
        private val safeSearchEnabled: Boolean,
    ) : (Pair<List<String>, List<String>>) -> Single<Int> {

        private inner class WishItemAvailabilityCounter(
            private val safeSearchEnabled: Boolean,
        ) : (Pair<List<ProductItemInfo>, Int>) -> Single<Int> {
            /**
             * The Int in the pair is ignored; only the item list is counted.
             */
            override fun invoke(wishItemList: Pair<List<ProductItemInfo>, Int>): Single<Int> {
                // One timestamp for the whole list, so every item is judged at the same instant.
                val nowMillis = System.currentTimeMillis()
                val count = wishItemList.first.count {
                    // Items with no entity are never counted.
                    val entity = it.getItemEntity() ?: return@count false
                    val status = SalesStatusChecker.resolveStatus(
                        entity.isAvailable,
                        entity.salesFrom,
                        entity.salesTo,
                        entity.salesStopFrom,
                        entity.salesStopTo,
                        nowMillis
                    )
                    // With safe search on, an item also needs a non-null category id outside the
                    // inclusive range 9..13; a null id excludes it.
                    if (safeSearchEnabled) {
                        val assortTagCategoryId = it.contentInfo?.assortTagCategoryId
                        status != SalesStatus.EMERGENCY_SALES_STOP &&
                                assortTagCategoryId != null && assortTagCategoryId !in (9..13)
                    } else {
                        status != SalesStatus.EMERGENCY_SALES_STOP
                    }
                }
                return Single.just(count)
            }
        }

        override fun invoke(response: Pair<List<String>, List<String>>): Single<Int> {
            // Keeps ids in original order, duplicates included; for ids a, b, c with b excluded, a
            // and c remain. contains on a List scans it, so cost grows with both lists.
            val remainWishListAid = response.first.filterNot {
                response.second.contains(it)
            }.map { AId(it) }

            return wishItemListRepository.fetchWishItemListInAllCategory(
                remainWishListAid,
                firebaseParam
            ).flatMap(WishItemAvailabilityCounter(safeSearchEnabled))
        }
    }

    // Resolves the singles four at a time, then logs the total item count and the elapsed time.
    private fun List<Single<Pair<List<String>, Int>>>.syncAllWishlist(): Single<List<List<String>>> {
        // Logging uses SyncAllWishlistUseCase as the class name, not this class.
        val className = SyncAllWishlistUseCase::class.java.simpleName
        val methodName = "syncAllWishlist"
        return Single.create { emitter ->
            val startMillis = System.currentTimeMillis()
            try {
                val results = ArrayList<Pair<List<String>, Int>>()
                val chunkCounts = ArrayList<Int>()
                var index = 0
                while (true) {
                    // With 10 singles the groups are 4, 4 and 2; at index 3 getOrNull returns null
                    // and the loop stops, so at most four requests are in flight at once.
                    val chunk = chunked(4).getOrNull(index) ?: break
                    // zip waits for every single in the group; if any fails, blockingGet throws
                    // and the catch below reports the error.
                    val pairs = Single.zip(chunk) { array ->
                        array.filterIsInstance<Pair<List<String>, Int>>()
                    }.blockingGet()!!
                    results.addAll(pairs)
                    // Records the summed chunk sizes per group, for example four full chunks of 25
                    // give 100, joined with commas in the log.
                    chunkCounts.add(pairs.sumOf { it.second })
                    index++
                }
                TimingLogger.logComplete(
                    className,
                    methodName,
                    "syncSingleListOnSingle()",
                    startMillis,
                    System.currentTimeMillis(),
                    results.sumOf { it.second },
                    null,
                    chunkCounts.joinToString(","),
                    size
                )
                // Emits the excluded-id lists in group order, with the chunk sizes dropped.
                emitter.onSuccess(results.map { it.first })
            } catch (e: Throwable) {
                TimingLogger.logError(
                    className,
                    methodName,
                    "syncSingleListOnSingle()",
                    startMillis,
                    System.currentTimeMillis()
                )
                // The error is forwarded only after the failure timing is logged.
                emitter.onError(e)
            }
        }
    }

    companion object {
        /**
         * These sizes are used only to set pageSize.
         */
        private const val PAGE_SIZE_PHONE = 12
        private const val PAGE_SIZE_TABLET = 15
    }
}
