/*
 * Times named operations with Firebase Performance traces, and separately keeps a store of named
 * attribute values, behind the PerformanceTracer interface. startTrace creates and starts a Trace
 * and records it with its wall-clock start in traceMap. stopTrace removes that entry, puts end
 * attributes and stops the Trace, while cancelTrace only drops the entry. The trace name is the
 * map key, so each name has at most one running trace and a second start under it is ignored. The
 * monitor methods wrap a block, Completable, Observable or Single between these calls, and
 * keepAttribute and getAttribute fill and read attributeMap, which no trace reads by itself.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import app.repository.PerformanceTracer
import app.util.LogUtils
import com.google.firebase.perf.metrics.Trace
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import kotlin.Pair
import com.google.firebase.perf.FirebasePerformance
import io.reactivex.rxjava3.core.Observable

/**
 * As a Kotlin object this has one instance per process, so traceMap and attributeMap are shared by
 * every caller. A trace started in one component can be checked, stopped or cancelled by name from
 * any other, and a counter kept by one caller is the same counter the next caller adds to.
 */
object PerformanceMonitoringRepositoryImpl : PerformanceTracer {

    /**
     * Format codes passed as attributeValueFormatType to keepAttribute and getAttribute.
     * FMT_NUMBER makes keepAttribute add integer strings together and makes getAttribute fall back
     * to "0". FMT_BOOL and FMT_TEXT both overwrite on keep and fall back to VALUE_NO on read. The
     * numbers are not in declaration order: NUMBER is 1, TEXT is 2 and BOOL is 3.
     */
    const val FMT_BOOL = 3
    const val FMT_NUMBER = 1
    const val FMT_TEXT = 2
    /**
     * Neither when expression has a branch for zero. Passing FMT_UNDEFINED to keepAttribute stores
     * nothing and leaves an existing value alone, and passing it to getAttribute returns an empty
     * string, the same as any code outside 1 to 3.
     */
    const val FMT_UNDEFINED = 0
    private const val TAG = "PerformanceMonitoring"
    /**
     * Attribute keys meant for the start or stop maps, with the VALUE_ constants at the end of
     * this list as their values. startTrace, stopTrace and tracePutAttribute skip any pair whose
     * key or value is empty. Putting one of these keys with an empty value therefore attaches
     * nothing, rather than clearing an earlier value on the trace.
     */
    const val TRACE_ATTRIBUTE_LOAD_VIEWER_CONTENTS_PATH = "contentsPath"
    const val TRACE_ATTRIBUTE_LOAD_VIEWER_CONTENTS_TYPE = "contentsType"
    const val TRACE_ATTRIBUTE_LOAD_VIEWER_VIEWER_TYPE = "viewerType"
    /**
     * Unlike the three viewer keys above, this key has no VALUE_ constants declared with it.
     * Whatever non-empty string the caller supplies is attached as given.
     */
    const val TRACE_ATTRIBUTE_RECOMMEND_TYPE = "recommendType"
    /**
     * Trace names. The string value, not the constant name, is what newTrace receives and what
     * keys traceMap. Editing a value therefore changes both the name the trace is reported under
     * and which running entry isRunningTrace, stopTrace and cancelTrace find. Most values follow a
     * UseCase#method pattern; others are bare method names, dotted Class.method calls or non-ASCII
     * labels, and all are handled the same way.
     */
    const val TRACE_NAME_ABORT_DOWNLOAD = "DownloadUseCase#abortDownload"
    const val TRACE_NAME_ADD_BOOKMARK = "SetBookmarkUseCase#addBookmark"
    const val TRACE_NAME_ADD_CRITERIA = "AddSavedSearchCriteriaUseCase#addCriteria"
    /**
     * The numeric suffixes give one method several distinct keys. traceMap holds one running trace
     * per name, so two overlapping timings need different strings. With a shared string,
     * startTrace would ignore the second start, and the first stopTrace would end the only trace.
     */
    const val TRACE_NAME_ADD_DOWNLOAD_LIST_1 = "DownloadUseCase#addDownloadList_1"
    const val TRACE_NAME_ADD_DOWNLOAD_LIST_2 = "DownloadUseCase#addDownloadList_2"
    const val TRACE_NAME_ADD_DOWNLOAD_LIST_3 = "DownloadUseCase#addDownloadList_3"
    const val TRACE_NAME_ADD_DOWNLOAD_LIST_AFTER_DB_CHECK = "DownloadUseCase#addDownloadListAfterDbCheck"
    const val TRACE_NAME_ADD_HIGHLIGHT = "SetHighlightUseCase#addHighlight"
    const val TRACE_NAME_ADD_SEARCH_HISTORY = "AddSearchHistoryUseCase#addSearchHistory"
    const val TRACE_NAME_ADD_SHELF = "AddShelfUseCase#addShelf"
    const val TRACE_NAME_ADD_STAR = "AddStarUseCase#addStar"
    const val TRACE_NAME_ADD_WISHLIST = "AddWishlistUseCase#addWishlist"
    /**
     * Holds the same string as TRACE_NAME_ADD_WISHLIST, so the two constants share one traceMap
     * key. While either is running, a startTrace with the other returns early, and a stopTrace
     * with either ends that single trace.
     */
    const val TRACE_NAME_ADD_WISHLIST_2 = "AddWishlistUseCase#addWishlist"
    const val TRACE_NAME_ADD_WISHLIST_TO_DB = "AddWishlistUseCase#addWishlistToDb"
    const val TRACE_NAME_ALTERNATIVE_LOGIN = "LoginUseCase#alternativeLogin"
    const val TRACE_NAME_APPLY_DARK_MODE = "DarkModeSwitchUseCase#applyDarkMode"
    const val TRACE_NAME_APPLY_SYMBOLIC_FILE_PATH = "ApplySymbolicFilePathUseCase#applySymbolicFilePath"
    /**
     * These values are a lowercase word or a path-like string rather than a UseCase#method pair.
     * Nothing here parses a name, so any format works as a key; only the exact string matters to
     * isRunningTrace, stopTrace and cancelTrace.
     */
    const val TRACE_NAME_APPS_POINT = "apps_point"
    const val TRACE_NAME_APPS_SEARCH = "apps_search/v2/search"
    const val TRACE_NAME_APPS_SUGGEST = "apps_suggest/v2/suggest"
    /**
     * Like every name here, this trace stays in traceMap from startTrace until stopTrace,
     * cancelTrace or cancelTraceParent removes it. Nothing in this object times out a running
     * trace, so one that is never stopped keeps its entry and blocks later starts under the same
     * name.
     */
    const val TRACE_NAME_APP_START = "AppStartupTime"
    const val TRACE_NAME_AST_AST_LOGIN_STATE = "auIdLogin.astLoginState"
    const val TRACE_NAME_AST_GET_AUID_TOKEN = "auIdLogin.getAuidToken"
    const val TRACE_NAME_AST_INIT = "auIdLogin.init"
    const val TRACE_NAME_AST_LOGOUT_BY_USER_ACTION = "auIdLogin.logoutByUserAction"
    const val TRACE_NAME_AUTO_DELETE = "DeleteExpireItemUseCase#autoDelete"
    const val TRACE_NAME_AUTO_LOCK_SET_LOCK_STATUS = "AutoLockUseCase#setLockStatus"
    const val TRACE_NAME_BOOK_SHELF_TRANSITION_SCHEME_CHECK_LAUNCH_INTENT = "BookShelfTransitionSchemeUseCase#checkLaunchIntent"
    const val TRACE_NAME_BOOK_SHELF_TRANSITION_SCHEME_CHECK_NEW_LAUNCH_INTENT = "BookShelfTransitionSchemeUseCase#checkNewLaunchIntent"
    const val TRACE_NAME_BPAS_SORT_TAG_CATEGORY = "bpassorttagcategory"
    const val TRACE_NAME_CALCULATE_DISCOUNT_RATE = "DisplayCellUseCase#calculateDiscountRate"
    const val TRACE_NAME_CANCEL_AUTO_SYNC = "SyncShelfListUseCase#cancelAutoSync"
    /**
     * A non-ASCII label instead of a UseCase#method pair, passed to newTrace and used as a key
     * unchanged. Its value differs from TRACE_NAME_CANCEL_DOWNLOAD_ALL and from the two
     * DownloadUseCase#cancelDownload names, so each of these can be running at the same time as
     * the others.
     */
    const val TRACE_NAME_CANCEL_DOWNLOAD = "ダウンロードキャンセル"
    const val TRACE_NAME_CANCEL_DOWNLOAD_ALL = "DownloadUseCase#cancelDownloadAll"
    const val TRACE_NAME_CAN_ADD = "CanAddShelfUseCase#canAdd"
    const val TRACE_NAME_CAN_DOWNLOAD = "DisplayCellUseCase#canDownload"
    const val TRACE_NAME_CAN_DOWNLOAD_ITEM = "CanDownloadItemUseCase#canDownloadItem"
    const val TRACE_NAME_CAN_WRITE_SD = "GetStorageFreeSpaceUseCase#canWriteSd"
    const val TRACE_NAME_CHECK_BACKGROUND_DOWNLOAD_RESTRICTED = "DownloadRequestSchemeUseCase#checkBackgroundDownloadRestricted"
    const val TRACE_NAME_CHECK_CONTAINS_NOT_PURCHASED_ITEM_CHECK_COLLECTION = "CheckContainsNotPurchasedItemUseCase#checkCollection"
    const val TRACE_NAME_CHECK_CONTENTS_FILE_EXISTS = "Sdk30StorageCheckUseCase#checkContentsFileExists"
    const val TRACE_NAME_CHECK_EXPECT_TO_RELOAD = "LoginUseCase#checkExpectToReload"
    const val TRACE_NAME_CHECK_FOLDER_EXISTS_BEFORE_DOWNLOAD = "DownloadRequestSchemeUseCase#checkFolderExistsBeforeDownload"
    const val TRACE_NAME_CHECK_LAUNCH_DOWNLOAD_CONFIRM = "DownloadRequestSchemeUseCase#checkLaunchDownloadConfirm"
    const val TRACE_NAME_CHECK_NEEDS_LOGIN = "DownloadRequestSchemeUseCase#checkNeedsLogin"
    const val TRACE_NAME_CHECK_NEED_DIALOG = "DownloadRequestSchemeUseCase#checkNeedDialog"
    const val TRACE_NAME_CHECK_NOW_LOGGED_IN_IS_LOGGED_IN = "CheckNowLoggedInUseCase#isLoggedIn"
    const val TRACE_NAME_CHECK_NOW_LOGGED_IN_IS_LOGGED_OUT = "CheckNowLoggedInUseCase#isLoggedOut"
    const val TRACE_NAME_CHECK_NOW_LOGGED_IN_SET_LOGGED_OUT = "CheckNowLoggedInUseCase#setLoggedOut"
    const val TRACE_NAME_CHECK_PASS_CODE = "CheckNowLoggedInUseCase#checkPassCode"
    const val TRACE_NAME_CHECK_SCHEME = "BookShelfTransitionSchemeUseCase#checkScheme"
    const val TRACE_NAME_CHECK_SDK29_UPDATE_EXTERNAL_FILE_EXISTS = "Sdk30StorageCheckUseCase#checkSdk29UpdateExternalFileExists"
    const val TRACE_NAME_CHECK_SHOW_MOVE_TO_MNH_CONFIRM_DIALOG = "Sdk30CheckMigrationConfirmUseCase#checkShowMoveToMnhConfirmDialog"
    const val TRACE_NAME_CHECK_TIMELINE_LAUNCH = "DownloadRequestSchemeUseCase#checkTimelineLaunch"
    const val TRACE_NAME_CHECK_VERSION = "VersionCheckUseCase#checkVersion"
    const val TRACE_NAME_CLEAN_LOG = "CleanLogUseCase#cleanLog"
    const val TRACE_NAME_CLEAN_UP_BOOK_FOLDER = "CleanUpBookFolderUseCase#cleanUpBookFolder"
    const val TRACE_NAME_CLEAR_FORCE_OPEN_ITEM_ID = "DownloadUseCase#clearForceOpenItemId"
    /**
     * "collection" and "collectionAid" are separate keys. HashMap lookups compare whole strings,
     * so one name being a prefix of another never makes them match.
     */
    const val TRACE_NAME_COLLECTION = "collection"
    const val TRACE_NAME_COLLECTION_AID = "collectionAid"
    const val TRACE_NAME_CONVERT_DATE_FORMAT = "DisplayNextVolumeItemUseCase#convertDateFormat"
    const val TRACE_NAME_CONVERT_DISPLAY_DATE_FORMAT = "DisplayNextVolumeItemUseCase#convertDisplayDateFormat"
    const val TRACE_NAME_CONVERT_PUBLISH_START_DATE_FORMAT = "DisplayItemCellUseCase#convertPublishStartDateFormat"
    /**
     * "coreitemdetail" here and "itemdetail" under TRACE_NAME_ITEM_DETAIL are distinct keys and
     * can run at the same time. Matching is exact and case-sensitive, since HashMap relies on
     * String.equals.
     */
    const val TRACE_NAME_CORE_ITEM_DETAIL = "coreitemdetail"
    const val TRACE_NAME_CORE_MAGAZINE_TOP_DISPLAY_ITEM = "coremagazinetopdisplayitem"
    const val TRACE_NAME_CORE_TOP_DISPLAY_ITEM = "coretopdisplayitem"
    const val TRACE_NAME_COUNT_EXPIRED_ALL_ITEM = "DeleteTitleUseCase#countExpiredAllItem"
    const val TRACE_NAME_CREATE_ADD_WISH_LIST_CELL = "DisplayItemCellUseCase#createAddWishListCell"
    const val TRACE_NAME_CREATE_DEFAULT_SHELF = "AddShelfUseCase#createDefaultShelf"
    const val TRACE_NAME_CREATE_EDIT_FOLLOW_VIEW_MODEL = "DisplayTitleCellUseCase#createEditFollowViewModel"
    const val TRACE_NAME_CREATE_EDIT_TITLE_LIST_CELL = "DisplayTitleCellUseCase#createEditTitleListCell"
    const val TRACE_NAME_CREATE_FROM_PARCEL = "Sdk30MigrationDataUseCase#createFromParcel"
    /**
     * The method part of this value does not match the constant name. Callers reach the trace
     * through the constant, while traceMap and the reported trace see only the value, so a search
     * by reported name has to use the value as written.
     */
    const val TRACE_NAME_CREATE_INFO_NEAR_PLAY_END_CELL = "DisplayItemCellUseCase#createInfoIxriVexCell"
    const val TRACE_NAME_CREATE_INFO_SALE_CELL = "DisplayItemCellUseCase#createInfoSaleCell"
    const val TRACE_NAME_CREATE_ITEM_DETAIL_CELL = "DisplayItemCellUseCase#createItemDetailCell"
    const val TRACE_NAME_CREATE_ITEM_DETAIL_GET_ITEM = "CreateItemDetailUseCase#getItem"
    const val TRACE_NAME_CREATE_NEXT_VOLUME_FOLLOW_CELL = "DisplayItemCellUseCase#createNextVolumeFollowCell"
    const val TRACE_NAME_CREATE_NEXT_VOLUME_FOR_YOU_CELL = "DisplayItemCellUseCase#createNextVolumeForYouCell"
    const val TRACE_NAME_CREATE_READER_RECEIVER_CREATE_RECEIVER = "CreateReaderReceiverUseCase#createReceiver"
    const val TRACE_NAME_CREATE_READING_DEADLINE_NOTICE = "DisplayIxriVexUseCase#createReadingDeadlineNotice"
    const val TRACE_NAME_CREATE_READ_FINISHED_CELL = "DisplayItemCellUseCase#createReadFinishedCell"
    const val TRACE_NAME_CREATE_REBUILD_DATABASE = "RebuildDatabaseFileSchemeUseCase#createRebuildDatabase"
    const val TRACE_NAME_CREATE_RECOMMEND_FOR_YOU_CELL = "DisplayItemCellUseCase#createRecommendForYouCell"
    const val TRACE_NAME_CREATE_RECOMMEND_FREE_CELL = "DisplayItemCellUseCase#createRecommendFreeCell"
    const val TRACE_NAME_CREATE_RECOMMEND_FREE_RANKING_CELL = "DisplayItemCellUseCase#createRecommendFreeRankingCell"
    const val TRACE_NAME_CREATE_RECOMMEND_RANKING_CELL = "DisplayItemCellUseCase#createRecommendRankingCell"
    const val TRACE_NAME_CREATE_RECOMMEND_SALE_CELL = "DisplayItemCellUseCase#createRecommendSaleCell"
    const val TRACE_NAME_CREATE_RECOMMEND_UNLIMITED_CELL = "DisplayItemCellUseCase#createRecommendUnlimitedCell"
    const val TRACE_NAME_CREATE_RESTART_VIEWER_INTENT = "CreateViewerIntentUseCase#createRestartViewerIntent"
    const val TRACE_NAME_CREATE_SALE_ENTITY = "CreateSaleInfoUseCase#createSaleEntity"
    const val TRACE_NAME_CREATE_SALE_ENTITY_LIST = "CreateSaleInfoUseCase#createSaleEntityList"
    const val TRACE_NAME_CREATE_SCREEN_STATE_RECEIVER_CREATE_RECEIVER = "CreateScreenStateReceiverUseCase#createReceiver"
    const val TRACE_NAME_CREATE_SEARCH_SHELF_VIEW_MODEL = "DisplayTitleCellUseCase#createSearchShelfViewModel"
    const val TRACE_NAME_CREATE_SEARCH_STORE_FREE_VIEW_MODEL = "DisplayTitleCellUseCase#createSearchStoreFreeViewModel"
    const val TRACE_NAME_CREATE_SEARCH_STORE_VIEW_MODEL = "DisplayTitleCellUseCase#createSearchStoreViewModel"
    const val TRACE_NAME_CREATE_TIMELINE_CELL = "DisplayItemCellUseCase#createTimelineCell"
    const val TRACE_NAME_CREATE_TIME_TICK_RECEIVER_CREATE_RECEIVER = "CreateTimeTickReceiverUseCase#createReceiver"
    const val TRACE_NAME_CREATE_TITLE_DETAIL_CELL = "DisplayItemCellUseCase#createTitleDetailCell"
    const val TRACE_NAME_CREATE_TITLE_LIST_VIEW_MODEL = "DisplayTitleCellUseCase#createTitleListViewModel"
    const val TRACE_NAME_CREATE_VIEWER_INTENT = "CreateViewerIntentUseCase#createViewerIntent"
    const val TRACE_NAME_CREATE_WIFI_STATE_RECEIVER_CREATE_RECEIVER = "CreateWifiStateReceiverUseCase#createReceiver"
    const val TRACE_NAME_CREATE_WISH_LIST_CELL = "DisplayItemCellUseCase#createWishListCell"
    const val TRACE_NAME_DELETE = "DeleteAllExpiredItemUseCase#delete"
    const val TRACE_NAME_DELETE_ALL_SEARCH_HISTORY = "DeleteAllSearchHistoryUseCase#deleteAllSearchHistory"
    const val TRACE_NAME_DELETE_ALL_STAR = "DeleteStarUseCase#deleteAllStar"
    const val TRACE_NAME_DELETE_ALL_TIMELINE = "DeleteAllTimelineUseCase#deleteAllTimeline"
    const val TRACE_NAME_DELETE_ALL_WISH_LIST = "DeleteWishlistUseCase#deleteAllWishList"
    const val TRACE_NAME_DELETE_BOOKMARK = "SetBookmarkUseCase#deleteBookmark"
    const val TRACE_NAME_DELETE_CRITERIA_1 = "DeleteSavedSearchCriteriaUseCase#deleteCriteria_1"
    const val TRACE_NAME_DELETE_CRITERIA_2 = "DeleteSavedSearchCriteriaUseCase#deleteCriteria_2"
    const val TRACE_NAME_DELETE_DOWNLOAD_CACHE_DELETE_DOWNLOAD_CACHE = "DeleteDownloadCacheUseCase#deleteDownloadCache"
    const val TRACE_NAME_DELETE_DOWNLOAD_LIST_BY_ITEM = "DownloadUseCase#deleteDownloadListByItem"
    const val TRACE_NAME_DELETE_FROM_SHELF = "TitleListEditDeleteUseCase#deleteFromShelf"
    const val TRACE_NAME_DELETE_HIGHLIGHT = "SetHighlightUseCase#deleteHighlight"
    const val TRACE_NAME_DELETE_ITEM = "DeleteItemUseCase#deleteItem"
    /**
     * Unlike the other _1/_2 pairs, these two values name different methods. The suffix exists
     * only in the constant names, and the values would be distinct keys even without it.
     */
    const val TRACE_NAME_DELETE_ITEM_CANCEL_1 = "DeleteItemCancelUseCase#deleteHiddenItem"
    const val TRACE_NAME_DELETE_ITEM_CANCEL_2 = "DeleteItemCancelUseCase#deleteHiddenItemList"
    const val TRACE_NAME_DELETE_OLD_NOTIFICATION = "ReceivePushUseCase#deleteOldNotification"
    const val TRACE_NAME_DELETE_READING_ITEM_ID_AND_FILE_ID = "UpdatePreferenceAfterViewerUseCase#deleteReadingItemIdAndFileId"
    const val TRACE_NAME_DELETE_SEARCH_HISTORY = "DeleteSearchHistoryUseCase#deleteSearchHistory"
    const val TRACE_NAME_DELETE_SHELF = "DeleteShelfUseCase#deleteShelf"
    const val TRACE_NAME_DELETE_STAR = "DeleteStarUseCase#deleteStar"
    const val TRACE_NAME_DELETE_TIMELINE_WHEN_CANCEL_DOWNLOAD = "UpdateTimelineWhenDownloadUseCase#deleteTimelineWhenCancelDownload"
    const val TRACE_NAME_DELETE_TITLE_DELETE_TITLE = "DeleteTitleUseCase#deleteTitle"
    const val TRACE_NAME_DELETE_WISHLIST = "DeleteWishlistUseCase#deleteWishlist"
    const val TRACE_NAME_DELETE_WISHLIST_TO_DB = "DeleteWishlistUseCase#deleteWishlistToDb"
    const val TRACE_NAME_DELIVER = "DeliverPushInfoUseCase#deliver"
    const val TRACE_NAME_DESCRIBE_CONTENTS = "Sdk30MigrationDataUseCase#describeContents"
    const val TRACE_NAME_DISPLAY_AUTO_CREATE_SHELF_GET_DIRECTORY_COUNT = "DisplayAutoCreateShelfUseCase#getDirectoryCount"
    const val TRACE_NAME_DISPLAY_AUTO_CREATE_SHELF_IS_SHELF_LOCK = "DisplayAutoCreateShelfUseCase#isShelfLock"
    const val TRACE_NAME_DISPLAY_CELL_GET_MEMBER_STATUS = "DisplayCellUseCase#getMemberStatus"
    const val TRACE_NAME_DISPLAY_CELL_QUERY_ITEM = "DisplayCellUseCase#queryItem"
    const val TRACE_NAME_DISPLAY_EDIT_SHELF_LIST_GET_DIRECTORY_TITLE_RELATION = "DisplayEditShelfListUseCase#getDirectoryTitleRelation"
    const val TRACE_NAME_DISPLAY_EDIT_SHELF_LIST_GET_LOCK_STATUS = "DisplayEditShelfListUseCase#getLockStatus"
    const val TRACE_NAME_DISPLAY_EDIT_SHELF_LIST_QUERY_ITEM_COVER_IMAGE = "DisplayEditShelfListUseCase#queryItemCoverImage"
    const val TRACE_NAME_DISPLAY_EDIT_SHELF_LIST_QUERY_SHELF_LIST = "DisplayEditShelfListUseCase#queryShelfList"
    const val TRACE_NAME_DISPLAY_EDIT_SHELF_LIST_QUERY_TITLE_COUNT = "DisplayEditShelfListUseCase#queryTitleCount"
    const val TRACE_NAME_DISPLAY_EDIT_SHELF_LIST_QUERY_TITLE_LIST = "DisplayEditShelfListUseCase#queryTitleList"
    const val TRACE_NAME_DISPLAY_EDIT_SHELF_LIST_SET_LOCK_STATUS = "DisplayEditShelfListUseCase#setLockStatus"
    const val TRACE_NAME_DISPLAY_FOLLOWING_COLLECTIONS_IS_SHOW_UN_LOCK_VIEW = "DisplayFollowingCollectionsUseCase#isShowUnLockView"
    const val TRACE_NAME_DISPLAY_FOLLOWING_COLLECTIONS_SET_LOCK_STATUS = "DisplayFollowingCollectionsUseCase#setLockStatus"
    const val TRACE_NAME_DISPLAY_INFO_LIST_IS_LOGGED_IN = "DisplayInfoListUseCase#isLoggedIn"
    const val TRACE_NAME_DISPLAY_INFO_LIST_IS_SHOW_UN_LOCK_VIEW = "DisplayInfoListUseCase#isShowUnLockView"
    const val TRACE_NAME_DISPLAY_INFO_LIST_SET_LOCK_STATUS = "DisplayInfoListUseCase#setLockStatus"
    /**
     * The ItemCell conversion names here and the TitleCell ones further down differ only in the
     * class part of their values. That part alone keeps them apart as keys, so both conversions
     * can be timed at once.
     */
    const val TRACE_NAME_DISPLAY_ITEM_CELL_CONVERT_JSON_TO_VIEW_MODEL = "DisplayItemCellUseCase#convertJsonToViewModel"
    const val TRACE_NAME_DISPLAY_ITEM_CELL_CONVERT_VIEW_MODEL_TO_JSON = "DisplayItemCellUseCase#convertViewModelToJson"
    const val TRACE_NAME_DISPLAY_ITEM_DETAIL_CONVERT_ITEM = "DisplayItemDetailUseCase#convertItem"
    const val TRACE_NAME_DISPLAY_ITEM_DETAIL_GET_APPLICATION_VERSION = "DisplayItemDetailUseCase#getApplicationVersion"
    const val TRACE_NAME_DISPLAY_ITEM_DETAIL_GET_CONTINUATION_COLLECTION_ITEM_LIST = "DisplayItemDetailUseCase#getContinuationCollectionItemList"
    const val TRACE_NAME_DISPLAY_ITEM_DETAIL_GET_ITEM = "DisplayItemDetailUseCase#getItem"
    const val TRACE_NAME_DISPLAY_ITEM_DETAIL_GET_ITEM_LIST = "DisplayItemDetailUseCase#getItemList"
    const val TRACE_NAME_DISPLAY_ITEM_DETAIL_GET_NEXT_ITEM = "DisplayItemDetailUseCase#getNextItem"
    const val TRACE_NAME_DISPLAY_ITEM_DETAIL_GET_READ_END_PAGE = "DisplayItemDetailUseCase#getReadEndPage"
    const val TRACE_NAME_DISPLAY_ITEM_DETAIL_GET_TITLE = "DisplayItemDetailUseCase#getTitle"
    const val TRACE_NAME_DISPLAY_ITEM_DETAIL_IS_IGNORE_SHOW_BROWSER_CONFIRM = "DisplayItemDetailUseCase#isIgnoreShowBrowserConfirm"
    const val TRACE_NAME_DISPLAY_ITEM_DETAIL_IS_LOGIN = "DisplayItemDetailUseCase#isLogin"
    const val TRACE_NAME_DISPLAY_ITEM_DETAIL_IS_MAGAZINE_UNLIMITED_MEMBER = "DisplayItemDetailUseCase#isMagazineUnlimitedMember"
    const val TRACE_NAME_DISPLAY_ITEM_DETAIL_IS_SHOW_UN_LOCK_VIEW = "DisplayItemDetailUseCase#isShowUnLockView"
    const val TRACE_NAME_DISPLAY_ITEM_DETAIL_SET_IGNORE_SHOW_BROWSER_CONFIRM = "DisplayItemDetailUseCase#setIgnoreShowBrowserConfirm"
    const val TRACE_NAME_DISPLAY_ITEM_DETAIL_SET_LOCK_STATUS = "DisplayItemDetailUseCase#setLockStatus"
    const val TRACE_NAME_DISPLAY_LOCAL_SETTING_GET_AGE = "DisplayLocalSettingUseCase#getAge"
    const val TRACE_NAME_DISPLAY_LOCAL_SETTING_GET_APPLICATION_VERSION = "DisplayLocalSettingUseCase#getApplicationVersion"
    const val TRACE_NAME_DISPLAY_LOCAL_SETTING_GET_FAQ_URL = "DisplayLocalSettingUseCase#getFaqUrl"
    const val TRACE_NAME_DISPLAY_LOCAL_SETTING_GET_SCREEN_ID = "DisplayLocalSettingUseCase#getScreenId"
    const val TRACE_NAME_DISPLAY_LOCAL_SETTING_IS_ENV_UNLIMITED_MEMBER = "DisplayLocalSettingUseCase#isEnvUnlimitedMember"
    const val TRACE_NAME_DISPLAY_LOCAL_SETTING_IS_MAGAZINE_UNLIMITED_MEMBER = "DisplayLocalSettingUseCase#isMagazineUnlimitedMember"
    const val TRACE_NAME_DISPLAY_LOCAL_SETTING_IS_NEXT_VOLUME_NOTIFY = "DisplayLocalSettingUseCase#isNextVolumeNotify"
    const val TRACE_NAME_DISPLAY_LOCAL_SETTING_IS_SAFE_SEARCH_ENABLE = "DisplayLocalSettingUseCase#isSafeSearchEnable"
    const val TRACE_NAME_DISPLAY_LOCAL_SETTING_IS_SAFE_SEARCH_MUTABLE = "DisplayLocalSettingUseCase#isSafeSearchMutable"
    const val TRACE_NAME_DISPLAY_LOCAL_SETTING_IS_SALE_NOTIFY = "DisplayLocalSettingUseCase#isSaleNotify"
    const val TRACE_NAME_DISPLAY_LOCAL_SETTING_IS_SHELF_LOCK = "DisplayLocalSettingUseCase#isShelfLock"
    const val TRACE_NAME_DISPLAY_LOCAL_SETTING_IS_STORE_NOTIFY = "DisplayLocalSettingUseCase#isStoreNotify"
    /**
     * As with TRACE_NAME_CREATE_INFO_NEAR_PLAY_END_CELL, the constant names in this group do not
     * match the class part of their values. Code that calls startTrace and stopTrace through the
     * constants pairs up correctly; anything matching on the reported name has to use the value.
     */
    const val TRACE_NAME_DISPLAY_NEAR_PLAY_END_GET_APPLICATION_VERSION = "DisplayIxriVexUseCase#getApplicationVersion"
    const val TRACE_NAME_DISPLAY_NEAR_PLAY_END_GET_LICENSE_INFO = "DisplayIxriVexUseCase#getLicenseInfo"
    const val TRACE_NAME_DISPLAY_NEAR_PLAY_END_GET_MEMBER_STATUS = "DisplayIxriVexUseCase#getMemberStatus"
    const val TRACE_NAME_DISPLAY_NEAR_PLAY_END_GET_READ_STATUS = "DisplayIxriVexUseCase#getReadStatus"
    const val TRACE_NAME_DISPLAY_NEAR_PLAY_END_IS_IGNORE_SHOW_BROWSER_CONFIRM = "DisplayIxriVexUseCase#isIgnoreShowBrowserConfirm"
    const val TRACE_NAME_DISPLAY_NEAR_PLAY_END_IS_LOGIN = "DisplayIxriVexUseCase#isLogin"
    const val TRACE_NAME_DISPLAY_NEAR_PLAY_END_IS_SUBSCRIPTION_MEMBER = "DisplayIxriVexUseCase#isSubscriptionMember"
    const val TRACE_NAME_DISPLAY_NEAR_PLAY_END_SET_IGNORE_SHOW_BROWSER_CONFIRM = "DisplayIxriVexUseCase#setIgnoreShowBrowserConfirm"
    const val TRACE_NAME_DISPLAY_NEW_CREATE_SHELF_GET_DIRECTORY_COUNT = "DisplayNewCreateShelfUseCase#getDirectoryCount"
    const val TRACE_NAME_DISPLAY_NEW_CREATE_SHELF_IS_SHELF_LOCK = "DisplayNewCreateShelfUseCase#isShelfLock"
    const val TRACE_NAME_DISPLAY_NEXT_VOLUME_ITEM_IS_SHOW_UN_LOCK_VIEW = "DisplayNextVolumeItemUseCase#isShowUnLockView"
    const val TRACE_NAME_DISPLAY_NEXT_VOLUME_ITEM_SET_LOCK_STATUS = "DisplayNextVolumeItemUseCase#setLockStatus"
    const val TRACE_NAME_DISPLAY_NOTIFICATION_SETTING_IS_NEXT_VOLUME_NOTIFY = "DisplayNotificationSettingUseCase#isNextVolumeNotify"
    const val TRACE_NAME_DISPLAY_NOTIFICATION_SETTING_IS_SALE_NOTIFY = "DisplayNotificationSettingUseCase#isSaleNotify"
    const val TRACE_NAME_DISPLAY_NOTIFICATION_SETTING_IS_STORE_NOTIFY = "DisplayNotificationSettingUseCase#isStoreNotify"
    const val TRACE_NAME_DISPLAY_RECOMMEND_CONTENTS_FETCH_RECOMMEND_LIST = "DisplayRecommendContentsUseCase#fetchRecommendList"
    const val TRACE_NAME_DISPLAY_RECOMMEND_CONTENTS_GET_APPLICATION_VERSION = "DisplayRecommendContentsUseCase#getApplicationVersion"
    const val TRACE_NAME_DISPLAY_RECOMMEND_CONTENTS_IS_IGNORE_SHOW_BROWSER_CONFIRM = "DisplayRecommendContentsUseCase#isIgnoreShowBrowserConfirm"
    const val TRACE_NAME_DISPLAY_RECOMMEND_CONTENTS_IS_LOGGED_IN = "DisplayRecommendContentsUseCase#isLoggedIn"
    const val TRACE_NAME_DISPLAY_RECOMMEND_CONTENTS_IS_SHOW_UN_LOCK_VIEW = "DisplayRecommendContentsUseCase#isShowUnLockView"
    const val TRACE_NAME_DISPLAY_RECOMMEND_CONTENTS_SET_IGNORE_SHOW_BROWSER_CONFIRM = "DisplayRecommendContentsUseCase#setIgnoreShowBrowserConfirm"
    /**
     * The same mismatch holds for this group. The constant names say RECOMMEND_ITEM_LIST_INFO,
     * while every value, including
     * TRACE_NAME__DISPLAY_RECOMMEND_ITEM_LIST_INFO_GET_CONTENTS_OBTAIN_ACTUAL further down, uses
     * the class part shown here.
     */
    const val TRACE_NAME_DISPLAY_RECOMMEND_ITEM_LIST_INFO_GET_APPLICATION_VERSION = "DisplayWellaLioInfoUseCase#getApplicationVersion"
    const val TRACE_NAME_DISPLAY_RECOMMEND_ITEM_LIST_INFO_GET_ITEM_LIST = "DisplayWellaLioInfoUseCase#getItemList"
    const val TRACE_NAME_DISPLAY_RECOMMEND_ITEM_LIST_INFO_GET_LICENSE_INFO = "DisplayWellaLioInfoUseCase#getLicenseInfo"
    const val TRACE_NAME_DISPLAY_RECOMMEND_ITEM_LIST_INFO_IS_IGNORE_SHOW_BROWSER_CONFIRM = "DisplayWellaLioInfoUseCase#isIgnoreShowBrowserConfirm"
    const val TRACE_NAME_DISPLAY_RECOMMEND_ITEM_LIST_INFO_IS_LOGGED_IN = "DisplayWellaLioInfoUseCase#isLoggedIn"
    const val TRACE_NAME_DISPLAY_RECOMMEND_ITEM_LIST_INFO_IS_LOGIN = "DisplayWellaLioInfoUseCase#isLogin"
    const val TRACE_NAME_DISPLAY_RECOMMEND_ITEM_LIST_INFO_IS_SHOW_UN_LOCK_VIEW = "DisplayWellaLioInfoUseCase#isShowUnLockView"
    const val TRACE_NAME_DISPLAY_RECOMMEND_ITEM_LIST_INFO_SET_IGNORE_SHOW_BROWSER_CONFIRM = "DisplayWellaLioInfoUseCase#setIgnoreShowBrowserConfirm"
    const val TRACE_NAME_DISPLAY_RECOMMEND_ITEM_LIST_INFO_SET_LOCK_STATUS = "DisplayWellaLioInfoUseCase#setLockStatus"
    const val TRACE_NAME_DISPLAY_SALE_INFO_GET_SALE_LIST = "DisplaySaleInfoUseCase#getSaleList"
    const val TRACE_NAME_DISPLAY_SEARCH_HISTORY_IS_SAFE_SEARCH_MUTABLE = "DisplaySearchHistoryUseCase#isSafeSearchMutable"
    const val TRACE_NAME_DISPLAY_SEARCH_HISTORY_IS_SHOW_UN_LOCK_VIEW = "DisplaySearchHistoryUseCase#isShowUnLockView"
    const val TRACE_NAME_DISPLAY_SEARCH_HISTORY_SET_LOCK_STATUS = "DisplaySearchHistoryUseCase#setLockStatus"
    const val TRACE_NAME_DISPLAY_SEARCH_RESULT_CHECK_COLLECTION = "DisplaySearchResultUseCase#checkCollection"
    const val TRACE_NAME_DISPLAY_SEARCH_RESULT_GET_LOCK_STATUS = "DisplaySearchResultUseCase#getLockStatus"
    /**
     * Two keys for one method. While a trace under _1 is running, a start under _2 is recorded
     * separately instead of being dropped, and each one must be stopped by its own name.
     */
    const val TRACE_NAME_DISPLAY_SEARCH_RESULT_GET_STRING_1 = "DisplaySearchResultUseCase#getString_1"
    const val TRACE_NAME_DISPLAY_SEARCH_RESULT_GET_STRING_2 = "DisplaySearchResultUseCase#getString_2"
    const val TRACE_NAME_DISPLAY_SEARCH_RESULT_IS_LOGGED_IN = "DisplaySearchResultUseCase#isLoggedIn"
    const val TRACE_NAME_DISPLAY_SEARCH_RESULT_IS_SAFE_SEARCH_ENABLE = "DisplaySearchResultUseCase#isSafeSearchEnable"
    const val TRACE_NAME_DISPLAY_SEARCH_RESULT_IS_SAFE_SEARCH_MUTABLE = "DisplaySearchResultUseCase#isSafeSearchMutable"
    const val TRACE_NAME_DISPLAY_SEARCH_RESULT_SET_LOCK_STATUS = "DisplaySearchResultUseCase#setLockStatus"
    const val TRACE_NAME_DISPLAY_SHELF_GET_LOCK_STATUS = "DisplayShelfUseCase#getLockStatus"
    const val TRACE_NAME_DISPLAY_SHELF_GET_MEMBER_STATUS = "DisplayShelfUseCase#getMemberStatus"
    const val TRACE_NAME_DISPLAY_SHELF_IS_LOGGED_IN = "DisplayShelfUseCase#isLoggedIn"
    const val TRACE_NAME_DISPLAY_SHELF_IS_SHOW_UN_LOCK_VIEW = "DisplayShelfUseCase#isShowUnLockView"
    const val TRACE_NAME_DISPLAY_SHELF_IS_UPDATE_FROMCURRENT_APP = "DisplayShelfUseCase#isUpdateFromCurrentApp"
    const val TRACE_NAME_DISPLAY_SHELF_QUERY_SHELF_LIST = "DisplayShelfUseCase#queryShelfList"
    const val TRACE_NAME_DISPLAY_SHELF_SET_LOCK_STATUS = "DisplayShelfUseCase#setLockStatus"
    const val TRACE_NAME_DISPLAY_SHELF_UPDATE_SHELF_THUMBNAIL_AND_COUNT = "DisplayShelfUseCase#updateShelfThumbnailAndCount"
    const val TRACE_NAME_DISPLAY_TIMELINE_DELETE_DOWNLOAD_HISTORY_IN_DOWNLOADING = "DisplayTimelineUseCase#deleteTimelineDownloadHistoryInDownloading"
    const val TRACE_NAME_DISPLAY_TIMELINE_GET_APPLICATION_VERSION = "DisplayTimelineUseCase#getApplicationVersion"
    const val TRACE_NAME_DISPLAY_TIMELINE_IS_IGNORE_SHOW_BROWSER_CONFIRM = "DisplayTimelineUseCase#isIgnoreShowBrowserConfirm"
    const val TRACE_NAME_DISPLAY_TIMELINE_IS_SHOW_UN_LOCK_VIEW = "DisplayTimelineUseCase#isShowUnLockView"
    const val TRACE_NAME_DISPLAY_TIMELINE_SET_IGNORE_SHOW_BROWSER_CONFIRM = "DisplayTimelineUseCase#setIgnoreShowBrowserConfirm"
    const val TRACE_NAME_DISPLAY_TIMELINE_SET_LOCK_STATUS = "DisplayTimelineUseCase#setLockStatus"
    const val TRACE_NAME_DISPLAY_TITLE_CELL_CONVERT_JSON_TO_VIEW_MODEL = "DisplayTitleCellUseCase#convertJsonToViewModel"
    const val TRACE_NAME_DISPLAY_TITLE_CELL_CONVERT_VIEW_MODEL_TO_JSON = "DisplayTitleCellUseCase#convertViewModelToJson"
    const val TRACE_NAME_DISPLAY_TITLE_DETAIL_CONVERT_ITEM = "DisplayTitleDetailUseCase#convertItem"
    const val TRACE_NAME_DISPLAY_TITLE_DETAIL_GET_APPLICATION_VERSION = "DisplayTitleDetailUseCase#getApplicationVersion"
    const val TRACE_NAME_DISPLAY_TITLE_DETAIL_GET_CONTINUATION_COLLECTION_ITEM_LIST = "DisplayTitleDetailUseCase#getContinuationCollectionItemList"
    const val TRACE_NAME_DISPLAY_TITLE_DETAIL_GET_ITEM_LIST = "DisplayTitleDetailUseCase#getItemList"
    const val TRACE_NAME_DISPLAY_TITLE_DETAIL_GET_LICENSE_LIST = "DisplayTitleDetailUseCase#getLicenseList"
    const val TRACE_NAME_DISPLAY_TITLE_DETAIL_GET_READ_END_PAGE = "DisplayTitleDetailUseCase#getReadEndPage"
    const val TRACE_NAME_DISPLAY_TITLE_DETAIL_GET_TITLE = "DisplayTitleDetailUseCase#getTitle"
    const val TRACE_NAME_DISPLAY_TITLE_DETAIL_IS_IGNORE_SHOW_BROWSER_CONFIRM = "DisplayTitleDetailUseCase#isIgnoreShowBrowserConfirm"
    const val TRACE_NAME_DISPLAY_TITLE_DETAIL_IS_LOGIN = "DisplayTitleDetailUseCase#isLogin"
    const val TRACE_NAME_DISPLAY_TITLE_DETAIL_IS_MAGAZINE_UNLIMITED_MEMBER = "DisplayTitleDetailUseCase#isMagazineUnlimitedMember"
    const val TRACE_NAME_DISPLAY_TITLE_DETAIL_IS_SUBSCRIPTION_MEMBER = "DisplayTitleDetailUseCase#isSubscriptionMember"
    const val TRACE_NAME_DISPLAY_TITLE_DETAIL_SET_IGNORE_SHOW_BROWSER_CONFIRM = "DisplayTitleDetailUseCase#setIgnoreShowBrowserConfirm"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_EDIT_DELETE_TITLE = "DisplayTitleListEditUseCase#deleteTitle"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_EDIT_GET_CATEGORY_LIST = "DisplayTitleListEditUseCase#getCategoryList"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_EDIT_GET_COLUMN_COUNT = "DisplayTitleListEditUseCase#getColumnCount"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_EDIT_GET_DIRECTORY_SECTION_LIST = "DisplayTitleListEditUseCase#getDirectorySectionList"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_EDIT_GET_ORDER = "DisplayTitleListEditUseCase#getOrder"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_EDIT_GET_TITLE_DISPLAY_FORMAT = "DisplayTitleListEditUseCase#getTitleDisplayFormat"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_EDIT_IS_SHOW_UN_LOCK_VIEW = "DisplayTitleListEditUseCase#isShowUnLockView"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_EDIT_QUERY_ALL_TITLE = "DisplayTitleListEditUseCase#queryAllTitle"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_EDIT_QUERY_SHELF_TITLE = "DisplayTitleListEditUseCase#queryShelfTitle"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_EDIT_QUERY_STAR_TITLE = "DisplayTitleListEditUseCase#queryStarTitle"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_EDIT_QUERY_TITLE_COUNT = "DisplayTitleListEditUseCase#queryTitleCount"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_EDIT_SET_DISPLAY_FORMAT = "DisplayTitleListEditUseCase#setDisplayFormat"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_EDIT_SET_LOCK_STATUS = "DisplayTitleListEditUseCase#setLockStatus"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_EDIT_SET_ORDER = "DisplayTitleListEditUseCase#setOrder"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_GET_CATEGORY_LIST = "DisplayTitleListUseCase#getCategoryList"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_GET_COLUMN_COUNT = "DisplayTitleListUseCase#getColumnCount"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_GET_DIRECTORY_SECTION_LIST = "DisplayTitleListUseCase#getDirectorySectionList"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_GET_LOCK_STATUS = "DisplayTitleListUseCase#getLockStatus"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_GET_MEMBER_STATUS = "DisplayTitleListUseCase#getMemberStatus"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_GET_ORDER = "DisplayTitleListUseCase#getOrder"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_GET_STRING = "DisplayTitleListUseCase#getString"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_GET_TITLE_DISPLAY_FORMAT = "DisplayTitleListUseCase#getTitleDisplayFormat"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_IN_ALL_SHELF_QUERY_ALL_TITLE = "DisplayTitleListInAllShelfUseCase#queryAllTitle"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_IS_SHOW_UN_LOCK_VIEW = "DisplayTitleListUseCase#isShowUnLockView"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_QUERY_ALL_TITLE = "DisplayTitleListUseCase#queryAllTitle"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_QUERY_SHELF_TITLE = "DisplayTitleListUseCase#queryShelfTitle"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_QUERY_STAR_TITLE = "DisplayTitleListUseCase#queryStarTitle"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_SET_DISPLAY_FORMAT = "DisplayTitleListUseCase#setDisplayFormat"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_SET_LOCK_STATUS = "DisplayTitleListUseCase#setLockStatus"
    const val TRACE_NAME_DISPLAY_TITLE_LIST_SET_ORDER = "DisplayTitleListUseCase#setOrder"
    const val TRACE_NAME_DOWNLOAD_CANCEL_DOWNLOAD_1 = "DownloadUseCase#cancelDownload_1"
    const val TRACE_NAME_DOWNLOAD_CANCEL_DOWNLOAD_2 = "DownloadUseCase#cancelDownload_2"
    const val TRACE_NAME_DOWNLOAD_DELETE_DOWNLOAD_CACHE = "DownloadUseCase#deleteDownloadCache"
    const val TRACE_NAME_DOWNLOAD_REQUEST_SCHEME_CHECK_FIRST_STARTUP = "DownloadRequestSchemeUseCase#checkFirstStartup"
    const val TRACE_NAME_DOWNLOAD_REQUEST_SCHEME_CHECK_LAUNCH_INTENT = "DownloadRequestSchemeUseCase#checkLaunchIntent"
    const val TRACE_NAME_DOWNLOAD_REQUEST_SCHEME_CHECK_NEW_LAUNCH_INTENT = "DownloadRequestSchemeUseCase#checkNewLaunchIntent"
    const val TRACE_NAME_DOWNLOAD_REQUEST_SCHEME_START_DOWNLOAD = "DownloadRequestSchemeUseCase#startDownload"
    const val TRACE_NAME_DOWNLOAD_REQUEST_SCHEME_SYNC_ITEM_DETAIL_TITLE_SERIES = "DownloadRequestSchemeUseCase#syncItemDetailTitleSeries"
    /**
     * Dotted Class.method names mark traces around calls into other classes rather than use cases.
     * They are keyed, started and stopped the same way as every other name.
     */
    const val TRACE_NAME_DRM_MANAGER_AUTHORIZE = "DrmManager.authorize"
    const val TRACE_NAME_DRM_MANAGER_CONSTRUCTOR = "DrmManager.constructor"
    const val TRACE_NAME_DRM_MANAGER_DEVICE_ID = "DrmManager.deviceId"
    const val TRACE_NAME_DRM_MANAGER_DE_AUTHORIZE = "DrmManager.deAuthorize"
    const val TRACE_NAME_DRM_MANAGER_DOWNLOAD = "DrmManager.download"
    const val TRACE_NAME_DRM_MANAGER_GET_LICENSE_INFO = "DrmManager.getLicenseInfo"
    const val TRACE_NAME_DRM_MANAGER_IS_ACTIVATED = "DrmManager.isActivated"
    const val TRACE_NAME_DRM_MANAGER_IS_INITIALIZED = "DrmManager.isInitialized"
    const val TRACE_NAME_DRM_MANAGER_SHUTDOWN = "DrmManager.shutdown"
    /**
     * A separate key from TRACE_NAME_START_LOG_OUTPUT. Each value names its own method to be timed
     * rather than the two ends of one trace, so a trace started under one is not ended by
     * stopTrace with the other.
     */
    const val TRACE_NAME_END_LOG_OUTPUT = "LogOutputUseCase#endLogOutput"
    const val TRACE_NAME_EXECUTE_DOWNLOAD = "DownloadUseCase#executeDownload"
    const val TRACE_NAME_FETCH_CATEGORY_BY_ID = "FetchCategoryUseCase#fetchCategoryById"
    const val TRACE_NAME_FETCH_CORE_TOKEN_GET_CODE = "FetchCoreTokenUseCase#getCode"
    const val TRACE_NAME_FETCH_CORE_TOKEN_GET_MESSAGE = "FetchCoreTokenUseCase#getMessage"
    const val TRACE_NAME_FETCH_CORE_TOKEN_IS_SUCCESS = "FetchCoreTokenUseCase#isSuccess"
    const val TRACE_NAME_FETCH_CRITERIA_LIST = "FetchSavedSearchCriteriaUseCase#fetchCriteriaList"
    const val TRACE_NAME_FETCH_FOLLOW_COLLECTION_ID = "CheckFollowUseCase#fetchFollowCollectionId"
    const val TRACE_NAME_FETCH_FOLLOW_COLLECTION_LIST = "DisplayFollowingCollectionsUseCase#fetchFollowCollectionList"
    const val TRACE_NAME_FETCH_ITEMS = "FetchItemDetailUseCase#fetchItems"
    const val TRACE_NAME_FETCH_ITEMS_WITH_AID_LIST = "FetchItemDetailUseCase#fetchItemsWithAidList"
    const val TRACE_NAME_FETCH_ITEM_DETAIL_LIST = "FetchItemDetailUseCase#fetchItemDetailList"
    const val TRACE_NAME_FETCH_ITEM_LIST = "DisplayItemListAddWishListUseCase#fetchItemList"
    const val TRACE_NAME_FETCH_PASS_CODE = "CheckNowLoggedInUseCase#fetchPassCode"
    /**
     * Non-ASCII values are passed to newTrace and used as keys exactly as declared. stopTrace
     * finds the trace only when given the same string, so a retyped copy that differs in any
     * character is a different key.
     */
    const val TRACE_NAME_FETCH_POINT = "ポイント数取得"
    const val TRACE_NAME_FETCH_RECOMMEND = "おすすめ情報取得"
    const val TRACE_NAME_FETCH_RECOMMEND_CONTENT_DETAIL = "DisplayRecommendContentsUseCase#fetchRecommendContentDetail"
    const val TRACE_NAME_FETCH_RECOMMEND_MORE_LIST = "GetRecommendOtherItemUseCase#fetchRecommendMoreList"
    const val TRACE_NAME_FETCH_SALE_INFO = "セール情報取得"
    const val TRACE_NAME_FETCH_SAME_AUTHOR = "GetSameAuthorTitleUseCase#fetchSameAuthor"
    const val TRACE_NAME_FETCH_SEARCH_CRITERIA = "保存した検索条件取得"
    const val TRACE_NAME_FETCH_SEARCH_CRITERIA_LIST = "AccessSavedSearchCriteriaUseCase#fetchSearchCriteriaList"
    const val TRACE_NAME_FETCH_TIMELINE = "FetchTimelineUseCase#fetchTimeline"
    const val TRACE_NAME_FETCH_TITLE = "DisplayItemListAddWishListUseCase#fetchTitle"
    const val TRACE_NAME_FETCH_TOKEN = "FetchCoreTokenUseCase#fetchToken"
    const val TRACE_NAME_FETCH_USER_SUBSCRIPTION = "ユーザ加入コース取得"
    const val TRACE_NAME_FETCH_WISHLIST_GET_LICENSE_LIST = "FetchWishlistUseCase#getLicenseList"
    const val TRACE_NAME_FETCH_WISH_COUNT = "♡件数取得"
    const val TRACE_NAME_FETCH_WISH_ITEM_A_ID_IN_ALL_CATEGORY = "FetchWishlistUseCase#fetchWishItemAIdInAllCategory"
    const val TRACE_NAME_FILTER = "DisplayItemListAddWishListUseCase#filter"
    /**
     * Dotted names for traces around Firebase SDK calls. Each startTrace calls
     * FirebasePerformance.getInstance and newTrace before the Trace starts, so that setup falls
     * outside the measured span.
     */
    const val TRACE_NAME_FIREBASE_ANALYTICS_GET_INSTANCE = "FirebaseAnalytics.getInstance"
    const val TRACE_NAME_FIREBASE_ANALYTICS_LOG_EVENT = "FirebaseAnalytics.logEvent"
    const val TRACE_NAME_FIREBASE_CRASHLYTICS_GET_INSTANCE = "FirebaseCrashlytics.getInstance"
    const val TRACE_NAME_FIREBASE_CRASHLYTICS_LOG = "FirebaseCrashlytics.log"
    const val TRACE_NAME_FIREBASE_CRASHLYTICS_SET_CRASHLYTICS_COLLECTION_ENABLED = "FirebaseCrashlytics.setCrashlyticsCollectionEnabled"
    const val TRACE_NAME_FIREBASE_CRASHLYTICS_SET_CUSTOM_KEY = "FirebaseCrashlytics.setCustomKey"
    const val TRACE_NAME_FIREBASE_MESSAGING_GET_TOKEN = "FirebaseMessaging.token"
    const val TRACE_NAME_FIREBASE_REMOTE_CONFIG_FETCH_AND_ACTIVATE = "FirebaseRemoteConfig.fetchAndActivate"
    const val TRACE_NAME_FIREBASE_REMOTE_CONFIG_GET_BOOLEAN = "FirebaseRemoteConfig.getBoolean"
    const val TRACE_NAME_FIREBASE_REMOTE_CONFIG_GET_INSTANCE = "FirebaseRemoteConfig.getInstance"
    const val TRACE_NAME_FIREBASE_REMOTE_CONFIG_GET_STRING = "FirebaseRemoteConfig.getString"
    const val TRACE_NAME_FIREBASE_REMOTE_CONFIG_SETTINGS_BUILD = "FirebaseRemoteConfigSettings.Builder.build"
    const val TRACE_NAME_FIREBASE_REMOTE_CONFIG_SET_CONFIG_SETTINGS_ASYNC = "FirebaseRemoteConfig.setConfigSettingsAsync"
    const val TRACE_NAME_FIXED_DB = "SyncMnhFixedUseCase#fixedDb"
    const val TRACE_NAME_FONT_DECRYPTER_CONSTRUCTOR = "FontDecrypter.constructor"
    const val TRACE_NAME_FONT_DECRYPTER_DECRYPT_FONT = "FontDecrypter.decryptFont"
    const val TRACE_NAME_FONT_DOWNLOAD = "font_download"
    const val TRACE_NAME_FORCE_LOCAL_DE_AUTHORIZE = "DownloadUseCase#forceLocalDeAuthorize"
    const val TRACE_NAME_GET = "DownloadUseCase#get"
    const val TRACE_NAME_GET_ALACARTE_REMAIN = "DisplayCellUseCase#getAlacarteRemain"
    const val TRACE_NAME_GET_ALL_CRITERIA_LIST = "GetSavedSearchCriteriaUseCase#getAllCriteriaList"
    const val TRACE_NAME_GET_ALL_ITEM_READ_COUNT = "DisplayShelfUseCase#getAllItemReadCount"
    const val TRACE_NAME_GET_ALL_SEARCH_HISTORY_LIST = "DisplaySearchHistoryUseCase#getAllSearchHistoryList"
    const val TRACE_NAME_GET_AUTO_SYNC_DATE_PURCHASED_HISTORY = "GetLastSyncDateUseCase#getAutoSyncDatePurchasedHistory"
    const val TRACE_NAME_GET_AUTO_SYNC_DATE_READ_STATUS = "GetLastSyncDateUseCase#getAutoSyncDateReadStatus"
    const val TRACE_NAME_GET_AUTO_SYNC_DATE_UNLIMITED_HISTORY = "GetLastSyncDateUseCase#getAutoSyncDateUnlimitedHistory"
    const val TRACE_NAME_GET_BOOKMARK = "GetBookmarkUseCase#getBookmark"
    const val TRACE_NAME_GET_BOOK_INFO = "DisplayWellaLioInfoUseCase#getBookInfo"
    /**
     * Bare method names with no class part. TRACE_NAME_GET_BOOKMARK and TRACE_NAME_GET_BOOK_MARK
     * have different values, so they are separate keys even though their constant names differ
     * only by an underscore.
     */
    const val TRACE_NAME_GET_BOOK_MARK = "getBookMark"
    const val TRACE_NAME_GET_BOOK_SHELF = "getBookShelf"
    const val TRACE_NAME_GET_BOOK_SHELF_DETAIL = "getBookShelfDetail"
    const val TRACE_NAME_GET_BOOK_SHELF_LIST = "getBookShelfList"
    const val TRACE_NAME_GET_BUTTON_TYPE = "DisplayWellaLioInfoUseCase#getButtonType"
    const val TRACE_NAME_GET_CART_INFO = "getCartInfo"
    const val TRACE_NAME_GET_CATEGORY = "DisplayInputCategoryUseCase#getCategory"
    const val TRACE_NAME_GET_CATEGORY_GET_CATEGORY_LIST = "GetCategoryUseCase#getCategoryList"
    const val TRACE_NAME_GET_CATEGORY_LIST_SAFE_SEARCH = "GetCategoryUseCase#getCategoryListSafeSearch"
    const val TRACE_NAME_GET_COLLECTION_ITEM_LIST = "DisplayItemDetailUseCase#getCollectionItemList"
    const val TRACE_NAME_GET_COLLECTION_TITLE = "DisplayTitleDetailUseCase#getCollectionTitle"
    const val TRACE_NAME_GET_CONTENTS_EXTERNAL_CACHE_FILES = "Sdk30MigrationDataUseCase#getContentsExternalCacheFiles"
    const val TRACE_NAME_GET_CONTENTS_INTERNAL_CACHE_FILES = "Sdk30MigrationDataUseCase#getContentsInternalCacheFiles"
    const val TRACE_NAME_GET_CONTENTS_OBTAIN_ACTUAL = "getContentsObtainActual"
    const val TRACE_NAME_GET_CORE_TOKEN = "getCoreToken"
    const val TRACE_NAME_GET_DELETE_ITEM = "GetDeleteItemUseCase#getAllHiddenItem"
    const val TRACE_NAME_GET_DEVICE_AUTH_CORE_API_CODE = "LoginUseCase#getDeviceAuthCoreApiCode"
    const val TRACE_NAME_GET_DEVICE_AUTH_ERROR_TYPE = "LoginUseCase#getDeviceAuthErrorType"
    const val TRACE_NAME_GET_DEVICE_AUTH_RESULT_CODE = "LoginUseCase#getDeviceAuthResultCode"
    const val TRACE_NAME_GET_DEVICE_ID = "DownloadUseCase#getDeviceId"
    const val TRACE_NAME_GET_DEVICE_INFO = "DisplayTitleListEditUseCase#getDeviceInfo"
    const val TRACE_NAME_GET_DIGIT_NUMBER = "DisplayKddiInfoUseCase#getDigitNumber"
    const val TRACE_NAME_GET_DIRECTORY_TITLE_RELATION_1 = "DisplayTitleListEditUseCase#getDirectoryTitleRelation_1"
    const val TRACE_NAME_GET_DIRECTORY_TITLE_RELATION_2 = "DisplayTitleListEditUseCase#getDirectoryTitleRelation_2"
    const val TRACE_NAME_GET_DOWNLOADED_STORAGE_TYPE = "DisplayCellUseCase#getDownloadedStorageType"
    const val TRACE_NAME_GET_DOWNLOAD_CONTENTS_SRVC_DRMID = "getDownloadContentsSrvcDrmid"
    const val TRACE_NAME_GET_DOWNLOAD_ERROR_ITEM = "GetDownloadErrorItemUseCase#getDownloadErrorItem"
    const val TRACE_NAME_GET_DOWN_LOAD_STATUS = "DisplayIxriVexUseCase#getDownLoadStatus"
    const val TRACE_NAME_GET_DRM_ID_RESULT = "AuthorizeUseCase#getDrmIdResult"
    const val TRACE_NAME_GET_DRM_LICENSE_FILE_PATH = "IsValidAuthenticationUseCase#getDrmLicenseFilePath"
    const val TRACE_NAME_GET_DRM_SERVICE_ID = "IsValidAuthenticationUseCase#getDrmServiceId"
    const val TRACE_NAME_GET_ERROR_MESSAGE_1 = "DisplayErrorDialogUseCase#getErrorMessage_1"
    const val TRACE_NAME_GET_ERROR_MESSAGE_2 = "DisplayErrorDialogUseCase#getErrorMessage_2"
    const val TRACE_NAME_GET_EXPIRED_LIST = "DeleteTitleUseCase#getExpiredList"
    const val TRACE_NAME_GET_EXTERNAL_STORAGE_FREE = "GetStorageFreeSpaceUseCase#getExternalStorageFree"
    const val TRACE_NAME_GET_EXTERNAL_STORAGE_MNH_FILES = "BuildDatabaseFromMnhFileUseCase#getExternalStorageMnhFiles"
    const val TRACE_NAME_GET_EXTERNAL_STORAGE_PRIVATE_MNH_FILES = "BuildDatabaseFromMnhFileUseCase#getExternalStoragePrivateMnhFiles"
    const val TRACE_NAME_GET_FOLLOW_COLLECTION = "getFollowCollection"
    const val TRACE_NAME_GET_FORWARD_MATCH_KEYWORD = "DisplayInputKeywordUseCase#getForwardMatchKeyword"
    const val TRACE_NAME_GET_FREE_TYPE_STRING = "DisplayCellUseCase#getFreeTypeString"
    const val TRACE_NAME_GET_HIDDEN_BOOK = "getHiddenBook"
    /**
     * A bare method name and a UseCase#method name that end alike. The two values differ, so a
     * trace under TRACE_NAME_GET_HIGHLIGHT and one under TRACE_NAME_GET_HIGHLIGHT_GET_HIGHLIGHT
     * can run at the same time, one inside the other.
     */
    const val TRACE_NAME_GET_HIGHLIGHT = "getHighlight"
    const val TRACE_NAME_GET_HIGHLIGHT_GET_HIGHLIGHT = "GetHighlightUseCase#getHighlight"
    const val TRACE_NAME_GET_INFO_LIST = "DisplayNotificationInfoListUseCase#getInfoList"
    const val TRACE_NAME_GET_INTERNAL_STORAGE_MNH_FILES = "BuildDatabaseFromMnhFileUseCase#getInternalStorageMnhFiles"
    const val TRACE_NAME_GET_INTERNAL_STORAGE_PRIVATE_MNH_FILES = "BuildDatabaseFromMnhFileUseCase#getInternalStoragePrivateMnhFiles"
    const val TRACE_NAME_GET_IS_LOGIN = "LoginUseCase#getIsLogin"
    const val TRACE_NAME_GET_ITEM_UPDATE_COLLECTION_IDS = "DisplayTitleDetailUseCase#getItemUpdateCollectionIds"
    const val TRACE_NAME_GET_ITEM_UPDATE_DATE = "DisplayTitleDetailUseCase#getItemUpdateDate"
    const val TRACE_NAME_GET_LAST_API_CODE = "SendDeviceLogUseCase#getLastApiCode"
    const val TRACE_NAME_GET_LAST_SYNC_DATE = "DisplayRecommendSyncDateUseCase#getLastSyncDate"
    const val TRACE_NAME_GET_LAST_SYNC_DATE_OF_SHELF = "DisplayLocalSettingUseCase#getLastSyncDateOfShelf"
    const val TRACE_NAME_GET_LAUNCH_INTENT = "LaunchSchemeUseCase#getLaunchIntent"
    const val TRACE_NAME_GET_LICENCE_ERROR_MESSAGE = "DisplayErrorDialogUseCase#getLicenceErrorMessage"
    const val TRACE_NAME_GET_LICENSE_LABEL_1 = "DisplayCellUseCase#getLicenseLabel_1"
    const val TRACE_NAME_GET_LICENSE_LABEL_2 = "DisplayCellUseCase#getLicenseLabel_2"
    const val TRACE_NAME_GET_LICENSE_TYPE = "DisplayCellUseCase#getLicenseType"
    const val TRACE_NAME_GET_LIST_OR_GRID = "DisplayTitleDetailUseCase#getListOrGrid"
    const val TRACE_NAME_GET_MNH_FILE = "TransferFileUseCase#getMnhFile"
    const val TRACE_NAME_GET_NEAR_PLAY_END_COUNT = "DisplayIxriVexUseCase#getIxriVexCount"
    const val TRACE_NAME_GET_NEAR_PLAY_END_ITEM_LIST = "DisplayIxriVexUseCase#getIxriVexItemList"
    const val TRACE_NAME_GET_NEAR_PLAY_END_LIST = "DisplayIxriVexUseCase#getIxriVexList"
    const val TRACE_NAME_GET_NEAR_PLAY_END_READ_POS_LIST = "DisplayIxriVexUseCase#getIxriVexReadPosList"
    const val TRACE_NAME_GET_NEED_MOVE_TO_EXTERNAL_MNH_FILES = "Sdk30MigrationDataUseCase#getNeedMoveToExternalMnhFiles"
    const val TRACE_NAME_GET_NEED_MOVE_TO_INTERNAL_MNH_FILES = "Sdk30MigrationDataUseCase#getNeedMoveToInternalMnhFiles"
    const val TRACE_NAME_GET_NEW_ARRIVAL_NOTIFICATION_COUNT = "GetNewNotificationUseCase#getNewArrivalNotificationCount"
    const val TRACE_NAME_GET_NEW_PUBLICATION_LIST = "getNewPublicationList"
    const val TRACE_NAME_GET_NEXT_ITEM = "GetNextItemViewerUseCase#getNextItem"
    const val TRACE_NAME_GET_NEXT_ITEM_LIST = "GetNextItemViewerUseCase#getNextItemList"
    const val TRACE_NAME_GET_NEXT_ITEM_VIEWER_GET_APPLICATION_VERSION = "GetNextItemViewerUseCase#getApplicationVersion"
    const val TRACE_NAME_GET_NEXT_READ_ITEM_GET_APPLICATION_VERSION = "GetNextReadItemUseCase#getApplicationVersion"
    const val TRACE_NAME_GET_NEXT_READ_ITEM_GET_TARGET_NEXT_ITEM = "GetNextReadItemUseCase#getTargetNextItem"
    const val TRACE_NAME_GET_NEXT_VOLUME_GET_ITEM_DETAIL = "DisplayNextVolumeItemUseCase#getItemDetail"
    const val TRACE_NAME_GET_NEXT_VOLUME_LIST_CONTENTS_OBTAIN_ACTUAL = "DisplayNextVolumeItemUseCase#fetchContentsObtainActual"
    const val TRACE_NAME_GET_NEXT_VOLUME_LIST_FOLLOW = "DisplayNextVolumeItemUseCase#getNextVolumeListFollow"
    const val TRACE_NAME_GET_NEXT_VOLUME_LIST_FOR_YOU = "DisplayNextVolumeItemUseCase#getNextVolumeListForYou"
    const val TRACE_NAME_GET_NOTIFICATION_COUNT = "DisplayInfoListUseCase#getNotificationCount"
    const val TRACE_NAME_GET_NOTIFICATION_ID = "ReceivePushUseCase#getNotificationId"
    const val TRACE_NAME_GET_PERMISSION_ACCOUNTS = "RequestPermissionUseCase#getPermissionAccounts"
    const val TRACE_NAME_GET_PERMISSION_NOTIFICATION = "RequestPermissionUseCase#getPermissionNotification"
    const val TRACE_NAME_GET_PERMISSION_PHONE = "RequestPermissionUseCase#getPermissionPhone"
    const val TRACE_NAME_GET_PERMISSION_STORAGE = "RequestPermissionUseCase#getPermissionStorage"
    const val TRACE_NAME_GET_POINT = "DisplayUserStatusUseCase#getPoint"
    const val TRACE_NAME_GET_PURCHASED_HISTORY = "getPurchasedHistory"
    const val TRACE_NAME_GET_PURCHASE_UNLIMITED_HISTORY = "getPurchaseUnlimitedHistory"
    const val TRACE_NAME_GET_RANKING_ITEM_LIST = "DisplayWellaLioInfoUseCase#getRankingItemList"
    const val TRACE_NAME_GET_READING_STATUS_1 = "GetReadStatusUseCase#getReadingStatus_1"
    const val TRACE_NAME_GET_READING_STATUS_2 = "GetReadStatusUseCase#getReadingStatus_2"
    const val TRACE_NAME_GET_READ_END_CURRENT_POSITION = "GetReadEndPageUseCase#getReadEndCurrentPosition"
    const val TRACE_NAME_GET_READ_END_LAST_UPDATE_TIME = "GetReadEndPageUseCase#getReadEndLastUpdateTime"
    const val TRACE_NAME_GET_READ_END_PAGE = "getReadEndPage"
    const val TRACE_NAME_GET_READ_END_PAGE_GET_READ_END_PAGE = "GetReadEndPageUseCase#getReadEndPage"
    const val TRACE_NAME_GET_READ_PAGE = "DisplayIxriVexUseCase#getReadPage"
    const val TRACE_NAME_GET_READ_STATUS = "getReadStatus"
    const val TRACE_NAME_GET_READ_TYPE = "DisplayIxriVexUseCase#getReadType"
    const val TRACE_NAME_GET_RECOMMEND_ITEM_LIST = "DisplayWellaLioInfoUseCase#getWellaLio"
    const val TRACE_NAME_GET_RECOMMEND_OTHER_ITEM_FETCH_RECOMMEND_LIST = "GetRecommendOtherItemUseCase#fetchRecommendList"
    const val TRACE_NAME_GET_RECOMMEND_SETTING = "RecommendSettingUseCase#getRecommendSetting"
    const val TRACE_NAME_GET_RECOMMEND_UPDATE_DATE = "おすすめ画面更新日時取得"
    const val TRACE_NAME_GET_REGIST_TERMINAL_DRMID = "getRegistTerminalDrmid"
    const val TRACE_NAME_GET_RELEASE_TERMINAL_DRMID = "getReleaseTerminalDrmid"
    const val TRACE_NAME_GET_RESPONSE = "FetchCoreTokenUseCase#getResponse"
    const val TRACE_NAME_GET_SALE_INFO = "CreateSaleInfoUseCase#getSaleInfo"
    const val TRACE_NAME_GET_SALE_INFO_COUNT = "DisplaySaleInfoUseCase#getSaleInfoCount"
    const val TRACE_NAME_GET_SALE_LIST = "getSaleList"
    const val TRACE_NAME_GET_SALE_REMAIN = "DisplayCellUseCase#getSaleRemain"
    const val TRACE_NAME_GET_SALE_REMAINING_TIME = "CalculateSaleRemainingTimeUseCase#getSaleRemainingTime"
    const val TRACE_NAME_GET_SALE_TYPE_STRING = "DisplayCellUseCase#getSaleTypeString"
    const val TRACE_NAME_GET_SEARCH_SUGGEST = "DisplaySearchSuggestUseCase#getSearchSuggest"
    const val TRACE_NAME_GET_SELECT_TAB_POSITION = "DisplayTitleDetailUseCase#getSelectTabPosition"
    const val TRACE_NAME_GET_SERIES_FOLLOW_STATUS = "HasFollowTitleUseCase#getSeriesFollowStatus"
    const val TRACE_NAME_GET_SHELF = "DisplayItemDetailDeleteUseCase#getShelf"
    const val TRACE_NAME_GET_SHELF_LIST = "DisplayTitleListEditUseCase#getShelfList"
    const val TRACE_NAME_GET_SHELF_LOCK_STATUS_GET_LOCK_STATUS = "GetShelfLockStatusUseCase#getLockStatus"
    const val TRACE_NAME_GET_SHOW_DL_ONLY = "DisplayTitleDetailUseCase#getShowDlOnly"
    const val TRACE_NAME_GET_SHOW_UNREAD_OR_READING = "DisplayTitleDetailUseCase#getShowUnreadOrReading"
    const val TRACE_NAME_GET_SORT_MODE = "DisplayTitleDetailUseCase#getSortMode"
    const val TRACE_NAME_GET_SOUND_SETTING = "UpdateNotificationSettingUseCase#getSoundSetting"
    const val TRACE_NAME_GET_STAR = "GetStarUseCase#getStar"
    const val TRACE_NAME_GET_STAR_INFO = "getStarInfo"
    const val TRACE_NAME_GET_STATUS_WAIT_DOWNLOAD_LIST = "DownloadUseCase#getStatusWaitDownloadList"
    const val TRACE_NAME_GET_STORAGE_FREE = "GetStorageFreeSpaceUseCase#getStorageFree"
    const val TRACE_NAME_GET_STORAGE_TYPE = "DisplayLocalSettingUseCase#getStorageType"
    const val TRACE_NAME_GET_STORE_INTENT = "RatingDialogUseCase#getStoreIntent"
    const val TRACE_NAME_GET_TARGET_AID_LIST = "DownloadRequestSchemeUseCase#getTargetAidList"
    const val TRACE_NAME_GET_TARGET_ITEM = "ItemUseCase#getTargetItem"
    /**
     * Four keys for one method. Each is a separate traceMap entry, so up to four of these traces
     * can run at once, and a stopTrace under one suffix never ends a trace started under another.
     */
    const val TRACE_NAME_GET_TARGET_ITEM_LIST_1 = "ItemUseCase#getTargetItemList_1"
    const val TRACE_NAME_GET_TARGET_ITEM_LIST_2 = "ItemUseCase#getTargetItemList_2"
    const val TRACE_NAME_GET_TARGET_ITEM_LIST_3 = "ItemUseCase#getTargetItemList_3"
    const val TRACE_NAME_GET_TARGET_ITEM_LIST_4 = "ItemUseCase#getTargetItemList_4"
    const val TRACE_NAME_GET_TARGET_TITLE = "SearchTitleUseCase#getTargetTitle"
    const val TRACE_NAME_GET_TERMINAL_LIST_DRMID_APL = "getTerminalListDrmidApl"
    const val TRACE_NAME_GET_TIMELINE = "getTimeline"
    const val TRACE_NAME_GET_TIMELINE_ENTITY_LIST = "DisplayTimelineUseCase#getTimelineEntityList"
    const val TRACE_NAME_GET_TITLE_SERIES = "SyncTitleSeriesUseCase#getTitleSeries"
    const val TRACE_NAME_GET_TOKEN_RESPONSE = "LoginUseCase#getTokenResponse"
    const val TRACE_NAME_GET_TOKEN_RESPONSE_RESULT = "LoginUseCase#getTokenResponseResult"
    const val TRACE_NAME_GET_UNLIMITED_REMAIN_STRING = "DisplayCellUseCase#getUnlimitedRemainString"
    const val TRACE_NAME_GET_UNLIMITED_RESULT = "getUnlimitedResult"
    const val TRACE_NAME_GET_USER_ATTRIBUTE = "getUserAttribute"
    const val TRACE_NAME_GET_USER_AUTH_RESULT = "LoginUseCase#getUserAuthResult"
    const val TRACE_NAME_GET_USER_SUBSCRIPTION_LIST = "GetSimpleSubscriptionUseCase#getUserSubscriptionList"
    const val TRACE_NAME_GET_USER_SUBSCRIPTION_SERVICE = "getUserSubscriptionService"
    const val TRACE_NAME_GET_VIBRATION_SETTING = "UpdateNotificationSettingUseCase#getVibrationSetting"
    const val TRACE_NAME_GET_WEEKLY_AUTO_SYNC_DATE = "GetLastSyncDateUseCase#getWeeklyAutoSyncDate"
    const val TRACE_NAME_GET_WISHLIST = "GetWishlistUseCase#getWishlist"
    const val TRACE_NAME_GET_WISH_COUNT = "DisplayUserStatusUseCase#getWishCount"
    const val TRACE_NAME_GET_WISH_LIST = "DisplaySaleInfoUseCase#getWishList"
    const val TRACE_NAME_GLOBAL_MENU_CANCEL_APP_START_TRACE = "GlobalMenuUseCase#cancelAppStartTrace"
    const val TRACE_NAME_GLOBAL_MENU_GET_GLOBAL_MENU_POSITION = "GlobalMenuUseCase#getGlobalMenuPosition"
    const val TRACE_NAME_GLOBAL_MENU_IS_LOGIN = "GlobalMenuUseCase#isLogin"
    const val TRACE_NAME_GLOBAL_MENU_IS_RENEWAL_FIRST_LAUNCH = "GlobalMenuUseCase#isRenewalFirstLaunch"
    const val TRACE_NAME_GLOBAL_MENU_SET_GLOBAL_MENU_POSITION = "GlobalMenuUseCase#setGlobalMenuPosition"
    const val TRACE_NAME_HAS_STAR = "GetStarUseCase#hasStar"
    const val TRACE_NAME_HAS_WISHLIST = "GetWishlistUseCase#hasWishlist"
    const val TRACE_NAME_HIDDEN_ITEM_1 = "DeleteItemUseCase#hiddenItem_1"
    const val TRACE_NAME_HIDDEN_ITEM_2 = "DeleteItemUseCase#hiddenItem_2"
    const val TRACE_NAME_HIDDEN_ITEM_3 = "DeleteItemUseCase#hiddenItem_3"
    const val TRACE_NAME_HIDDEN_TITLE = "DeleteTitleUseCase#hiddenTitle"
    const val TRACE_NAME_IMPORT_CREDENTIAL = "ImportCredentialUseCase#importCredential"
    const val TRACE_NAME_INITIALIZE_APPLICATION = "InitializeApplicationUseCase#initializeApplication"
    const val TRACE_NAME_INSERT_1 = "ReceivePushUseCase#insert_1"
    const val TRACE_NAME_INSERT_2 = "ReceivePushUseCase#insert_2"
    const val TRACE_NAME_INSERT_READ_END_PAGE = "SetReadEndPageUseCase#insertReadEndPage"
    const val TRACE_NAME_INSERT_TITLE = "DisplayTitleListEditUseCase#insertTitle"
    const val TRACE_NAME_INSERT_TO_SHELF = "TitleListEditAddShelfUseCase#insertToShelf"
    const val TRACE_NAME_IS_ACCOUNT_PERMISSION_GRANTED = "RequestPermissionUseCase#isAccountPermissionGranted"
    const val TRACE_NAME_IS_AUTHORIZED = "IsValidAuthenticationUseCase#isAuthorized"
    const val TRACE_NAME_IS_AUTO_SYNC = "DisplayLocalSettingUseCase#isAutoSync"
    const val TRACE_NAME_IS_AUTO_SYNC_EXECUTING = "SyncShelfListUseCase#isAutoSyncExecuting"
    const val TRACE_NAME_IS_AUTO_SYNC_TITLE_SERIES_EXECUTING = "SyncShelfListUseCase#isAutoSyncTitleSeriesExecuting"
    const val TRACE_NAME_IS_BROWSER_ONLY = "DisplayCellUseCase#isBrowserOnly"
    const val TRACE_NAME_IS_BROWSER_READER = "SyncShelfListUseCase#isBrowserReader"
    const val TRACE_NAME_IS_COMPLETED_1 = "DisplayCellUseCase#isCompleted_1"
    const val TRACE_NAME_IS_COMPLETED_2 = "DisplayCellUseCase#isCompleted_2"
    const val TRACE_NAME_IS_CONTAINS_LICENSE_FROM_ITEM_FILE_PATH = "IsValidLicenseUseCase#isContainsLicenseFromItemFilePath"
    const val TRACE_NAME_IS_CORE_TOKEN = "LoginUseCase#isCoreToken"
    const val TRACE_NAME_IS_DARK_MODE = "DisplayKddiInfoUseCase#isDarkMode"
    const val TRACE_NAME_IS_DEVICE_AUTH_SUCCESS = "LoginUseCase#isDeviceAuthSuccess"
    const val TRACE_NAME_IS_DONE = "DisplayCellUseCase#isDone"
    const val TRACE_NAME_IS_DOWNLOADABLE_WI_FI_STATUS = "DownloadUseCase#isDownloadableWiFiStatus"
    const val TRACE_NAME_IS_DOWNLOADING_1 = "DownloadUseCase#isDownloading_1"
    const val TRACE_NAME_IS_DOWNLOADING_2 = "DownloadUseCase#isDownloading_2"
    const val TRACE_NAME_IS_DOWNLOAD_CONTAINS = "DownloadUseCase#isDownloadContains"
    const val TRACE_NAME_IS_DRM_ACTIVATED = "IsDrmActivatedUseCase#isDrmActivated"
    const val TRACE_NAME_IS_ENABLE_DO_NOT_SHOW_MOVE_TO_MNH_CONFIRM_DIALOG = "Sdk30CheckMigrationConfirmUseCase#isEnableDoNotShowMoveToMnhConfirmDialog"
    const val TRACE_NAME_IS_ENV_UNLIMITED_MEMBER = "DisplayItemDetailUseCase#isEnvUnlimitedMember"
    const val TRACE_NAME_IS_EXTERNAL_STORAGE_MOUNTED = "GetStorageFreeSpaceUseCase#isExternalStorageMounted"
    const val TRACE_NAME_IS_FREE = "DisplayCellUseCase#isFree"
    const val TRACE_NAME_IS_IGNORE_NEXT_SHELF_CREATED = "CheckIfShowAutoShelfCreatedDialogUseCase#isIgnoreNextShelfCreated"
    const val TRACE_NAME_IS_INCLUDE_UNLIMITED = "DisplayCellUseCase#isIncludeUnlimited"
    const val TRACE_NAME_IS_IN_PLAYABLE_PERIOD = "DisplayCellUseCase#isInPlayablePeriod"
    const val TRACE_NAME_IS_IN_SALE = "DisplayCellUseCase#isInSale"
    const val TRACE_NAME_IS_LAUNCH_DOWNLOAD_FROM_STORE = "DownloadRequestSchemeUseCase#isLaunchDownloadFromStore"
    const val TRACE_NAME_IS_LOCKED_STATUS = "AutoLockUseCase#isLockedStatus"
    const val TRACE_NAME_IS_MOVE_TO_SHELF = "DisplayLocalSettingUseCase#isMoveToShelf"
    const val TRACE_NAME_IS_NEED_UPDATE_DATA = "DisplayRecommendContentsUseCase#isNeedUpdateData"
    const val TRACE_NAME_IS_NOW_DOWNLOADING = "DownloadUseCase#isNowDownloading"
    const val TRACE_NAME_IS_ONLY_WIFI_NETWORK = "DisplayLocalSettingUseCase#isOnlyWifiNetwork"
    const val TRACE_NAME_IS_PAGE_DISPLAY_MODE = "DisplayPageDisplayModeUseCase#isPageDisplayMode"
    const val TRACE_NAME_IS_PHONE_PERMISSION_GRANTED = "RequestPermissionUseCase#isPhonePermissionGranted"
    const val TRACE_NAME_IS_PREF_RENEWAL_FIRST_START = "BuildDatabaseFromMnhFileUseCase#isPrefRenewalFirstStart"
    const val TRACE_NAME_IS_PURCHASED = "DisplayCellUseCase#isPurchased"
    const val TRACE_NAME_IS_SAFE_SEARCH_ENABLED = "DisplaySearchHistoryUseCase#isSafeSearchEnabled"
    const val TRACE_NAME_IS_SHOW = "ReceivePushUseCase#isShow"
    const val TRACE_NAME_IS_SHOW_CAROUSEL = "DisplayRecommendContentsUseCase#isShowCarousel"
    const val TRACE_NAME_IS_SHOW_MOVE_TO_MNH_CONFIRM_DIALOG = "Sdk30CheckMigrationConfirmUseCase#isShowMoveToMnhConfirmDialog"
    const val TRACE_NAME_IS_SHOW_NOTICATION_SETTING = "DisplayNotificationSettingUseCase#isShowNoticationSetting"
    const val TRACE_NAME_IS_SOUND = "ReceivePushUseCase#isSound"
    const val TRACE_NAME_IS_STORAGE_NOT_ALLOWED = "RequestPermissionUseCase#isStorageNotAllowed"
    const val TRACE_NAME_IS_STORAGE_PERMISSION_GRANTED = "RequestPermissionUseCase#isStoragePermissionGranted"
    const val TRACE_NAME_IS_VALID_AUTHENTICATION = "IsValidAuthenticationUseCase#isValidAuthentication"
    const val TRACE_NAME_IS_VALID_LICENSE = "IsValidLicenseUseCase#isValidLicense"
    const val TRACE_NAME_IS_VIBRATE = "ReceivePushUseCase#isVibrate"
    const val TRACE_NAME_IS_VIEWER_CLOSED = "CreateViewerIntentUseCase#isViewerClosed"
    const val TRACE_NAME_IS_VIEWER_PLAYABLE = "IsViewerPlayableUseCase#isViewerPlayable"
    const val TRACE_NAME_ITEM_DETAIL = "itemdetail"
    const val TRACE_NAME_ITEM_GET_TARGET_NEXT_ITEM = "ItemUseCase#getTargetNextItem"
    const val TRACE_NAME_ITEM_QUERY_ITEM_1 = "ItemUseCase#queryItem_1"
    const val TRACE_NAME_ITEM_QUERY_ITEM_2 = "ItemUseCase#queryItem_2"
    const val TRACE_NAME_JUDGE_NEED_FETCH = "おすすめ画面の再取得要否判定"
    const val TRACE_NAME_LAUNCH_EXTERNAL_BROWSER_START_CHROME_CUSTOM_TABS = "LaunchExternalBrowserUseCase#startChromeCustomTabs"
    const val TRACE_NAME_LOAD_DARK_MODE_ENABLED = "DarkModeSwitchUseCase#loadDarkModeEnabled"
    const val TRACE_NAME_LOAD_DARK_MODE_FOLLOW_DEVICE_SETTINGS_ENABLED = "DarkModeSwitchUseCase#loadDarkModeFollowDeviceSettingsEnabled"
    const val TRACE_NAME_LOAD_MNH_FILE_TO_DATABASE = "BuildDatabaseFromMnhFileUseCase#loadMnhFileToDatabase"
    const val TRACE_NAME_LOGIN = "LoginUseCase#login"
    const val TRACE_NAME_LOGIN_GET_CODE = "LoginUseCase#getCode"
    const val TRACE_NAME_LOGIN_GET_MESSAGE = "LoginUseCase#getMessage"
    const val TRACE_NAME_LOGIN_GET_RELOAD_INTENT = "LoginUseCase#getReloadIntent"
    const val TRACE_NAME_LOGIN_IS_SUCCESS = "LoginUseCase#isSuccess"
    const val TRACE_NAME_LOGOUT = "LogoutUseCase#logout"
    const val TRACE_NAME_LOGOUT_GET_CODE = "LogoutUseCase#getCode"
    const val TRACE_NAME_LOGOUT_GET_MESSAGE = "LogoutUseCase#getMessage"
    const val TRACE_NAME_LOGOUT_GET_RELOAD_INTENT = "LogoutUseCase#getReloadIntent"
    const val TRACE_NAME_LOGOUT_IS_NEED_CHECK_AU_ID_CONTRACT_STATUS = "LogoutUseCase#isNeedCheckAuIdContractStatus"
    const val TRACE_NAME_LOGOUT_IS_SUCCESS = "LogoutUseCase#isSuccess"
    const val TRACE_NAME_LOGOUT_SET_NEED_CHECK_AU_ID_CONTRACT_STATUS = "LogoutUseCase#setNeedCheckAuIdContractStatus"
    const val TRACE_NAME_LOLA_DELETE_DATA = "auIdLoginLOLa.deleteData"
    const val TRACE_NAME_LOLA_GET_AUTH_TOKEN = "auIdLoginLOLa.getAuthToken"
    const val TRACE_NAME_LOLA_IMPORT_AST_CREDENTIAL = "auIdLoginLOLa.importAstCredential"
    const val TRACE_NAME_LOLA_INIT = "auIdLoginLOLa.init"
    const val TRACE_NAME_LOLA_REFRESH_AUTH_TOKEN = "auIdLoginLOLa.refreshAuthToken"
    const val TRACE_NAME_LOLA_REFRESH_TOKEN_EXISTS = "auIdLoginLOLa.refreshTokenExists"
    const val TRACE_NAME_LOLA_REQUEST_AUTHENTICATION = "auIdLoginLOLa.requestAuthentication"
    const val TRACE_NAME_LOLA_SECURE_STRING = "auIdLoginLOLa.secureString"
    const val TRACE_NAME_LOLA_STORE_SECURE_STRING = "auIdLoginLOLa.storeSecureString"
    const val TRACE_NAME_MANUAL_DELETE = "DeleteExpireItemUseCase#manualDelete"
    const val TRACE_NAME_METADATA_PARSER_CONSTRUCTOR = "MetadataParser.constructor"
    const val TRACE_NAME_METADATA_PARSER_COVER_IMAGE = "MetadataParser.coverImage"
    const val TRACE_NAME_METADATA_PARSER_ELEMENTS_ALL = "MetadataParser.elementsAll"
    const val TRACE_NAME_NEED_LOGIN_PREPARE = "LoginUseCase#needLoginPrepare"
    const val TRACE_NAME_NEED_SHOW_RATING_DIALOG = "RatingDialogUseCase#needShowRatingDialog"
    const val TRACE_NAME_NEW_ARRAY = "Sdk30MigrationDataUseCase#newArray"
    const val TRACE_NAME_NOTIFY_WIFI_STATUS_CHANGED = "DownloadUseCase#notifyWifiStatusChanged"
    const val TRACE_NAME_OBSERVE_LOCK_STATUS = "AutoLockUseCase#observeLockStatus"
    const val TRACE_NAME_ON_COMPLETE = "RebuildDatabaseFileSchemeUseCase#onComplete"
    const val TRACE_NAME_ON_MOVE_SPACE_CHECK = "TransferFileUseCase#onMoveSpaceCheck"
    const val TRACE_NAME_ON_PERMISSION_ALLOWED_1 = "DownloadUseCase#onPermissionAllowed_1"
    const val TRACE_NAME_ON_PERMISSION_ALLOWED_2 = "DownloadUseCase#onPermissionAllowed_2"
    const val TRACE_NAME_ON_PERMISSION_DENIED_1 = "DownloadUseCase#onPermissionDenied_1"
    const val TRACE_NAME_ON_PERMISSION_DENIED_2 = "DownloadUseCase#onPermissionDenied_2"
    const val TRACE_NAME_ON_PROGRESS = "RebuildDatabaseFileSchemeUseCase#onProgress"
    const val TRACE_NAME_PARSE_RESULT_CODE_FROM_A_S_T_A = "DisplayErrorDialogUseCase#parseResultCodeFromASTA"
    const val TRACE_NAME_PARSE_RESULT_CODE_FROM_CORE_API = "DisplayErrorDialogUseCase#parseResultCodeFromCoreApi"
    const val TRACE_NAME_PARSE_RESULT_CODE_FROM_L_O_LA = "DisplayErrorDialogUseCase#parseResultCodeFromLOLa"
    const val TRACE_NAME_PARSE_RESULT_CODE_FROM_PRODUCT_API = "DisplayErrorDialogUseCase#parseResultCodeFromProductApi"
    const val TRACE_NAME_POST_FOLLOW_COLLECTION_LIST = "UpdateFollowUseCase#postFollowCollectionList"
    const val TRACE_NAME_POST_NON_BILLING_ITEM = "非課金商品購入登録"
    const val TRACE_NAME_POST_PASS_CODE = "UpdatePassCodeUseCase#postPassCode"
    const val TRACE_NAME_POST_SERVER = "UpdateSafeSearchUseCase#postServer"
    const val TRACE_NAME_PREPARE_FONT_FILE = "PrepareFontFileUseCase#prepareFontFile"
    const val TRACE_NAME_QUERY_ALL_ITEM_COVER_IMAGE = "DisplayShelfUseCase#queryAllItemCoverImage"
    const val TRACE_NAME_QUERY_ALL_TITLE_COUNT = "DisplayShelfUseCase#queryAllTitleCount"
    const val TRACE_NAME_QUERY_ANNOTATION = "AnnotationUseCase#queryAnnotation"
    const val TRACE_NAME_QUERY_AUTO_SHELF_TITLE = "DisplayShelfUseCase#queryAutoShelfTitle"
    const val TRACE_NAME_QUERY_BADGE_COUNT = "ReceivePushUseCase#queryBadgeCount"
    const val TRACE_NAME_QUERY_BOOKMARK_AND_HIGHLIGHT = "GetBookmarkUseCase#queryBookmarkAndHighlight"
    const val TRACE_NAME_QUERY_CATEGORY_LIST = "DisplaySearchResultUseCase#queryCategoryList"
    const val TRACE_NAME_QUERY_IS_DOWNLOADING = "ダウンロード実施中判定"
    const val TRACE_NAME_QUERY_ITEM = "item_v1テーブル検索"
    const val TRACE_NAME_QUERY_ITEM_COVER_IMAGE = "DisplayShelfUseCase#queryItemCoverImage"
    const val TRACE_NAME_QUERY_LICENSE = "DisplayCellUseCase#queryLicense"
    const val TRACE_NAME_QUERY_LICENSE_LIST = "DisplayCellUseCase#queryLicenseList"
    const val TRACE_NAME_QUERY_NOTIFICATION_COUNT = "新着通知件数取得"
    const val TRACE_NAME_QUERY_NOTIFICATION_LIST = "お知らせ一覧画面（通知一覧）取得"
    const val TRACE_NAME_QUERY_READ_STATUS = "SetReadEndPageUseCase#queryReadStatus"
    const val TRACE_NAME_QUERY_STAR_ITEM_COUNT = "DisplayShelfUseCase#queryStarItemCount"
    const val TRACE_NAME_QUERY_STAR_ITEM_COVER_IMAGE = "DisplayShelfUseCase#queryStarItemCoverImage"
    /**
     * As with the DELETE_ITEM_CANCEL pair, _1 and _2 here name methods of different classes. The
     * suffix appears only in the constant names.
     */
    const val TRACE_NAME_QUERY_TITLE_1 = "DisplayAutoCreateShelfUseCase#queryTitle"
    const val TRACE_NAME_QUERY_TITLE_2 = "DisplayCellUseCase#queryTitle"
    const val TRACE_NAME_QUERY_TITLE_COUNT = "DisplayShelfUseCase#queryTitleCount"
    const val TRACE_NAME_QUERY_TITLE_LIST = "FilterTitleByDownloadStatusUseCase#queryTitleList"
    const val TRACE_NAME_QUERY_TITLE_LIST_2 = "DisplayCellUseCase#queryTitleList"
    const val TRACE_NAME_RANKING = "ranking"
    const val TRACE_NAME_REBUILD_DB = "SyncMnhRebuildUseCase#rebuildDb"
    /**
     * Contains a dot like the dotted Class.method names, but it is compared as one whole string.
     * Nothing here splits names on dots or on '#'.
     */
    const val TRACE_NAME_RECOMMEND = "recommend.json"
    const val TRACE_NAME_RECOMMEND_SETTING_IS_SHOW_UN_LOCK_VIEW = "RecommendSettingUseCase#isShowUnLockView"
    const val TRACE_NAME_RECOMMEND_SETTING_SET_SHELF_LOCK = "RecommendSettingUseCase#setShelfLock"
    const val TRACE_NAME_REPRO_DISABLE_IN_APP_MESSAGE_ON_FOREGROUND_TRANSITION = "Repro.disableInAppMessagesOnForegroundTransition"
    const val TRACE_NAME_REPRO_ENABLE_IN_APP_MESSAGE_ON_FOREGROUND_TRANSITION = "Repro.enableInAppMessagesOnForegroundTransition"
    const val TRACE_NAME_REPRO_ENABLE_PUSH_NOTIFICATION = "Repro.enablePushNotification"
    const val TRACE_NAME_REPRO_SETUP = "Repro.setup"
    const val TRACE_NAME_REPRO_SET_DATE_USER_PROFILE = "Repro.setDateUserProfile"
    const val TRACE_NAME_REPRO_SET_DOUBLE_USER_PROFILE = "Repro.setDoubleUserProfile"
    const val TRACE_NAME_REPRO_SET_INT_USER_PROFILE = "Repro.setIntUserProfile"
    const val TRACE_NAME_REPRO_SET_LOG_LEVEL = "Repro.setLogLevel"
    const val TRACE_NAME_REPRO_SET_PUSH_REGISTRATION_ID = "Repro.setPushRegistrationID"
    const val TRACE_NAME_REPRO_SET_STRING_USER_PROFILE = "Repro.setStringUserProfile"
    const val TRACE_NAME_REPRO_SET_USER_ID = "Repro.setUserID"
    const val TRACE_NAME_REPRO_TRACK = "Repro.track"
    const val TRACE_NAME_RESET_VIEWER_READING = "IsViewerPlayableUseCase#resetViewerReading"
    const val TRACE_NAME_RETRY_READ_STATUS = "RetryReadStatusUseCase#retryReadStatus"
    const val TRACE_NAME_RETRY_STAR = "RetryStarUseCase#retryStar"
    const val TRACE_NAME_RETRY_WISHLIST = "RetryWishlistUseCase#retryWishlist"
    const val TRACE_NAME_ROOM_DATABASE_BUILDER_BUILD = "Room.databaseBuilder.build"
    const val TRACE_NAME_SAME_AUTHOR = "sameauthor"
    const val TRACE_NAME_SAVE_DARK_MODE_ENABLED = "DarkModeSwitchUseCase#saveDarkModeEnabled"
    const val TRACE_NAME_SAVE_DARK_MODE_FOLLOW_DEVICE_SETTINGS_ENABLED = "DarkModeSwitchUseCase#saveDarkModeFollowDeviceSettingsEnabled"
    const val TRACE_NAME_SDK30_MIGRATION_DATA_MOVE_TO_FILE = "Sdk30MigrationDataUseCase#moveToFile"
    const val TRACE_NAME_SDK30_MIGRATION_DATA_SYNC_ITEM_DETAIL = "Sdk30MigrationDataUseCase#syncItemDetail"
    const val TRACE_NAME_SEARCH_COLLECTION_STORE = "StoreSearchUseCase#searchCollectionStore"
    const val TRACE_NAME_SEND_BROWSE_HISTORY = "UpdateDataBaseAfterViewerUseCase#sendBrowseHistory"
    const val TRACE_NAME_SEND_DEVICE_LOG = "SendDeviceLogUseCase#sendDeviceLog"
    const val TRACE_NAME_SEND_EVENT_LOG = "DisplayKddiInfoUseCase#sendEventLog"
    const val TRACE_NAME_SEND_FIREBASE_GA_ERROR_TRACKING = "FirebaseAnalyticsUseCase#sendFirebaseGaErrorTracking"
    const val TRACE_NAME_SEND_FIREBASE_GA_SCREEN_NAME = "FirebaseAnalyticsUseCase#sendFirebaseGaScreenName"
    const val TRACE_NAME_SEND_ITEM_COUNT_USER_PROFILE = "SendReproUserProfileUseCase#sendItemCountUserProfile"
    const val TRACE_NAME_SEND_LOG = "SendLogSchemeUseCase#sendLog"
    const val TRACE_NAME_SEND_LOG_SCHEME_CHECK_FIRST_STARTUP = "SendLogSchemeUseCase#checkFirstStartup"
    const val TRACE_NAME_SEND_MEMBER_STATUS_USER_PROFILE = "SendReproUserProfileUseCase#sendMemberStatusUserProfile"
    const val TRACE_NAME_SETUP_DATABASE_FROM_MNH_FILE = "BuildDatabaseFromMnhFileUseCase#setupDatabaseFromMnhFile"
    /**
     * Every setup step from here on comes in a _1/_2 pair. Each value is its own key, so both
     * traces of a pair can be running at the same time and each is stopped separately.
     */
    const val TRACE_NAME_SETUP_TITLE_AUTHOR_1 = "SetupTitleTableUseCase#setupTitleAuthor_1"
    const val TRACE_NAME_SETUP_TITLE_AUTHOR_2 = "SetupTitleTableUseCase#setupTitleAuthor_2"
    const val TRACE_NAME_SETUP_TITLE_AUTHOR_READ_1 = "SetupTitleTableUseCase#setupTitleAuthorRead_1"
    const val TRACE_NAME_SETUP_TITLE_AUTHOR_READ_2 = "SetupTitleTableUseCase#setupTitleAuthorRead_2"
    const val TRACE_NAME_SETUP_TITLE_BROWS_START_DATE_1 = "SetupTitleTableUseCase#setupTitleBrowsStartDate_1"
    const val TRACE_NAME_SETUP_TITLE_BROWS_START_DATE_2 = "SetupTitleTableUseCase#setupTitleBrowsStartDate_2"
    const val TRACE_NAME_SETUP_TITLE_BY_COLLECTION_ID = "SetupTitleTableUseCase#setupTitleByCollectionId"
    const val TRACE_NAME_SETUP_TITLE_BY_TITLE_I_D = "SetupTitleTableUseCase#setupTitleByTitleID"
    const val TRACE_NAME_SETUP_TITLE_HAS_EXPIRED_ITEM_1 = "SetupTitleTableUseCase#setupTitleHasExpiredItem_1"
    const val TRACE_NAME_SETUP_TITLE_HAS_EXPIRED_ITEM_2 = "SetupTitleTableUseCase#setupTitleHasExpiredItem_2"
    const val TRACE_NAME_SETUP_TITLE_LABEL_1 = "SetupTitleTableUseCase#setupTitleLabel_1"
    const val TRACE_NAME_SETUP_TITLE_LABEL_2 = "SetupTitleTableUseCase#setupTitleLabel_2"
    const val TRACE_NAME_SETUP_TITLE_MAGAZINE_NAME_1 = "SetupTitleTableUseCase#setupTitleMagazineName_1"
    const val TRACE_NAME_SETUP_TITLE_MAGAZINE_NAME_2 = "SetupTitleTableUseCase#setupTitleMagazineName_2"
    const val TRACE_NAME_SETUP_TITLE_PRIVATE_FLAG_1 = "SetupTitleTableUseCase#setupTitlePrivateFlag_1"
    const val TRACE_NAME_SETUP_TITLE_PRIVATE_FLAG_2 = "SetupTitleTableUseCase#setupTitlePrivateFlag_2"
    const val TRACE_NAME_SETUP_TITLE_PURCHASE_DATE_1 = "SetupTitleTableUseCase#setupTitlePurchaseDate_1"
    const val TRACE_NAME_SETUP_TITLE_PURCHASE_DATE_2 = "SetupTitleTableUseCase#setupTitlePurchaseDate_2"
    const val TRACE_NAME_SETUP_TITLE_READ_TYPE_1 = "SetupTitleTableUseCase#setupTitleReadType_1"
    const val TRACE_NAME_SETUP_TITLE_READ_TYPE_2 = "SetupTitleTableUseCase#setupTitleReadType_2"
    const val TRACE_NAME_SETUP_TITLE_SALES_FROM_DATA_1 = "SetupTitleTableUseCase#setupTitleSalesFromData_1"
    const val TRACE_NAME_SETUP_TITLE_SALES_FROM_DATA_2 = "SetupTitleTableUseCase#setupTitleSalesFromData_2"
    const val TRACE_NAME_SETUP_TITLE_THUMBNAIL_URL_1 = "SetupTitleTableUseCase#setupTitleThumbnailUrl_1"
    const val TRACE_NAME_SETUP_TITLE_THUMBNAIL_URL_2 = "SetupTitleTableUseCase#setupTitleThumbnailUrl_2"
    const val TRACE_NAME_SETUP_TITLE_UNLIMITED_1 = "SetupTitleTableUseCase#setupTitleUnlimited_1"
    const val TRACE_NAME_SETUP_TITLE_UNLIMITED_2 = "SetupTitleTableUseCase#setupTitleUnlimited_2"
    const val TRACE_NAME_SET_ALL_READ_INFO_LIST = "DisplayNotificationInfoListUseCase#setAllReadInfoList"
    const val TRACE_NAME_SET_ALL_READ_NEAR_PLAY_END_INFO = "DisplayIxriVexUseCase#setAllReadIxriVexInfo"
    const val TRACE_NAME_SET_ALL_READ_SALE_INFO = "DisplaySaleInfoUseCase#setAllReadSaleInfo"
    const val TRACE_NAME_SET_AUTO_SYNC = "UpdateLocalSettingUseCase#setAutoSync"
    const val TRACE_NAME_SET_AUTO_SYNC_AGREED = "AgreeButtonClickUseCase#setAutoSyncAgreed"
    const val TRACE_NAME_SET_BOOKMARK = "SetBookmarkUseCase#setBookmark"
    const val TRACE_NAME_SET_BOOK_MARK = "setBookMark"
    const val TRACE_NAME_SET_BOOK_SHELF = "setBookShelf"
    const val TRACE_NAME_SET_BOOK_SHELF_DETAIL = "setBookShelfDetail"
    const val TRACE_NAME_SET_BOOK_SHELF_LIST = "setBookShelfList"
    const val TRACE_NAME_SET_BROWSER_READER = "SyncShelfListUseCase#setBrowserReader"
    const val TRACE_NAME_SET_CANCEL = "RebuildDatabaseFileSchemeUseCase#setCancel"
    const val TRACE_NAME_SET_CART_INFO = "setCartInfo"
    const val TRACE_NAME_SET_CONTENTS_PLAY_HISTORY = "setContentsPlayHistory"
    const val TRACE_NAME_SET_DEVICE_LOG = "setDeviceLog"
    const val TRACE_NAME_SET_DISABLE_SHOW_AUTO_SHELF_CREATED = "DisableShowAutoShelfCreatedDialogUseCase#setDisableShowAutoShelfCreated"
    const val TRACE_NAME_SET_DOWNLOAD_CONTENTS_SRVC = "setDownloadContentsSrvc"
    const val TRACE_NAME_SET_FCM_NOTIFY = "UpdateNotificationSettingUseCase#setFcmNotify"
    const val TRACE_NAME_SET_FOLLOW_COLLECTION = "setFollowCollection"
    const val TRACE_NAME_SET_HIDDEN_BOOK = "setHiddenBook"
    const val TRACE_NAME_SET_HIGHLIGHT = "setHighlight"
    const val TRACE_NAME_SET_HIGHLIGHT_SET_HIGHLIGHT = "SetHighlightUseCase#setHighlight"
    const val TRACE_NAME_SET_IGNORE_LAUNCH_DOWNLOAD_CONFIRM = "DownloadRequestSchemeUseCase#setIgnoreLaunchDownloadConfirm"
    const val TRACE_NAME_SET_ITEM_UPDATE_COLLECTION_IDS = "DisplayTitleDetailUseCase#setItemUpdateCollectionIds"
    const val TRACE_NAME_SET_ITEM_UPDATE_DATE = "DisplayTitleDetailUseCase#setItemUpdateDate"
    const val TRACE_NAME_SET_LAST_SYNC_DATE = "DisplayRecommendSyncDateUseCase#setLastSyncDate"
    const val TRACE_NAME_SET_LAUNCH_DOWNLOAD_FROM_STORE = "DownloadRequestSchemeUseCase#setLaunchDownloadFromStore"
    const val TRACE_NAME_SET_LIST_OR_GRID = "DisplayTitleDetailUseCase#setListOrGrid"
    const val TRACE_NAME_SET_LOCAL_SETTING = "UpdateSafeSearchUseCase#setLocalSetting"
    const val TRACE_NAME_SET_MOVE_TO_SHELF = "UpdateLocalSettingUseCase#setMoveToShelf"
    const val TRACE_NAME_SET_NEED_CHECK_AU_ID_CONTRACT_STATUS = "UpdateLocalSettingUseCase#setNeedCheckAuIdContractStatus"
    const val TRACE_NAME_SET_NEED_NEW_AGREEMENT_STATUS = "UpdateLocalSettingUseCase#setNeedNewAgreementStatus"
    const val TRACE_NAME_SET_NEED_SHOW_DIALOG_SDK30 = "Sdk30MigrationDataUseCase#setNeedShowDialogSdk30"
    const val TRACE_NAME_SET_NEED_VALID_SHOW_CONFIRM_DIALOG = "Sdk30CheckMigrationConfirmUseCase#setNeedValidShowConfirmDialog"
    const val TRACE_NAME_SET_NEXT_VOLUME_NOTIFY = "UpdateNotificationSettingUseCase#setNextVolumeNotify"
    const val TRACE_NAME_SET_NON_BILLING_ITEM = "setNonBillingItem"
    const val TRACE_NAME_SET_NOTICE_APPROVAL = "setNoticeApproval"
    const val TRACE_NAME_SET_NOTICE_DEVICE = "setNoticeDevice"
    const val TRACE_NAME_SET_NOTIFICATION_SETTING = "UpdateNotificationSettingUseCase#setNotificationSetting"
    const val TRACE_NAME_SET_NOTIFICATION_SETTING_IF_NEED = "UpdateNotificationSettingUseCase#setNotificationSettingIfNeed"
    const val TRACE_NAME_SET_ONLY_WIFI_NETWORK = "UpdateLocalSettingUseCase#setOnlyWifiNetwork"
    const val TRACE_NAME_SET_PAGE_DISPLAY_MODE = "UpdateLocalSettingUseCase#setPageDisplayMode"
    const val TRACE_NAME_SET_PREF_FIRST_START_OFF = "BuildDatabaseFromMnhFileUseCase#setPrefFirstStartOff"
    const val TRACE_NAME_SET_READ_END_PAGE = "setReadEndPage"
    const val TRACE_NAME_SET_READ_END_PAGE_SET_READ_END_PAGE = "SetReadEndPageUseCase#setReadEndPage"
    const val TRACE_NAME_SET_READ_INFO = "DisplayNotificationInfoListUseCase#setReadInfo"
    const val TRACE_NAME_SET_READ_NEAR_PLAY_END_INFO = "DisplayIxriVexUseCase#setReadIxriVexInfo"
    const val TRACE_NAME_SET_READ_SALE_INFO = "DisplaySaleInfoUseCase#setReadSaleInfo"
    const val TRACE_NAME_SET_RECOMMEND_SETTING = "RecommendSettingUseCase#setRecommendSetting"
    const val TRACE_NAME_SET_REGIST_TERMINAL = "setRegistTerminal"
    const val TRACE_NAME_SET_RELEASE_TERMINAL = "setReleaseTerminal"
    const val TRACE_NAME_SET_RELEASE_TERMINAL_OVERLAP_DRMID = "setReleaseTerminalOverlapDrmid"
    const val TRACE_NAME_SET_SALE_NOTIFY = "UpdateNotificationSettingUseCase#setSaleNotify"
    const val TRACE_NAME_SET_SELECT_TAB_POSITION = "DisplayTitleDetailUseCase#setSelectTabPosition"
    const val TRACE_NAME_SET_SHELF_LOCK_STATUS_SET_SHELF_LOCK = "SetShelfLockStatusUseCase#setShelfLock"
    const val TRACE_NAME_SET_SHOW_DL_ONLY = "DisplayTitleDetailUseCase#setShowDlOnly"
    const val TRACE_NAME_SET_SHOW_UNREAD_OR_READING = "DisplayTitleDetailUseCase#setShowUnreadOrReading"
    const val TRACE_NAME_SET_SORT_MODE = "DisplayTitleDetailUseCase#setSortMode"
    const val TRACE_NAME_SET_SOUND_SETTING = "UpdateNotificationSettingUseCase#setSoundSetting"
    const val TRACE_NAME_SET_STAR_INFO = "setStarInfo"
    const val TRACE_NAME_SET_STORAGE_NOT_ALLOWED = "RequestPermissionUseCase#setStorageNotAllowed"
    const val TRACE_NAME_SET_STORAGE_TYPE = "UpdateLocalSettingUseCase#setStorageType"
    const val TRACE_NAME_SET_STORE_NOTIFY = "UpdateNotificationSettingUseCase#setStoreNotify"
    const val TRACE_NAME_SET_TRY_AUTO_LICENSE_UPDATE_FLG = "DownloadUseCase#setTryAutoLicenseUpdateFlg"
    const val TRACE_NAME_SET_USER_ATTRIBUTE = "setUserAttribute"
    const val TRACE_NAME_SET_VIBRATION_SETTING = "UpdateNotificationSettingUseCase#setVibrationSetting"
    const val TRACE_NAME_SHELF_SEARCH_SEARCH_COLLECTION_1 = "ShelfSearchUseCase#searchCollection_1"
    const val TRACE_NAME_SHELF_SEARCH_SEARCH_COLLECTION_2 = "ShelfSearchUseCase#searchCollection_2"
    const val TRACE_NAME_SHORTCUT_BADGER_APPLY_COUNT = "ShortcutBadger.applyCount"
    const val TRACE_NAME_SHORTCUT_BADGER_REMOVE_COUNT = "ShortcutBadger.removeCount"
    const val TRACE_NAME_SHOW_ERROR_DIALOG_ON_VIEWER = "IsValidAuthenticationUseCase#showErrorDialogOnViewer"
    const val TRACE_NAME_SILENT_LOGIN = "LoginUseCase#silentLogin"
    /**
     * TRACE_NAME_START and TRACE_NAME_START_FPS hold the same string, as do TRACE_NAME_STOP and
     * TRACE_NAME_STOP_FPS. Each pair is therefore one traceMap key, and whichever constant of a
     * pair starts the trace, either one stops it.
     */
    const val TRACE_NAME_START = "MeasureFpsUseCase#start"
    const val TRACE_NAME_START_AUTHORIZE = "AuthorizeUseCase#startAuthorize"
    const val TRACE_NAME_START_DE_AUTHORIZE = "DeAuthorizeUseCase#startDeAuthorize"
    const val TRACE_NAME_START_DOWNLOAD = "ダウンロード開始"
    /**
     * Same value as TRACE_NAME_START, hence the same key. The start and stop names still differ
     * from each other: their values end in #start and #stop, so stopTrace with TRACE_NAME_STOP_FPS
     * does not end a trace begun with TRACE_NAME_START_FPS.
     */
    const val TRACE_NAME_START_FPS = "MeasureFpsUseCase#start"
    const val TRACE_NAME_START_LOG_OUTPUT = "LogOutputUseCase#startLogOutput"
    const val TRACE_NAME_START_SYNC_AUTO = "SyncShelfListUseCase#startSyncAuto"
    const val TRACE_NAME_START_SYNC_TITLE_SERIES_BY_AID = "SyncTitleSeriesUseCase#startSyncTitleSeriesByAid"
    const val TRACE_NAME_START_SYNC_TITLE_SERIES_BY_COLLECTION_ID = "SyncTitleSeriesUseCase#startSyncTitleSeriesByCollectionId"
    const val TRACE_NAME_START_SYNC_TITLE_SERIES_BY_SHELF_ID = "SyncTitleSeriesUseCase#startSyncTitleSeriesByShelfId"
    const val TRACE_NAME_STOP = "MeasureFpsUseCase#stop"
    const val TRACE_NAME_STOP_FPS = "MeasureFpsUseCase#stop"
    const val TRACE_NAME_STOP_VIEWER_IF_NEED = "BookShelfTransitionSchemeUseCase#stopViewerIfNeed"
    const val TRACE_NAME_STORE_SEARCH_SEARCH_COLLECTION = "StoreSearchUseCase#searchCollection"
    const val TRACE_NAME_STORE_TRANSITION_SCHEME_START_CHROME_CUSTOM_TABS = "StoreTransitionSchemeUseCase#startChromeCustomTabs"
    const val TRACE_NAME_SYNAPSE_SEND = "SynapseAnalytics.send"
    const val TRACE_NAME_SYNAPSE_SET_CACHE_ENABLED = "SynapseConfig.setCacheEnabled"
    const val TRACE_NAME_SYNAPSE_SET_DEBUG_MODE = "SynapseConfig.setDebugMode"
    const val TRACE_NAME_SYNAPSE_SET_DMP_TARGETING_ENABLED = "SynapseConfig.setDmpTargetingEnabled"
    const val TRACE_NAME_SYNAPSE_SET_ENGLISH_LOCALE = "SynapseConfig.setEnglishLocale"
    const val TRACE_NAME_SYNAPSE_SET_LOG_ENABLED = "SynapseConfig.setLogEnabled"
    const val TRACE_NAME_SYNAPSE_SET_MENU_NAME = "SynapseConfig.setMenuName"
    const val TRACE_NAME_SYNAPSE_SET_PLAY_ADVERTISING_ID = "SynapseConfig.setPlayAdvertisingId"
    const val TRACE_NAME_SYNAPSE_TRACK_SIDE_MENU_OPENED_EVENT = "SynapseAnalytics.trackSideMenuOpenedEvent"
    const val TRACE_NAME_SYNC_ALL_STAR = "SyncAllStarUseCase#syncAllStar"
    const val TRACE_NAME_SYNC_ALL_WISHLIST = "SyncAllWishlistUseCase#syncAllWishlist"
    const val TRACE_NAME_SYNC_CONTENTS_PLAY_HISTORY = "SyncShelfListUseCase#syncContentsPlayHistory"
    const val TRACE_NAME_SYNC_ITEM_DETAIL_SETUP_SHELF_ITEM = "SyncItemDetailUseCase#setupShelfItem"
    const val TRACE_NAME_SYNC_ITEM_DETAIL_SYNC_ITEM_DETAIL = "SyncItemDetailUseCase#syncItemDetail"
    const val TRACE_NAME_SYNC_MNH_AND_DB_REPAIR_DB = "SyncMnhAndDbUseCase#repairDb"
    const val TRACE_NAME_SYNC_MNH_REPAIR_REPAIR_DB = "SyncMnhRepairUseCase#repairDb"
    const val TRACE_NAME_SYNC_PASS_CODE = "SyncPassCodeUseCase#syncPassCode"
    const val TRACE_NAME_SYNC_PURCHASED_HISTORY = "SyncShelfListUseCase#syncPurchasedHistory"
    const val TRACE_NAME_SYNC_SHELF_FIRST_TIME = "SyncShelfListUseCase#syncShelfFirstTime"
    const val TRACE_NAME_SYNC_SHELF_LIST_NORMAL = "SyncShelfListUseCase#syncShelfListNormal"
    const val TRACE_NAME_SYNC_SHELF_TO_SERVER = "UpdateShelfUseCase#syncShelfToServer"
    const val TRACE_NAME_SYNC_TITLE_SERIES = "Sdk30MigrationDataUseCase#syncTitleSeries"
    const val TRACE_NAME_SYNC_UNLIMITED_HISTORY = "SyncShelfListUseCase#syncUnlimitedHistory"
    const val TRACE_NAME_TRACK_SIDE_MENU_OPENED_EVENT = "DisplayKddiInfoUseCase#trackSideMenuOpenedEvent"
    const val TRACE_NAME_TRANSFER_FILE_MOVE_TO_FILE = "TransferFileUseCase#moveToFile"
    const val TRACE_NAME_TURN_ON_IS_FINISHED_APPLICATION = "UpdatePreferenceAfterViewerUseCase#turnOnIsFinishedApplication"
    const val TRACE_NAME_TURN_ON_VIEWER_START_UP_FLG = "CreateViewerIntentUseCase#turnOnViewerStartUpFlg"
    const val TRACE_NAME_UPDATE_AUTO_SYNC_DATE_PURCHASED_HISTORY = "UpdateLastRequestDateUseCase#updateAutoSyncDatePurchasedHistory"
    const val TRACE_NAME_UPDATE_AUTO_SYNC_DATE_SHELF = "UpdateLastRequestDateUseCase#updateAutoSyncDateShelf"
    const val TRACE_NAME_UPDATE_AUTO_SYNC_DATE_UNLIMITED_HISTORY = "UpdateLastRequestDateUseCase#updateAutoSyncDateUnlimitedHistory"
    const val TRACE_NAME_UPDATE_AUTO_SYNC_READ_STATUS = "UpdateLastRequestDateUseCase#updateAutoSyncReadStatus"
    const val TRACE_NAME_UPDATE_CURRENT_SHELF = "DisplayTitleListEditUseCase#updateCurrentShelf"
    const val TRACE_NAME_UPDATE_DATA_BASE = "UpdateDataBaseAfterViewerUseCase#updateDataBase"
    const val TRACE_NAME_UPDATE_DOWNLOAD_STATUS = "DownloadUseCase#updateDownloadStatus"
    const val TRACE_NAME_UPDATE_FOR_GROUPING = "UpdateTimelineForGroupingUseCase#updateForGrouping"
    const val TRACE_NAME_UPDATE_HISTORY_FOR_RATING_DIALOG = "UpdateHistoryForRatingDialogUseCase#updateHistoryForRatingDialog"
    const val TRACE_NAME_UPDATE_LOCAL_SETTING_SET_SHELF_LOCK = "UpdateLocalSettingUseCase#setShelfLock"
    const val TRACE_NAME_UPDATE_PREREQUISITES_OF_DISPLAYED = "DisplayRecommendSyncDateUseCase#updatePrerequisitesOfDisplayed"
    const val TRACE_NAME_UPDATE_PURCHASE_COUNT = "DisplayShelfUseCase#updatePurchaseCount"
    const val TRACE_NAME_UPDATE_READ_STATUS = "UpdateReadStatusUseCase#updateReadStatus"
    const val TRACE_NAME_UPDATE_SHELF = "UpdateShelfUseCase#updateShelf"
    const val TRACE_NAME_UPDATE_SHELF_IN_DB = "UpdateShelfUseCase#updateShelfInDb"
    const val TRACE_NAME_UPDATE_SHELF_TO_DB_TASK = "UpdateShelfUseCase#updateShelfToDbTask"
    const val TRACE_NAME_UPDATE_SHELF_TO_SERVER = "UpdateShelfUseCase#updateShelfToServer"
    const val TRACE_NAME_UPDATE_TIMELINE_WHEN_DOWNLOAD = "UpdateTimelineWhenDownloadUseCase#updateTimelineWhenDownload"
    const val TRACE_NAME_UPDATE_TIMELINE_WHEN_READING = "UpdateTimelineWhenReadingUseCase#updateTimelineWhenReading"
    const val TRACE_NAME_UPDATE_TITLE = "UpdateTitleBeforeViewerUseCase#updateTitle"
    const val TRACE_NAME_UPDATE_VALUE = "DisplayRecommendSyncDateUseCase#updateValue"
    const val TRACE_NAME_UPDATE_WEEKLY_AUTO_SYNC_DATE = "UpdateLastRequestDateUseCase#updateWeeklyAutoSyncDate"
    const val TRACE_NAME_UP_DATE_NEXT_RATING_POPUP_TIME = "RatingDialogUseCase#upDateNextRatingPopupTime"
    const val TRACE_NAME_VIBRATE = "DisplayEditShelfListUseCase#vibrate"
    /**
     * Parent of the three names below. cancelTraceParent given this exact value also cancels
     * whichever of those three are running. stopTrace and cancelTrace on the parent leave the
     * children alone. The numeric prefixes in the values play no part in that link; only the
     * constant references in cancelTraceParent do.
     */
    const val TRACE_NAME_VIEWER_LOAD = "10.0.0.ビューア読み込み"
    /**
     * A child of TRACE_NAME_VIEWER_LOAD in cancelTraceParent only. It keeps its own traceMap
     * entry, so it has to be started and stopped by its own name, and stopping the parent leaves
     * it running.
     */
    const val TRACE_NAME_VIEWER_LOAD_GET_INTENT = "10.1.0.ビューア起動情報取得の所要時間"
    const val TRACE_NAME_VIEWER_LOAD_INITIALIZE = "10.2.0.ビューア画面初期化の所要時間"
    const val TRACE_NAME_VIEWER_LOAD_RUNNING = "10.3.0.ビューア読み込みの所要時間"
    const val TRACE_NAME_WRITE_TO_PARCEL = "Sdk30MigrationDataUseCase#writeToParcel"
    const val TRACE_NAME__DISPLAY_RECOMMEND_ITEM_LIST_INFO_GET_CONTENTS_OBTAIN_ACTUAL = "DisplayWellaLioInfoUseCase#getContentsObtainActual"
    /**
     * Values for TRACE_ATTRIBUTE_LOAD_VIEWER_CONTENTS_TYPE. Nothing in this object checks them, so
     * any other non-empty string passed under that key is attached just the same.
     */
    const val VALUE_CONTENTS_TYPE_FIXED = "FIXED"
    const val VALUE_CONTENTS_TYPE_REFLOW = "REFLOW"
    /**
     * Also the fallback getAttribute returns for FMT_BOOL and FMT_TEXT when the name was never
     * kept. A missing flag or text therefore reads exactly like one kept as NO.
     */
    const val VALUE_NO = "NO"
    /**
     * Values for TRACE_ATTRIBUTE_LOAD_VIEWER_VIEWER_TYPE. They reach a trace only when a caller
     * includes them in a start or stop map or passes them to tracePutAttribute.
     */
    const val VALUE_VIEWER_TYPE_GENERAL = "GeneralViewer"
    const val VALUE_VIEWER_TYPE_SIMPLE_FIXED = "SimpleFixedViewer"
    /**
     * keepAttribute stores FMT_BOOL values as given, without comparing them with VALUE_YES or
     * VALUE_NO. Any non-empty string is kept and read back unchanged.
     */
    const val VALUE_YES = "YES"

