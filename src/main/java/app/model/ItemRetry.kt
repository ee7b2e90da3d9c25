/*
 * Value object holding two retry flags for one item, which can be built from a stored database
 * entity row.
 */
package app.model

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.AId

data class ItemRetry (
    val aId: AId,
    val isRetryReadStatus: Boolean = true,
    val isRetryBrowserStartTime: Boolean = true

) {
    /**
     * Each flag is true only when its stored column equals 1; any other value, including 0, gives
     * false.
     */
    constructor(entity: Entities.ItemRetryEntity) : this(
        AId(entity.aid),
        entity.readTypeRetry == 1,
        entity.browseStartTimeRetry == 1
    )

    override fun toString(): String {
        return "ItemRetry(aId=$aId, isRetryReadStatus=$isRetryReadStatus, isRetryBrowserStartTime=$isRetryBrowserStartTime)"
    }
}
