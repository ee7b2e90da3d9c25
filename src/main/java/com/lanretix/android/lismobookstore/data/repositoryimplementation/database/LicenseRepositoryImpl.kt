/*
 * Reads and writes license rows through dao and turns them into License models. Every read that
 * returns License passes each row through entityToDomain, which drops rows lacking a license id or
 * item id and fills missing text fields with empty strings. Most calls are synchronous and return
 * plain lists. The item-id match queries instead return Single. When dao is null, reads give an
 * empty list and deleteLicense does nothing.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import app.model.License
import app.model2.LicenseId
import app.repository.LicenseRepository
import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import io.reactivex.rxjava3.core.Single
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LicenseRepositoryImpl : BaseRepository(), LicenseRepository {

    /**
     * Returns null for a row without licenseId or itemId, so callers using mapNotNull skip it. The
     * Int itemId is widened to Long for ItemId.
     */
    private fun entityToDomain(licenseEntity: Entities.LicenseEntity): License? {
        if (licenseEntity.licenseId == null || licenseEntity.itemId == null) {
            return null
        }

        return License(
            licenseId = LicenseId(licenseEntity.licenseId),
            itemId = ItemId(licenseEntity.itemId.toLong()),
            contentId = licenseEntity.contentId ?: "",
            serviceId = licenseEntity.serviceId ?: "",
            startDate = licenseEntity.startDate0 ?: "",
            endDate = licenseEntity.endDate0 ?: ""
        )
    }


    override fun deleteLicense(itemId: ItemId) {
        dao?.deleteLicense(itemId.value)
    }

    override fun insertLicenseList(licenseList: List<Entities.LicenseEntity>): List<Long> {
        // Returns the ids that dao reports for the inserted rows, or an empty list when there is
        // no dao.
        return dao?.insertLicenseList(licenseList) ?: emptyList()
    }

    override fun queryExpirationDateLicenceList(): List<License> {
        return dao?.getExpirationDateLicenceList()
            ?.mapNotNull { entityToDomain(it) }
            ?: emptyList()
    }

    fun queryExpiredLicenceList(): List<License> {
        // The cutoff adds milliseconds printed with at least two digits: 5 ms prints as 05 and 123
        // ms as 123.
        val strCurrentDateTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS", Locale.JAPAN).format(Date())
        return dao?.getExpiredLicenseList(strCurrentDateTime)
            ?.mapNotNull { entityToDomain(it) }
            ?: emptyList()
    }

    override fun queryItemIdMatchLicenseList(itemIdList: List<Int>): Single<List<Entities.LicenseEntity>>{
        return dao?.queryItemIdMatchLicenseList(itemIdList) ?: Single.just(emptyList())
    }

    /**
     * Uses the same item-id list as queryItemIdMatchLicenseList but calls dao's GroupBy variant,
     * and it is not part of the LicenseRepository interface.
     */
    fun queryItemIdMatchLicenseListGroupBy(itemIdList: List<Int>): Single<List<Entities.LicenseEntity>>{
        return dao?.queryItemIdMatchLicenseListGroupBy(itemIdList) ?: Single.just(emptyList())
    }

    override fun queryLicenseList(itemId: ItemId): List<License> {
        return dao?.getLicenseListByItemId(itemId.value)
            ?.mapNotNull { entityToDomain(it) }
            ?: emptyList()
    }

    override fun queryLicenseList(rowIdList: List<Long>): List<License> {
        return dao?.getLicenseListByRowId(rowIdList)
            ?.mapNotNull { entityToDomain(it) }
            ?: emptyList()
    }

}
