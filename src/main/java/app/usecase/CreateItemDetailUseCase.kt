/*
 * Builds the detail result for one book identified by aid. It fetches the book info and, for a
 * logged-in user, looks up whether the library holds the book. It then converts the response into
 * an item entity that keeps fields from an existing local entity, stores that entity, and emits
 * the result. getItemDetail drives the chain inside a performance trace and hands off to
 * getItemAndConvertToResult, which orders the insert before the result through createCompletable.
 */
package app.usecase

import app.repository.ContentsObtainRepository
import app.repository.ItemDetailRepository
import app.repository.ItemRepository
import app.repository.LoginStateStore
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiContentsObtainActualRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiItemDetailRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import java.util.Date
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * firebaseParam is the only injected dependency; it gets the call-method record and is passed
 * along to both API fetches.
 */
class CreateItemDetailUseCase(
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * These fields are bound directly to object instances rather than injected, so each use case
     * shares the same repositories.
     */
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    private val itemRepository: ItemRepository = ItemRepositoryImpl
    private val apiItemDetailRepository: ItemDetailRepository = ApiItemDetailRepositoryImpl
    private val loginRepository: LoginStateStore = LoginRepositoryImpl
    private val contentsObtainRepository: ContentsObtainRepository = ApiContentsObtainActualRepositoryImpl

    /**
     * 書籍データ取得
     * @param aid String
     * @return 書籍データを返す
     */
    fun getItemDetail(
        aid: String,
        existingItem: Entities.ItemEntity? = null
    ): Single<ItemDetailResult> {
        // This runs eagerly when getItemDetail is called, before anything subscribes to the
        // returned Single.
        firebaseParam.setCallMethod(
            className = "CreateItemDetailUseCase",
            methodName = "getItem",
            50
        )

        // Everything inside this block, including the login lookup and the insert, runs under the
        // named trace that wraps the returned Single.
        return performanceMonitoring.monitorSingle(
            "CreateItemDetailUseCase#getItem"
        ) {
            // Without an API client there is no response, which fails like an unsuccessful one.
            (apiItemDetailRepository.fetchItemDetail(aid, firebaseParam)
                ?: Single.error(ServerApiException(GetBookInfoResponse(), 524288))).flatMap { response ->
                if (!response.isSuccess) {
                    // The exception is thrown inside flatMap, so RxJava delivers it as the
                    // Single's error with the unsuccessful response attached, rather than letting
                    // it escape.
                    throw ServerApiException(
                        response,
                        524288
                    )
                }

                // The login state is read only after the book info has arrived, because it runs
                // inside flatMap.
                val isLoggedIn = loginRepository.isLoggedIn()

                if (isLoggedIn) {
                    // blockingGet waits on the thread running this flatMap. The try also covers
                    // the synchronous part of getItemAndConvertToResult, such as building the
                    // entity and reading the sale-stop dates. An exception there becomes status
                    // 4096 on this path, while the same exception on the logged-out path
                    // propagates as a plain error. A failed insert is deferred into the returned
                    // Completable, so this catch never sees it.
                    try {
                        // apiの実行
                        val apiResponse = contentsObtainRepository
                            .fetchContentsObtainActual(listOf(AId(aid)), firebaseParam).blockingGet()

                        // An unsuccessful response or a missing entry is not an error; control
                        // falls through to the branch that passes a null library flag.
                        if (apiResponse.isSuccess) {

                            // The result is null when retrievedData or contentsInfo is null, or
                            // when no entry has this aid; otherwise it is the first entry that
                            // matches.
                            val contentInfo =
                                apiResponse.retrievedData?.contentsInfo?.find { it.aid == aid }

                            if (contentInfo != null) {
                                // purchasedFoundFlag が "1" かつ hiddenFlag が 0 なら 1、それ以外は 2
                                val isStoredInLibrary =
                                    if (contentInfo.purchasedFoundFlag == "1" && contentInfo.hiddenFlag == 0) 1 else 2

                                return@flatMap getItemAndConvertToResult(
                                    aid, response, existingItem, isStoredInLibrary
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception becomes an error result with an empty CoreApiResponse and
                        // status 4096, wrapped in Single.error instead of being thrown.
                        return@flatMap Single.error(
                            ServerApiException(
                                CoreApiResponse(),
                                4096,
                                e
                            )
                        )
                    }
                }

                // 未ログイン時、または購入状況が取得できなかった場合
                getItemAndConvertToResult(
                    aid, response, existingItem, null
                )
            }
        }
    }

    /**
     * emitter.onComplete() is called only after insertItem returns, so an exception from insertItem leaves
     * it uncalled.
     */
    private fun Entities.ItemEntity.createCompletable(): Completable {
        return Completable.create { emitter ->
            itemRepository.insertItem(this).also {
                emitter.onComplete()
            }
        }
    }


    /**
     * purchased is null when no library flag is known, and it then selects the call that omits
     * unPurchaseFlg.
     */
    private fun getItemAndConvertToResult(
        aid: String,
        response: GetBookInfoResponse,
        existingItem: Entities.ItemEntity? = null,
        purchased: Int?,
    ): Single<ItemDetailResult> {
        // The two calls pass the same fields from existingItem. When existingItem is null, every
        // one of those fields is null.
        val itemAndDiscount = if (purchased != null) {
            response.getItemEntityAndDiscount(
                aid = aid,
                // 更新対象のアイテムID
                itemId = existingItem?.itemId,
                // ダウンロードが実行された日時
                downloadTime = existingItem?.downloadTime?.let { Date(it) },
                // 閲覧が開始された日時
                browseStartTime = existingItem?.browseStartTime?.let { Date(it) },
                // 閲覧の種類
                readType = existingItem?.readType,
                // ダウンロードステータス
                downloadStatus = existingItem?.downloadStatus,
                // ファイルパス
                filePath = existingItem?.filePath,
                privateFlag = existingItem?.privateFlg,
                // コンテンツフォーマットタイプ
                kdrFmtType = existingItem?.kdrFmtType,
                // 署名用Fileid
                fileId = existingItem?.fileId,
                // コンテンツ種別
                licenseType = existingItem?.licenseType,
                unPurchaseFlg = purchased
            )
        } else {
            // purchased は指定せず既定値を使う
            response.getItemEntityAndDiscount(
                aid = aid,
                itemId = existingItem?.itemId,
                downloadTime = existingItem?.downloadTime?.let { Date(it) },
                browseStartTime = existingItem?.browseStartTime?.let { Date(it) },
                readType = existingItem?.readType,
                downloadStatus = existingItem?.downloadStatus,
                filePath = existingItem?.filePath,
                privateFlag = existingItem?.privateFlg,
                kdrFmtType = existingItem?.kdrFmtType,
                fileId = existingItem?.fileId,
                licenseType = existingItem?.licenseType
            )
        }

        // Both values come from one pair. The first becomes salesStopFrom and the second becomes
        // salesStopTo through the secondary constructor.
        val (discount, trial) = response.getSaleStopDate(aid)

        // A null entity here makes the method return an error Single and skip the insert.
        val item = itemAndDiscount.first

        // andThen emits the result only after the insert completes. The ItemDetailResult itself is
        // built right away, before subscription.
        return item?.createCompletable()
            ?.andThen(
                Single.just(
                    ItemDetailResult(
                        itemAndDiscount,
                        response.items?.firstOrNull()?.getTitleEntity(),
                        discount,
                        trial,
                    )
                )
            )
            ?: Single.error(Throwable("ItemEntity is Empty!"))
    }

    data class ItemDetailResult(
        val itemEntity: Entities.ItemEntity?,
        val discount: Int?,
        val isTrialIncreased: Int?,
        val salesStopFrom: String?,
        val salesStopTo: String?,
        val titleEntity: Entities.TitleEntity?
    ){
        /**
         * The constructor unpacks the triple in order: the entity, then the discount, then
         * isTrialIncreased.
         */
        constructor(
            itemAndDiscount: Triple<Entities.ItemEntity?, Int?, Int?>,
            titleEntity: Entities.TitleEntity?,
            salesStopFrom: String?,
            salesStopTo: String?
        ) : this(
            itemEntity = itemAndDiscount.first,
            discount = itemAndDiscount.second,
            isTrialIncreased = itemAndDiscount.third,
            salesStopFrom = salesStopFrom,
            salesStopTo = salesStopTo,
            titleEntity = titleEntity
        )

    }

    companion object

}
