/*
 * Shows the titles of one shelf and acts as the view side of TitleListPresenter. It builds the
 * presenter from the arguments that newInstance wrote, and forwards lifecycle, scroll, click,
 * dialog and result events to it. It also offers public methods that change the header, section
 * index, list and refresh state; the presenter receives the fragment itself as its view. Filter
 * editing goes out to input activities through launchers registered at construction, and their
 * results are mapped back to domain filters for presenter.applyFilter. The view binding is kept
 * and reused when the view is rebuilt. coachMarkTarget tracks the coach mark that is open, across
 * resume and state saving.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.view

import app.titlelist.adapter.TitleListAdapter
import android.app.Activity
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.setOnGlobalLayoutListener
import app.ui.setOnSingleClickAction
import app.ui.smoothScrollToDefault
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.FpsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.AppResourceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.CategoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.DirectoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.usecase.CheckContainsNotPurchasedItemUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DisplayTitleCellUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.fragment.BaseHalfFragment
import com.lanretix.android.lismobookstore.fragment.TitleDetailHalfFragment
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import com.lanretix.android.lismobookstore.scene.common.view.CommonSelectOrderView
import com.lanretix.android.lismobookstore.scene.component.CoachMarkView
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.component.FilterSettingView
import com.lanretix.android.lismobookstore.scene.input.CategoryItemViewModel
import com.lanretix.android.lismobookstore.scene.input.DlStatusItemViewModel
import com.lanretix.android.lismobookstore.scene.input.ExtraTypeItemViewModel
import com.lanretix.android.lismobookstore.scene.input.ReadTypeItemViewModel
import com.lanretix.android.lismobookstore.scene.input.view.InputCategoryActivity
import com.lanretix.android.lismobookstore.scene.input.view.InputDlStatusActivity
import com.lanretix.android.lismobookstore.scene.input.view.InputExtraTypeActivity
import com.lanretix.android.lismobookstore.scene.input.view.InputKeywordActivity
import com.lanretix.android.lismobookstore.scene.input.view.InputReadTypeActivity
import com.lanretix.android.lismobookstore.scene.titlelist.presenter.TitleListPresenter
import com.lanretix.android.lismobookstore.scene.titlelistedit.view.TitleListEditFragment
import app.binding.TitleListFragmentBinding
import filter.CollectionFilterFragment
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import app.dialog.DialogAction
import app.constant.ReadingStatus
import order.OrderViewScreenType
import sort.SortOrder
import app.viewmodel.DisplayFormat
import app.viewmodel.SectionItemViewModel
import app.usecase.AddStarUseCase
import app.usecase.AddedStarChecker
import app.usecase.AnalyticsEvent
import app.usecase.DeleteStarUseCase
import app.usecase.DisplayCellUseCase
import app.usecase.DisplayNewCreateShelfUseCase
import app.usecase.DisplayTitleListUseCase
import app.usecase.FilterTitleByDownloadStatusUseCase
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.SyncShelfListUseCase
import app.model2.AdditionalFilter
import app.model2.ShelfId
import passcode.PassCodeDialogFragment
import passcode.PassCodeResult
import passcode.PassCodeType

/**
 * タイトルリスト画面
 */
