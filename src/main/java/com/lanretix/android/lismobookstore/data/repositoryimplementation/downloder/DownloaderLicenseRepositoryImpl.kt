/*
 * Keeps a downloaded book's license rows in the local database and fills them from the DRM layer
 * when none are stored. getBookLicenseInfo reads the database first and only asks the DRM
 * controller, through the item repository's domain conversion, when it finds no rows;
 * replaceBookLicenseInfo always clears the rows and fetches again. getPassContentTag turns the
 * licenses into a bit set of format flags, filtered by the version inside each service id and by
 * license dates. The object is a single shared instance whose dao and repositories are set only by
 * init, so init must run before any other call.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder

import app.constant.ServiceId
import app.constant.VersionId
import app.model2.FormatType
import app.repository.BookLicenseRepository
import app.repository.DrmController
import app.repository.ItemRepository
import app.util.CalendarUtil
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object DownloaderLicenseRepositoryImpl: BaseRepository(), BookLicenseRepository {

    /**
     * Stays null until init runs; every use is a safe call, so DRM lookups before init yield null
     * instead of throwing.
     */
    private var drmRepository: DrmController? = null
    private var itemRepository : ItemRepository? = null
    fun init(dao: Dao,drmRepository: DrmController,itemRepository: ItemRepository) {
        super.init(dao)
        this.drmRepository = drmRepository
        this.itemRepository = itemRepository
    }

    /**
     * get license from database. If no data in database. get from drm
     * @param dbInsertFlg flag whether need insert the license info to database
     * @return List<LicenseEntity?> Info list of license
     */
    override fun getBookLicenseInfo(itemEntity: Entities.ItemEntity, dbInsertFlg: Boolean, shouldTrace: Boolean) : List<Entities.LicenseEntity>? {
        val itemId = itemEntity.itemId ?: return null
        LogUtils.logMessage("getBookLicenseInfo dbInsertFlg=" + dbInsertFlg + ", shouldTrace=" + shouldTrace)
        // A non-empty database result is returned as is, so dbInsertFlg and shouldTrace matter
        // only when it is empty.
        val licenseEntityList = dao?.getLicenseListByItemId(itemId.toLong())
        if (licenseEntityList == null || licenseEntityList.isEmpty()) {
            LogUtils.logMessage("License not exists in DB")
        } else {
            LogUtils.logMessage("License exists in DB")
            return licenseEntityList
        }

        val filePath = itemEntity.filePath
        // A missing path returns null, the same result as a failed DRM query.
        if (filePath == null || filePath.isEmpty()) {
            LogUtils.logMessage("getFilePath is null from getLicenseInfo")
            return null
        }
        // If either repository is unset or the conversion yields null, licenseList stays null and
        // null is returned.
        val bookItem = itemRepository?.entityToDomain(itemEntity)
        val licenseList = bookItem?.let {
            drmRepository?.getLicenseList(it)
        }
        // An empty list from DRM is returned as empty and never stored, so the next call queries
        // DRM again.
        if (licenseList == null || licenseList.isEmpty()) {
            LogUtils.logMessage("LicenseList is not exists from getLicenseInfo infoLength=0")
        } else if (dbInsertFlg) {
            insertLicenseList(licenseList, itemId)
        }
        return licenseList
    }


    override fun replaceBookLicenseInfo(itemEntity: Entities.ItemEntity) {
        val itemId = itemEntity.itemId
        val filePath = itemEntity.filePath
        if (itemId == null || filePath == null || filePath.isEmpty()) {
            LogUtils.logMessage("getFilePath or itemId is null")
            return
        }
        LogUtils.logMessage("replaceBookLicenseInfo")
        val bookItem = itemRepository?.entityToDomain(itemEntity)
        val licenseList = bookItem?.let {
            drmRepository?.getLicenseList(it)
        }
        // Old rows are deleted before the result is checked, so an empty or failed DRM query
        // leaves the item with no stored licenses.
        dao?.deleteLicenseByItemId(itemId)
        if (licenseList.isNullOrEmpty()) {
            LogUtils.logMessage("License is not exists from drm")
        } else {
            insertLicenseList(licenseList, itemId)
        }
    }


    /**
     * ORs together the flags of every usable license and returns 0 when none applies or no
     * licenses can be found.
     */
    override fun getPassContentTag(item: Entities.ItemEntity, licenseEntityList: List<Entities.LicenseEntity>?): Int {
        var tmpLicenseEntityList = licenseEntityList
        var retTag = 0
        if (tmpLicenseEntityList == null) {
            // With only the item passed, getBookLicenseInfo takes its other arguments from the
            // interface's defaults.
            tmpLicenseEntityList = getBookLicenseInfo(item)
        }
        if (tmpLicenseEntityList == null) {
            LogUtils.logMessage("setPassContentTag Error getLicenseInfo.")
            return 0
        } else if (tmpLicenseEntityList.isEmpty()) {
            LogUtils.logMessage("setPassContentTag Content has no License.")
            return 0
        }
        for (licenseEntity in tmpLicenseEntityList) {
            if (licenseEntity.serviceId == null || licenseEntity.serviceId.isEmpty()) {
                continue
            }
            val split = "_"
            // Expects at least three underscore-separated parts: the second is the version and the
            // third the service kind. For example "a_2_b" gives version 2, while "a_2_" loses its
            // trailing empty part to dropLastWhile, has two parts and is skipped.
            val strList = licenseEntity.serviceId.split(split.toRegex())
            val strArray: Array<String> = strList.dropLastWhile { it.isEmpty() }.toTypedArray()
            if (strArray.size < 3) {
                continue
            }
            var version = 0
            try {
                // A non-numeric version skips only this license.
                version = strArray[1].toInt()
            } catch (_: Exception) {
                continue
            }

            // Licenses newer than the supported version are ignored, with magazine subscriptions
            // checked against their own limit; with a limit of 3, version 3 passes and 4 is
            // skipped.
            if (strArray[2].contains(ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION.value)) {
                if (VersionId.VERSION_ID_MAGAZINE.value.toInt() < version) {
                    continue
                }
            } else if (VersionId.VERSION_ID.value.toInt() < version) {
                continue
            }

            // Only startDate0 and endDate0 are checked, in GMT mode.
            val isEffective: Boolean = isValidLicenseDate(licenseEntity.startDate0, licenseEntity.endDate0,true)

            if (isEffective) {
                // The first matching kind wins, so one license adds at most one flag, while
                // different licenses accumulate flags.
                when {
                    strArray[2].contains(ServiceId.SERVICE_ID_PURCHASED.value) -> {
                        retTag = retTag or FormatType.KdrFmtFlag.NORMAL.value
                    }

                    strArray[2].contains(ServiceId.SERVICE_ID_SUBSCRIPTION.value) -> {
                        retTag = retTag or FormatType.KdrFmtFlag.PASS.value
                    }

                    strArray[2].contains(ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION.value) -> {
                        retTag = retTag or FormatType.KdrFmtFlag.MAGAZINE_UNLIMITED.value
                    }
                }
            }
        }
        return retTag
    }

    /**
     * insert the license information to database
     * @param list Info list of license
     * @param itemId id of item
     */
    private fun insertLicenseList(list: List<Entities.LicenseEntity>, itemId: Int) {
        LogUtils.logMessage("replaceBookLicenseInfo")
        // Each copy takes the given itemId and null as its first field, then all are inserted in
        // one dao call; nothing is written while dao is unset.
        val licenseEntityList : MutableList<Entities.LicenseEntity> = mutableListOf()
        for (info in list) {
            val licenseEntity = Entities.LicenseEntity(
                null,
                itemId,
                info.contentId,
                info.serviceId,
                info.startDate0,
                info.startDate1,
                info.endDate0,
                info.endDate1)
            licenseEntityList.add(licenseEntity)
        }
        val license_id = dao?.insertLicenseList(licenseEntityList)
        LogUtils.logMessage("insert LicenseInfo. license_id=$license_id")
    }

    /**
     * check date of license
     * @param startDate license startDate
     * @param endDate license endDate
     * @param isLicenseInfoDate compare the dates in GMT when true
     * @return true:license not expired;false:license expired
     */
    fun isValidLicenseDate(startDate: String?, endDate: String?, isLicenseInfoDate: Boolean) : Boolean {
        // A missing bound is treated as open: with neither date the license is valid, and with one
        // date only that bound is checked.
        return if (!startDate.isNullOrEmpty() && !endDate.isNullOrEmpty()
            ) {
            isValidLicenseStartDate(startDate,isLicenseInfoDate) && isValidLicenseEndDate(endDate,isLicenseInfoDate)
        } else if (!startDate.isNullOrEmpty() && startDate.length > 0) {
            isValidLicenseStartDate(startDate,isLicenseInfoDate)
        } else if (!endDate.isNullOrEmpty() && endDate.length > 0) {
            isValidLicenseEndDate(endDate,isLicenseInfoDate)
        }
        else {
            true
        }
    }

    private fun compareLicenseDate(dateStr: String, isLicenseInfoDate: Boolean): Int? {
        // An unparseable date yields null, which both callers treat as invalid.
        val date = CalendarUtil.parseDateString(dateStr) ?: return null
        // The result is positive when the current time is after the date, zero when equal and
        // negative when before.
        val currentMill = Calendar.getInstance(Locale.JAPAN)
        if (isLicenseInfoDate) {
            date.timeZone = TimeZone.getTimeZone("GMT")
            currentMill.timeZone = TimeZone.getTimeZone("GMT")
        }
        // compare currentMill and date, then return value
        return currentMill.compareTo(date)
    }

    /**
     * check startDate of license.<= return false
     * @param startDate license startDate
     * @param isLicenseInfoDate compare the dates in GMT when true
     * @return true:license started;false:license not started or bad format
     */
    private fun isValidLicenseStartDate(startDate: String, isLicenseInfoDate: Boolean): Boolean {
        val compareValue = compareLicenseDate(startDate,isLicenseInfoDate)
        // Valid only once the current time is strictly after the start, so the start instant
        // itself counts as not started.
        return compareValue != null && compareValue > 0
    }

    /**
     * check  endDate of license. >= return false
     * @param endDate license endDate
     * @param isLicenseInfoDate compare the dates in GMT when true
     * @return true:license not expired;false:license expired or bad format
     */
    private fun isValidLicenseEndDate(endDate: String, isLicenseInfoDate: Boolean): Boolean {
        val compareValue = compareLicenseDate(endDate,isLicenseInfoDate)
        // Valid only while the current time is strictly before the end, so the end instant itself
        // counts as expired.
        return compareValue !=null && compareValue < 0
    }

}
