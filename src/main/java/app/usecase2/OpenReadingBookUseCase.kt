/*
 * Decides on subscription whether the book last being read should be reopened. It reads the stored
 * item id from preferences and looks the item up in ItemRepository. Apart from the no-id case,
 * every path clears the stored reading state before emitting, so a second check after any result
 * reports NothingToOpen. ShouldOpen carries the item together with a fresh reading position built
 * from its file path.
 */
package app.usecase2

import app.model.BookItem
import app.model.ReadingPosition
import app.model2.FileId
import app.model2.Percent
import app.model2.ReadingPositionId
import app.preference.LastSyncPreferenceKeys
import app.preference.PrefKeys
import app.repository.ItemRepository
import app.repository.PreferenceStore
import app.util.CalendarUtil
import app.util.LogUtils
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter

/**
 * クライアント閲覧書籍を開くかチェックするユースケース
 *
 * @property preferenceRepository preferenceRepository
 * @property itemRepository itemRepository
 */
class OpenReadingBookUseCase(
    private val preferenceRepository: PreferenceStore,
    private val itemRepository: ItemRepository
) {
    /**
     * ItemNotFound means an id was stored but no item matched it. NothingToOpen covers both having
     * no stored id and the item being expired.
     */
    sealed class ReadingBookResult {
        object ItemNotFound : ReadingBookResult()
        object NothingToOpen : ReadingBookResult()
        data class ShouldOpen(val item: BookItem, val position: ReadingPosition) : ReadingBookResult()
    }

    /**
     * Each subscription reruns the check against the current preferences, and anything thrown
     * inside is delivered as onError by Single.create.
     */
    fun createCheckSingle(): Single<ReadingBookResult> {
        return Single.create { emitter: SingleEmitter<ReadingBookResult> ->
            checkReadingBookPage(emitter)
        }
    }

    private fun checkReadingBookPage(emitter: SingleEmitter<ReadingBookResult>) {
        LogUtils.logMessage("OpenReadingBookUseCase#checkReadingBookPage()")

        // 参照している履歴が存在するかをチェック
        val itemId = preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID)

        // 参照している履歴が存在しない場合
        if (itemId < 0) {
            // -1 is the cleared marker written by clearReadingPref and by ParseUrlSchemeUseCase,
            // so any negative id means there is nothing to reopen.
            emitter.onSuccess(ReadingBookResult.NothingToOpen)
            return
        }

        // IDからItemを取る
        val item = itemRepository.queryItem(ItemId(itemId))
        if (item == null) {
            clearReadingPref()
            emitter.onSuccess(ReadingBookResult.ItemNotFound)
            return
        }

        // 貸出期限が切れている場合
        if (isExpired(item)) {
            // Stored state is cleared here too, so the expired book is not offered again on a
            // later check.
            clearReadingPref()
            emitter.onSuccess(ReadingBookResult.NothingToOpen)
            return
        }

        // 初期位置情報を作成
        clearReadingPref()
        // This is a blank position (id 0, nothing read yet), so no saved location is passed on
        // from here.
        val position = ReadingPosition(
            readingPositionId = ReadingPositionId(0),
            fileId = FileId(""),
            filePath = item.filePath,
            lastReadPosition = "",
            lastReadPercent = Percent(0),
            lastReadingDate = "",
            isFinished = false,
            useFlg = false,
            storeServiceId = ""
        )

        // チェックOK
        emitter.onSuccess(ReadingBookResult.ShouldOpen(item, position))
    }

    /**
     * An item is expired once its licence end (envExpireAt) or, for an unlimited-plan item, its
     * reading end (unlimitedPlayEndAt) has passed. An empty, unparsable or open-ended
     * ("9999-12-31 23:59:59") date sets no end.
     */
    private fun isExpired(item: BookItem): Boolean {
        // Example: with envExpireAt at the open-ended date and isUnlimited false, the list holds
        // that date and an empty string. Both are filtered out, and any() over nothing gives
        // false, so the item is not expired. An end time exactly equal to now counts as expired.
        val now = System.currentTimeMillis()
        val ends = listOf(item.envExpireAt, if (item.isUnlimited) item.unlimitedPlayEndAt else "")
        return ends
            .filter { it.isNotEmpty() && it != NO_END_DATE }
            .mapNotNull { CalendarUtil.parseDateString(it)?.timeInMillis }
            .any { it <= now }
    }

    /**
     * Writes -1 for the item id rather than removing the key, which is what the negative check
     * treats as empty, and removes the stored file id entry.
     */
    fun clearReadingPref() {
        // 閲覧中書籍の設定をクリア
        preferenceRepository.setPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID, -1)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_VIEW_READING_FILE_ID)
    }

    companion object {
        private const val NO_END_DATE = "9999-12-31 23:59:59"
    }
}