    // Running traces by name, each paired with its start time in milliseconds
    private val traceMap = HashMap<String, Pair<Trace, Long>>()
    /**
     * Values kept by keepAttribute between calls, keyed by attribute name. Unlike traceMap, it is
     * not tied to any trace: nothing in this object copies these entries onto a Trace, and they
     * stay until removed, so a FMT_NUMBER counter keeps growing across traces. The format a name
     * was kept under is not recorded, so one key can be written under different formats.
     */
    private val attributeMap: MutableMap<String, String> = HashMap()

    /**
     * Reads back a value kept by keepAttribute. The format type picks only the fallback:
     * FMT_NUMBER gives "0", and FMT_BOOL and FMT_TEXT give VALUE_NO. A stored value is returned as
     * is. For example, after keepAttribute(mapOf("pages" to "5"), FMT_NUMBER),
     * getAttribute("pages", FMT_TEXT) returns "5", and getAttribute("none", FMT_NUMBER) returns
     * "0". An empty name or an unknown code returns an empty string.
     */
    override fun getAttribute(attributeName: String, attributeValueFormatType: Int): String {
        // Starts empty, which is what the empty-name and unknown-format paths return. Each known
        // format replaces it with its fallback before looking in the map.
        var attributeCount = ""
        if (attributeName.isEmpty()) {
            LogUtils.logMessage("getAttribute failed. attributeName is empty")
            return attributeCount
        }

        // The format code only chooses the fallback. No branch parses or converts the stored
        // string, so a value kept under FMT_TEXT is returned unchanged when read as FMT_NUMBER.
        when (attributeValueFormatType) {
            FMT_NUMBER -> {
                attributeCount = "0"
                // A missing name returns the fallback at once, after logging. A present name goes
                // on to read the stored value.
                if (!attributeMap.containsKey(attributeName)) {
                    LogUtils.logMessage("getAttribute attribute does not exists. attributeName:$attributeName")
                    return attributeCount
                }
                val currentValue = attributeMap[attributeName]
                LogUtils.logMessage("PerformanceMonitoring getAttribute attributeName:$attributeName , attributeValue:$currentValue")
                // keepAttribute is the only writer of this private map and never stores an empty
                // value. Once containsKey succeeds, the stored value is therefore the one
                // returned.
                if (!currentValue.isNullOrEmpty()) {
                    attributeCount = currentValue
                }
            }
            // Same steps as the FMT_NUMBER branch, with VALUE_NO as the fallback in place of "0".
            FMT_BOOL -> {
                attributeCount = VALUE_NO
                if (!attributeMap.containsKey(attributeName)) {
                    LogUtils.logMessage("getAttribute attribute does not exists. attributeName:$attributeName")
                    return attributeCount
                }
                val currentValue = attributeMap[attributeName]
                LogUtils.logMessage("PerformanceMonitoring getAttribute attributeName:$attributeName , attributeValue:$currentValue")
                if (!currentValue.isNullOrEmpty()) {
                    attributeCount = currentValue
                }
            }
            // Identical to the FMT_BOOL branch, including the VALUE_NO fallback. A text attribute
            // that was never kept reads as NO rather than as an empty string.
            FMT_TEXT -> {
                attributeCount = VALUE_NO
                if (!attributeMap.containsKey(attributeName)) {
                    LogUtils.logMessage("getAttribute attribute does not exists. attributeName:$attributeName")
                    return attributeCount
                }
                val currentValue = attributeMap[attributeName]
                LogUtils.logMessage("PerformanceMonitoring getAttribute attributeName:$attributeName , attributeValue:$currentValue")
                if (!currentValue.isNullOrEmpty()) {
                    attributeCount = currentValue
                }
            }
            else -> {
                // FMT_UNDEFINED and any other code end here and return the empty string set at the
                // top, without consulting the map.
                LogUtils.logMessage("getAttributeCount failed because default. attributeName:$attributeName")
            }
        }
        return attributeCount
    }

