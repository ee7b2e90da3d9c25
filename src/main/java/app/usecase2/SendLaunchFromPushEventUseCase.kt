package app.usecase2

import android.content.Intent
import app.repository.ReproTracker
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ReproRepositoryImpl

/**
 * PUSH通知からのアプリ起動をトラッキングするユースケースクラス
 */
class SendLaunchFromPushEventUseCase(
    private val reproRepository: ReproTracker,
) {
    /**
     * Intentデータに応じて、アプリ起動パターンをトラッキングする
     *
     * @param intent 起動時のIntent
     */
    fun sendLaunchFromPush(intent: Intent) {
        // Intentからディープリンクデータを取得
        val deepLinkUri = intent.data

        // A pattern is set only for a "garrano" URI. Otherwise whatever pattern was already set
        // is sent. The pattern is reset to null after sending so it does not carry into the next
        // launch.
        if (deepLinkUri != null && intent.scheme == "garrano") {
            // ディープリンクデータが存在する場合
            LogUtils.logMessage("SendLaunchFromPushEventUseCase#sendEvent getData:$deepLinkUri")
            // ホストが bookshelf の場合は本棚へのScheme起動とする
            val launchPattern = when (deepLinkUri.host) {
                "bookshelf" -> {
                    ReproRepositoryImpl.LAUNCH_PATTERN.LAUNCH_PATTERN_SCHEME_BOOKSHELF
                }
                else -> {
                    // Covers every other host, including a URI with no host.
                    ReproRepositoryImpl.LAUNCH_PATTERN.LAUNCH_PATTERN_OTHER
                }
            }
            // アプリ起動パターンを設定
            reproRepository.setApplicationLaunchPattern(launchPattern)
        }
        // アプリ起動パターンをトラッキング
        reproRepository.sendApplicationLaunchPattern()
        // アプリ起動パターンをnullに戻す
        reproRepository.setApplicationLaunchPattern(null)
    }
}
