/*
 * Opens a URL in a Chrome Custom Tab, or falls back to a plain view intent, and builds error
 * dialogs when neither can start. launchChromeForUrl is the shared path: it checks the installed
 * com.android.chrome version, then whether that app is enabled, then picks how to launch from the
 * URL's scheme. openInChromeTabs returns a Chrome-not-found dialog when that path fails.
 * openInExternalBrowser instead tries any ACTION_VIEW handler and returns a browser-not-found
 * dialog only if that also fails. A null result from either public method means an activity start
 * call returned without an exception.
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.browser.customtabs.CustomTabsIntent
import com.lanretix.android.lismobookstore.scene.component.DialogComponent

/**
 * Chromeでのタブ起動を促すための共通ユーティリティクラス
 */
object ChromeCustomTabsHelper {

    /**
     * 指定されたURLをChrome Custom Tabsで開きます
     *
     * @param context 現在のContext
     * @param url 開くWebサイトのURL
     * @param screenId 表示するScreenId
     *
     * @return Chromeが存在して開くことができたらnull、開くことができなかった場合はダイアログを返す
     */
    @JvmStatic
    fun openInChromeTabs(context: Context, url: String, screenId: String?): DialogComponent? {
        // launchChromeForUrl returns false when Chrome is missing, disabled, below major version
        // 45, or throws ActivityNotFoundException while starting; only then is a dialog built.
        return if (!launchChromeForUrl(context, url)) {
            createChromeNotFoundDialog(screenId)
        } else {
            null
        }
    }

    /**
     * 指定されたURLをChromeで開けない場合は外部ブラウザで開きます
     *
     * @param context 現在のContext
     * @param url 開くWebサイトのURL
     * @param screenId 表示するScreenId
     *
     * @return 開くことができたらnull、ブラウザが見つからなかった場合はダイアログを返す
     */
    @JvmStatic
    fun openInExternalBrowser(context: Context, url: String, screenId: String?): DialogComponent? {
        // If Chrome cannot be used, this hands the URL to whatever activity handles ACTION_VIEW
        // for it.
        if (!launchChromeForUrl(context, url)) {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
                // Needed because context may not be an Activity, and starting an activity from a
                // non-Activity context without FLAG_ACTIVITY_NEW_TASK throws.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                addCategory(Intent.CATEGORY_DEFAULT)
            }

            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogUtils.printError(e)
                // Only a missing handler is caught here, and this dialog is the method's only
                // non-null result.
                return createBrowserNotFoundDialog(screenId)
            }
        }
        // Reached both when Chrome launched and when the fallback intent started.
        return null
    }

    /**
     * ブラウザが見つからなかった場合のエラーダイアログを作成します
     */
    fun createBrowserNotFoundDialog(screenId: String?): DialogComponent {
        // Each call creates a new dialog with the same fixed error code and origin metadata; only
        // screenId varies.
        return DialogComponent.createErrorDialog(
            errCode = "C0031",
            screenId = screenId,
            packageName = "ChromeCustomTabsUtil",
            functionName = "createBrowserNotFoundErrorDialog",
            lineNumber = 167
        )
    }

    /**
     * Chromeが見つからなかった場合のエラーダイアログを作成します
     */
    fun createChromeNotFoundDialog(screenId: String?): DialogComponent {
        return DialogComponent.createErrorDialog(
            errCode = "C0013",
            screenId = screenId,
            packageName = "ChromeCustomTabsUtil",
            functionName = "createChromeNotFoundErrorDialog",
            lineNumber = 157
        )
    }

    /**
     * Chromeのバージョンが対応しているかどうかを確認します
     *
     * @param context 現在のContext
     *
     * @return サポート対象のChromeバージョンの場合はtrue、そうでない場合はfalse
     */
    fun isChromeVersionSupported(context: Context): Boolean {
        try {
            // From API 33 (TIRAMISU) the flags are passed as PackageInfoFlags; older releases use
            // the int overload, which is deprecated on newer SDKs.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    "com.android.chrome",
                    PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(
                    "com.android.chrome",
                    PackageManager.GET_META_DATA
                )
            }
            val versionName = packageInfo.versionName!!
            // Keeps the text before the first dot; if there is no dot (index -1) or the dot is
            // first (index 0), the whole string is kept. For example, "120.0.6099.43" gives "120"
            // and "120" gives "120".
            val majorVersion = versionName.substring(
                0, versionName.indexOf(".").takeIf { it > 0 } ?: versionName.length
            )

            // A non-numeric prefix counts as unsupported; "120" gives 120 >= 45, so true, while
            // "44" gives false.
            return if (TextUtils.isDigitsOnly(majorVersion)) {
                majorVersion.toInt() >= 45
            } else {
                false
            }
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.printError(e)
            // A Chrome package that is not installed is treated as unsupported.
            return false
        }
    }

    /**
     * Chrome Custom Tabsを起動します
     *
     * @param context 現在のContext
     * @param url 開くWebサイトのURL
     */
    fun launchCustomTab(context: Context, url: String) {
        val builder = CustomTabsIntent.Builder().apply {
            // The URL bar can hide while the page scrolls.
            setUrlBarHidingEnabled(true)
        }
        val customTabsIntent = builder.build().apply {
            // Pinning the package keeps another Custom Tabs provider from handling the intent.
            intent.setPackage("com.android.chrome")
            // Assigning flags replaces any flags the built intent already had rather than adding
            // to them.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            // launchUrl starts the activity, and an ActivityNotFoundException here propagates to
            // launchChromeForUrl's catch.
            launchUrl(context, Uri.parse(url))
        }
    }

    /**
     * 指定されたURLに対してChromeを起動しようとします
     *
     * @param context 現在のContext
     * @param url 開くWebサイトのURL
     *
     * @return 起動の試行が成功した場合はtrue、失敗した場合はfalse
     */
    fun launchChromeForUrl(context: Context, url: String): Boolean {
        // The version check runs first, and it also returns false when Chrome is not installed.
        if (!isChromeVersionSupported(context)) {
            return false
        }
        try {
            // A second lookup reads ApplicationInfo for the enabled flag, using the same API-level
            // split as the version check.
            val applicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getApplicationInfo(
                    "com.android.chrome",
                    PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getApplicationInfo(
                    "com.android.chrome",
                    PackageManager.GET_META_DATA
                )
            }
            if (!applicationInfo.enabled) {
                // Chromeが無効の場合はfalseを返す
                return false
            }

            when {
                // URLs that already begin with a web scheme open unchanged.
                url.startsWith("http://") || url.startsWith("https://") -> {
                    launchCustomTab(context, url)
                }

                url.contains("https://") -> {
                    val httpsUrl = url.substring(url.indexOf("https://"))
                    launchCustomTab(context, httpsUrl)
                }

                url.contains("http://") -> {
                    val httpUrl = url.substring(url.indexOf("http://"))
                    launchCustomTab(context, httpUrl)
                }

                else -> {
                    // Other schemes get a generic view intent with no package and no flags, so any
                    // app may handle it; a missing handler throws and is caught below.
                    val uri = Uri.parse(url)
                    context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            }
            // true only means a start call returned, not that the page loaded.
            return true

        } catch (e: PackageManager.NameNotFoundException) {
            // Covers Chrome being removed between the version lookup and this lookup.
            LogUtils.printError(e)
            return false
        } catch (e: ActivityNotFoundException) {
            LogUtils.printError(e)
            return false
        }
    }
}