    /**
     * Writes the contents of both maps to LogUtils without changing them. For each running trace
     * it logs the name and the attributes already on its Trace, then every kept attribute.
     * Iteration follows HashMap order, not the order traces were started in. This method is not
     * one of the interface overrides, so callers reach it through the object directly.
     */
    fun currentRunningTraceAndAttributesOutputLog() {
        if (traceMap.isNotEmpty()) {
            LogUtils.logMessage("PerformanceMonitoring currentRunningTraceAndAttributesOutputLog. current runnung trace count:${traceMap.size}")
            for (currentRunningTrace in traceMap) {
                LogUtils.logMessage("PerformanceMonitoring current runnung trace name:${currentRunningTrace.key}")
                // .first is the Trace, and its attributes map holds what startTrace and
                // tracePutAttribute have put so far. Attributes passed to stopTrace never show up
                // here, because the entry is gone from traceMap by the time they are added.
                val attributes = currentRunningTrace.value.first.attributes
                if (attributes.isNotEmpty()) {
                    for (attribute in attributes) {
                        LogUtils.logMessage("PerformanceMonitoring attribute name:${attribute.key} , value:${attribute.value}")
                    }
                } else {
                    LogUtils.logMessage("PerformanceMonitoring attribute is not exists")
                }
            }
        } else {
            LogUtils.logMessage("PerformanceMonitoring currentRunningTraceAndAttributesOutputLog. current runnung trace is not exists")
        }

        if (attributeMap.isNotEmpty()) {
            LogUtils.logMessage("PerformanceMonitoring currentRunningTraceAndAttributesOutputLog. current keep attribute count:${attributeMap.size}")
            // Inside this loop, attributeMap names the current entry, not the field. The for
            // expression on the right is resolved before the loop variable exists, so it still
            // iterates the field.
            for (attributeMap in attributeMap) {
                LogUtils.logMessage("PerformanceMonitoring current keep attribute name:${attributeMap.key} , value:${attributeMap.value}")
            }
        } else {
            LogUtils.logMessage("PerformanceMonitoring currentRunningTraceAndAttributesOutputLog. current keep attribute is not exists")
        }
    }

