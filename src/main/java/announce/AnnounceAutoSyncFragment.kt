/*
 * Hosts a scrollable announcement page with a begin button, backed by an AutoSyncPresenter that
 * receives this fragment and two analytics helpers. The presenter is built on the first
 * getViewModel() call, which happens in onCreate when the announce view is tracked, and the begin
 * button then hands control to announceAutoSyncStart. onCreateView inflates the binding and times
 * that work with a performance tracker, and onViewCreated asks the presenter to scroll to the top.
 * scrollToTop and navigateToShelf touch the binding or the host activity, so they only work after
 * the view exists and while the fragment is attached.
 */
package announce

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.autosync2.AutoSyncPresenter
import app.binding.AnnounceAutoSyncBinding
import app.monitor.TargetActionHandler
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollTracker
import app.usecase.MonitorPerformanceUseCase
import com.lanretix.android.lismobookstore.activity.AppFirstStartActivity
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.BaseFragment

/**
 * Announce page for auto sync
 */
class AnnounceAutoSyncFragment : BaseFragment() {

    private lateinit var binding: AnnounceAutoSyncBinding

    /**
     * Built on first access; the analytics event helper and the scroll tracker each get their own
     * AnalyticsEvent over the same two repositories.
     */
    private val viewModel: AutoSyncPresenter by lazy {
        AutoSyncPresenter(
            this,
            AnalyticsEvent(
                AnalyticsRepositoryImpl,
                PreferenceRepositoryImpl
            ),
            RecyclerScrollTracker(
                AnalyticsEvent(
                    AnalyticsRepositoryImpl,
                    PreferenceRepositoryImpl
                )
            )
        )
    }

    /** For logging performance by onCreateView function **/
    private val tracker = TargetActionHandler(MonitorPerformanceUseCase.Screen.ANNOUNCE_AUTO_SYNC)

    companion object {
        fun newInstance(): AnnounceAutoSyncFragment {
            val fragment = AnnounceAutoSyncFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }



    override fun getPageName(): String {
        return "AnnounceAutoSyncFragment"
    }

    override fun getEventScreenId(): String = getDefaultScreenId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getViewModel().trackAutoSyncAnnounce()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        tracker.start()
        // binding is first assigned here, so scrollToTop must not run before onCreateView.
        binding = AnnounceAutoSyncBinding.inflate(inflater, container, false)
        binding.announceAutoSyncBegin.setOnClickListener {
            this.getViewModel().announceAutoSyncStart()
        }
        tracker.restart()
        // Deferred with post so scroll observation starts only after this method has returned and
        // the root view has been attached.
        binding.root.post {
            observeScroll(binding.announceAutoSyncScroll)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getViewModel().scrollToTop()
    }

    override fun getDefaultScreenId(): String = "1030210079"
    /**
     * Java callers see this getter as viewModelOf(), while Kotlin callers keep getViewModel().
     */
    @JvmName("viewModelOf")
    fun getViewModel(): AutoSyncPresenter = viewModel

    /**
     * Shows the announcement from the top.
     */
    fun scrollToTop() {
        binding.announceAutoSyncScroll.scrollTo(0, 0)
    }

    /**
     * Only the two known host activities are handled: from ShelfActivity the shelf is restarted in
     * a fresh task with the back stack cleared, and any other or a null activity does nothing.
     */
    fun navigateToShelf() {
        when (activity) {
            is ShelfActivity -> {
                val intent = Intent(context, ShelfActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                (activity as ShelfActivity).startActivity(intent)
            }

            is AppFirstStartActivity -> {
                (activity as? AppFirstStartActivity)?.moveToShelf()
            }
        }
    }
}
