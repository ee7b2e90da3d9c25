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
     * ItemNotFound means a stored ID matched no item. NothingToOpen covers no stored ID and an
     * expired item.
     */
    sealed class ReadingBookResult {
        object ItemNotFound : ReadingBookResult()
        object NothingToOpen : ReadingBookResult()
        data class ShouldOpen(val item: BookItem, val position: ReadingPosition) : ReadingBookResult()
    }

    /**
     * Nothing is read until subscription. Each subscription rereads the stored item ID and may
     * clear it.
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
            emitter.onSuccess(ReadingBookResult.NothingToOpen)
            return
        }

        // IDからItemを取る
        val item = itemRepository.queryItem(ItemId(itemId))
        // The stale ID is cleared before emitting so the next check does not look it up again.
        if (item == null) {
            clearReadingPref()
            emitter.onSuccess(ReadingBookResult.ItemNotFound)
            return
        }

        // 貸出期限が切れている場合
        if (item.isExpired) {
            clearReadingPref()
            emitter.onSuccess(ReadingBookResult.NothingToOpen)
        }

        // 初期位置情報を作成
        clearReadingPref()
        // This is a blank position with isNew = true, so no saved location is passed on from here.
        val position = ReadingPosition(
            id = ReadingPositionId(0),
            fileId = FileId(""),
            location = "",
            cfi = "",
            percentage = Percent(0),
            updateTime = "",
            isWriteServer = false,
            isNew = true,
            viewerVersion = ""
        )

        // チェックOK
        emitter.onSuccess(ReadingBookResult.ShouldOpen(item, position))
    }

    /**
     * -1 marks "no book". Any negative ID makes the check return NothingToOpen. The stored file ID
     * is removed with it.
     */
    fun clearReadingPref() {
        // 閲覧中書籍の設定をクリア
        preferenceRepository.setPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID, -1)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_VIEW_READING_FILE_ID)
    }
}
