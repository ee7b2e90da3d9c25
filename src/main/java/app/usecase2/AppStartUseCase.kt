package app.usecase2

import android.os.Bundle
import app.preference.PreferenceKeys
import app.repository.AppStartTracer
import app.repository.LoginStateStore
import app.repository.PreferenceStore
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * 起動パターンの判定
 *
 * Decides, from the first-start flags and the login state, which screen a launch opens
 * (adoptPattern, or execute) and which start steps ExecuteAppLaunchUseCase runs on the shelf
 * (adoptLaunchPattern). PrepareAppLaunchUseCase and the agreement screen used to name this class
 * AdoptLaunchPatternUseCase.
 *
 * The flags read here:
 * - PREF_NAME_FIRST_APP_START: true until the first-start screens (welcome, agreement) are done.
 * - PREF_NAME_FIRST_START: true until the shelf has been opened once.
 * - PREF_KEY_NEED_NEW_AGREEMENT_STATUS: set when the terms changed since they were agreed.
 * - PREF_KEY_RENEWAL_FIRST_LAUNCH: true until the data of the old app has been migrated.
 * - PREF_NAME_REBUILD_DATABASE: set when the database was rebuilt at process start.
 */
class AppStartUseCase(
    private val preferenceRepository: PreferenceStore,
    private val loginRepository: LoginStateStore,
    private val appStartAnalyticsRepository: AppStartTracer
) {

    /**
     * 起動時の遷移先
     */
    enum class LaunchTransition {
        /** 初回起動: ウェルカム画面から */
        SHOW_WELCOME,
        /** 規約が更新された: 新規約の同意画面から */
        SHOW_NEW_AGREEMENT,
        /** 本棚 (ホーム) */
        SHOW_HOME
    }

    /**
     * The same transitions under the name the agreement screen uses for the result of execute.
     */
    object Result {
        val SHOW_WELCOME = LaunchTransition.SHOW_WELCOME
        val SHOW_NEW_AGREEMENT = LaunchTransition.SHOW_NEW_AGREEMENT
        val SHOW_HOME = LaunchTransition.SHOW_HOME
    }

    /**
     * 本棚の起動時に実行する処理
     */
    enum class ProcessType {
        CHECK_ROOT_HACK,
        CHECK_SD_CARD_MOUNTED,
        MIGRATE_DATABASE,
        SETUP_DATABASE_FROM_MNH,
        PREPARE_DOWNLOAD,
        SYNCHRONIZE_AUTO,
        SEND_ITEM_COUNT,
        CHECK_FORCE_UPDATE,
        FETCH_SUBSCRIPTION,
        FETCH_SAFE_SEARCH,
        FETCH_CATEGORY_LIST,
        DELETE_EXPIRED_FILES,
        COUNT_INFORMATION,
        LAUNCH_BY_URL_SCHEME,
        OPEN_READING_BOOK,
        DISPLAY_REPRO_MESSAGE
    }

    /**
     * 起動した時の遷移を決定する
     *
     * The first-start screens come first; a changed agreement comes next; otherwise the shelf
     * opens. The flags are read on subscription.
     */
    fun adoptPattern(): Single<LaunchTransition> = Single.fromCallable {
        when {
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_APP_START) -> LaunchTransition.SHOW_WELCOME
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_NEED_NEW_AGREEMENT_STATUS) -> LaunchTransition.SHOW_NEW_AGREEMENT
            else -> LaunchTransition.SHOW_HOME
        }
    }

    /**
     * adoptPattern under the name the agreement screen calls, once the terms are agreed.
     */
    fun execute(): Single<LaunchTransition> = adoptPattern()

    /**
     * 本棚の起動時に実行する処理を決定する
     *
     * Emits the steps to run, whether this is the first start of the shelf, and whether the
     * database was rebuilt at process start.
     * - every start: root and SD card checks, download preparation, force update, safe search,
     *   category list, expired files and the information count;
     * - after an update from the old app: the migration;
     * - first start: the import of the old app's mnh files (the shelf itself is then synchronised
     *   after the subscription fetch);
     * - later starts: the automatic sync, reopening the book that was open and the Repro message;
     * - logged in: the subscription fetch and the item count (and the automatic sync above);
     * - a launch by URL scheme (extraUrl in the extras): the scheme, and no book is reopened.
     */
    fun adoptLaunchPattern(extraBundle: Bundle?): Single<Triple<List<ProcessType>, Boolean, Boolean>> = Single.fromCallable {
        val isFirstStart = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START)
        val isDatabaseRebuilt = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_REBUILD_DATABASE)
        val isLoggedIn = loginRepository.isLoggedIn()
        val isSchemeLaunch = extraBundle?.containsKey(EXTRA_URL) == true

        val processList = mutableListOf(
            ProcessType.CHECK_ROOT_HACK,
            ProcessType.CHECK_SD_CARD_MOUNTED
        )
        if (isRenewal()) processList.add(ProcessType.MIGRATE_DATABASE)
        if (isFirstStart) processList.add(ProcessType.SETUP_DATABASE_FROM_MNH)
        processList.add(ProcessType.PREPARE_DOWNLOAD)
        if (isLoggedIn && !isFirstStart) processList.add(ProcessType.SYNCHRONIZE_AUTO)
        if (isLoggedIn) processList.add(ProcessType.SEND_ITEM_COUNT)
        processList.add(ProcessType.CHECK_FORCE_UPDATE)
        if (isLoggedIn) processList.add(ProcessType.FETCH_SUBSCRIPTION)
        processList.addAll(
            listOf(
                ProcessType.FETCH_SAFE_SEARCH,
                ProcessType.FETCH_CATEGORY_LIST,
                ProcessType.DELETE_EXPIRED_FILES,
                ProcessType.COUNT_INFORMATION
            )
        )
        if (isSchemeLaunch) processList.add(ProcessType.LAUNCH_BY_URL_SCHEME)
        if (!isFirstStart && !isSchemeLaunch) processList.add(ProcessType.OPEN_READING_BOOK)
        if (!isFirstStart) processList.add(ProcessType.DISPLAY_REPRO_MESSAGE)

        Triple(processList.toList(), isFirstStart, isDatabaseRebuilt)
    }

    /**
     * 旧アプリからの更新後、初めての起動か
     */
    fun isRenewal(): Boolean = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_RENEWAL_FIRST_LAUNCH)

    /**
     * 起動パターンの更新
     *
     * Once the shelf has started, the next launch is no longer a first start. The rebuild flag is
     * consumed too. Runs on subscription.
     */
    fun updateLaunchPattern(): Completable = Completable.fromAction {
        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_APP_START, false)
        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START, false)
        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_NAME_REBUILD_DATABASE, false)
    }

    companion object {
        /** The extra that a launch by URL scheme carries (ParseUrlSchemeUseCase reads it). */
        const val EXTRA_URL = "extraUrl"
    }
}
