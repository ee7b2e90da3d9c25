/*
 * Shows one licence page in a web view; LicensePresenter picks the page, and this fragment draws
 * it. onCreate reads the licence type from the arguments and gives it to the presenter. Once the
 * view exists, the presenter opens the page, restores the scroll offset and calls back through
 * setTitle, loadUrl and setScrollPosition. On save, the presenter reads the offset through
 * getScrollPosition.
 */
package licenseview

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.GarranoLicenseBinding
import app.license.LicensePresenter
import app.usecase.MonitorPerformanceUseCase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.BaseFragment

/**
 * ライセンス画面
 *
 * Shows one licence page of the app's assets in a web view: the open source licences or the
 * licences of the viewer and DRM kit. Which one comes from the arguments ("license_type").
 */
class LicenseView : BaseFragment() {

    /**
     * The licence pages the settings screen opens.
     */
    enum class LicenseHtmlType {
        /**
         * Stored in the arguments as a Serializable, and Java serializes enums by name, so
         * renaming a constant stops a saved fragment from reading its type back.
         */
        OpenSource,
        ReaderKit
    }

    private var binding: GarranoLicenseBinding? = null

    /**
     * Created on first access, with this fragment as the presenter's view.
     */
    private val presenter by lazy {
        LicensePresenter(this, MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl))
    }

    companion object {
        private const val KEY_LICENSE_TYPE = "license_type"

        fun newInstance(type: LicenseHtmlType): LicenseView {
            val fragment = LicenseView()
            fragment.arguments = Bundle().apply {
                putSerializable(KEY_LICENSE_TYPE, type)
            }
            return fragment
        }
    }

    override fun getPageName(): String {
        return "LicenseFragment"
    }

    /**
     * Each licence page has its own screen id.
     */
    override fun getDefaultScreenId(): String = presenter.getLicenseCode()

    /**
     * Events use the same per-licence code as the page, which comes from the type set in onCreate.
     */
    override fun getEventScreenId(): String = getDefaultScreenId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing type shows the open source licences.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getSerializable(KEY_LICENSE_TYPE, LicenseHtmlType::class.java)
        } else {
            arguments?.getSerializable(KEY_LICENSE_TYPE) as? LicenseHtmlType
        } ?: LicenseHtmlType.OpenSource
        // Set before any view exists, so the presenter knows its page before openLicense runs.
        presenter.setLicenseType(type)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = GarranoLicenseBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.headerView.setOnClickBackButtonListener {
            // Back goes through the activity, just like the system back key.
            activity?.onBackPressed()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on each new view, so the page is loaded again after the view is recreated.
        presenter.openLicense()
        presenter.restoreScrollPosition(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter reads the offset through getScrollPosition, which is null when there is no
        // view.
        presenter.saveScrollPosition(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Later presenter callbacks find no binding and do nothing.
        binding = null
    }

    fun setTitle(title: String) {
        binding?.headerView?.setTitle(title)
    }

    fun loadUrl(url: String) {
        binding?.webView?.loadUrl(url)
    }

    fun setScrollPosition(position: Int) {
        // Only the vertical offset is kept; the horizontal one is always 0.
        binding?.webView?.scrollTo(0, position)
    }

    /**
     * Null while there is no view.
     */
    fun getScrollPosition(): Int? = binding?.webView?.scrollY
}
