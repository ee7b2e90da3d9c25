/*
 * Turns an incoming scheme URI into a store page opened in Chrome Custom Tabs, using the URI's url
 * query parameter as the target. The outcome is reported as a sealed result: StoreTransitionNone
 * when the helper returns no dialog, and Failed otherwise.
 */
package app.usecase

import android.content.Context
import android.net.Uri
import app.repository.PerformanceTracer
import app.util.ChromeCustomTabsHelper
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.DialogComponent

class StoreTransitionSchemeUseCase {

	private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

	/**
	 * スキームのurlパラメータからストア遷移の起動を行います。
	 */
	fun startChromeCustomTabs(uri: Uri?, context: Context, screenId: String?): StoreTransitionResult {
		performanceMonitor.startTrace("StoreTransitionSchemeUseCase#startChromeCustomTabs")
		// getQueryParameter throws on non-hierarchical URIs such as a mailto: form, which ends as
		// Failed(null); a null uri yields null here and fails at the next check.
		val parsedUri = try {
			uri?.getQueryParameter("url")
		} catch (e: Exception) {
			// Every early return stops the trace first, so no started trace is left open.
			performanceMonitor.stopTrace("StoreTransitionSchemeUseCase#startChromeCustomTabs")
			return StoreTransitionResult.Failed(null)
		}
		// Catches both an absent and an empty parameter, e.g. ?url= gives Failed(null).
		if (parsedUri.isNullOrEmpty()) {
			performanceMonitor.stopTrace("StoreTransitionSchemeUseCase#startChromeCustomTabs")
			return StoreTransitionResult.Failed(null)
		}
		val dialog =
			ChromeCustomTabsHelper.openInChromeTabs(context, parsedUri, screenId)
		performanceMonitor.stopTrace("StoreTransitionSchemeUseCase#startChromeCustomTabs")
		// A dialog returned by the helper is passed back inside Failed; null means nothing further
		// is needed.
		return if (dialog != null) {
			StoreTransitionResult.Failed(dialog)
		} else {
			StoreTransitionResult.StoreTransitionNone
		}
	}

	sealed class StoreTransitionResult {
		object StoreTransitionNone : StoreTransitionResult()
		/**
		 * message is null when no URL could be read, and otherwise holds the helper's dialog.
		 */
		data class Failed(val message: DialogComponent?) : StoreTransitionResult()
	}
}
