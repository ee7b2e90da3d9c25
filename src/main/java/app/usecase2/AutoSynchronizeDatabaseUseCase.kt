/*
 * Picks which shelf synchronization, if any, runs at app start from three launch flags and hands
 * the work to SyncShelfListUseCase. The branch is chosen as soon as synchronizeIfNeeded is called.
 * Any error from the chosen sync is turned into completion, so this step cannot fail startup.
 */
package app.usecase2

import app.usecase.SyncShelfListUseCase
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable

/**
 * 起動時自動同期を実行するユースケース
 *
 * @property syncShelfListFirstUseCase syncShelfListUseCase
 */
class AutoSynchronizeDatabaseUseCase(
    private val syncShelfListFirstUseCase: SyncShelfListUseCase
) {
    fun synchronizeIfNeeded(
        isFirstStart: Boolean, // 初回起動の場合はtrue
        isDatabaseRebuilt: Boolean,
        isRenewal: Boolean
    ): Completable {
        // 起動状態に応じて同期関数を選択
        val result: Completable = when {
            // First start or renewal outranks every other flag and skips syncing entirely. For
            // example, isFirstStart=false, isDatabaseRebuilt=true, isRenewal=true still returns an
            // empty Completable.
            isFirstStart || isRenewal -> {
                LogUtils.logMessage("AutoSynchronizeDatabaseUseCase#synchronizeIfNeed() AutoSyncExecType.FIRST_BOOT")
                Completable.complete()
            }
            isDatabaseRebuilt -> {
                LogUtils.logMessage("AutoSynchronizeDatabaseUseCase#synchronizeIfNeed() AutoSyncExecType.REBUILD_SHELF")
                syncShelfListFirstUseCase.synchronizeShelf(
                    SyncShelfListUseCase.SyncMode.REBUILD_SHELF,
                    SyncShelfListUseCase.SyncTarget.TITLE_AND_ITEM,
                    true
                )
            }
            // This is consulted only when the first two branches fail. Both this check and the
            // synchronizeShelf call run while the when is evaluated, not on subscription.
            syncShelfListFirstUseCase.isWeeklyBoot() -> {
                LogUtils.logMessage("AutoSynchronizeDatabaseUseCase#synchronizeIfNeed() AutoSyncExecType.WEEKLY_BOOT")
                syncShelfListFirstUseCase.synchronizeShelf(
                    SyncShelfListUseCase.SyncMode.WEEKLY_BOOT,
                    SyncShelfListUseCase.SyncTarget.TITLE_AND_ITEM,
                    true
                )
            }
            else -> {
                // Ordinary launches sync titles only, while rebuild and weekly launches also sync
                // items.
                LogUtils.logMessage("AutoSynchronizeDatabaseUseCase#synchronizeIfNeed() AutoSyncExecType.NORMAL_BOOT")
                syncShelfListFirstUseCase.synchronizeShelf(
                    SyncShelfListUseCase.SyncMode.NORMAL_BOOT,
                    SyncShelfListUseCase.SyncTarget.TITLE,
                    true
                )
            }
        }

        // Subscribers always see completion, and the error itself is dropped here without being
        // logged.
        return result.onErrorComplete()
    }
}
