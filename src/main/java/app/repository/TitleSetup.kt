/*
 * Declares twelve setup calls that share one signature: a target CollectionId and a nullable Dao.
 * All of them return nothing, and the interface fixes no order among them, so a caller picks which
 * title attributes to set up for a collection.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId

interface TitleSetup {
    /**
     * dao is nullable in every call here, so implementations must handle null. A caller holding
     * one Dao can pass it to each setup call.
     */
    fun setupTitleAuthor(targetCollectionId: CollectionId, dao: Dao?)

    fun setupTitleAuthorRead(
        targetCollectionId: CollectionId,
        dao: Dao?
    )

    fun setupTitleBrowseStartDate(
        targetCollectionId: CollectionId,
        dao: Dao?
    )

    fun setupTitleHasExpiredItem(targetCollectionId: CollectionId, dao: Dao?)
    fun setupTitleLabel(targetCollectionId: CollectionId, dao: Dao?)
    fun setupTitleMagazineName(targetCollectionId: CollectionId, dao: Dao?)
    fun setupTitlePrivateFlag(targetCollectionId: CollectionId, dao: Dao?)
    fun setupTitlePurchaseDate(targetCollectionId: CollectionId, dao: Dao?)
    fun setupTitleReadType(targetCollectionId: CollectionId, dao: Dao?)
    fun setupTitleSalesFromData(targetCollectionId: CollectionId, dao: Dao?)
    fun setupTitleThumbnailUrl(targetCollectionId: CollectionId, dao: Dao?)
    fun setupTitleUnlimited(targetCollectionId: CollectionId, dao: Dao?)
}
