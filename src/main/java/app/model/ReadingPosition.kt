/*
 * Immutable record of where a file was last read, with its percentage, date, finished state and
 * store service id.
 */
package app.model

import app.model2.FileId
import app.model2.Percent
import app.model2.ReadingPositionId

data class ReadingPosition(
    val readingPositionId: ReadingPositionId,
    val fileId: FileId,
    val filePath: String,
    val lastReadPosition: String,
    val lastReadPercent: Percent,
    val lastReadingDate: String,
    val isFinished: Boolean,
    val useFlg: Boolean,
    val storeServiceId: String,
)
