/*
 * Passes sale-information operations through to the shared DAO. Each method forwards its arguments
 * unchanged. When there is no DAO, writes complete without doing anything, list queries give an
 * empty list, counts give 0, and the single-row lookup returns null. This way callers never need
 * to check whether the database is ready.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import app.repository.SaleStore
import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * 販売情報リポジトリ
 */
internal object SaleRepositoryImpl: BaseRepository() , SaleStore {

    const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SS"
    /**
     * 販売情報更新処理
     * @param saleList 販売情報リスト
     */
    override fun updateSaleList(saleList: List<Entities.SaleEntity>): Completable {
        // With no DAO this completes as if it succeeded, so callers cannot tell that nothing was
        // written.
        return dao?.updateSaleList(saleList) ?: Completable.complete()
    }

    /**
     * 販売情報追加処理
     * @param saleList 販売情報リスト
     */
    override fun insertSaleList(saleList: List<Entities.SaleEntity>): Completable {
        return dao?.insertSaleList(saleList) ?: Completable.complete()
    }

    /**
     * 販売情報削除処理
     * @param aidList aidリスト
     */
    override fun deleteSaleList(aidList: List<String>): Completable {
        return dao?.deleteSaleList(aidList = aidList) ?: Completable.complete()
    }

    /**
     * 販売情報取得
     * @param aid aid
     */
    override fun querySaleByAid(aid: String): Entities.SaleEntity? {
        // This runs synchronously and returns null both when the row is missing and when there is
        // no DAO.
        return dao?.querySaleByAid(aid = aid)
    }

    /**
     * ロック状態の全データを取得
     */
    override fun queryLockSaleList(): Single<List<Entities.SaleEntity>> {
        return dao?.queryLockSaleList() ?: Single.just(emptyList())
    }

    /**
     * ロック状態解除の全データを取得
     */
    override fun queryUnLockSaleList(): Single<List<Entities.SaleEntity>> {
        return dao?.queryUnLockSaleList() ?: Single.just(emptyList())
    }

    /**
     * 「セールお知らせ」機能の未読件数を取得
     */
    fun queryNewSaleNotificationCount(): Single<Int> {
        // The current time is passed in whole seconds, not milliseconds. For example,
        // 1700000000123 ms becomes 1700000000. The DAO's stored times have to use the same unit
        // for the comparison to work.
        return dao?.queryNewSaleNotificationCount(
            currentTime = System.currentTimeMillis() / 1000) ?: Single.just(0)
    }

    /**
     * 既読にする
     * @param saleId 販売ID
     */
    override fun updateReadSale(saleId: Int): Completable {
        return dao?.updateReadSale(saleId) ?: Completable.complete()
    }

    /**
     * 全件既読にする
     */
    override fun updateAllReadSale(): Completable {
        return dao?.updateAllReadSale() ?: Completable.complete()
    }

    /**
     * セール情報の件数を取得
     */
    fun querySaleInfoCount(): Single<Int> {
        return dao?.querySaleInfoCount() ?: Single.just(0)
    }
}
