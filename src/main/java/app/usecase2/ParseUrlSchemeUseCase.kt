/*
 * Handles a launch that carries a URI under the "extraUrl" bundle key. When the URI host is one of
 * six known commands, it clears the stored reading item id, so OpenReadingBookUseCase then reports
 * NothingToOpen. The work runs on subscription and completes whether or not a URI was present.
 */
package app.usecase2

import android.net.Uri
import android.os.Build
import android.os.Bundle
import app.preference.LastSyncPreferenceKeys
import app.repository.PreferenceStore
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter

/**
 * URLスキームに基づき、アプリを起動するユースケース
 *
 * @property preferenceRepository preferenceRepository
 */
class ParseUrlSchemeUseCase(
    private val preferenceRepository: PreferenceStore
) {
    fun launchAppByScheme(
        extraBundle: Bundle
    ): Completable {
        return Completable.create { emitter: CompletableEmitter ->
            handleLaunchScheme(extraBundle, emitter)
        }
    }

    private fun handleLaunchScheme(
        extraBundle: Bundle,
        emitter: CompletableEmitter
    ) {
        LogUtils.logMessage("ParseUrlSchemeUseCase#launchAppByScheme()")

        if (!extraBundle.containsKey("extraUrl")) {
            emitter.onComplete()
            return
        }

        // From API 33 the typed getParcelable overload is used, and older versions fall back to
        // the deprecated untyped call.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            extraBundle.getParcelable("extraUrl", android.net.Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            extraBundle.getParcelable<android.net.Uri>("extraUrl")
        }
        LogUtils.logMessage("launch app scheme: scheme=${uri?.host}")

        // A missing URI gives a null host, which matches no branch, as does any host not listed.
        // In both cases the call just completes.
        when (uri?.host) {
            "addqueue",
            "initdb",
            "launch",
            "store",
            "sendlog",
            "bookshelf" -> {
                preferenceRepository.setPrefLong(
                    LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID,
                    -1L
                )
            }
        }

        emitter.onComplete()
    }
}