    /**
     * Removes each listed name from attributeMap, so the next keepAttribute for that name starts
     * from scratch. A FMT_NUMBER name removed here is stored as its next value instead of being
     * added to. An empty list only logs.
     */
    private fun resetAttribute(resetAttributeList: List<String>) {
        if (resetAttributeList.isEmpty()) {
            LogUtils.logMessage("resetAttribute failed. resetAttributeList is empty")
            return
        }
        for (attributeName in resetAttributeList) {
            if (attributeName.isEmpty() && !attributeMap.containsKey(attributeName)) {
                LogUtils.logMessage("attributeName is empty or attribute is not exists in map. attributeName:$attributeName")
                continue
            }
            LogUtils.logMessage("PerformanceMonitoring resetAttribute attributeName:$attributeName")
            // HashMap.remove on a name that is not present returns null and leaves the map
            // unchanged.
            attributeMap.remove(attributeName)
        }
    }

    /**
     * Times a Completable. fromAction defers startTrace until subscription, and andThen subscribes
     * to the inner Completable only after that action finishes, so the trace covers the inner
     * work. The same stop attributes are used on completion and on error. If the subscriber
     * disposes first, neither callback runs, and the name stays in traceMap until stopTrace or
     * cancelTrace is called for it.
     */
    override fun monitorCompletable(
            traceName: String,
            startAttributeMap: Map<String, String>?,
            stopAttributeMap: Map<String, String>?,
            method: () -> Completable
    ): Completable {
        // method() is evaluated while this chain is built, when monitorCompletable is called, not
        // at subscription. Any work method() does eagerly happens before startTrace and is not
        // timed. Subscribing twice runs startTrace twice but reuses the single Completable from
        // that one call.
        return Completable
                .fromAction { startTrace(traceName, startAttributeMap) }
                .andThen(method())
                .doOnComplete { stopTrace(traceName, stopAttributeMap) }
                .doOnError {
                    // doOnError only observes the error. The error still reaches the subscriber
                    // after stopTrace has run.
                    stopTrace(traceName, stopAttributeMap)
                }
    }

