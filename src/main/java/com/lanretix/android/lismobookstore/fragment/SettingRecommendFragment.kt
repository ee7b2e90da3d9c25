/*
 * Shows the recommend settings in a RecyclerView whose view hierarchy is created once and kept for
 * the fragment's lifetime. The first onCreateView inflates the binding and wires the list, the
 * adapter's items and the header. Later calls only detach the kept root from its old parent and
 * return it again. A lazy presenter, given this fragment and its use cases, supplies the items
 * through buildItems and handles the header back button. Both paths post observeScroll for each
 * view returned.
 */
package com.lanretix.android.lismobookstore.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.binding.SettingRecommendBinding
import app.setting.RecommendSettingAdapter
import app.setting2.RecommendSettingPresenter
import app.ui.smoothScrollTo
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecommendSettingUseCase
class SettingRecommendFragment : BaseFragment() {
    /**
     * Never reset to null, so it outlives onDestroyView and later onCreateView calls hand back the
     * same views.
     */
    private var binding: SettingRecommendBinding? = null

    /**
     * Built on first use, inside the first onCreateView.
     */
    private val presenter: RecommendSettingPresenter by lazy {
        RecommendSettingPresenter(
            this,
            RecommendSettingUseCase(),
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            AnalyticsEventUseCase(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)
        )
    }

    // Scrolls the list back to the top first; leaves the screen only when already at the top
    override fun onPageStart() {
        // The chain yields null when there is no view, so both null and false fall through to
        // navigating back.
        if (binding?.recyclerView?.canScrollVertically(-1) == true) {
            binding?.recyclerView?.smoothScrollTo()
            return
        }
        activity?.onBackPressed()
    }

    override fun getPageName(): String {
        return "SettingRecommendFragment"
    }

    override fun getEventScreenId(): String {
        return getDefaultScreenId()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only the first call inflates; a non-null binding means the kept hierarchy is reused with
        // its adapter and items untouched.
        if (binding == null) {
            binding = SettingRecommendBinding.inflate(inflater, container, false)
            // Held only by the RecyclerView, so items are added once per fragment instance, not
            // once per view creation.
            val adapter = RecommendSettingAdapter(presenter)
            context?.let { context ->
                val recyclerView = binding?.recyclerView
                recyclerView?.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                recyclerView?.adapter = adapter
                recyclerView?.addItemDecoration(
                    DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                )
            }
            adapter.addItems(presenter.buildItems())
            binding?.headerView?.let { header ->
                header.setOnClickBackButtonListener {
                    presenter.backToSettings()
                }
                // Places navi_home as the left drawable of the header's title_view, with no top,
                // right or bottom drawable.
                header.findViewById<TextView>(R.id.title_view)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.navi_home, 0, 0, 0)
            }
        } else {
            // The view is reused, so detach it from its previous parent first
            if (binding?.root!!.parent is ViewGroup) {
                (binding?.root?.parent as? ViewGroup)?.removeView(binding?.root)
            }
        }
        // Posted on both paths, so scroll observation is set up again for each attachment of the
        // reused view.
        binding?.root?.post {
            observeScroll(binding?.recyclerView)
        }
        return binding?.root
    }

    override fun getDefaultScreenId(): String {
        return "1030210013"
    }

    /**
     * Goes back to the settings screen.
     */
    fun backToSettings() {
        // Does nothing while the fragment is detached and activity is null.
        activity?.onBackPressed()
    }

    companion object {
        fun newInstance(): SettingRecommendFragment {
            val fragment = SettingRecommendFragment()
            // Always given an empty arguments bundle, so arguments is non-null after newInstance.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
