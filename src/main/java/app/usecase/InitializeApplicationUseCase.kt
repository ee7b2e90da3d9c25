/*
 * Resets the app to a fresh-install state. initializeApplication runs a fixed sequence of private
 * steps that delete authentication, license, font and database files, empty content directories on
 * internal, external and download storage, delete the cached contents file for every content type,
 * and remove a long list of stored preferences. File work goes through StorageFileManager, path
 * lookups through StorageInfo, cache deletion through ContentsFileCache and preference access
 * through PreferenceStore. The only state the steps share is the preference store. The
 * download-directory step reads two preferences that the preference-clearing step removes, so it
 * must run first.
 */
package app.usecase

import android.os.Build
import app.constant.ContentDirectory
import app.preference.LastSyncPreferenceKeys
import app.preference.PrefFloatKey
import app.preference.PrefIntKey
import app.preference.PrefKeys
import app.preference.PrefStringSetKey
import app.preference.PreferenceKeys
import app.recommend.ContentKinds.ContentType
import app.repository.ContentsFileCache
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.StorageFileManager
import app.repository.StorageInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import java.io.File

/**
 * Holds no mutable state of its own: every effect goes to the four injected collaborators, the
 * file system or the trace object.
 */
class InitializeApplicationUseCase(
    private val preferenceRepository: PreferenceStore,
    private val fileRepository: StorageFileManager,
    private val recommendCacheRepository: ContentsFileCache,
    private val storageRepository: StorageInfo
) {
    /**
     * This is not injected through the constructor. It is bound to a shared object instance, so
     * every instance of this class reports to the same tracer.
     */
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * アプリケーションの初期化を行う。
     */
    fun initializeApplication() {
        // The same string is passed to stopTrace at the end, which brackets the whole reset
        // sequence in one trace.
        performanceMonitor.startTrace("InitializeApplicationUseCase#initializeApplication")

        deleteAuthenticationFile()
        deleteLicenseFile()
        deleteFontFiles()
        deleteBundledFontFiles()
        deleteFontsXml()
        deleteDatabaseFiles()
        cleanDownloadAndPrivateDirectories()
        cleanExternalDirectories()
        cleanExternalPublicDirectories()
        // Must stay ahead of clearPreferences. This step reads PREF_KEY_IS_UPDATE_APP_SDK29_UNDER
        // and PREF_KEY_NEED_SHOW_DIALOG_SDK30, and clearPreferences removes both keys, so swapping
        // the order would make it read them after removal.
        cleanDownloadDirectories()
        // Runs once for every ContentType, so the cache files of all content kinds are removed,
        // not only the ones the user has opened.
        deleteAllContentFiles()
        clearPreferences()
        clearSharedPreferences()
        // Written after both clearing steps, so this value is not removed by them and is the one
        // preference set during the reset.
        preferenceRepository.setRecommendApiTrackingId(true)

        performanceMonitor.stopTrace("InitializeApplicationUseCase#initializeApplication")
    }

    private fun deleteAuthenticationFile() {
        fileRepository.deleteAuthenticationFile()
    }

    private fun deleteLicenseFile() {
        fileRepository.deleteLicenseFile()
    }

    private fun deleteFontFiles() {
        // Each name is resolved against fontFileDir. The exists() check skips the repository call
        // when a file is already absent, so a device without these fonts passes through with no
        // deletions.
        val ft1 = File(fileRepository.fontFileDir, FONT_FILE_NAME1)
        if (ft1.exists()) {
            fileRepository.deleteFile(ft1.path)
        }

        val ft2 = File(fileRepository.fontFileDir, FONT_FILE_NAME2)
        if (ft2.exists()) {
            fileRepository.deleteFile(ft2.path)
        }
    }

    private fun deleteBundledFontFiles() {
        // Uses the same exists-then-delete pattern as deleteFontFiles, applied to the two bundled
        // font file names in the companion object.
        val bundledGo = File(fileRepository.fontFileDir, BUNDLED_FONT_GO)
        if (bundledGo.exists()) {
            fileRepository.deleteFile(bundledGo.path)
        }
        val bundledMin = File(fileRepository.fontFileDir, BUNDLED_FONT_MIN)
        if (bundledMin.exists()) {
            fileRepository.deleteFile(bundledMin.path)
        }
    }

    private fun deleteFontsXml() {
        val fontsXml = File(fileRepository.fontFileDir, "fonts.xml")
        if (fontsXml.exists()) {
            // Unlike the other font steps, this deletes through java.io.File directly rather than
            // fileRepository.deleteFile. File.delete reports failure only through its boolean
            // result, which is ignored here, so a failed delete does not stop the sequence.
            fontsXml.delete()
        }
    }

    private fun deleteDatabaseFiles() {
        fileRepository.deleteDbFiles()
    }

    private fun cleanDownloadAndPrivateDirectories() {
        // The library and private content directories are cleaned here through the
        // internal-storage call. cleanExternalDirectories cleans the same paths again through the
        // external call, so both locations are emptied.
        val libraryDir = ContentDirectory.CONTENTFILE_LIBRARY_DIR
        fileRepository.cleanDirectoryInternal(libraryDir.path)

        val privateDir = ContentDirectory.CONTENTFILE_PRIVATE_DIR
        fileRepository.cleanDirectoryInternal(privateDir.path)
    }

    private fun cleanExternalDirectories() {
        val libraryDir = ContentDirectory.CONTENTFILE_LIBRARY_DIR
        fileRepository.cleanDirectoryExternal(libraryDir.path)

        val privateDir = ContentDirectory.CONTENTFILE_PRIVATE_DIR
        fileRepository.cleanDirectoryExternal(privateDir.path)
    }

    private fun cleanExternalPublicDirectories() {
        // These paths are built by prefixing "/" to the ContentDirectory values (a value "X"
        // becomes "/X") and are passed only to the external cleaner, with no internal counterpart.
        fileRepository.cleanDirectoryExternal("/" + ContentDirectory.BOOK)
        fileRepository.cleanDirectoryExternal("/" + ContentDirectory.BOOK_PRIVATE)
    }

    private fun cleanDownloadDirectories() {
        // Android11以上以外の場合は対象外
        val isSdkUpdated = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_IS_UPDATE_APP_SDK29_UNDER)
        val dialogState = preferenceRepository.getPrefInt(PrefIntKey.PREF_KEY_NEED_SHOW_DIALOG_SDK30)

        // Returns unless the device is on API 30 (VERSION_CODES.R) or newer and the stored flag is
        // true. For example, on API 29 nothing is cleaned whatever the flag says, and on API 31
        // with the flag false nothing is cleaned either.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !isSdkUpdated) return
        // Only stored states 1 and 2 go on. On API 31 with the flag true, state 2 cleans all six
        // paths, while state 0 or 3 returns with nothing deleted.
        if (dialogState != DIALOG_STATE_NEED_START && dialogState != DIALOG_STATE_NEED_LAUNCH_ALL) return

        // Each StorageInfo getter may return null. ?.let skips just that path and carries on, so
        // one unavailable location does not stop the others from being cleaned.
        storageRepository.getInternalRootDownloadBookPath()?.let { fileRepository.cleanDirectoryPath(it) }
        storageRepository.getInternalRootDownloadPrivatePath()?.let { fileRepository.cleanDirectoryPath(it) }

        storageRepository.getExternalSdSecondBookPath()?.let { fileRepository.cleanDirectoryPath(it) }
        storageRepository.getExternalSdSecondPrivatePath()?.let { fileRepository.cleanDirectoryPath(it) }

        storageRepository.getInternalRootWorkPath()?.let { fileRepository.cleanDirectoryPath(it) }
        storageRepository.getExternalSdSecondWorkPath()?.let { fileRepository.cleanDirectoryPath(it) }
    }

    private fun deleteAllContentFiles() {
        // values() yields every enum constant, so a ContentType added later is cleared here
        // without changing this method.
        ContentType.values().forEach { contentType ->
            recommendCacheRepository.deleteContentsFile(contentType)
        }
    }

    private fun clearPreferences() {
        // Keys come from five holders (PreferenceKeys, PrefIntKey, PrefKeys,
        // LastSyncPreferenceKeys, PrefStringSetKey), and removePref accepts each of them. A stored
        // setting that must not survive a reset has to be added to this list by hand.
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_SHOW_DIALOG_STATE)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_VOLUMEKEY_POPUP_STATE)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_VOLUMEKEY_STATE)
        preferenceRepository.removePref(PrefIntKey.PREF_NAME_STORAGE_TYPE)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_SESSION_ID)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_USER_ID)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_LIST_OR_GRID)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_FIRST_START)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_FIRST_APP_START)
        // These are the reading item and file ids that UpdatePreferenceAfterViewerUseCase resets
        // when the viewer closes. Here both are removed outright.
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_VIEW_READING_FILE_ID)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND_SALE)
        preferenceRepository.removePref(PrefIntKey.PREF_NAME_NOTIFY_RECOMMEND_REPRO)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_DELIVERY_NEXT_TIME)
        preferenceRepository.removePref(PrefIntKey.PREF_NAME_DELIVERY_RETRY_COUNT)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_PRIVATE_PSWD)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_WIFI_ONLY_DOWNLOAD)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_LAUNCH_DOWNLOAD_FROM_STORE)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_IGNORE_LAUNCH_DOWNLOAD_CONFIRM)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_VIEWER_SELECT)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_NEXT_UPDATE_CHECK_TIME)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_APP_VERSION_NAME)
        preferenceRepository.removePref(PrefIntKey.PREF_NAME_RELEASE_LEVEL)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_USE_REQUESTURL_API)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_NEXT_BOOK_INFO_GET_TIME)
        preferenceRepository.removePref(PrefIntKey.PREF_NAME_NEXT_BOOK_INFO_RETRY_COUNT)
        preferenceRepository.removePref(PrefIntKey.PREF_NAME_SORT_MODE)
        preferenceRepository.removePref(PrefIntKey.PREF_NAME_SORT_MODE_ITEM)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_PRIVATE_SHELF)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_RECOMMEND_SHELF)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_RECOMMEND_SHELF_CONFIRMED)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_FREE_COMICS)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_FREE_COMICS_CONFIRMED)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_FREE_COMICS_SHOW_BEFORE_BOOKSHELF)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_NEED_DELETE_ALL_COVER_IMAGE)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_LOGIN_TOKEN_REFRESH)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_LOGIN_EXECUTING)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_SHOW_STORE_TUTORIAL)
        preferenceRepository.removePref(PrefIntKey.PREF_NAME_BEFORE_DB_VERSION)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_REBUILD_DATABASE)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_PREIN_LIB_PATH)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_SIM_SERIAL_NUMBER)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_LIBRARY_FIRST_START)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_SKB_FIRST_START)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_KPP_SERIAL_ID)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_PUSH_OPTIN)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_PUSH_IS_SEND_OPO)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_PENDING_NOTIFICATION_LIST)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_PUSH_NOTIFY_STYLE)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_PUSH_NOTIFY_SOUND)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_PUSH_NOTIFY_VIBRATION)
        preferenceRepository.removePref(PrefIntKey.PREF_NAME_PENDING_INTENT_REQUEST_CODE)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_AUIDTOKEN_HASH)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_ACCESSTOKEN)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_FORCE_UPDATE_VERSION)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_FORCE_UPDATE_DIALOG_TEXT)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_SYSTEM_SETTING_OPEN)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_HAS_TRIAL_COMM_CHECK_DATE)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_IS_FINISHED_APPLICATION)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_IS_TOKEN_COOKIE_DELETE)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_NOW_DOWNLOADING)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_DETECT_AUID_CHANGE)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_DELETE_M_STG_CONTENT)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_NEED_DELETE_ALL_DOWNLOAD_CACHE)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_APPLY_SYMBOLIC_FILE_PATH)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_FIRM_REPAIRE_WRONG_DB)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_FIRM_REPAIRE_WRONG_DB_NEED_FLG)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_READ_HISTORY_FOR_RATING_POPUP)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_NEXT_RATING_POPUP_TIME)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_FREECOMICS_WEBVIEW_LOAD_TIME)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_RETRY_PUSH_RESULT_REPORT)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_USER_FAVORITE_JSON)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_SUBSCRIPTION_CHECK_TIME)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_RECOMMEND_CHECK_TIME)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_RECOMMEND_DATA)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_ALML_ENABLED)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_PURCHASE_HISTORY_LAST_UPDATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_UNLIMITED_HISTORY_LAST_UPDATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_MAGAZINE_UNLIMITED_HISTORY_LAST_UPDATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_SIDEMENU_SYNC_LAST_UPDATE)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_AUTO_SYNC_ENABLE)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_AUTO_SYNC_CONFIRMED)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_APP_START_OPEN_SHELF_TIME)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_IGNORE_NEXT_MOVE_DIRECTORY_CONFIRM)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_INTENTION_CONFIRM_SHOWED_TIME)
        preferenceRepository.removePref(PrefIntKey.PREF_NAME_REPRO_USER_PROFILE_VERSION)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_REPRO_USER_PROFILE_CHECK_TIME)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_RESET_OPO_NOT_SUPPORTED)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_ITEM_UPDATE_DATE)
        preferenceRepository.removePref(PrefStringSetKey.PREF_NAME_ITEM_UPDATED_COLLECTION_IDS)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_MAGAZINE_COURSE_APP_UPDATE)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_MAGAZINE_COURSE_APP_UPDATE_AFTER)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_MAGAZINE_COURSE_USE_AGREEMENT)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_SHOW_AGAIN_USE_AGREEMENT)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_NEED_NEW_CATEGORY_SORT_UPDATE)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_EXECUTED_NEW_CATEGORY_SORT_UPDATE)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_NEED_VIEWER_COPY_EFFECT)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_NEED_LICENSE_EXPIRED_RELOAD)
        preferenceRepository.removePref(PreferenceKeys.PREF_NAME_NEED_VIEWER_COPY_DOUBLE_TAP_ZOOM_SETTING)
        preferenceRepository.removePref(PrefKeys.PREF_NAME_CORE_TOKEN_BIRTHDAY)
        preferenceRepository.removePref(PrefIntKey.PREF_NAME_CORE_TOKEN_AGE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_NAME_LAST_GET_CORE_TOKEN_AGE)
        // This key and PREF_KEY_IS_UPDATE_APP_SDK29_UNDER a few lines below are the two that
        // cleanDownloadDirectories reads, which is why that step is called earlier in
        // initializeApplication.
        preferenceRepository.removePref(PrefIntKey.PREF_KEY_NEED_SHOW_DIALOG_SDK30)
        preferenceRepository.removePref(PrefIntKey.PREF_KEY_OS_VERSION_CODE)
        preferenceRepository.removePref(PreferenceKeys.PREF_KEY_IS_UPDATE_APP_SDK29_UNDER)
        preferenceRepository.removePref(PreferenceKeys.PREF_KEY_NEED_STORAGE_CHECK_SDK30_DIALOG)
        preferenceRepository.removePref(PrefIntKey.PREF_KEY_SELECT_TAB_POSITION)
        preferenceRepository.removePref(PrefIntKey.PREF_KEY_SELECT_GLOBAL_MENU_POSITION)
        preferenceRepository.removePref(PreferenceKeys.PREF_KEY_SHOW_DL_ONLY)
        preferenceRepository.removePref(PreferenceKeys.PREF_KEY_SHOW_UNREAD_OR_READING)
        preferenceRepository.removePref(PrefIntKey.PREF_KEY_ALL_TITLE_COUNT)
        preferenceRepository.removePref(PrefIntKey.PREF_KEY_ALL_ITEM_COUNT)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_LAST_AUTO_SYNCHRONIZED_DATE)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_PURCHASED_HISTORY)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_UNLIMITED_HISTORY)
        preferenceRepository.removePref(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_SHELF)
    }

    /**
     * Clears viewer display settings such as font size, line spacing, background, brightness and
     * page transition. It uses the same removePref call as clearPreferences and differs only in
     * the keys it covers.
     */
    private fun clearSharedPreferences() {
        // 共通プリファレンス
        preferenceRepository.removePref(PrefIntKey.SHARED_PREF_FONT_SIZE)                     // フォントサイズ
        preferenceRepository.removePref(PrefIntKey.SHARED_PREF_LINE_INTERVAL)                 // 行間
        preferenceRepository.removePref(PrefIntKey.SHARED_PREF_BACKGROUND)                    // 背景
        preferenceRepository.removePref(PreferenceKeys.SHARED_PREF_NODO)
        preferenceRepository.removePref(PreferenceKeys.SHARED_PREF_VOLUME_KEY_CONTROL)
        preferenceRepository.removePref(PreferenceKeys.SHARED_PREF_SYSNODO)
        preferenceRepository.removePref(PrefIntKey.SHARED_PREF_BRIGHTVALUE)                   // 端末の明るさ設定
        // Brightness is stored in both an int and a float form, and both are removed so neither is
        // left behind for a later read.
        preferenceRepository.removePref(PrefFloatKey.SHARED_PREF_BRIGHTVALUE_FLOAT)           // 端末の明るさ設定(float)
        preferenceRepository.removePref(PrefIntKey.SHARED_PREF_PAGE_TRANS)                    // ページ遷移
        preferenceRepository.removePref(PrefIntKey.SHARED_PREF_PAGE_TRANS_REFLOW)             // リフロー時のページ遷移
        preferenceRepository.removePref(PreferenceKeys.SHARED_PREF_OMF_MODE)
        preferenceRepository.removePref(PrefIntKey.SHARED_PREF_OMF_OPTION_MODE)
        preferenceRepository.removePref(PreferenceKeys.SHARED_PREF_AUTO_START)
        preferenceRepository.removePref(PrefKeys.SHARED_PREF_LAST_READING_POSITION)
        preferenceRepository.removePref(PreferenceKeys.SHARED_PREF_DISPLAY_LIGHTING_KEEP)
        preferenceRepository.removePref(PreferenceKeys.SHARED_PREF_ENABLE_DOUBLE_TAP)
    }

    companion object {
        /**
         * Only files with exactly these names inside fontFileDir are deleted. Any other file in
         * that directory is left in place.
         */
        private const val FONT_FILE_NAME1 = "ft1.o"
        private const val FONT_FILE_NAME2 = "ft2.o"
        private const val BUNDLED_FONT_GO = "KBP-TsukuGoPr6N-M.otf"
        private const val BUNDLED_FONT_MIN = "KBP-TsukuMinPr6N-RB.otf"
        /**
         * These values are compared with PREF_KEY_NEED_SHOW_DIALOG_SDK30 in
         * cleanDownloadDirectories. Any other stored value skips the download cleanup.
         */
        private const val DIALOG_STATE_NEED_START = 1
        private const val DIALOG_STATE_NEED_LAUNCH_ALL = 2
    }
}
