/*
 * Shows the notification list page. It builds its presenter from repository-backed use cases and
 * sets up a vertical RecyclerView with dividers. It also offers view methods that show rows,
 * update one row, toggle the empty text and open a detail page. The push receiver follows the
 * fragment's own lifecycle, from onCreate to onDestroy. Scroll tracking follows the view, from
 * onViewCreated to onDestroyView.
 */
package app.infolist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.NotificationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ShortcutBadgerRepositoryImpl
import com.lanretix.android.lismobookstore.scene.info.NotificationInfoListPresenter
import com.lanretix.android.lismobookstore.scene.info.viewmodel.NotificationInfoListItemViewModel
import app.ui.smoothScrollToDefault
import app.binding.GarranoNotificationBinding
import app.fragment.progress.RootFragment
import app.fragment.info.InfoDetailFragment
import app.usecase.DisplayNotificationInfoListUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.NewArrivalCountUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.AnalyticsEvent
import app.usecase2.CountInformationUseCase

class NotificationInfoListFragment : BaseFragment() {
    companion object Factory {
        fun create(): NotificationInfoListFragment {
            return NotificationInfoListFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * This is non-null only between onCreateView and onDestroyView. Every use goes through safe
     * calls, so view calls made outside that window do nothing.
     */
    private var binding: GarranoNotificationBinding? = null
    /**
     * The adapter and the presenter are both lazy, and the adapter takes the presenter. The
     * presenter in turn is given this fragment, which it keeps as its view.
     */
    private val adapter: NotificationInfoListAdapter by lazy {
        NotificationInfoListAdapter(presenter)
    }

    private val presenter: NotificationInfoListPresenter by lazy {
        NotificationInfoListPresenter(
            this,
            DisplayNotificationInfoListUseCase(
                PreferenceRepositoryImpl,
                NotificationRepositoryImpl,
                PerformanceMonitoringRepositoryImpl,
            ),
            CountInformationUseCase(
                ShortcutBadgerRepositoryImpl,
                NewArrivalCountUseCase(),
            ),
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            RecyclerScrollTracker(
                AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)
            )
        )
    }

    override fun onPageStart() {
        // canScrollVertically(-1) is true when the list is not at its top. In that case the list
        // is asked to smoothScrollToDefault. When the list is already at the top, the call goes on
        // to the activity's back handling.
        if (binding?.recyclerView?.canScrollVertically(-1) == true) {
            binding?.recyclerView?.smoothScrollToDefault()
        } else {
            activity?.onBackPressed()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = GarranoNotificationBinding.inflate(inflater, container, false)

        // The layout manager, adapter and divider are set only while the fragment is attached to
        // an activity, and they use the application context.
        activity?.let {
            binding?.recyclerView?.layoutManager =
                    LinearLayoutManager(it.applicationContext, LinearLayoutManager.VERTICAL, false)
            binding?.recyclerView?.adapter = adapter
            binding?.recyclerView?.addItemDecoration(
                    DividerItemDecoration(
                            it.applicationContext,
                            DividerItemDecoration.VERTICAL
                    )
            )
        }
        // observeScroll is deferred by posting it to the root view, so it runs after onCreateView
        // has returned the view.
        binding?.root?.post {
            observeScroll(binding?.recyclerView)
        }
        return binding?.root
    }

    /**
     * Stops listening for pushes; the list is no longer refreshed when one arrives.
     */
    fun stopPresenter() {
        presenter.unregisterPushReceiver()
    }

    fun refreshList() {
        presenter.reloadIfNotEmpty()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new view loads the list again and then attaches scroll tracking to that view's
        // RecyclerView.
        presenter.reload()
        binding?.recyclerView?.let { presenter.attachScrollTracking(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.registerPushReceiver()
    }

    override fun onDestroy() {
        // The push receiver is unregistered before the presenter's own teardown runs.
        presenter.unregisterPushReceiver()
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The scroll listener is removed before binding is cleared, because binding holds the only
        // reference to the RecyclerView.
        binding?.recyclerView?.let { presenter.removeScrollListener(it) }
        binding = null
    }

    override fun getDefaultScreenId(): String = "1030210028"

    override fun getEventScreenId(): String = getDefaultScreenId()

    override fun getPageName(): String = "NotificationInfoListFragment"

    fun showItemList(listItem: List<NotificationInfoListItemViewModel>) {
        adapter.setItems(listItem)
        // The list becomes visible once its rows are set. The empty text is not touched here and
        // is toggled separately by showEmptyView and hideEmptyView.
        binding?.recyclerView?.isVisible = true
    }

    fun updateItemAt(listItem: List<NotificationInfoListItemViewModel>, position: Int) {
        adapter.updateItemAt(listItem, position)
    }

    fun showEmptyView() {
        binding?.notificationText?.isVisible = true
    }

    fun hideEmptyView() {
        binding?.notificationText?.isGone = true
    }

    fun showDetail(viewModel: NotificationInfoListItemViewModel) {
        // Searches the activity's top-level fragments for an added RootFragment. It then asks an
        // InfoListFragment among that fragment's children to show a detail page built from the
        // row's title, date, body and URL.
        activity?.let { activity ->
            activity.supportFragmentManager.fragments.forEach { fragment ->
                if (fragment is RootFragment && fragment.isAdded) {
                    for (child in fragment.childFragmentManager.fragments) {
                        when (child) {
                            is InfoListFragment -> {
                                child.showInfoDetail(
                                        InfoDetailFragment.newInstance(
                                                viewModel.notificationTitle,
                                                viewModel.notificationDate,
                                                viewModel.notificationBody,
                                                viewModel.notificationUrl
                                        )
                                )
                                // break leaves only the inner loop, so every added RootFragment
                                // that has an InfoListFragment child receives one detail page.
                                break
                            }

                            else -> Unit
                        }
                    }
                }
            }
        }
    }
}