class TitleListFragment : BaseHalfFragment(), DialogComponent.ButtonActionListener,
    CoachMarkView.CoachMarkListener {

    /**
     * newInstance writes every launch setting into the arguments Bundle under these keys, and the
     * lazy presenter reads the same keys back. A key renamed on only one side makes that setting
     * read as absent, so the presenter gets null for it.
     */
    companion object TitleListFragmentFactory {
        // 引数のキー
        private const val EXTRA_SHELF_TYPE = "extra_shelf_type"
        private const val EXTRA_IS_PRIVATE_SHELF = "extra_is_private_shelf"
        private const val EXTRA_SHELF_ID = "extra_shelf_id"
        private const val EXTRA_SHELF_NAME = "extra_shelf_name"
        private const val EXTRA_FILTER_LABEL = "extra_auto_filter_label"
        private const val EXTRA_FILTER_KEYWORD_LIST = "extra_auto_filter_keyword_list"
        private const val EXTRA_FILTER_CATEGORY_LIST = "extra_auto_filter_category_list"
        private const val EXTRA_FILTER_READING_STATUS_LIST = "extra_auto_filter_reading_status_list"
        private const val EXTRA_FILTER_DOWNLOAD_STATUS = "extra_auto_filter_download_status"
        private const val EXTRA_FILTER_ADDITIONAL = "extra_auto_filter_additional"
        /**
         * Read only by onAutoShelfCreated. Of the callers shown, openShelfFilterEdit is the one
         * that sets it to true.
         */
        private const val AUTO_SHELF_CREATED = "auto_shelf_created"
        /**
         * The passcode dialog in showLockShelf and its listener on the child fragment manager
         * share this request key.
         */
        private const val REQUEST_KEY_PASS_CODE = "request_key_title_list_pass_code"

        /**
         * Only shelfType is required. Each nullable filter is written only when given, so the
         * presenter tells "not given" apart by containsKey. For example, newInstance(shelfType =
         * ALL) from openShelfCreation stores the type, a null name, a null label, isPrivate false
         * and autoShelfCreated false, with no filter keys at all.
         */
        fun newInstance(
            shelfId: ShelfId? = null,
            shelfName: String? = null,
            autoFilterLabel: String? = null,
            isPrivate: Boolean = false,
            shelfType: Shelf.ShelfType,
            filterKeywordList: List<Shelf.ShelfKeyword>? = null,
            filterCategoryList: List<Category>? = null,
            filterReadingStatus: Array<ReadingStatus>? = null,
            downloadFilter: Shelf.DownloadFilter? = null,
            additionalFilter: AdditionalFilter? = null,
            autoShelfCreated: Boolean = false
        ): TitleListFragment {

            val titleListFragment = TitleListFragment()

            val arguments = Bundle().apply {

                // Stored as its Int value. The presenter maps it back with ShelfType.fromValue and
                // uses ALL when that yields null.
                putInt(EXTRA_SHELF_TYPE, shelfType.value)

                // The id goes in as a decimal string and is parsed back with toInt. Whether this
                // key is present also decides whether the presenter reads the shelf name.
                if (shelfId != null) {
                    putString(EXTRA_SHELF_ID, shelfId.value.toString())
                }

                // Written even when null. A name is only read back when a shelf id key exists, so
                // a name passed without an id does not reach the presenter.
                putString(EXTRA_SHELF_NAME, shelfName)
                putString(EXTRA_FILTER_LABEL, autoFilterLabel)
                putBoolean(EXTRA_IS_PRIVATE_SHELF, isPrivate)

                if (filterKeywordList != null) {
                    // The list is copied into an ArrayList, which is Serializable.
                    val array = arrayListOf<Shelf.ShelfKeyword>().apply {
                        addAll(filterKeywordList)
                    }
                    putSerializable(EXTRA_FILTER_KEYWORD_LIST, array)
                }

                // Categories are stored as a Parcelable list. Copying them into an ArrayList gives
                // the type that putParcelableArrayList accepts.
                if (filterCategoryList != null) {
                    val array = arrayListOf<Category>().apply {
                        addAll(filterCategoryList)
                    }
                    putParcelableArrayList(EXTRA_FILTER_CATEGORY_LIST, array)
                }

                // Each status is stored by its code in the given order. For example, [READ,
                // READING] becomes a two-element Int list. The presenter drops any code it cannot
                // map back.
                if (filterReadingStatus != null) {
                    val array = arrayListOf<Int>().apply {
                        filterReadingStatus.forEach { status ->
                            add(status.code)
                        }
                    }
                    putIntegerArrayList(EXTRA_FILTER_READING_STATUS_LIST, array)
                }

                // Written only when given, so the presenter passes null, not a default, when this
                // key is absent.
                if (downloadFilter != null) {
                    putInt(EXTRA_FILTER_DOWNLOAD_STATUS, downloadFilter.value)
                }

                // Only the filter types are kept, as their Int values. The presenter rebuilds an
                // AdditionalFilter from them.
                if (additionalFilter != null) {
                    val array = arrayListOf<Int>().apply {
                        for (type in additionalFilter.filters) {
                            add(type.value)
                        }
                    }
                    putIntegerArrayList(EXTRA_FILTER_ADDITIONAL, array)
                }

                putBoolean(AUTO_SHELF_CREATED, autoShelfCreated)
            }

            titleListFragment.arguments = arguments

            return titleListFragment
        }
    }

    /**
     * After the first inflation this stays non-null and is reused when the view is created again.
     * Every use goes through ?., so a call made before onCreateView does nothing.
     */
    private var binding: TitleListFragmentBinding? = null

    /**
     * Built on first access, from the arguments. Accessing it on a fragment without arguments
     * throws, so instances have to come from newInstance. The whole object graph is wired here.
     * FirebaseEventParameterRepositoryImpl is constructed with the fragment, once for each of the
     * three use cases that take it.
     */
    private val presenter by lazy {
        val arguments = arguments ?: throw Exception()

        // 画面情報
        val shelfType = Shelf.ShelfType.fromValue(arguments.getInt(EXTRA_SHELF_TYPE)) ?: Shelf.ShelfType.ALL

        // Defaults to false when the key is absent; newInstance always writes it.
        val isPrivate = arguments.getBoolean(EXTRA_IS_PRIVATE_SHELF, false)

        // ShelfID
        val shelfId = if (arguments.containsKey(EXTRA_SHELF_ID)) {
            // A stored id string is parsed with toInt into a ShelfId. A null string gives a null
            // id even when the key exists.
            arguments.getString(EXTRA_SHELF_ID)?.let { ShelfId(it.toInt()) }
        } else {
            null
        }

        // 本棚名: 本棚IDがある場合は取得
        val shelfName = if (arguments.containsKey(EXTRA_SHELF_ID)) {
            arguments.getString(EXTRA_SHELF_NAME)
        } else {
            null
        }

        // 検索キーワード
        val keywordList = if (arguments.containsKey(EXTRA_FILTER_KEYWORD_LIST)) {
            // API 33 and later use the typed getSerializable; older versions use the untyped call
            // with an as? cast. Both end in filterIsInstance, which drops any element that is not
            // a ShelfKeyword instead of failing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getSerializable(EXTRA_FILTER_KEYWORD_LIST, ArrayList::class.java)?.filterIsInstance<Shelf.ShelfKeyword>()
            } else {
                (arguments.getSerializable(EXTRA_FILTER_KEYWORD_LIST) as? ArrayList<*>)?.filterIsInstance<Shelf.ShelfKeyword>()
            }
        } else {
            null
        }

        // カテゴリ
        val categoryList = if (arguments.containsKey(EXTRA_FILTER_CATEGORY_LIST)) {
            // Same API 33 split for the Parcelable category list. An absent key yields null, not
            // an empty list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getParcelableArrayList(EXTRA_FILTER_CATEGORY_LIST, Category::class.java)
            } else {
                arguments.getParcelableArrayList<Category>(EXTRA_FILTER_CATEGORY_LIST)
            }
        } else {
            null
        }

        // 読書状態
        val readingStatusList = if (arguments.containsKey(EXTRA_FILTER_READING_STATUS_LIST)) {
            // Codes go through ReadingStatus.fromValue, and null results are removed. For example,
            // three stored codes with one unknown give an array of two statuses.
            arguments.getIntegerArrayList(EXTRA_FILTER_READING_STATUS_LIST)?.map {
                ReadingStatus.fromValue(it)
            }?.filterNotNull()?.toTypedArray()
        } else {
            null
        }

        // ダウンロード
        val downloadFilter = if (arguments.containsKey(EXTRA_FILTER_DOWNLOAD_STATUS)) {
            Shelf.DownloadFilter.fromValue(arguments.getInt(EXTRA_FILTER_DOWNLOAD_STATUS))
        } else {
            null
        }

        // 追加フィルタ
        val additionalFilter = if (arguments.containsKey(EXTRA_FILTER_ADDITIONAL)) {
            this@TitleListFragment.arguments?.getIntegerArrayList(EXTRA_FILTER_ADDITIONAL)?.mapNotNull {
                AdditionalFilter.AdditionalFilterType.fromValue(it)
            }?.let {
                AdditionalFilter(it)
            }
        } else {
            null
        }

        // インスタンスの生成
        TitleListPresenter(
            view = this,
            shelfType = shelfType,
            isPrivate = isPrivate,
            shelfId = shelfId,
            shelfName = shelfName,
            filterKeywordList = keywordList,
            filterCategoryList = categoryList,
            filterReadingStatus = readingStatusList,
            downloadFilter = downloadFilter,
            additionalFilter = additionalFilter,
            displayUseCase = LoginRepositoryImpl.let { loginRepository ->
                // ロック状態を取得するRepository
                val lockStatusRepository = LockStatusRepositoryImpl
                // タイトルリスト情報を取得するRepository
                val titleRepository = TitleRepositoryImpl
                // 設定を取得するRepository
                val preferenceRepository = PreferenceRepositoryImpl
                // カテゴリの情報を取得するRepository
                val categoryRepository = CategoryRepositoryImpl

                // The repository Impl names in these blocks are referenced without construction.
                // The same instances are therefore shared with every other use case built below.
                DisplayTitleListUseCase(
                    loginRepository = loginRepository,
                    lockStatusRepository = lockStatusRepository,
                    titleRepository = titleRepository,
                    appResourceRepository = AppResourceRepositoryImpl,
                    preferenceRepository = preferenceRepository,
                    categoryRepository = categoryRepository
                )
            },
            displayTitleCellUseCase = ItemRepositoryImpl.let { itemRepository ->
                // スター情報を取得するRepository
                val starRepository = SqlStarRepositoryImpl
                // ライセンス情報を取得するRepository
                val licenseRepository = LicenseRepositoryImpl
                // タイトルリスト情報を取得するRepository
                val titleRepository = TitleRepositoryImpl
                // 設定を取得するRepository
                val preferenceRepository = PreferenceRepositoryImpl
                // 「ロック状態」を取得するRepository
                val lockStatusRepository = LockStatusRepositoryImpl
                // 「カテゴリ情報」を取得するRepository
                val categoryRepository = CategoryRepositoryImpl

                // DisplayTitleCellUseCase is built from two inner use cases, DisplayCellUseCase
                // and CheckContainsNotPurchasedItemUseCase. They receive the same item and title
                // repositories as the outer one.
                DisplayTitleCellUseCase(
                    displayCellUseCase = DisplayCellUseCase(
                        itemRepository = itemRepository,
                        licenseRepository = licenseRepository,
                        titleRepository = titleRepository,
                        preferenceRepository = preferenceRepository
                    ),
                    sqlStarRepository = starRepository,
                    categoryRepository = categoryRepository,
                    itemRepository = itemRepository,
                    checkContainsNotPurchasedItemUseCase = CheckContainsNotPurchasedItemUseCase(
                        lockStatusRepository = lockStatusRepository,
                        titleRepository = titleRepository,
                        itemRepository = itemRepository
                    )
                )
            },
            displayNewCreateShelfUseCase = DisplayNewCreateShelfUseCase(
                directoryRepository = DirectoryRepositoryImpl,
                lockStatusRepository = LockStatusRepositoryImpl
            ),
            syncShelfUseCase = SyncShelfListUseCase(
                firebaseParam =
                FirebaseEventParameterRepositoryImpl(this)
            ),
            addStarUseCase = SqlStarRepositoryImpl.let { sqlStarRepository ->
                ApiStarRepositoryImpl.let { apiStarRepository ->
                    AddStarUseCase(
                        sqlStarRepository = sqlStarRepository,
                        apiStarRepository = apiStarRepository,
                        firebaseParam =
                        FirebaseEventParameterRepositoryImpl(this)
                    )
                }
            },
            deleteStarUseCase = SqlStarRepositoryImpl.let { sqlStarRepository ->
                ApiStarRepositoryImpl.let { apiStarRepository ->
                    DeleteStarUseCase(
                        sqlStarRepository = sqlStarRepository,
                        apiStarRepository = apiStarRepository,
                        firebaseParam =
                        FirebaseEventParameterRepositoryImpl(this)
                    )
                }
            },
            getStarUseCase = AddedStarChecker(SqlStarRepositoryImpl),
            filterTitleByDownloadStatusUseCase = FilterTitleByDownloadStatusUseCase(
                TitleRepositoryImpl
            ),
            measureFpsUseCase = FpsRepositoryImpl.let { fpsRepository ->
                AnalyticsRepositoryImpl.let { analyticsRepository ->
                    MeasureFpsUseCase(
                        fpsRepository = fpsRepository,
                        analyticsRepository = analyticsRepository
                    )
                }
            },
            firebaseAnalyticsUseCase = FirebaseAnalyticsUseCase(
                analyticsRepository = AnalyticsRepositoryImpl
            ),
            monitorPerformanceUseCase = MonitorPerformanceUseCase(
                performanceMonitoringRepository =
                PerformanceMonitoringRepositoryImpl
            ),
            manageCoachMarkUseCase = PreferenceRepositoryImpl.let { preferenceRepository ->
                LoginRepositoryImpl.let { loginRepository ->
                    LockStatusRepositoryImpl.let { lockStatusRepository ->
                        ManageCoachMarkUseCase(
                            preferenceRepository = preferenceRepository,
                            loginRepository = loginRepository,
                            lockStatusRepository = lockStatusRepository
                        )
                    }
                }
            },
            analyticsEventUseCase = AnalyticsEvent(
                analyticsRepository = AnalyticsRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl
            ).let { analyticsEvent ->
                RecyclerScrollTracker(analyticsEvent)
            }
        )
    }

    /**
     * All five launchers are created in property initializers, because the Activity Result API
     * requires registration before the fragment is created. Each passes its result, with this
     * fragment, to the matching on…Result handler. This one serves openKeywordInput.
     */
    private val keywordLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onKeywordResult(this, result)
        }

    /**
     * Started by openCategoryInput; results go to onCategoryResult.
     */
    private val categoryLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onCategoryResult(this, result)
        }

    /**
     * Started by openExtraTypeInput; results go to onExtraTypeResult.
     */
    private val extraTypeLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onExtraTypeResult(this, result)
        }

    /**
     * Started by openReadTypeInput; results go to onReadTypeResult.
     */
    private val readTypeLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onReadTypeResult(this, result)
        }

    /**
     * Started by openDownloadStatusInput; results go to onDownloadStatusResult.
     */
    private val downloadStatusLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onDownloadStatusResult(this, result)
        }

    /**
     * Holds the 300 ms timer that re-enables the tab scroll listener after the list stops. A drag
     * disposes it, so a drag starting within those 300 ms stops that re-enable.
     */
    private var disposable: Disposable? = null

    // タブ選択の制御
    private var tabScrollListener: View.OnScrollChangeListener? = null

    // コーチマーク

    // 表示されるコーチマークの種類
    private var coachMarkTarget: ManageCoachMarkUseCase.CoachMarkId? = null

    /**
     * コーチマークの表示
     * @param target コーチマークのID
     * @param isLocked ロック有無のフラグ
     * @param storeEnv サブタイトルにロック中の自動本棚の表記を使うかのフラグ
     */
    fun showCoachMark(
        target: ManageCoachMarkUseCase.CoachMarkId, isLocked: Boolean, storeEnv: Boolean
    ) {
        // Builds a new CoachMarkView on each call, sets its texts from the target, then places it
        // by target. Ids not matched in the when keep only the Center balloon passed to setUp. The
        // view is shown only when the activity is a ShelfActivity, but coachMarkTarget is set
        // either way, and the fragment is the listener that receives the dismissal.
        CoachMarkView(requireContext()).apply {
            setUp(
                title = target.title,
                message = target.message,
                buttonText = target.buttonText,
                listener = this@TitleListFragment,
                position = CoachMarkView.SpeechBalloonPosition.Center
            )
            // ALL_SHELF_1 and STAR_SHELF share one layout.
            when (target) {
                ManageCoachMarkUseCase.CoachMarkId.ALL_SHELF_1, ManageCoachMarkUseCase.CoachMarkId.STAR_SHELF -> {
                    positionStarShelfCoachMark(this, isLocked)
                }
                ManageCoachMarkUseCase.CoachMarkId.ALL_SHELF_2 -> {
                    positionAllShelf2CoachMark(this, isLocked)
                }
                ManageCoachMarkUseCase.CoachMarkId.ALL_SHELF_3 -> {
                    positionAllShelf3CoachMark(this, isLocked)
                }
                ManageCoachMarkUseCase.CoachMarkId.AUTO_SHELF_1 -> {
                    positionAutoShelf1CoachMark(
                        coachMark = this,
                        isLocked = isLocked,
                        storeEnv = storeEnv
                    )
                }
                ManageCoachMarkUseCase.CoachMarkId.AUTO_SHELF_2 -> {
                    positionAutoShelf2CoachMark(this, isLocked)
                }

                else -> {}
            }
            (activity as? ShelfActivity)?.showCoachMark(this)
        }
        // Set after the view is handed to the activity. While non-null it marks a coach mark as
        // open for hasCoachMark, onResume and onSaveInstanceState, until onCoachMarkDismissed
        // clears it.
        this.coachMarkTarget = target
    }

    /**
     * ALL_SHELF_1・STAR_SHELFのコーチマークを配置
     */
    private fun positionStarShelfCoachMark(coachMark: CoachMarkView, isLocked: Boolean) {
        // Places a box centred on half the drawer width and on half the header content height.
        // Example at density 2 with a 1080 px drawer on a phone: therdWidth 540, dp50 100, margin
        // 20, so x runs from 420 to 660. If the header content were 112 px, the half is 56, dp18
        // is 36, and unlocked the box spans y 20 to 92.
        val drawerWidth = activity?.findViewById<View>(R.id.drawer_layout)?.width ?: 0
        val therdWidth = drawerWidth/2
        val dp50 = dpToPx(50)
        // Tablets get a 20 dp side margin, phones 10 dp. If the drawer view is not found the width
        // is 0, and the box centres on x 0.
        val margin = dpToPx(if(resources.getBoolean(R.bool.is_tablet)) 20 else 10)
        // The height is truncated to Int before halving, so an odd pixel height rounds down; for
        // example 113 px gives 56.
        val headerContentHeight = (resources.getDimension(R.dimen.garrano_header_content_height).toInt()) / 2
        val dp18 = dpToPx(18)
        // On a locked shelf, the unlock header height pushes both the highlight and the balloon
        // down by that amount.
        val unlockHeight = if(isLocked) resources.getDimension(R.dimen.garrano_header_unlock_height) else 0f

        val cornerRadius = if(resources.getBoolean(R.bool.is_tablet)) 15f else 30f
        // The balloon top sits 30 dp below the full header content height plus any unlock height.
        // The corner radius above is 15 on tablets and 30 on phones.
        coachMark.setCoachMarkPositionToTop(resources.getDimension(R.dimen.garrano_header_content_height) + unlockHeight + dpToPx(30))
        coachMark.setSpeechBalloonPosition(CoachMarkView.SpeechBalloonPosition.Left, dpToPx(25).toInt())
        coachMark.setHighlightArea(
            rect = RectF(therdWidth - dp50 - margin, headerContentHeight + unlockHeight - dp18, therdWidth + dp50 + margin, headerContentHeight + unlockHeight + dp18),
            rectRadious = cornerRadius
        )
    }

    /**
     * ALL_SHELF_2のコーチマークを配置
     */
    private fun positionAllShelf2CoachMark(coachMark: CoachMarkView, isLocked: Boolean) {
        // Places the box around the right header button. It runs from drawerWidth minus the
        // right_button width to drawerWidth minus 15 dp in x, and 15 dp either side of half the
        // header content height in y. Example at density 2, 1080 px drawer and 96 px button: x 984
        // to 1050, and with a half height of 56 unlocked, y 26 to 86.
        val dp15 = dpToPx(15)
        val dp50 = dpToPx(50)

        val drawerWidth = activity?.findViewById<View>(R.id.drawer_layout)?.width ?: 0
        val rightWidth = activity?.findViewById<View>(R.id.right_button)?.width ?: 0
        val headerContentHeight = (resources.getDimension(R.dimen.garrano_header_content_height).toInt()) / 2
        val unlockHeight = if(isLocked) resources.getDimension(R.dimen.garrano_header_unlock_height) else 0f

        val cornerRadius = if(resources.getBoolean(R.bool.is_tablet)) 15f else 30f
        coachMark.setCoachMarkPositionToTop(
            resources.getDimension(R.dimen.garrano_header_content_height) + unlockHeight + dpToPx(30)
        )
        // The balloon offset is 50 dp short of the drawer's right edge, for example 1080 − 100 =
        // 980 px at density 2.
        coachMark.setSpeechBalloonPosition(CoachMarkView.SpeechBalloonPosition.Left, (drawerWidth.toFloat() - dp50).toInt())
        coachMark.setHighlightArea(
            rect = RectF(
                drawerWidth - rightWidth.toFloat(), headerContentHeight + unlockHeight - dp15,
                drawerWidth - dp15, headerContentHeight + unlockHeight + dp15
            ),
            rectRadious = cornerRadius
        )
    }

    /**
     * ALL_SHELF_3のコーチマークを配置
     */
    private fun positionAllShelf3CoachMark(coachMark: CoachMarkView, isLocked: Boolean) {

        // Places the box below the header. topBarEndY adds the header content height, the section
        // index height, three quarters of the filter label height and any unlock height. The box
        // is 120 dp wide and 50 dp tall around (anchorX, topBarEndY).
        val drawerWidth = activity?.findViewById<View>(R.id.drawer_layout)?.width ?: 0
        val flagHeight = resources.getDimension(R.dimen.filter_label_view_height)
        val orderLabelHeight = resources.getDimension(R.dimen.section_index_view_height)
        val headerContentHeight = resources.getDimension(R.dimen.garrano_header_content_height)
        val unlockHeight = if(isLocked) resources.getDimension(R.dimen.garrano_header_unlock_height) else 0f
        val filterWidth= resources.getDimension(R.dimen.filter_label_view_padding_side)
        val dp60 = dpToPx(60)
        val dp25 = dpToPx(25)

        val topBarEndY = headerContentHeight + orderLabelHeight + flagHeight*3/4 + unlockHeight

        // anchorX is the side padding plus 60 dp in from the right edge. Example at density 2 with
        // a 1080 px drawer and 32 px padding: anchorX = 1080 − 32 − 120 = 928, the box spans x 808
        // to 1048, and speechX is 828.
        val anchorX = drawerWidth - filterWidth - dp60
        val speechX = anchorX- dpToPx(50)

        val cornerRadius = if(resources.getBoolean(R.bool.is_tablet)) 15f else 30f

        // The balloon starts 65 dp below topBarEndY: 25 dp for the lower half of the box, then 40
        // dp more.
        coachMark.setCoachMarkPositionToTop(topBarEndY + dp25 + dpToPx(40))
        coachMark.setSpeechBalloonPosition(CoachMarkView.SpeechBalloonPosition.Left, speechX.toInt())

        coachMark.setHighlightArea(
            RectF(
                anchorX - dp60, topBarEndY-dp25, anchorX + dp60, topBarEndY+dp25),
                rectRadious = cornerRadius
        )


    }

    /**
     * AUTO_SHELF_1のコーチマークを配置
     */
    private fun positionAutoShelf1CoachMark(coachMark: CoachMarkView, isLocked: Boolean, storeEnv: Boolean) {
        // Holds 10 dp on tablets and 5 dp on phones; it widens the box on both sides.
        val dp5 = dpToPx(if(resources.getBoolean(R.bool.is_tablet)) 10 else 5)
        val dp18 = dpToPx(18)
        val dp40 = dpToPx(40)
        val drawerWidth = activity?.findViewById<View>(R.id.drawer_layout)?.width ?: 0
        val halfDrawerWidth = drawerWidth /2
        // This layout uses the full header content height, not half. The box bottom is at the
        // header bottom plus any unlock height, and its top is 18 dp above that.
        val headerContentHeight = (resources.getDimension(R.dimen.garrano_header_content_height))
        val unlockHeight = if(isLocked) resources.getDimension(R.dimen.garrano_header_unlock_height) else 0f

        // サブタイトルの文字数から幅を算出
        val shelfTitleText = if(storeEnv){
            getString(R.string.title_list_sub_title_lock_auto)
        } else{
            getString(R.string.title_list_sub_title_auto)
        }
        // Estimates the subtitle width as 7 dp per character plus 10 dp. For example, 6 characters
        // give 52 dp, which is 104 px at density 2, and the box spans halfDrawerWidth ± (104 +
        // dp5). storeEnv picks the same subtitle string that showLockAutoShelfTitle or
        // showAutoShelfTitle displays.
        val width = dpToPx(shelfTitleText.length*7 + 10)

        // The tablet radius here is 10, where the other layouts use 15.
        val cornerRadius = if(resources.getBoolean(R.bool.is_tablet)) 10f else 30f
        // The balloon top sits 40 dp below the header plus any unlock height.
        coachMark.setCoachMarkPositionToTop(headerContentHeight + unlockHeight + dp40)
        coachMark.setSpeechBalloonPosition(CoachMarkView.SpeechBalloonPosition.Left, dpToPx(25).toInt())
        coachMark.setHighlightArea(
            rect = RectF(halfDrawerWidth - width - dp5, headerContentHeight + unlockHeight - dp18, halfDrawerWidth + width + dp5, headerContentHeight + unlockHeight),
            rectRadious = cornerRadius
        )
    }


    /**
     * AUTO_SHELF_2のコーチマークを配置
     */
    private fun positionAutoShelf2CoachMark(coachMark: CoachMarkView, isLocked: Boolean) {

        // Built like the ALL_SHELF_3 layout, but topBarEndY uses half the filter label height and
        // the box sits nearer the right edge. The box is 80 dp wide and 64 dp tall around
        // (anchorX, topBarEndY).
        val drawerWidth = activity?.findViewById<View>(R.id.drawer_layout)?.width ?: 0
        val flagHeight = resources.getDimension(R.dimen.filter_label_view_height)
        val orderLabelHeight = resources.getDimension(R.dimen.section_index_view_height)
        val headerContentHeight = resources.getDimension(R.dimen.garrano_header_content_height)
        val unlockHeight = if(isLocked) resources.getDimension(R.dimen.garrano_header_unlock_height) else 0f
        val filterWidth= resources.getDimension(R.dimen.filter_label_view_padding_side)
        val dp40 = dpToPx(40)
        val dp30 = dpToPx(30)
        val dp12 = dpToPx(12)
        val dp20 = dpToPx(20)

        val topBarEndY = headerContentHeight + orderLabelHeight + flagHeight/2 + unlockHeight

        // anchorX is the side padding plus 30 dp in from the right edge. Example at density 2,
        // 1080 px drawer, 32 px padding: anchorX 988, the box spans x 908 to 1068, and speechX is
        // 948.
        val anchorX = drawerWidth - filterWidth - dp30
        val speechX = anchorX- dpToPx(20)

        val cornerRadius = if(resources.getBoolean(R.bool.is_tablet)) 15f else 30f

        // The balloon top is 72 dp below topBarEndY and the box's lower edge is 32 dp below it, so
        // the balloon starts 40 dp under the box.
        coachMark.setCoachMarkPositionToTop(topBarEndY + dp12 + dpToPx(60))
        coachMark.setSpeechBalloonPosition(CoachMarkView.SpeechBalloonPosition.Left, speechX.toInt())
        coachMark.setHighlightArea(
            RectF(
                anchorX - dp40, topBarEndY-dp12-dp20, anchorX + dp40, topBarEndY+dp12+dp20),
                rectRadious = cornerRadius
        )
    }

    // dpをpxに変換
    private fun dpToPx(dp: Int): Float {
        // Multiplies by the display density, so 50 dp is 100 px at density 2. The result stays a
        // Float, and callers truncate it with toInt where they need an Int.
        return dp * resources.displayMetrics.density
    }

    // コーチマークを非表示
    override fun onCoachMarkDismissed(forceDismiss: Boolean) {
        // Runs only while a target is set, so a repeated dismissal does nothing; forceDismiss is
        // not used. The target is cleared before the presenter is told. If onCoachMarkClosed leads
        // to showCoachMark, the new target set there is not erased afterwards.
        coachMarkTarget?.let { target ->
            (activity as? ShelfActivity)?.removeCoachMark()
            coachMarkTarget = null
            presenter.onCoachMarkClosed(target)
        }
    }

    // 表示されている中で最初のアイテムのインデックスを取得
    fun getFirstVisibleItemPosition(): Int {
        // Returns 0 when there is no binding or the layout manager is not a LinearLayoutManager.
        // For an empty list the layout manager itself reports NO_POSITION (-1).
        val layoutManager = binding?.recyclerView?.layoutManager as? LinearLayoutManager
        return layoutManager?.findFirstVisibleItemPosition() ?: 0
    }

    fun clearSectionIndex() {
        binding?.sectionIndexView?.removeTabListener()
    }

    fun setTabScrollListenerEnabled(enabled: Boolean) {
        // View.OnScrollChangeListener exists from API 23, so below that this call does nothing.
        // The listener is created once and reused; disabling only passes null to the section index
        // and keeps the field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (tabScrollListener == null) {
                tabScrollListener = View.OnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
                    onTabScrollChanged(view, scrollX, scrollY, oldScrollX, oldScrollY)
                }
            }
            if (enabled) {
                binding?.sectionIndexView?.setTabOnScrollChangeListener(tabScrollListener)
            } else {
                binding?.sectionIndexView?.setTabOnScrollChangeListener(null)
            }
        }
    }

    /**
     * Only TITLE and AUTHOR orders get index sections. Any other order passes an empty list, while
     * the display format and order are still updated.
     */
    fun updateSectionIndex(displayFormat: DisplayFormat, order: SortOrder, sectionList: List<SectionItemViewModel>) {
        binding?.sectionIndexView?.setSectionData(
            displayFormat,
            order,
            when (order) {
                SortOrder.TITLE, SortOrder.AUTHOR -> sectionList
                else -> emptyList()
            }
        )
    }


    fun initTabSelection() {
        binding?.sectionIndexView?.setTabSelectedListener()
    }

    fun updateSectionIndexFromScroll() {
        val layoutManager = binding?.recyclerView?.layoutManager as? LinearLayoutManager
        if (layoutManager != null) {
            // Picks a reference row. When the last row is completely visible the list is at its
            // end and that row is used; otherwise the first visible row is used. With 40 rows and
            // row 39 fully shown, this calls getSection(40). Mid-list with row 12 first, it calls
            // getSection(13). A null section leaves the tab unchanged.
            val lastVisibleItemPosition =
                if (layoutManager.findLastCompletelyVisibleItemPosition() + 1 == layoutManager.itemCount) {
                    layoutManager.findLastCompletelyVisibleItemPosition()
                } else {
                    layoutManager.findFirstVisibleItemPosition()
                }
            presenter.getSection(lastVisibleItemPosition + 1)?.let { sectionItem ->
                binding?.sectionIndexView?.selectTabByText(sectionItem.text)
            }
        }
    }

    /**
     * 横方向のスクロール量が小さい場合にPresenterへ通知する
     * @param view 移動先のView
     * @param scrollX 現在の座標(X座標)
     * @param scrollY 現在の座標(Y座標)
     * @param oldScrollX 変更前の座標(X座標)
     * @param oldScrollY 変更前の座標(Y座標)
     */
    private fun onTabScrollChanged(
        view: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int
    ) {
        // Only small horizontal moves of the tab strip are reported. A move from 300 to 320 px is
        // 20 and is reported; a move from 300 to 400 px is 100 and is not. The view and Y
        // parameters are not used.
        if (abs(oldScrollX - scrollX) < 50) {
            presenter.sendHorizontalScrollEvent()
        }
    }

    override fun getEventScreenId(): String {
        // The id comes from getDefaultScreenId, which asks the presenter, so this needs valid
        // arguments like any other presenter access.
        return getDefaultScreenId()
    }

    override fun getPageName(): String {
        return "TitleListFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes the saved state to the presenter after the base class has run.
        presenter.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The base class result is not used; the fragment returns its own binding root.
        super.onCreateView(inflater, container, savedInstanceState)

    // Inflates only once. The adapter, listeners, FPS measurement and presenter.onViewCreated are
    // set up on this first pass only; later calls return the same views.
    if (binding == null) {
        binding = TitleListFragmentBinding.inflate(inflater, container, false)
        binding?.apply {
        // Besides the adapter and linear layout manager, change animations are turned off on the
        // DefaultItemAnimator. notifyItemsChanged then redraws rows in place instead of
        // cross-fading them.
        recyclerView.adapter = TitleListAdapter(presenter)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        (recyclerView.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false

            createAutoShelfButton.attachToRecyclerView(recyclerView)
            createAutoShelfButton.setOnSingleClickAction { presenter.onCreateAutoShelfClick() }

        // The presenter is the click listener for both the section index and the header. Only the
        // header's back button is handled here, by popping the back stack.
        sectionIndexView.setOnClickListener(presenter)
        headerView.setOnClickListener(presenter)
        headerView.setOnClickBackButtonListener { popBackStack() }

        // Pull-to-refresh reaches presenter.onRefresh through refreshOnSwipe. setRefreshing and
        // setRefreshEnabled control the spinner and the gesture.
        swipeRefreshLayout.setOnRefreshListener { refreshOnSwipe() }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        // While the list is being dragged or settling, the tab for the reference row is selected,
        // as in updateSectionIndexFromScroll. RecyclerView also calls onScrolled after layout
        // passes; in the idle state the tab is left alone.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        if (layoutManager != null && recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
        val lastVisibleItemPosition =
                if (layoutManager.findLastCompletelyVisibleItemPosition() + 1 == layoutManager.itemCount) {
                    layoutManager.findLastCompletelyVisibleItemPosition()
                } else {
                    layoutManager.findFirstVisibleItemPosition()
                }

                // A null section returns from onScrolled at once, which also skips the scroll
                // position forwarding below for that event.
                val sectionItem = presenter.getSection(lastVisibleItemPosition + 1) ?: return
                sectionIndexView.selectTabByText(sectionItem.text)
            }
            // Runs on every scroll callback, idle or not, while the presenter reports a non-null
            // scroll position.
            val scrollPosition=presenter.getScrollPosition()
            if (scrollPosition!=null){
                forwardScrollPosition(recyclerView, scrollPosition)
            }
        }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // A drag turns tab scroll events off and cancels any pending re-enable, so no tab
                // scroll event is sent while the finger moves the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    setTabScrollListenerEnabled(false)
                    disposable?.dispose()
                }

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Once the list stops, the listener is turned back on 300 ms later.
                        // Observable.delay emits on RxJava's computation scheduler, so the
                        // re-enable is posted back to the view's thread.
                        disposable = Observable.just(newState)
                            .delay(
                                300,
                                TimeUnit.MILLISECONDS
                            ).subscribe {
                                recyclerView.post { setTabScrollListenerEnabled(true) }
                            }
                    }
                }
            })

            // Posted so the FPS measurement starts on a later main-thread pass, after the root has
            // been returned from onCreateView.
            root.post {
                startFpsMeasurement(binding?.recyclerView, MeasureFpsUseCase.FpsTarget.SCROLL_TITLE_LIST)
            }
        }

        // The presenter receives the saved state and the root on the first inflation only. The
        // state-restore step runs from the global layout callback, after the views have been laid
        // out.
        presenter.onViewCreated(savedInstanceState, binding?.root)

        binding?.root?.setOnGlobalLayoutListener{
            presenter.onViewStateRestored(savedInstanceState)
        }
    } else {
        // On a later call the kept root may still be attached to its old container. It is removed
        // from that parent first, because Android rejects adding a view that already has a parent.
        binding?.root?.parent?.let { parent ->
        (parent as? ViewGroup)?.removeView(binding?.root)
        }
    }
        return binding?.root
    }

    private fun refreshOnSwipe() = presenter.onRefresh()

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with onCreate: presenter.onDestroy runs when the fragment itself is destroyed, not
        // when only its view goes.
        presenter.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the view setup: the presenter's dispose, the RecyclerView unbinding and the tab
        // listener. This matches bindRecyclerView and setTabScrollListenerEnabled(true) in
        // onViewCreated; the binding itself is kept for reuse.
        presenter.dispose()
        binding?.recyclerView?.let { presenter.unbindRecyclerView(it) }
        setTabScrollListenerEnabled(false)
    }

    override fun onPageStart() {
        // 上方向へスクロールできる場合はスクロールを戻す
        val binding = this.binding
        // If the list can still scroll up, it is scrolled back to the top and the presenter is
        // told to hold a pending state and clear it later. A page start at the top pops this
        // screen, so a second trigger leaves it.
        if (binding?.recyclerView?.canScrollVertically(-1) == true) {
            binding.recyclerView.smoothScrollToDefault()
            presenter.updatePending(true)
            presenter.postDelayedClear(view)
        } else {
            popBackStack()
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()

        // Runs only while a coach mark is marked open, for example one shown before the fragment
        // was paused.
        coachMarkTarget?.let { presenter.showCoachMark(it) }

        presenter.updateSwitchingDisplay(true)
        presenter.postDelayedReset(view)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSaveInstanceState(outState)
        // The coach mark is saved by its CoachMarkId value, which the presenter reads back with
        // CoachMarkId.fromValue.
        coachMarkTarget?.let { target ->
            outState.putInt("key_coach_mark_view", target.value)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listens on this fragment's own manager for the order picker's result. The Int under
        // result_new_order_position becomes a SortOrder before it reaches the presenter. The next
        // three keys pass their raw Bundles to the presenter.
        setFragmentResultListener("request_key_order_view") { _, result ->
            val order = SortOrder.fromValue(result.getInt("result_new_order_position"))
            presenter.onFilterSettingSelected(order)
        }

        setFragmentResultListener("request_key_create_auto_shelf") { _, bundle ->
            presenter.onCreateAutoShelfResult(bundle)
        }

        setFragmentResultListener("request_key_title_list_edit") { _, bundle ->
            presenter.onTitleListEditResult(bundle)
        }

        setFragmentResultListener("request_key_item_detail") { _, bundle ->
            presenter.onItemDetailResult(bundle)
        }

        // The title detail sheet is shown on the child manager, so its listener is registered
        // there. It is tied to viewLifecycleOwner, so it is removed together with the view.
        childFragmentManager.setFragmentResultListener(
            "request_key_title_detail_half",
            viewLifecycleOwner
        ) { requestKey, bundle ->
            onDetailResult(this, requestKey, bundle)
        }

        // Bound here and unbound in onDestroyView. Because the binding is kept, the same
        // RecyclerView is bound again after each view rebuild.
        setTabScrollListenerEnabled(true)
        binding?.recyclerView?.let { presenter.bindRecyclerView(it) }
    }

    /**
     * Only RESULT_OK is handled; a cancel leaves the filter as it was. Each returned row is
     * matched by value to a ReadStatus and mapped to a ReadingStatus, and rows with no match are
     * dropped. An OK result with no extra passes null as the status.
     */
    private fun onReadTypeResult(fragment: TitleListFragment, result: ActivityResult?) {
        if (result?.resultCode == Activity.RESULT_OK) {
            // API 33 adds the typed Parcelable getter; below it the untyped one is used.
            val viewModels = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.data?.getParcelableArrayListExtra(
                    "read_type", ReadTypeItemViewModel::class.java
                )
            } else {
                result.data?.getParcelableArrayListExtra<ReadTypeItemViewModel>("read_type")
            }

            val readingStatuses = viewModels?.map { viewModel ->
                when (ReadTypeItemViewModel.ReadStatus.values().find { it.value == viewModel.value }) {
                    ReadTypeItemViewModel.ReadStatus.UnRead -> {
                        ReadingStatus.NOT_YET_READ
                    }

                    ReadTypeItemViewModel.ReadStatus.Reading -> {
                        ReadingStatus.READING
                    }

                    ReadTypeItemViewModel.ReadStatus.Read -> {
                        ReadingStatus.READ
                    }

                    else -> null
                }
            }?.mapNotNull { it }?.toTypedArray()

            fragment.presenter.applyFilter(
                status = readingStatuses
            )
        }
    }

    /**
     * Rebuilds domain Category objects from the returned rows, using the id, the name, the index
     * as order, and isIncludedInSafeSearch. An OK result without the extra passes null.
     */
    private fun onCategoryResult(fragment: TitleListFragment, result: ActivityResult?) {
        if (result?.resultCode == Activity.RESULT_OK) {
            val viewModels = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.data?.getParcelableArrayListExtra(
                    "category", CategoryItemViewModel::class.java
                )
            } else {
                result.data?.getParcelableArrayListExtra<CategoryItemViewModel>("category")
            }
            val categories = viewModels?.map {
                Category(
                    categoryId = CategoryId(it.categoryId),
                    name = it.categoryName,
                    order = it.categoryIndex,
                    isIncludedInSafeSearch = it.isIncludedInSafeSearch
                )
            }
            fragment.presenter.applyFilter(categoryList = categories)
        }
    }

    private fun onKeywordResult(fragment: TitleListFragment, result: ActivityResult?) {
        if (result?.resultCode == Activity.RESULT_OK) {
            // Each returned string becomes a ShelfKeyword. Keywords go out and come back as plain
            // strings, and a missing extra passes null.
            val values = result.data?.getStringArrayListExtra("keyword")
            fragment.presenter.applyFilter(keywordList = values?.map { Shelf.ShelfKeyword(it) })
        }
    }

    private fun onDownloadStatusResult(fragment: TitleListFragment, result: ActivityResult?) {
        if (result?.resultCode == Activity.RESULT_OK) {
            val dlStatusItemViewModel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.data?.getParcelableExtra(
                    "dl_status", DlStatusItemViewModel::class.java
                )
            } else {
                @Suppress("DEPRECATION") result.data?.getParcelableExtra<DlStatusItemViewModel>(
                    "dl_status"
                )
            }

            // The filter is found by matching Int values. With no extra, or no matching value, the
            // presenter receives null.
            fragment.presenter.applyFilter(
                download = Shelf.DownloadFilter.values().find {
                    it.value == dlStatusItemViewModel?.value
                }
            )
        }
    }

    private fun onExtraTypeResult(fragment: TitleListFragment, result: ActivityResult?) {
        if (result?.resultCode == Activity.RESULT_OK) {
            val viewModels = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.data?.getParcelableArrayListExtra(
                    "extra_type", ExtraTypeItemViewModel::class.java
                )
            } else {
                result.data?.getParcelableArrayListExtra<ExtraTypeItemViewModel>("extra_type")
            }

            // Selected kinds are mapped to AdditionalFilterType and unknown values drop out. An OK
            // result with no extra gives a null AdditionalFilter rather than an empty one.
            val additionalFilter = viewModels?.map { viewModel ->
                when (ExtraTypeItemViewModel.ExtraTypeKind.values().find { it.value == viewModel.value }) {
                    ExtraTypeItemViewModel.ExtraTypeKind.WithoutExpired -> {
                        AdditionalFilter.AdditionalFilterType.WITHOUT_EXPIRED
                    }

                    ExtraTypeItemViewModel.ExtraTypeKind.Unlimited -> {
                        AdditionalFilter.AdditionalFilterType.UNLIMITED
                    }

                    ExtraTypeItemViewModel.ExtraTypeKind.Completed -> {
                        AdditionalFilter.AdditionalFilterType.COMPLETED
                    }

                    else -> null
                }
            }?.mapNotNull { it }?.let { AdditionalFilter(it) }
            fragment.presenter.applyFilter(
                additional = additionalFilter
            )
        }
    }


    fun openShelfCreation() {
        // Opens a new title list with only shelfType ALL, with no shelf id and no filters, and
        // adds it to the back stack.
        showFragment(newInstance(shelfType = Shelf.ShelfType.ALL), addBackStack = true)
    }

    /**
     * A null shelf id is sent to the detail as 0.
     */
    fun openTitleDetail(viewModel: TitleCellViewModel, shelfId: ShelfId?) {
        // Shown on the child manager, where this fragment and BaseHalfFragment hear its results.
        TitleDetailHalfFragment.newInstance(
                collectionId = viewModel.collectionId.value,
                shelfId = shelfId?.value ?: 0
            ).show(childFragmentManager, null)
    }

    fun openKeywordInput(list: List<Shelf.ShelfKeyword>) {
        // Does nothing when the fragment has no context. Keywords are sent as their string values,
        // and the result returns through onKeywordResult.
        context?.let {
            launchIntent(
                keywordLauncher,
                InputKeywordActivity.newIntent(
                    context = it,
                    keywordList = ArrayList(list.map { keyword -> keyword.value }),
                    launchPattern = InputKeywordActivity.LaunchPattern.SHELF
                )
            )
        }
    }

    fun openCategoryInput(list: List<Category>) {
        context?.let {
            // Each current category becomes a row with its id, name, order and
            // isIncludedInSafeSearch, plus true for every entry. The result returns through
            // onCategoryResult.
            val categories = ArrayList(list.map { category ->
                CategoryItemViewModel(category.categoryId.value, category.name, category.order, category.isIncludedInSafeSearch, true)
            })
            launchIntent(
                categoryLauncher,
                InputCategoryActivity.newIntent(
                    context = it,
                    categoryList = categories,
                    launchPattern = InputCategoryActivity.LaunchPattern.SHELF
                )
            )
        }
    }

    fun showCreateAutoShelfButton() {
        binding?.createAutoShelfButton?.visibility = View.VISIBLE
    }

    fun hideCreateAutoShelfButton() {
        binding?.createAutoShelfButton?.visibility = View.GONE
    }

    fun notifyItemsChanged(positionStart: Int, itemCount: Int) {
        // Rebinds a range of rows without reloading the list. With change animations off, the rows
        // update in place.
        binding?.recyclerView?.adapter?.notifyItemRangeChanged(positionStart, itemCount)
    }

    fun openShelfEdit(
        shelfId: ShelfId?,
        shelfName: String?,
        autoFilterLabel: String?,
        isPrivate: Boolean,
        shelfType: Shelf.ShelfType,
        filterKeywordList: List<Shelf.ShelfKeyword>?,
        filterCategoryList: List<Category>?,
        filterReadingStatus: Array<ReadingStatus>?,
        downloadFilter: Shelf.DownloadFilter?,
        additionalFilter: AdditionalFilter?,
        order: SortOrder,
        position: Int
    ) {
        // Passes the full current shelf state, including the sort order and list position, to
        // TitleListEditFragment, and adds it to the back stack.
        showFragment(
            TitleListEditFragment.newInstance(
                shelfId = shelfId,
                shelfName = shelfName,
                autoFilterLabel = autoFilterLabel,
                isPrivate = isPrivate,
                shelfType = shelfType,
                filterKeywordList = filterKeywordList,
                filterCategoryList = filterCategoryList,
                filterReadingStatus = filterReadingStatus,
                downloadFilter = downloadFilter,
                additionalFilter = additionalFilter,
                order = order,
                position = position
            ),
            addBackStack = true
        )
    }

    fun openShelfFilterEdit(
        shelfId: ShelfId,
        shelfName: String,
        shelfType: Shelf.ShelfType,
        filterLabel: String,
        isPrivateShelf: Boolean,
        filterSetting: FilterSetting
    ) {
        // Opens another TitleListFragment for the same shelf with the filters unpacked from
        // filterSetting. It is marked autoShelfCreated, so its onAutoShelfCreated calls setM3Flag
        // before popping.
        showFragment(
            TitleListFragment.newInstance(
                shelfId = shelfId,
                shelfName = shelfName,
                autoFilterLabel = filterLabel,
                isPrivate = isPrivateShelf,
                shelfType = shelfType,
                filterKeywordList = filterSetting.shelfKeywordFilters,
                filterCategoryList = filterSetting.shelfCategoryFilters,
                filterReadingStatus = filterSetting.readingStatusFilter,
                downloadFilter = filterSetting.downloadStatusFilter,
                additionalFilter = filterSetting.additionalFilter,
                autoShelfCreated = true
            ),
            addBackStack = true
        )
    }

    fun openCollectionFilter(collectionIdList: ArrayList<CollectionId>, filterSetting: FilterSetting) {
        // Shown on the child manager: the sheet reaches this title list as its parent fragment.
        CollectionFilterFragment.newInstance(collectionIdList, filterSetting).show(childFragmentManager, null)
    }

    /**
     * This and the next two header setters differ only in the subtitle string: auto shelf, locked
     * auto shelf and locked custom shelf.
     */
    fun showAutoShelfTitle(shelfTitle: String) {
        binding?.headerView?.apply {
            setTitle(shelfTitle)
            setSubTitle(R.string.title_list_sub_title_auto)
        }
    }

    fun showLockAutoShelfTitle(shelfTitle: String) {
        binding?.headerView?.apply {
            setTitle(shelfTitle)
            setSubTitle(R.string.title_list_sub_title_lock_auto)
        }
    }

    fun showLockCustomShelfTitle(shelfTitle: String) {
        binding?.headerView?.apply {
            setTitle(shelfTitle)
            setSubTitle(R.string.title_list_sub_title_lock_custom)
        }
    }

    override fun setStarState(collectionId: String, isStar: Boolean, isAddStar: Boolean) {
        // Passes one collection's star change to the presenter, which updates that title cell.
        presenter.updateTitleCellStar(collectionId, isStar, isAddStar)
    }

    fun setRightButtonEnabled(enable: Boolean) {
        // Enables or disables the header's right button and the section index's format and order
        // controls together.
        binding?.headerView?.setRightButtonEnable(enable)
        binding?.sectionIndexView?.setFormatOrderEnable(enable)
    }

    fun notifyListChanged() {
        // Rebinds every row. notifyItemsChanged is the narrower call for a range.
        binding?.recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        // After the base class's first-load handling, the presenter sends the loaded-content
        // event.
        presenter.sendLoadedContentEvent()
    }

    fun reloadTitleList() {
        // Reloads using the presenter's current view model, with the reload flag set.
        presenter.loadTitleList(presenter.viewModel, isReload = true)
    }

    fun updateView() {
        // Runs the presenter's resume logic without a lifecycle change. onDetailResult and a
        // successful passcode entry do the same.
        presenter.onResume()
    }

    fun openReadTypeInput(array: Array<ReadingStatus>) {
        // Maps each domain status to a ReadStatus and its label string. Both when expressions have
        // no else, so a new ReadingStatus or ReadStatus constant will not compile until it is
        // mapped here.
        context?.let {
            launchIntent(
                readTypeLauncher,
                InputReadTypeActivity.newIntent(
                    context = it,
                    selectedReadStatusList = ArrayList(array.map { status ->
                        val readStatus = when (status) {
                            ReadingStatus.NOT_YET_READ -> ReadTypeItemViewModel.ReadStatus.UnRead
                            ReadingStatus.READING -> ReadTypeItemViewModel.ReadStatus.Reading
                            ReadingStatus.READ -> ReadTypeItemViewModel.ReadStatus.Read
                        }
                        val text = when (readStatus) {
                            ReadTypeItemViewModel.ReadStatus.UnRead -> {
                                getString(R.string.reading_status_not_yet_read)
                            }

                            ReadTypeItemViewModel.ReadStatus.Reading -> {
                                getString(R.string.reading_status_reading)
                            }

                            ReadTypeItemViewModel.ReadStatus.Read -> {
                                getString(R.string.reading_status_read)
                            }
                        }
                        // Each row carries the label, the ReadStatus value, true and the
                        // ReadStatus ordinal.
                        ReadTypeItemViewModel(text, readStatus.value, true, readStatus.ordinal)
                    }),
                    launchPattern = InputReadTypeActivity.LaunchPattern.SHELF
                )
            )
        }
    }

    fun openDownloadStatusInput(downloadFilter: Shelf.DownloadFilter) {
        // Falls back to DlStatusType.None when no type has the filter's value. Does nothing when
        // the fragment has no context.
        context?.let { context ->
            val dlStatusType = DlStatusItemViewModel.DlStatusType.values().find {
                it.value == downloadFilter.value
            } ?: DlStatusItemViewModel.DlStatusType.None
            // Null, NONE and NOT_YET_DOWNLOAD all get the not-yet-downloaded label; only
            // DOWNLOADED has its own. The null branch is needed because find may return null.
            val text = when (Shelf.DownloadFilter.values().find { it.value == downloadFilter.value }) {
                null, Shelf.DownloadFilter.NONE, Shelf.DownloadFilter.NOT_YET_DOWNLOAD -> {
                    getString(R.string.download_status_not_yet_download)
                }

                Shelf.DownloadFilter.DOWNLOADED -> {
                    getString(R.string.download_status_downloaded)
                }
            }
            launchIntent(
                downloadStatusLauncher,
                InputDlStatusActivity.newIntent(
                    context = context,
                    selectedDlStatus = DlStatusItemViewModel(text, dlStatusType.value, dlStatusType.ordinal),
                    launchPattern = InputDlStatusActivity.LaunchPattern.SHELF
                )
            )
        }
    }

    fun openExtraTypeInput(additionalFilter: AdditionalFilter) {
        context?.let {
            // Adds rows only for the types the filter contains, always in the order
            // without-expired, unlimited, completed. An empty filter opens the picker with no
            // rows.
            launchIntent(
                extraTypeLauncher,
                InputExtraTypeActivity.newIntent(
                    context = it, extraTypeList = arrayListOf<ExtraTypeItemViewModel>().apply {
                        if (additionalFilter.contains(AdditionalFilter.AdditionalFilterType.WITHOUT_EXPIRED)) {
                            add(
                                ExtraTypeItemViewModel(
                                    getString(R.string.additional_filter_without_expired),
                                    ExtraTypeItemViewModel.ExtraTypeKind.WithoutExpired.value,
                                    true,
                                    ExtraTypeItemViewModel.ExtraTypeKind.WithoutExpired.ordinal
                                )
                            )
                        }

                        if (additionalFilter.contains(AdditionalFilter.AdditionalFilterType.UNLIMITED)) {
                            add(
                                ExtraTypeItemViewModel(
                                    getString(R.string.additional_filter_unlimited),
                                    ExtraTypeItemViewModel.ExtraTypeKind.Unlimited.value,
                                    true,
                                    ExtraTypeItemViewModel.ExtraTypeKind.Unlimited.ordinal
                                )
                            )
                        }

                        if (additionalFilter.contains(AdditionalFilter.AdditionalFilterType.COMPLETED)) {
                            add(
                                ExtraTypeItemViewModel(
                                    getString(R.string.additional_filter_completed),
                                    ExtraTypeItemViewModel.ExtraTypeKind.Completed.value,
                                    true,
                                    ExtraTypeItemViewModel.ExtraTypeKind.Completed.ordinal
                                )
                            )
                        }
                    }, launchPattern = InputExtraTypeActivity.LaunchPattern.SHELF
                )
            )
        }
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        cancel: Boolean,
        from: Int,
        action: DialogAction?,
        data: Bundle?
    ) {
        // Only the cancel flag and the from id reach the presenter; the button, action and data
        // are not used.
        presenter.onDialogResult(cancel, from)
    }

    /**
     * The listener in onViewCreated reads the result under request_key_order_view. The current
     * order is passed as its Int value.
     */
    fun openOrderSelect(order: SortOrder) {
        // Shown on this fragment's own manager, where the order result listener is registered.
        CommonSelectOrderView.newInstance(
                "request_key_order_view", OrderViewScreenType.TITLE_LIST_ORDER, order.value
            ).show(parentFragmentManager, null)
    }

    fun setShelfTitle(shelfTitle: String) {
        binding?.headerView?.setTitle(shelfTitle)
    }

    fun setFavoriteTitle() {
        binding?.headerView?.setTitle(R.string.title_list_title_favorite)
    }

    fun setDefaultTitle() {
        binding?.headerView?.setTitle(R.string.title_list_title_all)
    }

    fun scrollToPosition(position: Int) {
        val layoutManager = binding?.recyclerView?.layoutManager as? LinearLayoutManager
        // An offset of 0 puts the row's top at the list's top edge. Without a LinearLayoutManager
        // nothing happens.
        layoutManager?.scrollToPositionWithOffset(position, 0)
    }

    /**
     * True while a coach mark is marked open.
     */
    override fun hasCoachMark(): Boolean = this.coachMarkTarget != null
    // フィルター設定を表示
    fun openFilterSetting(
        titleType: FilterSettingView.TitleType,
        launchPattern: FilterSettingView.LaunchPattern,
        isPrivateShelf: Boolean,
        shelfTitle: String?,
        itemCount: Int,
        list: List<FilterSettingView.FilterItem>
    ){
        (activity as ShelfActivity).openFilterSetting(
            titleType = titleType,
            launchPattern = launchPattern,
            isStarShelf = isPrivateShelf,
            shelfName = shelfTitle,
            itemCount = itemCount,
            filterSettingItemList = list,
            inputListener = presenter
        )
    }



    /**
     * タイトル詳細からのフラグメントリザルト受け取り
     */
    private fun onDetailResult(fragment: TitleListFragment, requestKey : String, bundle: Bundle) {
        // The request key and bundle are not used. Any result from the title detail runs the
        // presenter's resume logic.
        fragment.presenter.onResume()
    }

    /**
     * While the list jumps to a section picked in the index, scroll events stay off; the
     * presenter lifts the lock 600 ms later.
     */
    fun showSectionIndexScrolling() {
        presenter.postDelayedUnlock(binding?.recyclerView)
    }

    /**
     * Keeps the list at the position the presenter still holds while rows are laid out again;
     * the presenter drops the position once the load has applied it.
     */
    private fun forwardScrollPosition(recyclerView: RecyclerView, position: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        // Skipped when the first visible row already matches, so onScrolled does not request the
        // same jump on every callback. A layout manager that is not a LinearLayoutManager returns
        // early.
        if (layoutManager.findFirstVisibleItemPosition() != position) {
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
    }

    /**
     * ロック中の本棚: asks for the passcode. When it is accepted the list loads again with the
     * lock status read anew; a cancel or an error leaves the list as it is.
     */
    fun showLockShelf() {
        // Registered on the child manager with this fragment as lifecycle owner, before the dialog
        // is shown. A later call replaces the listener for the same key. On API 33 and later the
        // typed getSerializable reads the result.
        childFragmentManager.setFragmentResultListener(REQUEST_KEY_PASS_CODE, this) { _, bundle ->
            val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable("pass_code_result", PassCodeResult::class.java)
            } else {
                @Suppress("DEPRECATION") bundle.getSerializable("pass_code_result") as? PassCodeResult
            }
            if (result == PassCodeResult.SUCCESS) {
                presenter.onResume()
            }
        }
        PassCodeDialogFragment.create(PassCodeType.UNLOCK, requestKey = REQUEST_KEY_PASS_CODE)
            .show(childFragmentManager, null)
    }

    fun setRefreshing(isRefreshing: Boolean) {
        binding?.swipeRefreshLayout?.isRefreshing = isRefreshing
    }

    fun setRefreshEnabled(enabled : Boolean) {
        binding?.swipeRefreshLayout?.isEnabled = enabled
    }

    fun onAutoShelfCreated() {
        // True only when this instance came from openShelfFilterEdit; then setM3Flag(true) is
        // called on the activity before the screen pops. The cast requires the activity to be a
        // ShelfActivity.
        val autoShelfCreated = arguments?.getBoolean(AUTO_SHELF_CREATED) == true
        if (autoShelfCreated) {
            (activity as ShelfActivity).setM3Flag(true)
        }
        popBackStack()
    }

    fun updateShelfFilter(
        shelfId: ShelfId,
        shelfName: String,
        shelfType: Shelf.ShelfType,
        filterLabel: String,
        isPrivateShelf: Boolean,
        filterSetting: FilterSetting
    ) {
        // Passes all six values unchanged to presenter.showShelfEdit, with isPrivateShelf passed
        // as isPrivate.
        presenter.showShelfEdit(
            shelfId = shelfId,
            shelfName = shelfName,
            shelfType = shelfType,
            filterLabel = filterLabel,
            isPrivate = isPrivateShelf,
            filterSetting = filterSetting
        )
    }
    /**
     * Does nothing unless the activity is a ShelfActivity.
     */
    fun closeDrawer() {
        (activity as? ShelfActivity)?.closeDrawer()
    }
    /**
     * The id comes from the presenter, so calling this builds the presenter first if it does not
     * exist yet.
     */
    override fun getDefaultScreenId(): String = presenter.getScreenId()
}
