package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Builds the intents that re-enter the app from outside a screen (a notification tap, a scheme
 * link). They start the launcher activity, which runs the start flow and hands its extras on to
 * the bookshelf, so the extras set here reach the screen that acts on them.
 */
object IntentFactory {

    /** Extra: where the intent comes from, an [IntentMode] name */
    const val EXTRA_FROM_MODE = "EXTRA_INTENT_FROM_MODE"

    /** Extra: what the bookshelf is to open, an [IntentMode] name */
    const val EXTRA_TO_MODE = "EXTRA_INTENT_TO_MODE"

    /** Extra: the notification action that was tapped */
    const val EXTRA_NOTIFICATION_ACTION = "EXTRA_NOTIFICATION_ACTION"

    /**
     * 遷移元・遷移先の種別
     */
    enum class IntentMode {
        /** 通知から */
        PUSH,

        /** ビューアを開く */
        VIEWER
    }

    /**
     * 遷移元から遷移先を開くIntentを作成する
     *
     * @param context コンテキスト
     * @param data Intentに設定するURI（不要な場合はnull）
     * @param from 遷移元
     * @param to 遷移先
     * @param extras 遷移先に渡す値（例: ビューアで開く作品の"KEY_AID"）
     */
    @JvmStatic
    fun createIntent(context: Context, data: Uri?, from: IntentMode, to: IntentMode, extras: Bundle?): Intent {
        return createLaunchIntent(context, data).apply {
            extras?.let { putExtras(it) }
            putExtra(EXTRA_FROM_MODE, from.name)
            putExtra(EXTRA_TO_MODE, to.name)
        }
    }

    /**
     * 通知のアクションを伝えるIntentを作成する
     *
     * The action travels as an extra, not as the intent's action: the launcher activity forwards
     * only its extras to the bookshelf.
     */
    @JvmStatic
    fun createIntentForAction(context: Context, data: Uri?, action: String?): Intent {
        return createLaunchIntent(context, data).apply {
            putExtra(EXTRA_FROM_MODE, IntentMode.PUSH.name)
            action?.let { putExtra(EXTRA_NOTIFICATION_ACTION, it) }
        }
    }

    /**
     * The launcher activity of this package. A package without one gets a MAIN intent limited to
     * the package.
     */
    private fun createLaunchIntent(context: Context, data: Uri?): Intent {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).setPackage(context.packageName)
        data?.let { intent.data = it }
        return intent
    }
}
