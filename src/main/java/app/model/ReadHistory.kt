package app.model

import app.model2.ReadId
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.BrowseHistoryEntity
import com.lanretix.android.lismobookstore.domain.valueobject.AId

/**
 * 閲覧履歴（browse_history_v2 の行）
 *
 * Dates are kept as the text stored in the table. readId 0 stands for a record not stored yet.
 */
data class ReadHistory(
    val readId: ReadId,
    val aId: AId,
    val playStartDateTime: String,
    var playEndDateTime: String,
    var isRead: Boolean,
    val viewType: ViewTypeOfBook,
    val savedServiceId: String,
) {
    /**
     * 閲覧した本の種類. value is the file_type code of browse_history_v2.
     */
    enum class ViewTypeOfBook(val value: Int) {
        /** 単行本 */
        ALACARTE(1),

        /** 読み放題本 */
        PASS(2),

        /** 雑誌読み放題本 */
        MAGAZINE_UNLIMITED(4)
    }

    /**
     * Converts to the table row. readId 0 becomes null so that SQLite assigns the id on insert;
     * isRead is stored as finish_flag "1" or "0".
     */
    fun toBrowseHistoryEntity(): BrowseHistoryEntity = BrowseHistoryEntity(
        readId = readId.value.takeIf { it != 0 },
        aId = aId.value,
        playStartDatetime = playStartDateTime,
        playEndDatetime = playEndDateTime,
        finishFlag = if (isRead) BrowseHistoryEntity.FINISH_FLAG_COMPLETE else BrowseHistoryEntity.FINISH_FLAG_READING,
        fileType = viewType.value.toString(),
        storeServiceId = savedServiceId
    )
}
