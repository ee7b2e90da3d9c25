/*
 * Shows the network settings as a vertical, divided list in a RecyclerView whose rows come from a
 * presenter. The presenter is built lazily from repository-backed use cases, and the adapter wraps
 * it. onCreateView inflates a fresh binding and posts the scroll observation. onViewCreated wires
 * the list, asks the presenter to load, and replaces the adapter's items with the options it
 * builds. The binding is cleared in onDestroyView, but the lazy presenter and adapter last for the
 * fragment's whole life and are reused by each new view.
 */
package com.lanretix.android.lismobookstore.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.binding.NetworkSettingBinding
import app.setting.NetworkSettingAdapter
import app.setting2.SettingNetworkPresenter
import app.ui.smoothScrollTo
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DisplayLocalSettingUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.UpdateLocalSettingUseCase

class SettingNetworkFragment : BaseFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so every access goes through safe calls
     * and does nothing while no view exists.
     */
    private var binding: NetworkSettingBinding? = null

    /**
     * Built on first access during onViewCreated, when the fragment is attached, so `context`
     * given to PackageRepositoryImpl is the attached one rather than null.
     */
    private val presenter: SettingNetworkPresenter by lazy {
        SettingNetworkPresenter(
            this,
            DisplayLocalSettingUseCase(
                LockStatusRepositoryImpl,
                PreferenceRepositoryImpl,
                PackageRepositoryImpl(context)
            ),
            UpdateLocalSettingUseCase(LockStatusRepositoryImpl, PreferenceRepositoryImpl),
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            AnalyticsEventUseCase(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)
        )
    }

    /**
     * Survives view destruction, so a recreated RecyclerView gets this same adapter, whose items
     * are replaced again in onViewCreated.
     */
    private val adapter: NetworkSettingAdapter by lazy {
        NetworkSettingAdapter(presenter)
    }

    // Scrolls the list back to the top first; leaves the screen only when already at the top
    override fun onPageStart() {
        // With no view there is nothing to scroll, and the method returns without navigating back.
        val recyclerView = binding?.recyclerView ?: return
        // canScrollVertically(-1) is true while content lies above the visible area, meaning the
        // list is not at its top.
        if (recyclerView.canScrollVertically(-1)) {
            binding?.recyclerView?.smoothScrollTo()
        } else {
            activity?.onBackPressed()
        }
    }

    override fun getPageName(): String {
        return "SettingNetworkFragment"
    }

    override fun getEventScreenId(): String {
        return getDefaultScreenId()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = NetworkSettingBinding.inflate(inflater, container, false)
        // Posted so observeScroll runs after the current message, once the root is attached; it
        // reads binding at that time and gets null if the view was already destroyed.
        binding?.root?.post {
            observeScroll(binding?.recyclerView)
        }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a context the list gets no layout manager, and RecyclerView lays out no items
        // without one.
        context?.let { context ->
            binding?.recyclerView?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            binding?.recyclerView?.adapter = adapter
            binding?.recyclerView?.addItemDecoration(
                DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            )
        }
        // Loading runs before buildNetworkOptions on every view creation, and replaceItems then
        // discards any items left from an earlier view.
        presenter.loadNetworkSetting()
        adapter.replaceItems(presenter.buildNetworkOptions())
        // The header back button goes through the presenter's dismissDialog, not straight to
        // backToSettings.
        binding?.headerView?.setOnClickBackButtonListener {
            presenter.dismissDialog()
        }
    }

    override fun getDefaultScreenId(): String {
        return "1030210081"
    }

    /**
     * Closes the screen, back to the settings.
     */
    fun backToSettings() {
        // Does nothing while the fragment is detached and activity is null.
        activity?.onBackPressed()
    }

    companion object {
        fun newInstance(): SettingNetworkFragment {
            val fragment = SettingNetworkFragment()
            // Always given an empty arguments bundle, so arguments is non-null after newInstance.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