    /**
     * Same shape as monitorCompletable, but doFinally stops the trace after completion, after an
     * error and after disposal, so no entry remains once this Observable ends. Items pass through
     * untouched, and the trace spans from subscription to the end rather than timing each item. A
     * stream that never terminates keeps its trace running until it is disposed.
     */
    override fun <T : Any> monitorObservable(
            traceName: String,
            startAttributeMap: Map<String, String>?,
            stopAttributeMap: Map<String, String>?,
            method: () -> Observable<T>
    ): Observable<T> {
        return Completable
                .fromAction { startTrace(traceName, startAttributeMap) }
                .andThen(method())
                .doFinally {
                    // doFinally runs after the terminal event has been delivered downstream, or
                    // after dispose. Subscribers therefore see onComplete or onError slightly
                    // before the stop attributes are put and the Trace is stopped.
                    stopTrace(traceName, stopAttributeMap)
                }
    }

    /**
     * Times a Single. stopTrace runs in doOnSuccess or doOnError, before the value or error
     * reaches the subscriber. As with monitorCompletable, disposing before either leaves the entry
     * in traceMap, and method() is called while the chain is built rather than at subscription.
     */
    override fun <T : Any> monitorSingle(
            traceName: String,
            startAttributeMap: Map<String, String>?,
            stopAttributeMap: Map<String, String>?,
            method: () -> Single<T>
    ): Single<T> {
        return Completable
                .fromAction { startTrace(traceName, startAttributeMap) }
                .andThen(method())
                .doOnSuccess {
                    // The success value is not inspected. The stop attributes are fixed when
                    // monitorSingle is called, so they cannot depend on the result.
                    stopTrace(traceName, stopAttributeMap)
                }.doOnError {
                    // An error from method()'s Single stops the trace with the same stop
                    // attributes as success, so the two outcomes cannot be told apart by
                    // attributes alone.
                    stopTrace(traceName, stopAttributeMap)
                }
    }

