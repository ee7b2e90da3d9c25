/*
 * Reads and writes SALE table rows as Entities.SaleEntity. The list queries and every write return
 * RxJava Single or Completable, while querySaleByAid returns a nullable entity synchronously.
 * Deletion is keyed by aid strings and single read marking by an Int saleId.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface SaleStore {

    fun querySaleByAid(aid: String): Entities.SaleEntity?

    fun queryUnLockSaleList(): Single<List<Entities.SaleEntity>>

    fun queryLockSaleList(): Single<List<Entities.SaleEntity>>

    fun updateAllReadSale(): Completable

    fun updateReadSale(saleId: Int): Completable

    /**
     * SALEテーブルに保存
     */
    fun insertSaleList(saleList: List<Entities.SaleEntity>): Completable

    /**
     * SALEテーブルのレコードを更新
     */
    fun updateSaleList(saleList: List<Entities.SaleEntity>): Completable

    /**
     * SALEテーブルのレコードを削除
     */
    fun deleteSaleList(aidList: List<String>): Completable
}
