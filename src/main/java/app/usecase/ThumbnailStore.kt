package app.usecase

import app.recommend.ContentKinds.ContentType
import app.repository.ContentsFileCache
import app.repository.PreferenceStore
import app.setting.RecommendItem
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.RecommendCacheRepositoryImpl
import io.reactivex.rxjava3.core.Single

/**
 * おすすめ画面の表示設定と取得日時
 *
 * Keeps, per section of the recommend page the user can show or hide (RecommendItem), whether it
 * was shown when the carousels were last built, and hands out the last sync dates of the
 * carousels. RecommendPresenter saves the states in its instance state and puts them back with
 * restoreDisplaySettings before it reads getUpdateFlags.
 */
class ThumbnailStore(
    private val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl,
    private val cacheRepository: ContentsFileCache = RecommendCacheRepositoryImpl(preferenceRepository)
) {

    /**
     * The shown state of one section. isVisible is the state the carousels were built with.
     */
    class DisplayState(val type: RecommendItem, var isVisible: Boolean)

    private val states: List<DisplayState> =
        RecommendItem.values().map { DisplayState(it, preferenceRepository.getPrefBoolean(it.prefKey)) }

    /** The states of all sections, in RecommendItem order. */
    fun displayStates(): List<DisplayState> = states

    /**
     * A section shown or hidden in the settings since the states were taken means the carousels
     * have to be built anew (screen). The states then follow the settings, so the change is
     * reported once.
     */
    fun getUpdateFlags(): TargetToUpdate {
        var changed = false
        for (state in states) {
            val isVisible = preferenceRepository.getPrefBoolean(state.type.prefKey)
            if (isVisible != state.isVisible) {
                state.isVisible = isVisible
                changed = true
            }
        }
        return TargetToUpdate(screen = changed)
    }

    /** Stores now as the last sync date of the carousel type. */
    fun markUpdated(contentType: ContentType) {
        cacheRepository.setLastSyncDate(contentType)
    }

    /** The oldest last sync date among the types, 0 when none is stored. */
    fun fetchLastUpdate(types: List<ContentType>): Single<Long> = cacheRepository.getLastSyncDate(types)
}