    /**
     * Synchronous form: starts the trace, runs method on the caller's thread and stops the trace
     * in finally. An exception from method still stops the trace and then propagates. Nesting two
     * calls with the same traceName is not tracked: the inner start is ignored, the inner finally
     * stops the outer trace early, and the outer finally then finds nothing to stop.
     */
    override fun <T> setMonitor(
            traceName: String,
            startAttributeMap: Map<String, String>?,
            stopAttributeMap: Map<String, String>?,
            method: () -> T
    ): T {
        startTrace(traceName, startAttributeMap)
        try {
            // The finally block runs after method() returns and before its value is handed back,
            // so the caller receives the result only after the trace has stopped.
            return method()
        } finally {
            // Stop attributes are identical whether method returned or threw, so the trace itself
            // does not record which of the two happened.
            stopTrace(traceName, stopAttributeMap)
        }
    }

    /**
     * Passes the flag straight to the object returned by FirebasePerformance.getInstance(). This object keeps no copy of it,
     * and traceMap bookkeeping does not depend on it.
     */
    override fun setPerformanceMonitoringEnable(isEnable: Boolean) {
        LogUtils.logMessage("PerformanceMonitoring setPerformanceMonitoringEnable isEnable:$isEnable")
        val firebasePerformance = FirebasePerformance.getInstance()
        firebasePerformance.setPerformanceCollectionEnabled(isEnable)
    }

