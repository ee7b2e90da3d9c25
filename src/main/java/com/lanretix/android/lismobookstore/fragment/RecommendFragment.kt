package com.lanretix.android.lismobookstore.fragment

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.RecommendFragmentBinding
import app.constant.ServiceId
import app.dialog.DialogAction
import app.model.BookItem
import app.recommend.ContentKinds.ContentType
import app.recommend.ContentKinds.DisplayOption
import app.recommend.ContentKinds.RecommendInfo
import app.recommend.ContentKinds.RecommendInfoType
import app.recommend.RecommendContentModel
import app.recommend.SearchCriteriaModel
import app.recommend.UserStatus
import app.recommend.view.RecommendAdapter
import app.recommend.view.RecommendContentAdapter
import app.usecase.AnalyticsEvent
import app.usecase.DownloadItemStatus
import app.usecase.ManageCoachMarkUseCase
import app.usecase.ManageCoachMarkUseCase.CoachMarkId
import app.usecase.MeasureFpsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollListenerHelper
import app.util.LogUtils
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.FpsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.scene.component.CoachMarkView
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.recommend.presenter.RecommendPresenter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Date

/**
 * おすすめ画面（ストアのトップ）
 *
 * A vertical list of carousels, one per ContentKinds.ContentType that RecommendPresenter.initCarousels
 * picks (login state, device and the recommend settings decide which). Each carousel is a title
 * row and, below it, either a horizontal list of contents, the saved search criteria, the user's
 * status or the last update date. The presenter loads them and calls the show* methods here;
 * taps go to its onClickListener, which tells the views apart by id and tag.
 */
