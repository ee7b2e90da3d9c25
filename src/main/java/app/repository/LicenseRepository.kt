/*
 * Stores license entities and reads them back as License models by ItemId, by a row id list, or
 * for expiration dates. Every call except queryItemIdMatchLicenseList returns directly.
 */
package app.repository

import app.model.License
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import io.reactivex.rxjava3.core.Single

interface LicenseRepository {

    /**
     * Returns a List<Long>, the same element type that the rowIdList overload of queryLicenseList
     * accepts.
     */
    fun insertLicenseList(licenseList: List<Entities.LicenseEntity>): List<Long>

    fun queryLicenseList(itemId: ItemId): List<License>

    fun queryExpirationDateLicenceList(): List<License>

    fun queryLicenseList(rowIdList: List<Long>): List<License>

    /**
     * Takes Int item ids, not ItemId, and wraps the result in Single.
     */
    fun queryItemIdMatchLicenseList(itemIdList: List<Int>): Single<List<Entities.LicenseEntity>>

    fun deleteLicense(itemId: ItemId)
}