    /**
     * True only for a non-empty name that is a key in traceMap. The empty-map check merely
     * short-cuts the lookup. Because of the empty-name check, an entry startTrace stores under ""
     * is never reported as running, so stopTrace and cancelTrace never remove it, and each later
     * startTrace("") replaces it.
     */
    override fun isRunningTrace(traceName: String): Boolean {
        if (traceName.isNotEmpty() && traceMap.isNotEmpty()) {
            return traceMap.containsKey(traceName)
        }
        return false
    }

    /**
     * Starts a named Trace unless one under that name is already in traceMap. In that case the
     * call only logs: the earlier start time and attributes stay, and the new attribute map is
     * dropped rather than merged. Otherwise the order is create, start, put attributes and then
     * record, so the attribute puts and the map insert fall inside the measured span.
     */
    override fun startTrace(traceName: String, attribute: Map<String, String>?) {
        LogUtils.logMessage("startTrace traceName:$traceName")
        if (isRunningTrace(traceName)) {
            LogUtils.logMessage("trace is exists in map:$traceName")
            return
        }
        val firebasePerformance = FirebasePerformance.getInstance()
        // newTrace only creates the Trace. Timing begins at start() on the next line.
        val trace = firebasePerformance.newTrace(traceName)
        trace.start()
        LogUtils.logMessage("PerformanceMonitoring startTrace traceName: $traceName")
        // The comparison with true treats a null map and an empty map alike, and both skip the
        // loop.
        if (attribute?.isNotEmpty() == true) {
            for (attributeData in attribute) {
                val attributeKey = attributeData.key
                val attributeCount = attributeData.value
                LogUtils.logMessage("PerformanceMonitoring tracePutAttribute traceName:$traceName, attributeName:$attributeKey, attributeValue:$attributeCount")
                // Pairs with an empty key or value are skipped with nothing but the log line
                // above. A caller cannot remove or blank out an attribute this way.
                if (attributeKey.isNotEmpty() && attributeCount.isNotEmpty()) {
                    trace.putAttribute(attributeKey, attributeCount)
                }
            }
        }
        // Recorded after start(), so isRunningTrace turns true only once the Trace is running.
        // `to` builds the kotlin.Pair imported above, with the Trace first and the start time
        // second, which is the order stopTrace and tracePutAttribute read them back in. The start
        // time is wall-clock milliseconds and is used only for stopTrace's log line.
        traceMap[traceName] = trace to System.currentTimeMillis()
    }