class RecommendFragment : BaseScreenFragment(), DialogComponent.ButtonActionListener,
    CoachMarkView.CoachMarkListener {

    /**
     * How far a refresh reaches: every carousel, only the status-like ones (user status, saved
     * criteria, wish list, follow and last update), or those that a return from an item detail
     * may have changed.
     */
    enum class UpdateType {
        NORMAL,
        STATUS_ONLY,
        RESUME_ITEM_DETAIL
    }

    /**
     * The views of one carousel: its title row, its list (contents or saved criteria) and a text
     * line for the status, the last update or the error.
     */
    private class CarouselViews(
        val info: RecommendInfo,
        val root: LinearLayout,
        val title: TextView,
        val more: TextView,
        val list: RecyclerView?,
        val message: TextView
    ) {
        var contentAdapter: RecommendContentAdapter? = null
        var searchAdapter: RecommendAdapter? = null
    }

    private var binding: RecommendFragmentBinding? = null
    private val carouselViews = LinkedHashMap<ContentType, CarouselViews>()
    private val measureFpsUseCase = MeasureFpsUseCase(FpsRepositoryImpl, AnalyticsRepositoryImpl)

    /** The coach mark on screen, kept so that its dismissal and the saved state know it. */
    private var shownCoachMark: CoachMarkId? = null

    /**
     * Built on first access, after attach, because it reads the context's resources.
     */
    private val recommendPresenterLazy = lazy {
        val preferenceRepository = PreferenceRepositoryImpl
        RecommendPresenter(
            requireContext(),
            this,
            DownloadUseCase(requireContext(), FirebaseEventParameterRepositoryImpl(this)),
            measureFpsUseCase,
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            ManageCoachMarkUseCase(preferenceRepository, LoginRepositoryImpl, LockStatusRepositoryImpl),
            FirebaseEventParameterRepositoryImpl(this),
            AnalyticsEvent(AnalyticsRepositoryImpl, preferenceRepository),
            RecyclerScrollListenerHelper(AnalyticsRepositoryImpl, preferenceRepository)
        )
    }

    private val recommendPresenter: RecommendPresenter
        get() = recommendPresenterLazy.value

    override fun getPageName(): String = "RecommendFragment"

    /** The recommend page is the content of the home menu, so it shares the home screen id. */
    override fun getDefaultScreenId(): String = AnalyticsRepositoryImpl.SCREEN_ID_HOME

    override fun isLoginRequired(): Boolean = false

    override fun isRefreshEnabled(): Boolean = true

    override fun isTabBarVisible(): Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = RecommendFragmentBinding.inflate(inflater, container, false)
        this.binding = binding
        (binding.layoutLogin.recommendLoginGuidance.getChildAt(0) as TextView).setText(R.string.recommend_login_guidance)
        binding.layoutLogin.recommendLoginGuidance.setOnClickListener(recommendPresenter.onClickListener)
        // The ID link handles its own taps; the rest of the guidance starts the login.
        binding.layoutLogin.recommendLoginGuidance.addView(TextView(inflater.context).apply {
            id = R.id.get_au_id
            setText(R.string.recommend_get_au_id)
            setOnClickListener(recommendPresenter.onClickListener)
        })
        binding.newArrivalNotice.root.setOnClickListener(recommendPresenter.onClickListener)
        binding.newArrivalNotice.root.visibility = View.GONE
        // The scroll tracking reads the presenter's scroll data from this view's tag.
        observeScroll(binding.recommendBodyScroll)
        binding.swipeRefreshLayout.setOnRefreshListener {
            recommendPresenter.sendPullToRefreshEvent()
            recommendPresenter.setReloadRequired(true)
            recommendPresenter.updateData()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recommendPresenter.startRecommendTrace()
        // A first show is flagged only when there is no saved state to come back to.
        recommendPresenter.initUpdateState(savedInstanceState == null, savedInstanceState)
        recommendPresenter.initCarousels()
        recommendPresenter.registerPushReceiver()
        recommendPresenter.updateData()
        if (savedInstanceState != null) {
            recommendPresenter.restoreCoachMark(savedInstanceState, view)
        } else {
            view.post { recommendPresenter.showNextCoachMark() }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (recommendPresenterLazy.isInitialized()) {
            for ((key, isVisible) in recommendPresenter.getDisplayStates()) {
                outState.putBoolean(key, isVisible)
            }
        }
        shownCoachMark?.let { outState.putInt("key_coach_mark_view", it.value) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        recommendPresenter.unregisterPushReceiver()
        recommendPresenter.releaseCarousels()
        carouselViews.clear()
        binding = null
    }

    /**
     * The presenter's subscriptions end with the fragment, not with its view: a disposed container
     * would cancel at once everything a recreated view starts.
     */
    override fun onDestroy() {
        if (recommendPresenterLazy.isInitialized()) {
            recommendPresenter.disposeAll()
        }
        super.onDestroy()
    }

    override fun refreshCurrentPage() {
        recommendPresenter.refreshCurrentPage()
    }

    override fun onDownloadStatusChanged(
        downloadItemStatus: DownloadItemStatus,
        itemId: Long?,
        downloadProgressRate: Int?,
        aid: String?,
        filePath: String?
    ) {
        super.onDownloadStatusChanged(downloadItemStatus, itemId, downloadProgressRate, aid, filePath)
        recommendPresenter.onDownloadStatusChanged(downloadItemStatus, downloadProgressRate, aid, filePath)
    }

    /**
     * The dialogs' results go to the presenter by their message id (the download confirm, the
     * cancel, the browser read and the retry dialogs).
     */
    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isChecked: Boolean,
        messageId: Int,
        action: DialogAction?,
        extras: Bundle?
    ) {
        recommendPresenter.handleDownloadEvent(isChecked, messageId, action)
    }

    override fun onCoachMarkDismissed(isChecked: Boolean) {
        val coachMark = shownCoachMark ?: return
        shownCoachMark = null
        recommendPresenter.closeTutorial(coachMark, isChecked)
    }

    override fun hasCoachMark(): Boolean = shownCoachMark != null

    fun getRecommendBinding(): RecommendFragmentBinding? = binding

    /**
     * Builds one carousel per type, in order, below the ones already shown. Each new
     * RecommendInfo is added to carousels, which the presenter keeps.
     */
    fun createCarousels(types: List<ContentType>, carousels: ArrayList<RecommendInfo>) {
        val body = binding?.recommendBody ?: return
        for (type in types) {
            val info = RecommendInfo(type)
            carousels.add(info)
            val views = buildCarousel(info)
            carouselViews[type] = views
            body.addView(views.root)
        }
    }

    private fun buildCarousel(info: RecommendInfo): CarouselViews {
        val context = requireContext()
        val type = info.contentType
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val header = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        val title = TextView(context).apply {
            // The link-like carousels carry the id that the presenter opens them by.
            id = when (type) {
                ContentType.MORE_READ_UNLIMITED -> R.id.recommend_multi_more_read
                ContentType.SEARCH_IN_STORE -> R.id.search_in_store
                else -> R.id.recommend_carousel_title
            }
            tag = info
            text = getString(carouselTitle(type))
            setOnClickListener(recommendPresenter.onClickListener)
        }
        val more = TextView(context).apply {
            id = R.id.recommend_carousel_title
            tag = info
            setText(R.string.recommend_carousel_more)
            visibility = View.GONE
            setOnClickListener(recommendPresenter.onClickListener)
        }
        header.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        header.addView(more)
        root.addView(header)
        val list = if (type.recommendType == RecommendInfoType.SEARCH_CRITERIA || isContentCarousel(type)) {
            RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                itemAnimator = null
            }
        } else {
            null
        }
        list?.let { root.addView(it) }
        val message = TextView(context).apply {
            visibility = View.GONE
            if (type == ContentType.USER_STATUS) {
                // The wish count line opens the wish list.
                id = R.id.recommend_hart
                setOnClickListener(recommendPresenter.onClickListener)
            }
        }
        root.addView(message)
        val views = CarouselViews(info, root, title, more, list, message)
        when {
            type.recommendType == RecommendInfoType.SEARCH_CRITERIA -> {
                val adapter = RecommendAdapter(null, recommendPresenter.onClickListener, measureFpsUseCase)
                views.searchAdapter = adapter
                list?.adapter = adapter
            }
            isContentCarousel(type) -> {
                val adapter = RecommendContentAdapter(
                    context,
                    null,
                    R.layout.recommend_content_standard,
                    listOf(
                        R.dimen.recommend_card_normal_edge_padding,
                        R.dimen.recommend_card_normal_edge_padding,
                        R.dimen.recommend_card_search_normal_gap_padding
                    ),
                    displayOptions(type),
                    recommendPresenter.onClickListener,
                    measureFpsUseCase,
                    type
                )
                views.contentAdapter = adapter
                list?.adapter = adapter
                list?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        if (dx != 0) {
                            // The new and the previous horizontal offset.
                            val offset = recyclerView.computeHorizontalScrollOffset()
                            recommendPresenter.showScrollHorizontal(type, offset, offset - dx)
                        }
                    }
                })
            }
        }
        if (type == ContentType.USER_STATUS) {
            // The plan line opens the unlimited plan's list.
            val course = TextView(context).apply {
                id = R.id.recommend_unlimited_course
                visibility = View.GONE
                setOnClickListener(recommendPresenter.onClickListener)
            }
            root.addView(course)
        }
        return views
    }

    /** Carousels that show a list of contents (those the presenter loads through the use case). */
    private fun isContentCarousel(type: ContentType): Boolean = when (type.recommendType) {
        RecommendInfoType.RECOMMEND,
        RecommendInfoType.RANKING,
        RecommendInfoType.UNLIMITED,
        RecommendInfoType.FOLLOW,
        RecommendInfoType.WISH -> true
        else -> false
    }

    /**
     * Ranking carousels show the rank and the download / read labels, sale carousels the discount;
     * every card shows its title.
     */
    private fun displayOptions(type: ContentType): List<DisplayOption> = when (type.recommendType) {
        RecommendInfoType.RANKING -> listOf(DisplayOption.TITLE, DisplayOption.RANKING, DisplayOption.LABEL)
        else -> if (type == ContentType.SALE) listOf(DisplayOption.TITLE, DisplayOption.DISCOUNT) else listOf(DisplayOption.TITLE)
    }

    private fun carouselTitle(type: ContentType): Int = when (type) {
        ContentType.NEW -> R.string.recommend_carousel_new
        ContentType.FOLLOW -> R.string.recommend_carousel_follow
        ContentType.FOR_YOU -> R.string.recommend_carousel_for_you
        ContentType.SALE -> R.string.recommend_carousel_sale
        ContentType.FREE -> R.string.recommend_carousel_free
        ContentType.WISH -> R.string.recommend_carousel_wish
        ContentType.RANKING_COMIC -> R.string.recommend_carousel_ranking_comic
        ContentType.RANKING_NOVEL -> R.string.recommend_carousel_ranking_novel
        ContentType.RANKING_BUSINESS -> R.string.recommend_carousel_ranking_business
        ContentType.UNLIMITED_MAGAZINE -> R.string.recommend_carousel_unlimited_magazine
        ContentType.UNLIMITED_COMICS -> R.string.recommend_carousel_unlimited_comics
        ContentType.UNLIMITED_NOVEL -> R.string.recommend_carousel_unlimited_novel
        ContentType.UNLIMITED_BUSINESS -> R.string.recommend_carousel_unlimited_business
        ContentType.FREE_LADIES_COMICS -> R.string.recommend_carousel_free_ladies_comics
        ContentType.FREE_MENS_COMICS -> R.string.recommend_carousel_free_mens_comics
        ContentType.FREE_NOVEL -> R.string.recommend_carousel_free_novel
        ContentType.FREE_BUSINESS -> R.string.recommend_carousel_free_business
        ContentType.USER_STATUS -> R.string.recommend_carousel_user_status
        ContentType.SEARCH_CRITERIA -> R.string.recommend_carousel_search_criteria
        ContentType.LAST_UPDATE -> R.string.recommend_carousel_last_update
        ContentType.RANKING_BOX -> R.string.recommend_carousel_ranking_box
        ContentType.UNLIMITED_BOX -> R.string.recommend_carousel_unlimited_box
        ContentType.MORE_READ_UNLIMITED -> R.string.recommend_carousel_more_read_unlimited
        ContentType.SEARCH_IN_STORE -> R.string.recommend_carousel_search_in_store
    }

    fun removeCarousel(carousel: RecommendInfo) {
        val views = carouselViews.remove(carousel.contentType) ?: return
        binding?.recommendBody?.removeView(views.root)
    }

    fun clearCarouselItems(carousel: RecommendInfo) {
        val views = carouselViews[carousel.contentType] ?: return
        views.contentAdapter?.submitList(emptyList())
        views.searchAdapter?.let {
            it.items = null
            it.notifyDataSetChanged()
        }
        views.more.visibility = View.GONE
        views.message.visibility = View.GONE
    }

    /**
     * Fills the carousel with blinking placeholders, as many as it shows contents: 10 for a
     * ranking, otherwise 15 on a tablet and 12 on a phone (the use case's limits). A carousel whose
     * contents are loaded keeps them (the presenter calls this for the wish list after showing it).
     */
    fun showCarouselLoading(carousel: RecommendInfo) {
        if (carousel.isLoaded) return
        val views = carouselViews[carousel.contentType] ?: return
        val adapter = views.contentAdapter ?: return
        val count = if (carousel.contentType.recommendType == RecommendInfoType.RANKING) 10
        else if (resources.getBoolean(R.bool.is_tablet)) 15 else 12
        views.message.visibility = View.GONE
        adapter.submitList(List(count) { RecommendContentModel(contentType = carousel.contentType) })
    }

    fun showCarouselContents(carousel: RecommendInfo, hasMore: Boolean) {
        val views = carouselViews[carousel.contentType] ?: return
        views.message.visibility = View.GONE
        views.more.visibility = if (hasMore && carousel.contentType != ContentType.NEW) View.VISIBLE else View.GONE
        views.contentAdapter?.submitList(carousel.contentModelList?.toList() ?: emptyList())
    }

    /** Redraws the carousel's contents after their download state changed. */
    fun updateCarouselItems(carousel: RecommendInfo) {
        val views = carouselViews[carousel.contentType] ?: return
        val adapter = views.contentAdapter ?: return
        adapter.submitList(carousel.contentModelList?.toList() ?: emptyList())
        adapter.notifyDataSetChanged()
    }

    /**
     * The carousel got no contents. Only a failed fetch (the presenter's isError) tells the user to
     * try again; a list the server answered empty leaves the carousel empty.
     */
    fun showCarouselError(carousel: RecommendInfo) {
        val views = carouselViews[carousel.contentType] ?: return
        views.contentAdapter?.submitList(emptyList())
        views.more.visibility = View.GONE
        views.message.setText(R.string.recommend_carousel_error)
        views.message.visibility = if (carousel.isError) View.VISIBLE else View.GONE
    }

    /** A null list (the fetch failed) empties the carousel. */
    fun showSearchCriteria(carousel: RecommendInfo, criteriaList: List<SearchCriteriaModel>?) {
        val views = carouselViews[carousel.contentType] ?: return
        carousel.canOpenList = !criteriaList.isNullOrEmpty()
        views.searchAdapter?.let {
            it.items = criteriaList
            it.notifyDataSetChanged()
        }
    }

    /** A null value of the status (not fetched) leaves its line out. */
    fun showUserStatus(carousel: RecommendInfo, status: UserStatus) {
        val views = carouselViews[carousel.contentType] ?: return
        val lines = ArrayList<String>()
        status.wishCount?.takeIf { it >= 0 }?.let { lines.add(getString(R.string.recommend_user_status_wish_count, it)) }
        status.point?.takeIf { it >= 0 }?.let { lines.add(getString(R.string.recommend_user_status_point, it)) }
        views.message.text = lines.joinToString("\n")
        views.message.visibility = if (lines.isEmpty()) View.GONE else View.VISIBLE
        views.root.findViewById<TextView>(R.id.recommend_unlimited_course)?.let { course ->
            course.setText(
                when (status.subscription) {
                    ServiceId.SERVICE_ID_SUBSCRIPTION -> R.string.recommend_user_status_course_subscription
                    ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION -> R.string.recommend_user_status_course_magazine
                    ServiceId.SERVICE_ID_PURCHASED -> R.string.recommend_user_status_course_purchased
                    null -> R.string.recommend_user_status_course_none
                }
            )
            course.visibility = View.VISIBLE
        }
    }

    /** 0 (no date stored, or a failed read) hides the line. */
    fun showLastUpdate(carousel: RecommendInfo, lastUpdate: Long) {
        val views = carouselViews[carousel.contentType] ?: return
        if (lastUpdate <= 0L) {
            views.message.visibility = View.GONE
            return
        }
        val date = Date(lastUpdate)
        val text = DateFormat.getDateFormat(requireContext()).format(date) + " " +
            DateFormat.getTimeFormat(requireContext()).format(date)
        views.message.text = getString(R.string.recommend_last_update, text)
        views.message.visibility = View.VISIBLE
    }

    /** Before a full refresh the progress shows until every carousel has been counted. */
    fun prepareRefresh() {
        setUpdateProgressVisible(true)
    }

    fun setUpdateProgressVisible(visible: Boolean) {
        val binding = binding ?: return
        // The pull-to-refresh arrow stands for the progress while the user pulled.
        if (binding.swipeRefreshLayout.isRefreshing) {
            binding.progressBar.visibility = View.GONE
            if (!visible) binding.swipeRefreshLayout.isRefreshing = false
        } else {
            binding.progressBar.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun showRefreshIndicator(visible: Boolean) {
        binding?.swipeRefreshLayout?.isRefreshing = visible
    }

    /** Every loaded carousel is counted; once all are, the progress goes. */
    fun setLoadedCount(count: Int, total: Int) {
        LogUtils.logMessage("RecommendFragment#setLoadedCount $count/$total")
        if (count >= total) {
            setUpdateProgressVisible(false)
        }
    }

    override fun hideLoading() {
        setUpdateProgressVisible(false)
        super.hideLoading()
    }

    fun setLoginGuidanceVisible(visible: Boolean) {
        binding?.layoutLogin?.root?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * first is the number of notices, second the text resource (0: none). The text is handed to
     * the presenter, which tells the banner taps apart by it.
     */
    fun updateNotice(notice: Pair<Int, Int>) {
        val binding = binding ?: return
        val (count, textRes) = notice
        if (count <= 0 || textRes == 0) {
            recommendPresenter.setNoticeText(null)
            binding.newArrivalNotice.root.visibility = View.GONE
            return
        }
        val text = getString(textRes)
        recommendPresenter.setNoticeText(text)
        binding.newArrivalNotice.recommendNewArrivalCount.text = count.toString()
        binding.newArrivalNotice.recommendNewArrivalTitle.text = text
        binding.newArrivalNotice.root.visibility = View.VISIBLE
    }

    /** Scrolls the page's scroll view back to the top. */
    fun smoothScrollToTop(scrollView: ScrollView?) {
        scrollView?.smoothScrollTo(0, 0)
    }

    /** Whether the page can still scroll down; null before the view exists. */
    fun isScrollable(): Boolean? = binding?.recommendBodyScroll?.canScrollVertically(1)

    fun showCoachMark(coachMarkId: CoachMarkId) {
        val activity = activity as? ShelfActivity ?: return
        val coachMarkView = CoachMarkView(requireContext())
        coachMarkView.setup(
            coachMarkId.title,
            coachMarkId.message,
            coachMarkId.buttonText,
            this,
            CoachMarkView.SpeechBalloonPosition.Center
        )
        activity.showCoachMark(coachMarkView)
        shownCoachMark = coachMarkId
    }

    /** Opens the item's half modal detail. */
    fun openContent(aid: String, collectionId: String) {
        showBottomSheetDialog(ItemDetailHalfModalFragment.create(aid, collectionId, null), null)
    }

    /** Asks whether the failed download is to be tried again (the answer comes back by its message id). */
    fun showRetryDownloadDialog(aid: String) {
        showDownloadErrorDialog(aid)
    }

    /**
     * The item to read is not read in the browser: it opens in the reader. Does nothing unless the
     * fragment is hosted by ShelfActivity.
     */
    fun openBook(item: BookItem) {
        (activity as? ShelfActivity)?.openBook(item)
    }

    /** Does nothing unless the fragment is hosted by ShelfActivity. */
    fun openUrl(url: String) {
        (activity as? ShelfActivity)?.openUrl(url)
    }

    /**
     * Runs the login of the hosting ShelfActivity; under any other host nothing happens. Only the
     * messages of the result or the error are logged.
     */
    fun startLogin(sender: FirebaseEventParameterRepositoryImpl.FirebaseEventSender) {
        val activity = activity as? ShelfActivity ?: return
        activity.createLoginPresenter()
            .performLogin(activity, firebaseParam = FirebaseEventParameterRepositoryImpl(sender))
            .subscribeOn(Schedulers.io())
            .subscribe(
                { result -> result.message?.let { LogUtils.logMessage(it) } },
                { error -> error.message?.let { LogUtils.logMessage(it) } }
            )
    }

    companion object {
        fun newInstance(): RecommendFragment = RecommendFragment().apply {
            arguments = Bundle()
        }
    }
}
