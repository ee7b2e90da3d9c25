/*
 * Presenter for the storage-location setting. It lists internal storage and, when mounted,
 * external storage, each with its free space. When an option is chosen, it saves the type and runs
 * a file transfer on an IO thread, then shows a dialog on the main thread matching the result.
 * isSaving blocks further choices until the transfer reports back, and an error restores the
 * previous type in both the field and the stored setting. loadSaveDirectory must run before
 * isSelectedType reflects the stored setting, and dispose stops the collected subscriptions.
 */
package app.setting2

import android.app.Activity.RESULT_OK
import android.os.Bundle
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.setting.FileSaveAdapter
import app.usecase.AnalyticsEvent.AnalyticsEventName
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DisplayLocalSettingUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.MonitorPerformanceUseCase.Screen
import app.usecase.StorageFreeSpaceUseCase
import app.usecase.TransferFileUseCase
import app.usecase.TransferFileUseCase.TransferResult
import app.usecase.UpdateLocalSettingUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.FileSaveFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import app.dialog.DialogAction
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 保存先選択（内部／外部）及びSDカード移動処理を実装したPresenter
 */
class SettingFileSavePresenter(
    private val view: FileSaveFragment,
    private val displayLocalSettingUseCase: DisplayLocalSettingUseCase,
    private val updateLocalSettingUseCase: UpdateLocalSettingUseCase,
    private val getStorageFreeSpaceUseCase: StorageFreeSpaceUseCase,
    private val transferFileUseCase: TransferFileUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsUseCase: AnalyticsEventUseCase
) {
    /**
     * 0 means internal and 1 means external, matching the type values in buildSaveOptions and the
     * argument passed to transfer.
     */
    private var selectedType = 0
    /**
     * Set before the transfer starts and cleared in both the result and error callbacks.
     */
    private var isSaving = false
    /**
     * Holds every transfer subscription so dispose can stop them when the screen goes away.
     */
    private val disposables = mutableListOf<Disposable>()

    fun buildSaveOptions(): List<FileSaveAdapter.FileSaveData> {
        val internalSpace = getStorageFreeSpaceUseCase.getInternalStorageFreeSpace()
        return mutableListOf<FileSaveAdapter.FileSaveData>().apply {
            // Internal storage is always index 0 with type 0. External storage is appended as type
            // 1 only when mounted, so the list has one or two entries.
            this += FileSaveAdapter.FileSaveData(
                view.getString(R.string.garrano_setting_detail_file_save_text_internal_format, internalSpace),
                0
            )
            if (getStorageFreeSpaceUseCase.isExternalStorageMounted()) {
                val externalSpace = getStorageFreeSpaceUseCase.getExternalStorageFreeSpace()
                this += FileSaveAdapter.FileSaveData(
                    view.getString(R.string.garrano_setting_detail_file_save_text_external_format, externalSpace),
                    1
                )
            }
        }
    }

    internal fun isSelectedType(type: Int): Boolean = selectedType == type

    internal fun dismissDialog() {
        view.backToSettings()
    }

    internal fun onClickFileSaveItem(type: Int) {
        if (isSaving) return
        // The repository is initialised only while the fragment has a context.
        view.context?.let {
            // リポジトリを初期化する
            StorageRepositoryImpl.init(it)
        }
        // Any type, including 0, is refused with dialog C0020 when external storage is not
        // mounted. The selection and stored setting stay unchanged.
        if (!getStorageFreeSpaceUseCase.isExternalStorageMounted()) {
            val dialog = DialogComponent.Builder.create(errorCode = "C0020",
                screenId = view.getEventScreenId(), className = "SettingFileSavePresenter", methodName = "onClickFileSaveItem",
                lineNumber = 96)
            view.showDialog(dialog)
            return
        }
        isSaving = true
        // The old type is kept so the error callback can roll back.
        val previousType = selectedType
        selectedType = type
        // The setting is stored before the transfer runs, and the previous type is restored if the
        // transfer fails.
        updateLocalSettingUseCase.setStorageType(type)
        // subscribeOn runs the transfer on the IO scheduler, and observeOn delivers the result on
        // the main thread, where the view calls run.
        val disposable = transferFileUseCase.transfer(type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                when (result) {
                    // NONE_FILE opens the move dialog instead of an error.
                    TransferResult.NONE_FILE -> view.showMoveToMnhDialog()
                    TransferResult.EXIST_FILE -> {
                        // A selection of type 0 shows N0049, and any other type shows N0048.
                        val code = if (type == 0) "N0049" else "N0048"
                        val dialog = DialogComponent.Builder.create(errorCode = code)
                        view.showDialog(dialog)
                    }
                    TransferResult.STORAGE_OVER -> {
                        val storageName = view.getString(if (type == 0)
                            R.string.garrano_setting_from_mnh_file_internal_storage
                        else
                            R.string.garrano_setting_from_mnh_file_external_storage)
                        // C0011 receives the name of the target storage and the result's message
                        // as its two arguments.
                        val dialog = DialogComponent.Builder.create(errorCode = "C0011",
                            arg1 = storageName, arg2 = result.getMessage(), screenId = view.getEventScreenId(),
                            className = "SettingFileSavePresenter", methodName = "onClickFileSaveItem",
                            lineNumber = 135)
                        view.showDialog(dialog)
                    }
                    else -> {
                    }
                }
                // Results not handled above only clear the flag, leaving the new type in place.
                isSaving = false
            }, { e ->
                LogUtils.printError(e)
                selectedType = previousType
                updateLocalSettingUseCase.setStorageType(previousType)
                isSaving = false
            })
        disposables.add(disposable)
        // Analytics is logged as soon as the transfer is subscribed, before any result and
        // regardless of outcome.
        if (type == 0) {
            analyticsUseCase.logEvent(AnalyticsEventName.SETTING_INTERNAL)
        } else {
            analyticsUseCase.logEvent(AnalyticsEventName.SETTING_SD)
        }
    }

    internal fun loadSaveDirectory() {
        // The performance trace covers repository initialisation, reading the setting, and
        // submitting the list.
        monitorPerformanceUseCase.startScreen(Screen.SELECT_SAVE_DIRECTORY)
        view.context?.let {
            StorageRepositoryImpl.init(it)
        }
        // Loads the stored type so isSelectedType marks the right row when the list binds.
        selectedType = displayLocalSettingUseCase.getStorageType()
        view.submitItems(buildSaveOptions())
        monitorPerformanceUseCase.endScreen(Screen.SELECT_SAVE_DIRECTORY)
    }

    internal fun dispose() {
        disposables.forEach { it.dispose() }
    }

    /**
     * [DialogComponent]から通知されたアクションを処理する。
     *
     * @param requestCode リクエストコード
     * @param action アクション
     */
    internal fun onMoveResult(requestCode: Int, action: DialogAction?) {
        // Either request code with the MOVE action reopens the move dialog. Every other
        // combination is ignored.
        if ((requestCode == REQUEST_CODE_SETTING_FILE_SAVE_SUCCESS
                || requestCode == REQUEST_CODE_SETTING_FILE_SAVE_FAILED)
            && action == DialogAction.MOVE
        ) {
            view.showMoveToMnhDialog()
        }
    }

    internal fun onResultBundle(bundle: Bundle) {
        bundle.let {
            // getInt returns 0 for a missing key. RESULT_OK is -1, so an absent result does not
            // trigger a refresh.
            val moveToMnhResult = it.getInt(RESULT_KEY_MOVE_TO_MNH_FILE_RESULT)
            if (moveToMnhResult == RESULT_OK) {
                // アイテムの表示を更新する
                val items = buildSaveOptions()
                view.submitItems(items)
                // Each row is refreshed by index so the free-space text and the selection mark
                // redraw after a move.
                items.forEachIndexed { index, _ ->
                    view.refreshItem(index)
                }
            }
        }
    }

    companion object {
        private const val REQUEST_CODE_SETTING_FILE_SAVE_SUCCESS = 73512402
        private const val REQUEST_CODE_SETTING_FILE_SAVE_FAILED = 73512403
        const val RESULT_KEY_MOVE_TO_MNH_FILE_RESULT =
            "result_key_move_to_mnh_file_result"
    }
}
