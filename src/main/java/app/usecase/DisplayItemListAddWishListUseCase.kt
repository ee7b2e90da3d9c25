/*
 * Builds the data for a wish-list addition screen from a collection: it loads collection items or
 * a title summary through ItemRepository, and filters items down to those that are not free,
 * obtained or otherwise available to the member. Each public call first registers a call label on
 * firebaseParam and then wraps its Single in performanceMonitor.monitorSingle under a name.
 * Filtering looks up ownership info for the items' IDs in batches of 25, runs up to four batches
 * at once through ChunkedListSubscriber, flattens the results and applies filter with the member
 * status read from preferences.
 */
package app.usecase

import analytics.TimingLogger
import app.constant.ApiCode
import app.repository.ItemRepository
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.util.CalendarUtil
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCollectionResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.scene.addwishlist.TitleDetailViewModel
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import app.constant.MemberStatus
import app.preference.PreferenceKeys
import io.reactivex.rxjava3.disposables.Disposable
import org.chromium.base.ThreadUtils

class DisplayItemListAddWishListUseCase(
    private val itemRepository: ItemRepository,
    private val preferenceRepository: PreferenceStore,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * Set to the PerformanceMonitoringRepositoryImpl object rather than passed in through the
     * constructor, so every instance reports through that one tracer.
     */
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun fetchCollection(collectionId: CollectionId, limit: Int?, offset: Int?) =
        firebaseParam.setCallMethod(
            "DisplayItemListAddWishListUseCase", "fetchItemList", 81
        ).run {
            performanceMonitor.monitorSingle("DisplayItemListAddWishListUseCase#fetchItemList") {
                // Requests items in "desc" order with state 0; limit and offset are passed through
                // unchanged, null included.
                itemRepository.fetchItemList(collectionId, "desc", limit, offset, state = 0, firebaseParam = firebaseParam)
            }
        }

    fun fetchTitleDetail(collectionId: CollectionId) =
        firebaseParam.setCallMethod(
            "DisplayItemListAddWishListUseCase", "fetchTitle", 48
        ).run {
            performanceMonitor.monitorSingle("DisplayItemListAddWishListUseCase#fetchTitle") {
                // Asks for a single item with no offset, since TitleDetailMapper needs only the
                // first item plus the collection's itemCount.
                itemRepository.fetchItemList(collectionId, "desc", 1, state = 0, firebaseParam = firebaseParam).map {
                    TitleDetailMapper(it)
                }
            }
        }

    fun filterItems(response: GetCollectionResponse) =
        firebaseParam.setCallMethod(
            "DisplayItemListAddWishListUseCase", "filter", 104
        ).run {
            performanceMonitor.monitorSingle("DisplayItemListAddWishListUseCase#filter") {
                // When the response has no item list, filtered stays null and the Single fails
                // with a plain Exception; items without an aid are left out of the lookup.
                val filtered = response.collectionInfo?.itemInfo?.let { items ->
                    fetchContentsObtainActual(
                        items.mapNotNull { item -> item.contentInfo?.aid?.let { AId(it) } }
                    ).map { filter(items, it) }
                }
                filtered ?: Single.error(Exception())
            }
        }

    // Requests the IDs in batches of 25; the batches are subscribed four at a time.
    fun fetchContentsObtainActual(aIdList: List<AId>): Single<List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>> {
        // An empty ID list returns an empty result at once, with no request and no timing log, and
        // filter then keeps every item.
        if (aIdList.isEmpty()) return Single.just(emptyList())
        // Example: 130 IDs give 6 requests (five of 25 and one of 5), run as a group of 4 and then
        // a group of 2; each request subscribes on its own new thread, so requests in a group
        // overlap. The null disposable and false flag leave the UI-thread callback off.
        return ChunkedListSubscriber(
            aIdList.chunked(25)
                .map { itemRepository.fetchContentsObtainActual(it, firebaseParam) }
                .map { it.flatMap(ContentsResponseMapper).subscribeOn(Schedulers.newThread()) },
            null,
            4,
            false,
            javaClass.simpleName,
            "fetchContainsObtainsActual"
        ).run {
            // Single.create runs ChunkedListSubscriber.subscribe on the subscribing thread, which
            // blocks there until every group is done; FlattenContents then joins the per-request
            // lists in request order.
            Single.create(this)
        }.map(FlattenContents)
    }

    // Keeps items without contents info, and items that are neither free, obtained,
    // available through the member's subscription nor env-unlimited.
    private fun filter(items: List<ProductItemInfo>, info: List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>) =
        items.filter { item ->
            val contentsInfo = info.firstOrNull { it.aid == item.contentInfo?.aid?.let { idValue -> AId(idValue).value } }
            // No matching contents info means the item is kept; when a match exists, the item is
            // dropped if any one of the four conditions holds.
            contentsInfo?.let {
                // Plain let rather than ?.let, so a missing contentInfo gives a null price and
                // counts as free; a running promotion priced at 0 also counts as free.
                val isFree = item.contentInfo?.priceInclTax.let { price ->
                    price == null || price == 0 || promotionPrice(item) == 0
                }
                val isEnvUnlimited = item.contentInfo?.isEnvUnlimited == 1
                // Any of the three found flags marks the item obtained, but only when hiddenFlag
                // is 0.
                val isObtained = (it.purchasedFoundFlag == "1" || it.unlimitedFoundFlag == "1" ||
                        it.magazineUnlimitedFoundFlag == "1") && it.hiddenFlag == 0
                // The Dl001 entry is preferred; Br001 is used only when no Dl001 entry exists.
                val deviceInfo = item.contentInfo?.deviceInfoList?.firstOrNull { device -> device.deviceId == "Dl001" }
                    ?: item.contentInfo?.deviceInfoList?.firstOrNull { device -> device.deviceId == "Br001" }
                // memberStatus is re-read from preferences for each item. With neither device
                // entry, ?: true treats the item as unlimited, so it is dropped; a false from the
                // when is not null and stays false.
                val isUnlimitedForMember = deviceInfo?.let { device ->
                    when (memberStatus) {
                        MemberStatus.MEMBER_STATUS_SUBSCRIPTION ->
                            device.isUnlimited == 1 || device.isMagazineUnlimited == 1

                        MemberStatus.MEMBER_STATUS_MAGAZINE -> device.isMagazineUnlimited == 1
                        MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION -> false
                    }
                } ?: true
                !(isFree || isObtained || isUnlimitedForMember || isEnvUnlimited)
            } ?: true
        }

    /**
     * Returns the Dl001 promotion price only while the promotion window is open, otherwise null. A
     * start that parses to null counts as already started and an end that parses to null as not
     * yet over. Example: start yesterday and end tomorrow give isBefore true and isAfter false, so
     * the price is returned; an end of yesterday makes isAfter true and gives null.
     */
    private fun promotionPrice(item: ProductItemInfo): Int? {
        return item.contentInfo?.deviceInfoList?.firstOrNull {
            it.deviceId == "Dl001"
        }?.run {
            val isBefore = CalendarUtil.parseDateString(promotionFrom ?: "")?.let {
                CalendarUtil.isBeforeNow(it.timeInMillis)
            } ?: true
            val isAfter = CalendarUtil.parseDateString(promotionTo ?: "")?.let {
                CalendarUtil.isBeforeNow(it.timeInMillis)
            } ?: false
            if (isBefore && !isAfter) promotionPriceInclTax
            else null
        }
    }

    /**
     * Computed on every read; the subscription flag wins over the magazine flag when both are set.
     */
    private val memberStatus: MemberStatus
        get() {
            val isSubscriptionMember =
                preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER)
            val isMagazineSubscriptionMember =
                preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)
            return when {
                isSubscriptionMember -> MemberStatus.MEMBER_STATUS_SUBSCRIPTION
                isMagazineSubscriptionMember -> MemberStatus.MEMBER_STATUS_MAGAZINE
                else -> MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
            }
        }

    /**
     * A failed response becomes a ServerApiException with code A010, which fails the whole batch
     * run; a success with no retrieved data yields an empty list and a count of 0.
     */
    private object ContentsResponseMapper :
        (GetContentsObtainActualResponse) -> Single<Pair<List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>, Int>> {
        override fun invoke(response: GetContentsObtainActualResponse): Single<Pair<List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>, Int>> =
            if (response.isSuccess) {
                response.retrievedData.run {
                    Single.just(
                        Pair(
                            this?.contentsInfo ?: emptyList(),
                            this?.contentsInfo?.size ?: 0
                        )
                    )
                }
            } else Single.error(
                ServerApiException(
                    response,
                    ApiCode.CORE_APICODE_A010.value
                )
            )
    }


    private object FlattenContents :
        (List<List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>>) -> List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo> {
        override fun invoke(t: List<List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>>): List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo> =
            t.flatten()
    }

    /**
     * Builds the summary from the first item only; missing parts fall back to empty strings, an
     * empty author list and a count of 0, authors with a null name are skipped, and a missing
     * collectionInfo gives an all-default model.
     */
    private object TitleDetailMapper :
        (GetCollectionResponse) -> TitleDetailViewModel {
        override fun invoke(response: GetCollectionResponse) = response.collectionInfo?.run {
            val info = itemInfo?.firstOrNull()
            TitleDetailViewModel(
                title = info?.collectionInfo?.collectionName ?: "",
                authorList = info?.contentInfo?.authors?.mapNotNull { it.authorName } ?: emptyList(),
                thumbnail = info?.contentInfo?.thumbnailFileUri ?: "",
                all = itemCount ?: 0
            )
        } ?: TitleDetailViewModel("", emptyList(), "", 0)
    }

    // Zips the singles chunk by chunk, blocking on each chunk, and logs the timing of the whole run.
    private class ChunkedListSubscriber(
        private val singles: List<Single<Pair<List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>, Int>>>,
        private val disposable: Disposable?,
        private val chunkSize: Int,
        private val runsCallbackOnUiThread: Boolean,
        private val tag: String,
        private val method: String
    ) : SingleOnSubscribe<List<List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>>> {

        /**
         * Each group of chunkSize singles is zipped and awaited before the next group is
         * subscribed, so at most chunkSize requests are in flight at a time.
         */
        override fun subscribe(emitter: SingleEmitter<List<List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>>>) {
            val startTime = System.currentTimeMillis()
            val result = try {
                val pairs = ArrayList<Pair<List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>, Int>>()
                val counts = ArrayList<Int>()
                var index = 0
                while (true) {
                    // Re-chunks the list on each pass and stops once index runs past the last
                    // group; an empty singles list exits at once and emits an empty list.
                    val chunk = singles.chunked(chunkSize).getOrNull(index) ?: break
                    // If any single in the group fails, blockingGet throws and the catch below
                    // logs the error and fails the emitter, so no partial result is emitted.
                    val zipped = Single.zip(chunk, PairListFilter).blockingGet()
                    val chunked = zipped.map { it.first }
                    if (runsCallbackOnUiThread) ThreadUtils.runOnUiThread(UiCallbackRunnable(disposable, chunked))
                    pairs.addAll(zipped)
                    // One summed item count per group; for example, groups returning 25, 25, 25,
                    // 25 and then 10, 3 give counts 100 and 13.
                    counts.add(zipped.sumOf { it.second })
                    index++
                }
                pairs to counts
            } catch (e: Throwable) {
                TimingLogger.logError(tag, method, "syncSingleListOnSingle()", startTime, System.currentTimeMillis())
                emitter.onError(e)
                return
            }

            // Logging runs before onSuccess, so if it throws, the emitter gets an error instead of
            // the result.
            try {
                val endTime = System.currentTimeMillis()
                // total is the item count over all requests; it is logged with the per-group
                // counts joined by commas and the number of requests.
                val total = result.first.sumOf { it.second }
                TimingLogger.logComplete(
                    tag, method, "syncSingleListOnSingle()", startTime, endTime, total, null,
                    result.second.joinToString(","), singles.size
                )
                emitter.onSuccess(result.first.map { it.first })
            } catch (e: Throwable) {
                TimingLogger.logError(tag, method, "syncSingleListOnSingle()", startTime, System.currentTimeMillis())
                emitter.onError(e)
            }
        }

        private class UiCallbackRunnable(
            private val disposable: Disposable?,
            private val chunked: List<List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>>
        ) : Runnable {
            override fun run() {
                disposable?.isDisposed()
            }
        }

        private object PairListFilter :
            (Array<Any>) -> List<Pair<List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>, Int>> {
            /**
             * Combiner for Single.zip: results arrive as an untyped array in source order, and
             * filterIsInstance checks only for Pair at runtime because generic arguments are
             * erased.
             */
            override fun invoke(results: Array<Any>): List<Pair<List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>, Int>> =
                results.filterIsInstance<Pair<List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>, Int>>()
        }
    }
}