    /**
     * Forgets a running trace: the entry is removed from traceMap without stop() being called on
     * the Trace. End attributes are never added, and this object can no longer reach that Trace.
     * Afterwards, stopTrace and tracePutAttribute for the name log and return, and startTrace can
     * begin a fresh trace under it.
     */
    override fun cancelTrace(parentTraceName: String) {
        LogUtils.logMessage("cancelTrace traceName:$parentTraceName")
        if (!isRunningTrace(parentTraceName)) {
            LogUtils.logMessage("trace is not exists in map:$parentTraceName")
            return
        }
        // The Trace is read before the entry is removed only to choose which line to log. The name
        // is removed from traceMap either way.
        val traceIsNotNull = traceMap[parentTraceName]?.first
        traceMap.remove(parentTraceName)
        if (traceIsNotNull != null) {
            LogUtils.logMessage("PerformanceMonitoring cancelTrace traceName:$parentTraceName")
        } else {
            LogUtils.logMessage("trace instance of null:$parentTraceName")
        }
    }

    /**
     * Cancels a trace, and for TRACE_NAME_VIEWER_LOAD only, also its three listed children; the
     * message is only logged. For any other name traceLists stays empty, so this behaves exactly
     * like cancelTrace. The parent is cancelled first, but each name is a separate entry, so that
     * order does not change the result.
     */
    override fun cancelTraceParent(parentTraceName: String, message: String) {
        LogUtils.logMessage("cancelTraceParent[ $parentTraceName ] : $message")
        cancelTrace(parentTraceName)
        val traceLists = ArrayList<String>()
        // Kotlin == compares string contents, so any name equal to the value of
        // TRACE_NAME_VIEWER_LOAD selects the children, whichever constant or literal it came from.
        if (parentTraceName == TRACE_NAME_VIEWER_LOAD) {
            traceLists.add(TRACE_NAME_VIEWER_LOAD_GET_INTENT)
            traceLists.add(TRACE_NAME_VIEWER_LOAD_INITIALIZE)
            traceLists.add(TRACE_NAME_VIEWER_LOAD_RUNNING)
        }
        if (traceLists.isNotEmpty()) {
            for (childTraceName in traceLists) {
                // Children are checked before cancelling, so a child that already stopped is
                // skipped without the "not exists" log line cancelTrace would otherwise write.
                if (isRunningTrace(childTraceName)) {
                    cancelTrace(childTraceName)
                }
            }
        }
    }

    /**
     * Ends a running trace: it looks up the entry, removes it, puts any stop attributes on the
     * Trace, then calls stop(). An unknown name only logs, and a second stop for the same name
     * finds no entry and returns. Stop attributes follow the same empty key or value rule as
     * startTrace.
     */
    override fun stopTrace(traceName: String, attribute: Map<String, String>?) {
        LogUtils.logMessage("stopTrace traceName:$traceName")
        if (!isRunningTrace(traceName)) {
            LogUtils.logMessage("trace is not exists in map. traceName::$traceName")
            return
        }

        // The elvis return is reached only if traceMap has no value for the name even though
        // isRunningTrace just returned true.
        val traceTime = traceMap[traceName] ?: return
        val trace = traceTime.component1()
        val startTime = traceTime.component2()
        // The logged duration is now minus the stored start, in milliseconds. A start recorded at
        // 1000 and a stop at 1250 logs time:250. This number is used only for the log; the Trace
        // keeps its own timing between start() and stop().
        val time: Long = System.currentTimeMillis() - startTime
        // Removed before stop(), so from this point isRunningTrace reports false and a new
        // startTrace under this name creates a fresh Trace instead of being ignored.
        traceMap.remove(traceName)
        if (attribute?.isNotEmpty() == true) {
            for (attributeData in attribute) {
                val attributeName = attributeData.key
                val attributeValue = attributeData.value
                LogUtils.logMessage("PerformanceMonitoring tracePutAttribute traceName:$traceName attributeName:$attributeName , attributeValue:$attributeValue")
                if (attributeName.isNotEmpty() && attributeValue.isNotEmpty()) {
                    trace.putAttribute(attributeName, attributeValue)
                }
            }
        }
        // stop() comes last, so the attribute puts above are part of the finished trace and their
        // cost is inside the measured time.
        trace.stop()
        LogUtils.logMessage("PerformanceMonitoring stopTrace traceName:$traceName time:${time}")
    }

    /**
     * Merges name/value pairs into attributeMap under one format type, skipping pairs with an
     * empty name or value. For a new name, FMT_NUMBER stores the value if it parses as an Int and
     * "0" otherwise, while FMT_BOOL and FMT_TEXT store it unchanged. For a name already kept,
     * FMT_NUMBER adds the new number to the old one and the other two replace it. Any other code
     * stores nothing.
     */
    override fun keepAttribute(attributeMap: Map<String, String>, attributeValueFormatType: Int) {
        if (attributeMap.isEmpty()) {
            LogUtils.logMessage("keepAttributeCount failed. attributeMap is empty")
            return
        }

        for (keepAttribute in attributeMap.entries) {
            val attributeName = keepAttribute.key
            var attributeValue = keepAttribute.value

            LogUtils.logMessage("argument attribute map. attributeName:$attributeName, attributeValue:$attributeValue")

            // This skip means an empty string never enters the map, which getAttribute relies on
            // when it returns a stored value without further checks.
            if (attributeName.isEmpty() || attributeValue.isEmpty()) {
                continue
            }

            // The parameter shadows the field of the same name, so the field is always written as
            // this.attributeMap. An unqualified attributeMap in this method means the argument.
            if (!this.attributeMap.containsKey(attributeName)) {
                when (attributeValueFormatType) {
                    FMT_NUMBER -> {
                        try {
                            // Parsed only to validate, and the parsed number is discarded while
                            // the original string is stored. "007" passes and is stored as "007",
                            // not "7". "3.5", "12a" or a number beyond the Int range such as
                            // "3000000000" throws NumberFormatException and becomes "0".
                            Integer.parseInt(attributeValue)
                        } catch (e: NumberFormatException) {
                            LogUtils.logMessage("keepAttribute new put cast failed. attributeValue:$attributeValue")
                            attributeValue = "0"
                        }
                        LogUtils.logMessage("PerformanceMonitoring keepAttribute new put attribute. attributeName:$attributeName , attributeValue:$attributeValue")
                        this.attributeMap[attributeName] = attributeValue
                    }
                    FMT_BOOL -> {
                        LogUtils.logMessage("PerformanceMonitoring keepAttribute new put attribute. attributeName:$attributeName , attributeValue:$attributeValue")
                        this.attributeMap[attributeName] = attributeValue
                    }
                    FMT_TEXT -> {
                        LogUtils.logMessage("PerformanceMonitoring keepAttribute new put attribute. attributeName:$attributeName , attributeValue:$attributeValue")
                        this.attributeMap[attributeName] = attributeValue
                    }
                    else -> {
                        LogUtils.logMessage("keepAttributeCount new put failed because default. attributeName:$attributeName")
                    }
                }
            } else {
                // Update path for a name already kept. The branch depends on the format passed
                // now, not on the format the name was first kept under.
                when (attributeValueFormatType) {
                    FMT_NUMBER -> {
                        val currentAttributeCount = this.attributeMap[attributeName]
                        // Removed before the new value is computed. Every path below puts the name
                        // back, so the map never ends without this key.
                        this.attributeMap.remove(attributeName)

                        // Values stored by keepAttribute are never empty, so the else branch below
                        // runs only if this entry is null or empty for some other reason. It then
                        // stores the new value alone, or "0" if that does not parse.
                        if (!currentAttributeCount.isNullOrEmpty()) {
                            // A stored value that does not parse counts as 0, and so does a new
                            // value that does not parse, so the sum ignores whichever side is bad.
                            // Stored "3" plus new "4" gives "7", stored "3" plus new "x" gives
                            // "3", and stored "abc", kept earlier as FMT_TEXT, plus new "4" gives
                            // "4".
                            val currentNumber = try {
                                Integer.parseInt(currentAttributeCount)
                            } catch (e: NumberFormatException) {
                                LogUtils.logMessage("PerformanceMonitoring keepAttribute currentAttributeCount $e")
                                0
                            }
                            var targetNumber = 0
                            try {
                                targetNumber = Integer.parseInt(attributeValue)
                            } catch (e: NumberFormatException) {
                                LogUtils.logMessage("PerformanceMonitoring keepAttribute attributeCount $e")
                            }
                            // Plain Int addition, so a sum past 2147483647 wraps to a negative
                            // number, which is stored as its string. Leading zeros are lost too:
                            // stored "007" plus "1" gives "8".
                            attributeValue = (currentNumber + targetNumber).toString()
                        } else {
                            LogUtils.logMessage("keepAttribute currentAttributeCount is null or empty")
                            try {
                                Integer.parseInt(attributeValue)
                            } catch (e: NumberFormatException) {
                                LogUtils.logMessage("PerformanceMonitoring keepAttribute attributeCount $e")
                                attributeValue = "0"
                            }
                        }

                        LogUtils.logMessage("PerformanceMonitoring keepAttribute update attribute.  attributeName:$attributeName , attributeValue:$attributeValue")
                        this.attributeMap[attributeName] = attributeValue
                    }
                    // Replaces the kept value without checking it against VALUE_YES or VALUE_NO. A
                    // name first kept as FMT_NUMBER can be overwritten here with any text, since
                    // the format is not stored with the value.
                    FMT_BOOL -> {
                        this.attributeMap.remove(attributeName)
                        LogUtils.logMessage("PerformanceMonitoring keepAttribute update attribute.  attributeName:$attributeName , attributeValue:$attributeValue")
                        this.attributeMap[attributeName] = attributeValue
                    }
                    FMT_TEXT -> {
                        this.attributeMap.remove(attributeName)
                        LogUtils.logMessage("PerformanceMonitoring keepAttribute update attribute.  attributeName:$attributeName , attributeValue:$attributeValue")
                        this.attributeMap[attributeName] = attributeValue
                    }
                    else -> {
                        // Unlike the other update branches, this one removes nothing, so the old
                        // value stays as it was.
                        LogUtils.logMessage("keepAttributeCount failed because default. attributeName:$attributeName")
                    }
                }
            }
        }
    }

    /**
     * Adds attributes to a trace that is already running, for values known only after startTrace.
     * The entry is taken out and put back with the same Trace and start time, so the duration
     * stopTrace logs still counts from the original start. An empty map or unknown name only logs,
     * and empty keys or values are skipped as in startTrace.
     */
    fun tracePutAttribute(traceName: String, attributeMap: Map<String, String>) {
        LogUtils.logMessage("tracePutAttribute traceName:$traceName")
        // The map is checked before the name, so an empty map for a name that is not running logs
        // only "attributeMap is empty".
        if (attributeMap.isEmpty()) {
            LogUtils.logMessage("attributeMap is empty")
            return
        }
        if (!isRunningTrace(traceName)) {
            LogUtils.logMessage("trace is not exists in map:$traceName")
            return
        }

        val traceTime = traceMap[traceName] ?: return
        val trace = traceTime.component1()
        val startTime = traceTime.component2()
        // Between this remove and the put at the end, isRunningTrace reports false for this name.
        // Afterwards traceMap holds the same Trace and start time as before.
        traceMap.remove(traceName)
        for (attributeData in attributeMap) {
            val attributeName = attributeData.key
            val attributeCount = attributeData.value
            LogUtils.logMessage("PerformanceMonitoring tracePutAttribute traceName:$traceName , attributeName:$attributeName , attributeValue:$attributeCount")
            if (attributeName.isNotEmpty() && attributeCount.isNotEmpty()) {
                trace.putAttribute(attributeName, attributeCount)
            }
        }
        // Re-inserted with the saved startTime rather than a fresh clock reading, so adding
        // attributes does not reset the duration stopTrace logs.
        traceMap[traceName] = trace to startTime
    }
}
