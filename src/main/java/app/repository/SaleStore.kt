package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import jb.b_2
import jb.v_2

interface SaleStore {

    /**
     * Unlike the other queries, this returns the entity directly, and returns null when no sale
     * has the given aid.
     */
    fun querySaleByAid(aid: String): Entities.SaleEntity?

    fun queryUnLockSaleList(): v_2<List<Entities.SaleEntity>>

    fun queryLockSaleList(): v_2<List<Entities.SaleEntity>>

    fun updateAllReadSale(): b_2

    /**
     * Marks one sale read by its Int saleId. deleteSaleList, by contrast, is keyed by aid strings.
     */
    fun updateReadSale(saleId: Int): b_2

    /**
     * SALEテーブルに保存
     */
    fun insertSaleList(saleList: List<Entities.SaleEntity>): b_2

    /**
     * SALEテーブルのレコードを更新
     */
    fun updateSaleList(saleList: List<Entities.SaleEntity>): b_2

    /**
     * SALEテーブルのレコードを削除
     */
    fun deleteSaleList(aidList: List<String>): b_2
}
