/*
 * Loads a license screen: the selected license type chooses the title string and the local asset
 * page put into the view. It also chooses the performance action and the code returned by
 * getLicenseCode. The type starts as OpenSource, so setLicenseType must run before openLicense for
 * another page to show. The scroll position is kept across saved instance state through the view.
 */
package app.license

import android.os.Bundle
import licenseview.LicenseView
import licenseview.LicenseView.LicenseHtmlType
import licenseview.LicenseView.LicenseHtmlType.OpenSource
import licenseview.LicenseView.LicenseHtmlType.ReaderKit
import app.usecase.MonitorPerformanceUseCase
import app.usecase.MonitorPerformanceUseCase.Screen
import com.lanretix.android.lismobookstore.R

class LicensePresenter(
    private val view: LicenseView,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase
) {

    // 當前瀏覽頁面
    private var licenseType = OpenSource

    // 開啟 License 頁面
    fun openLicense() {
        // start and end use the same action, so the type must not change between these two calls.
        monitorPerformanceUseCase.start(getLicenseAction())

        when (licenseType) {
            OpenSource -> {
                // The title is set only when the view has a context; the page still loads when it
                // returns null.
                view.getContext()?.let {
                    view.setTitle(it.getString(R.string.garrano_license_title_opensource))
                }
                view.loadUrl("file:///android_asset/license_opensource.html")
            }
            ReaderKit -> {
                view.getContext()?.let {
                    view.setTitle(it.getString(R.string.garrano_license_title_viewer_drm))
                }
                view.loadUrl("file:///android_asset/license-android.htm")
            }
        }

        monitorPerformanceUseCase.end(getLicenseAction())
    }

    fun restoreScrollPosition(savedInstanceState: Bundle?) {
        savedInstanceState?.run {
            // A bundle without the key restores position 0, the top. A null bundle, as on first
            // creation, leaves the view untouched.
            val scrollPosition = getInt(KEY_WEB_VIEW_SCROLL_POSITION, 0)
            view.setScrollPosition(scrollPosition)
        }
    }

    fun saveScrollPosition(outState: Bundle) {
        // Nothing is saved when the view reports no position; toInt() narrows the reported value
        // to the Int the bundle stores.
        view.getScrollPosition()?.run {
            outState.putInt(KEY_WEB_VIEW_SCROLL_POSITION, toInt())
        }
    }

    fun setLicenseType(licenseHTMLType: LicenseHtmlType) {
        licenseType = licenseHTMLType
    }

    fun getLicenseCode(): String {
        return when (licenseType) {
            OpenSource -> "1030210082"
            ReaderKit -> "1030210083"
        }
    }

    fun getLicenseAction(): Screen {
        return when (licenseType) {
            OpenSource -> Screen.SHOW_OSS_LICENSE
            ReaderKit -> Screen.SHOW_VIEWER_LICENSE
        }
    }

    companion object {
        private const val KEY_WEB_VIEW_SCROLL_POSITION = "key_web_view_scroll_position"
    }
}
