/*
 * Fills in title-table columns for one collection id. Each method makes a single DAO call. Every
 * method accepts an optional DAO from the caller and uses this object's own DAO only when that
 * argument is null. If both are null, the call does nothing. Two setters add the current local
 * time as a "yyyy-MM-dd HH:mm:ss" string, so their SQL can compare it with stored dates. The
 * read-type setter reads a value first and then writes it.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import app.repository.TitleSetup
import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * All methods return Unit and raise no error when no DAO is available. Any failure from the DAO
 * itself propagates to the caller.
 */
internal object SetupTitleTableRepositoryImpl : BaseRepository(), TitleSetup{
    /**
     * サムネイルURLの設定
     * @param collectionId コレクションID
     */
    override fun setupTitleThumbnailUrl(collectionId: CollectionId, dao: com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao?) {
        (dao ?: this.dao)?.setupTitleThumbnailUrl(collectionId.value)
    }

    /**
     * 非公開フラグの設定
     * @param collectionId コレクションID
     */
    override fun setupTitlePrivateFlag(collectionId: CollectionId, dao: com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao?) {
        (dao ?: this.dao)?.setupTitlePrivateFlag(collectionId.value)
    }

    /**
     * 著者名の設定
     * @param collectionId コレクションID
     */
    override fun setupTitleAuthor(collectionId: CollectionId, dao: com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao?) {
        (dao ?: this.dao)?.setupTitleAuthor(collectionId.value)
    }

    /**
     * 著者名読みの設定
     * @param collectionId コレクションID
     */
    override fun setupTitleAuthorRead(collectionId: CollectionId, dao: com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao?) {
        (dao ?: this.dao)?.setupTitleAuthorRead(collectionId.value)
    }

    /**
     * 閲覧開始日時の設定
     * @param collectionId コレクションID
     */
    override fun setupTitleBrowseStartDate(collectionId: CollectionId, dao: com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao?) {
        (dao ?: this.dao)?.setupTitleBrowseStartDate(collectionId.value)
    }

    /**
     * 現在日時での期限切れアイテムの有無の設定
     * @param collectionId コレクションID
     */
    override fun setupTitleHasExpiredItem(collectionId: CollectionId, dao: com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao?) {
        // The time string uses the device's default time zone, because `Locale.JAPAN` sets only
        // the formatting conventions, not the zone. The result looks like "2024-01-31 09:05:00",
        // and it is compared against stored date text in the query.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(Date())
        (dao ?: this.dao)?.setupTitleHasExpiredItem(collectionId.value, date)
    }

    /**
     * マガジンタイトルを設定
     * @param collectionId コレクションID
     */
    override fun setupTitleMagazineName(collectionId: CollectionId, dao: com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao?) {
        (dao ?: this.dao)?.setupTitleMagazineName(collectionId.value)
    }

    /**
     * 購入日の更新
     * @param collectionId コレクションID
     */
    override fun setupTitlePurchaseDate(collectionId: CollectionId, dao: com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao?) {
        (dao ?: this.dao)?.setupTitlePurchaseDate(collectionId.value)
    }

    /**
     * 読了状態の更新
     * @param collectionId コレクションID
     */
    override fun setupTitleReadType(collectionId: CollectionId, dao: com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao?) {
        // This uses the same timestamp format as the expiry check, so both compare dates in the
        // same text form.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(Date())
        // The read type is computed first and then written with a second call to the same chosen
        // DAO. If no DAO is available, the value falls back to 0, but the write that follows is
        // also skipped, so nothing changes.
        val readType = (dao ?: this.dao)?.getUpdatedReadType(collectionId.value, date) ?: 0
        (dao ?: this.dao)?.setupTitleReadType(collectionId.value, readType)

    }

    /**
     * 販売開始日の更新
     * @param collectionId コレクションID
     */
    override fun setupTitleSalesFromData(collectionId: CollectionId, dao: com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao?) {
        (dao ?: this.dao)?.setupTitleSalesFromData(collectionId.value)
    }

    /**
     * ラベルの設定
     * @param collectionId コレクションID
     */
    override fun setupTitleLabel(collectionId: CollectionId, dao: com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao?) {
        (dao ?: this.dao)?.setupTitleLabel(collectionId.value)
    }

    /*
    * 読み放題判定の更新
    * @param collectionId コレクションID
    */
    override fun setupTitleUnlimited(collectionId: CollectionId, dao: com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao?) {
        (dao ?: this.dao)?.setupTitleUnlimited(collectionId.value)
    }
}
