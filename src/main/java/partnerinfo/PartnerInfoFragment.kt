/*
 * Shows a list of SynapseAppItem entries inside a BaseFragment, wiring a PartnerInfoAdapter to a
 * NotificationListPresenter that is built lazily from repository singletons. The view binding
 * exists only between onCreateView and onDestroyView, so every access to it goes through binding?.
 * and does nothing when there is no view. The presenter is marked visible on view creation and on
 * resume and hidden on pause, and resume also refreshes it. updateItems and showNoInfoText are the
 * entry points for filling the list or revealing the empty-state text.
 */
package partnerinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.DarkModeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.SynapseRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.sybedor.synapse.kddi.android.library.SynapseAppItem
import com.sybedor.synapse.kddi.android.library.SynapseListAdapter
import notificationlist.NotificationListPresenter
import app.usecase.AnalyticsEvent
import app.usecase.DisplayKddiInfoUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.binding.CarrierInfoBinding

class PartnerInfoFragment : BaseFragment(), SynapseListAdapter.Listener {
    private var binding: CarrierInfoBinding? = null

    /**
     * Created on first access from the host activity, which also creates the presenter; it yields
     * null if no activity is attached at that moment.
     */
    val listAdapter: PartnerInfoAdapter? by lazy {
        activity?.let { PartnerInfoAdapter(it, this, presenter) }
    }
    override fun getPageName(): String {
        return "KddiInfoFragment"
    }

    override fun getEventScreenId(): String {
        return getDefaultScreenId()
    }
    override fun onPageStart() {
        val list = binding?.viewList
        // When scrolled away from the top, it glides back to the first row with smoothing on and
        // switches smoothing off after one second through a fresh binding lookup, in case the view
        // is gone by then. When already at the top, the call acts like a back press.
        if (list?.canScrollVertically(-1) == true) {
            list.smoothing = true
            list.smoothScrollToPosition(0)
            list.postDelayed({ binding?.viewList?.smoothing = false }, 1000)
        } else {
            activity?.onBackPressed()
        }
    }

    fun updateItems(items: List<SynapseAppItem>?) {
        listAdapter?.setItems(items)
    }

    fun showNoInfoText() {
        binding?.notCarrierInfoText?.visibility = View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = CarrierInfoBinding.inflate(inflater, container, false)

        this.binding = binding

        binding.viewList.setAdapter(listAdapter)
        binding.viewList.tag = getDefaultScreenId()

        // Posting defers scroll observation until the main thread runs the queued task, after this
        // method has returned the root.
        binding.root.post { onListLaidOut() }

        presenter.markVisible()
        return binding.root
    }
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
    override fun onPartnerServiceLaunched(serviceName: String) {
        presenter.sendKddiInfoItemEvent()
    }

    override fun onPause() {
        super.onPause()
        presenter.markHidden()
    }

    override fun onResume() {
        super.onResume()
        presenter.markVisible()
        presenter.refresh()
    }

    override fun getDefaultScreenId(): String {
        return "1030210031"
    }

    private fun onListLaidOut() {
        observeListScroll(binding?.viewList)
    }

    private val presenter by lazy {
        val analytics = AnalyticsRepositoryImpl
        val preference = PreferenceRepositoryImpl
        NotificationListPresenter(
            this,
            DisplayKddiInfoUseCase(SynapseRepositoryImpl, DarkModeRepositoryImpl),
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            RecyclerScrollTracker(AnalyticsEvent(analytics, preference)),
            AnalyticsEvent(analytics, preference)
        )
    }
    companion object {
        fun newInstance(): PartnerInfoFragment {
            val fragment = PartnerInfoFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
