/*
 * Declares a contract over ItemEntity licenses: replace the stored license info, read its
 * LicenseEntity list, and map an item to an Int pass content tag.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity

interface BookLicenseRepository {
    /**
     * Returns nothing, so callers get no value back to check the replacement.
     */
    fun replaceBookLicenseInfo(itemEntity: ItemEntity)

    /**
     * 引数のItemEntityに対するライセンスエンティティを返す
     */
    fun getBookLicenseInfo(
        itemEntity: ItemEntity,
        dbInsertFlg: Boolean = false,
        shouldTrace: Boolean = false
    ):
            List<LicenseEntity>?

    fun getPassContentTag(
        item: ItemEntity,
        licenseEntityList: List<LicenseEntity>? = null
    ):
            Int
}
