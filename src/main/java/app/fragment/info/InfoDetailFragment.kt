/*
 * Shows one notice's title, data text, body and optional link, which newInstance stores in the
 * fragment arguments and onViewCreated reads back and passes to
 * NotificationInfoPresenter.bindInfoDetail. The presenter receives this fragment itself. The
 * public setters, showSection, hideSection and openUrl let outside code update the screen. The
 * view binding exists only between onCreateView and onDestroyView, so every view update goes
 * through the nullable binding and does nothing outside that window. onResume and onPause swap the
 * shared header title.
 */
package app.fragment.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.InfoDetailBinding
import app.notificationinfo.NotificationInfoPresenter
import app.usecase.AnalyticsEvent
import app.usecase.DisplayNotificationInfoListUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.NotificationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.BaseFragment

/**
 * お知らせ詳細画面のFragment
 */
class InfoDetailFragment : BaseFragment() {

    companion object {
        // 各情報を受け取ってインスタンスを生成
        fun newInstance(
            title: String,
            data: String,
            body: String,
            url: String?
        ): InfoDetailFragment {
            // The keys written here must match the ones read in onViewCreated, and a null url is
            // stored as a null value under "info_url".
            return InfoDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("info_title", title)
                    putString("info_data", data)
                    putString("info_body", body)
                    putString("info_url", url)
                }
            }
        }
    }

    /**
     * This is cleared in onDestroyView so the fragment does not keep views after they are torn
     * down.
     */
    private var binding: InfoDetailBinding? = null
    /**
     * This is created on the first getInfoPresenter call, which is normally onViewCreated or
     * refresh. The repositories are referenced as shared objects rather than constructed, and perf
     * feeds both use cases.
     */
    private val presenter: NotificationInfoPresenter by lazy {
        val pref = PreferenceRepositoryImpl
        val perf = PerformanceMonitoringRepositoryImpl
        NotificationInfoPresenter(
            this,
            DisplayNotificationInfoListUseCase(pref, NotificationRepositoryImpl, perf),
            MonitorPerformanceUseCase(perf),
            RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, pref))
        )
    }

    // 画面表示の更新
    fun setHeaderTitle(text: String?) {
        // The safe calls make this and the other setters no-ops when there is no view.
        binding?.headerView?.setTitle(text)
    }

    fun setTitle(title: String) {
        binding?.title?.text = title
    }

    fun setData(data: String) {
        binding?.data?.text = data
    }

    fun setBody(body: String) {
        binding?.body?.text = body
    }

    fun showSection() {
        binding?.targetPageButton?.visibility = View.VISIBLE
    }

    fun hideSection() {
        binding?.targetPageButton?.visibility = View.GONE
    }

    /**
     * This does nothing unless the host activity is a ShelfActivity.
     */
    fun openUrl(url: String) {
        (activity as? ShelfActivity)?.openUrl(url)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = InfoDetailBinding.inflate(inflater, container, false)

        // post defers the block to a later pass of the UI thread, after the inflated root has been
        // returned and attached, so binding is read again inside it.
        binding?.root?.post {
            observeScroll(binding?.layout)

            binding?.layout?.tag = getDefaultScreenId()
        }

        // A tap on the header's left side pops the parent manager's back stack, leaving this
        // screen.
        binding?.headerView?.setOnClickListener(onLeftClick = {
            parentFragmentManager.popBackStack()
        })

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments から各データを取得して Presenter に渡す
        val title = arguments?.getString("info_title", "") ?: ""
        val data = arguments?.getString("info_data", "") ?: ""
        val body = arguments?.getString("info_body", "") ?: ""
        val url = arguments?.getString("info_url", "") ?: ""

        getInfoPresenter().bindInfoDetail(title, data, body, url)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onPageStart() {
        val layout = binding?.layout
        // canScrollVertically(-1) is true when content lies above. In that case the page scrolls
        // back to the top instead of going back.
        if (layout != null && layout.canScrollVertically(-1)) {
            layout.smoothScrollTo(0, 0)
            // The tag is cleared during the scroll and restored 1000 ms later. The delayed block
            // re-reads binding because the view may be destroyed by then.
            layout.tag = null
            layout.postDelayed({ binding?.layout?.tag = getDefaultScreenId() }, 1000L)
        } else {
            activity?.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        setHeaderTitle(getString(R.string.info_detail_title))
    }

    override fun onPause() {
        super.onPause()
        setHeaderTitle(getString(R.string.garrano_info_list_title))
    }

    override fun getPageName(): String = "InfoDetailFragment"

    override fun getEventScreenId(): String {
        return getDefaultScreenId()
    }

    /**
     * The same fixed id serves as the event screen id and as the layout tag.
     */
    override fun getDefaultScreenId(): String = "1030210032"

    fun getInfoPresenter(): NotificationInfoPresenter = presenter

    fun refresh() {
        // This re-runs the presenter's initialize on the lazily built presenter.
        getInfoPresenter().initialize()
    }
}
