/*
 * Merges incoming sales into the local sale store and fetches sale information in pages of 25.
 * createSaleInfo calls createSaleEntityList, which looks up each aid in the store to split sales
 * into new and existing entities. It then inserts the new ones, updates the existing ones and
 * finally passes every incoming aid to deleteSaleList, in that order. getSaleInfo makes one list
 * fetch to learn the total count, makes further fetches when the count exceeds 25, and passes the
 * combined aid list to fetchSaleInfo.
 */
package app.usecase

import app.model.Sale
import app.repository.PerformanceTracer
import app.repository.SaleRepository
import app.repository.SaleStore
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SaleEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * saleRepository is the store that is queried, inserted into, updated and deleted from;
 * saleListRepository serves the list and info fetches, each of which receives firebaseParam.
 */
class CreateSaleInfoUseCase(private val saleListRepository: SaleRepository,
                            private val saleRepository: SaleStore,
                            private val performanceMonitoringRepository: PerformanceTracer,
                            private val firebaseParam: FirebaseEventParameterRepositoryImpl) {
    /**
     * セール情報を作成する
     */
    fun createSaleInfo(saleList: List<Sale>): Completable =
        performanceMonitoringRepository.monitorCompletable("CreateSaleInfoUseCase#createSaleEntity") {
            //セールのaid一覧
            val oldSales = saleList.map {
                // Collected before the split, so it holds the aid of every incoming sale, new or
                // existing.
                it.aid.value
            }
            // andThen starts the update only after the insert completes and the delete only after
            // the update; any error stops the chain.
            createSaleEntityList(saleList)
                .flatMapCompletable { (newSaleList, updateSaleList) ->
                    //セール情報を追加
                    saleRepository.insertSaleList(newSaleList)
                        //セール情報を更新
                        .andThen(saleRepository.updateSaleList(updateSaleList))
                        .andThen(saleRepository.deleteSaleList(oldSales))
                }
        }

    /**
     * セール作品情報のリストを作成する
     */
    fun createSaleEntityList(saleList: List<Sale>): Single<Pair<List<SaleEntity>, List<SaleEntity>>> =
        performanceMonitoringRepository.monitorSingle("CreateSaleInfoUseCase#createSaleEntityList") {
            // The store lookups run when the Single is subscribed, not when this method is called;
            // Single.create delivers an exception thrown inside the block as onError.
            Single.create { emitter ->
                //新規セールのリスト
                val newSaleList = mutableListOf<SaleEntity>()
                //更新セールのリスト
                val updateSaleList = mutableListOf<SaleEntity>()
                //セール一覧を繰り返す
                saleList.forEach { sale ->
                    val oldSeale = saleRepository.querySaleByAid(sale.aid.value)
                    // A stored sale keeps its isNew flag and createDate. A sale not found gets
                    // isNew 1 and the current time. Every lookup runs before anything is inserted,
                    // so an aid repeated in saleList goes into the same list twice.
                    if (oldSeale == null) {
                        //新規セール
                        val currentDate = System.currentTimeMillis() / 1000L
                        // Epoch seconds, truncated: 5999 ms becomes 5.
                        newSaleList.add(createSaleEntity(sale, 1, currentDate))
                    } else {
                        //更新セール
                        updateSaleList.add(
                            createSaleEntity(
                                sale,
                                oldSeale.isNew,
                                oldSeale.createDate
                            )
                        )
                    }
                }
                emitter.onSuccess(Pair(newSaleList, updateSaleList))
            }
        }

    /**
     * SaleEntityを作成する
     */
    private fun createSaleEntity(sale: Sale, isNew: Int?, createDate: Long?): SaleEntity =
        SaleEntity(
            null,
            sale.aid.value,
            sale.collectionId.value,
            sale.contentsName,
            sale.imageUrl?.url,
            sale.price,
            sale.discountedPrice,
            sale.discountRate,
            sale.startDate,
            sale.endDate,
            isNew,
            createDate
        )

    /**
     * セール情報を取得する
     */
    fun getSaleInfo(): Single<Pair<List<Sale>, Int>> {
        firebaseParam.setCallMethod("CreateSaleInfoUseCase", "getSaleInfo", 36)
        return performanceMonitoringRepository.monitorSingle("\u30bb\u30fc\u30eb\u60c5\u5831\u53d6\u5f97") {
            saleListRepository.fetchSaleList(firebaseParam = firebaseParam)
                .flatMap { (aidList, saleInfoCount) ->
                    if (saleInfoCount > 25) {
                        // Example: a count of 60 gives 2 full pages with remainder 10, so 3 steps
                        // and indexList [25, 50, 60]. A count of 50 gives 2 with remainder 0, and
                        // the last step adds nothing, leaving [25].
                        var saleSearchCount = saleInfoCount / 25
                        val mod = saleInfoCount % 25
                        if (mod != 0) saleSearchCount += 1
                        val indexList = mutableListOf<Int>()
                        for (i in 1..saleSearchCount) {
                            if (i == saleSearchCount) {
                                if (mod != 0) indexList.add(saleInfoCount)
                            } else {
                                indexList.add(25 * i)
                            }
                        }
                        // The page fetches run concurrently on the io scheduler. zip waits for all
                        // of them, keeps their results in indexList order, and fails if any fetch
                        // fails.
                        Single.zip(indexList.map { saleListRepository.fetchSaleList(it, firebaseParam).subscribeOn(Schedulers.io()) }) { responseList ->
                            mutableListOf<Pair<List<AId>, Int>>().apply {
                                responseList.forEach {
                                    // Results that are not Pairs are skipped.
                                    if (it is Pair<*, *>) add(it as Pair<List<AId>, Int>)
                                }
                            }
                        }.flatMap { infoList ->
                            val infoAidList = mutableListOf<AId>().apply {
                                addAll(aidList)
                                // The first fetch's aids come first, followed by each page's aids
                                // in index order.
                                addAll(infoList.map { it.first }.flatten())
                            }.toList()
                            saleListRepository.fetchSaleInfo(infoAidList, firebaseParam)
                        }
                    } else {
                        // Counts of 25 or fewer, 25 included, use only the aid list from the first
                        // fetch.
                        saleListRepository.fetchSaleInfo(aidList, firebaseParam)
                    }
                }
        }
    }

    companion object
}
