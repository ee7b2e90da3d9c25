package app.usecase

import app.repository.PerformanceTracer

/**
 * 画面表示の性能計測
 *
 * Each screen's display is one Firebase Performance trace, named after the screen constant:
 * started when the screen begins to load, stopped when it is shown, cancelled when loading fails
 * or is abandoned. The repository keeps one trace per name, so a second start of a running screen
 * is ignored.
 *
 * The screens name the constants by several nested names (Screen, Trace, TraceType,
 * MonitorType); they are one enum, [Screen], and the other names are interfaces of it whose
 * companions hold the constants used under that name. The start, stop and cancel operations also
 * have the several names the screens call them by.
 */
class MonitorPerformanceUseCase(
    private val performanceMonitoringRepository: PerformanceTracer
) {

    /** A screen or process whose display is traced; its name is the trace name. */
    interface Target {
        val name: String
    }

    enum class Screen : Target, Trace, TraceType, MonitorType {
        ADD_SHELF_SELECTED_TITLE_HALF_MODAL,
        ADD_WISH_LIST,
        ANNOUNCE_AUTO_SYNC,
        CONNECTING_PROGRESS_BAR,
        CREATE_NEW_SHELF,
        EDIT_FOLLOW,
        EDIT_RECOMMEND,
        EDIT_SAVED_SEARCH_CRITERIA,
        EDIT_SHELF_HALF_MODAL,
        EDIT_SHELF_LIST,
        ENTER_PASSCODE,
        GLOBAL_MENU,
        INDICATOR_CONNECTING,
        INFO_DETAIL,
        INFO_FROM_KDDI,
        INFO_LIST,
        INFO_NEAR_PLAY_END,
        INFO_SALE,
        INPUT_AUTO_SHELF_NAME_HALF_MODAL,
        ITEM_DELETE_HALF_MODAL,
        NEXT_VOLUME,
        NOTIFICATION_SETTING,
        PUSH_SETTING_ALERT,
        READ_FINISHED_COMPLETE,
        READ_FINISHED_DOWNLOADED,
        READ_FINISHED_LATEST,
        READ_FINISHED_NOT_SERIES,
        READ_FINISHED_RECOMMEND,
        READ_FINISHED_UNPURCHASED,
        READ_FINISHED_UNPURCHASED_UNLIMITED,
        READ_FINISHED_YET_DOWNLOAD,
        RECOMMEND,
        RECOMMEND_LIST_FOR_YOU,
        RECOMMEND_LIST_FREE,
        RECOMMEND_LIST_RANKING,
        RECOMMEND_LIST_SALE,
        RECOMMEND_LIST_UNLIMITED,
        RENAME_SHELF,
        SAVED_SEARCH_CRITERIA,
        SEARCH_FILTER_ADDITIONAL,
        SEARCH_FILTER_CATEGORY,
        SEARCH_FILTER_PRICE,
        SEARCH_FILTER_UNLIMITED,
        SEARCH_RESULT_FREE,
        SEARCH_RESULT_SHELF,
        SEARCH_RESULT_STORE,
        SELECT_DOWNLOAD_NETWORK,
        SELECT_SAVE_DIRECTORY,
        SETTING,
        SETTING_DETAIL,
        SHELF_LIST,
        SHOW_OSS_LICENSE,
        SHOW_VIEWER_LICENSE,
        TITLE_FILTER_ADDITIONAL,
        TITLE_FILTER_CATEGORY,
        TITLE_FILTER_DOWNLOAD,
        TITLE_FILTER_KEYWORD,
        TITLE_FILTER_READ_STATUS,
        TITLE_LIST_ALL,
        TITLE_LIST_AUTO,
        TITLE_LIST_MANUAL,
        TITLE_LIST_STAR,
        WELCOME,
        WISH_LIST
    }

    interface Trace : Target {
        companion object {
            val CONNECTING_PROGRESS_BAR: Screen = Screen.CONNECTING_PROGRESS_BAR
            val RECOMMEND: Screen = Screen.RECOMMEND
            val SEARCH_RESULT_FREE: Screen = Screen.SEARCH_RESULT_FREE
            val SEARCH_RESULT_SHELF: Screen = Screen.SEARCH_RESULT_SHELF
            val SEARCH_RESULT_STORE: Screen = Screen.SEARCH_RESULT_STORE
        }
    }

    interface TraceType : Target {
        companion object {
            val READ_FINISHED_RECOMMEND: Screen = Screen.READ_FINISHED_RECOMMEND
            val TITLE_LIST_ALL: Screen = Screen.TITLE_LIST_ALL
            val TITLE_LIST_AUTO: Screen = Screen.TITLE_LIST_AUTO
            val TITLE_LIST_MANUAL: Screen = Screen.TITLE_LIST_MANUAL
            val TITLE_LIST_STAR: Screen = Screen.TITLE_LIST_STAR
        }
    }

    interface MonitorType : Target {
        companion object {
            val INFO_NEAR_PLAY_END: Screen = Screen.INFO_NEAR_PLAY_END
        }
    }

    /** 計測開始 */
    fun startTrace(screen: Target?) {
        screen ?: return
        performanceMonitoringRepository.startTrace(screen.name)
    }

    /** 計測終了 */
    fun stopTrace(screen: Target?) {
        screen ?: return
        performanceMonitoringRepository.stopTrace(screen.name)
    }

    /** 計測中止 */
    fun cancelTrace(screen: Target?) {
        screen ?: return
        performanceMonitoringRepository.cancelTrace(screen.name)
    }

    /** 計測をやり直す: a running trace is dropped and a new one starts. */
    fun restartTrace(screen: Target?) {
        cancelTrace(screen)
        startTrace(screen)
    }

    fun start(screen: Target?) = startTrace(screen)
    fun startMonitoring(screen: Target?) = startTrace(screen)
    fun startScreen(screen: Target?) = startTrace(screen)
    fun startMeasure(screen: Target?) = startTrace(screen)

    fun stop(screen: Target?) = stopTrace(screen)
    fun stopMonitoring(screen: Target?) = stopTrace(screen)
    fun stopScreen(screen: Target?) = stopTrace(screen)
    fun end(screen: Target?) = stopTrace(screen)
    fun endScreen(screen: Target?) = stopTrace(screen)
    fun endMeasure(screen: Target?) = stopTrace(screen)
    fun finish(screen: Target?) = stopTrace(screen)

    fun cancel(screen: Target?) = cancelTrace(screen)
    fun cancelMonitoring(screen: Target?) = cancelTrace(screen)
    fun fail(screen: Target?) = cancelTrace(screen)
}
