/*
 * Runs the browser side of OIDC sign-in. It opens the authentication URL in Chrome Custom Tabs,
 * receives the redirect or retry URL back through onNewIntent, and reports each outcome to the
 * OidcManager singleton. When OidcManager has a foreground listener, it binds to Chrome's Custom
 * Tabs service and creates a session whose navigation events report tab visibility; otherwise it
 * launches without a session. startCustomTabs, the service callbacks and resetConnection share the
 * connection, client, session and builder fields. onResume and OidcManager's pending state
 * together detect a return here without a redirect and report a cancel.
 */
package com.lanretix.android.lola.client.oidc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import errors.OidcErrors;
import util.AppLog;

/**
 * 認証処理を主に行うActivity.
 */
public class OidcCustomTabsActivity extends BaseActivity {
    /**
     * True until the first service connection after a reset. It guards the setup so that a
     * repeated onCustomTabsServiceConnected does not warm up again or open a second session.
     */
    public boolean warmupPending = true; //初回のwarmup完了状態フラグ

    public CustomTabsClient customTabsClient = null;
    public CustomTabsSession customTabsSession = null;
    /**
     * Kept so resetConnection can unbind it; it is assigned inside the bind call itself.
     */
    public CustomTabsServiceConnection customTabsServiceConnection = null;
    public CustomTabsIntent.Builder intentBuilder = null;

    @Override
    public void finishActivity() {
        // Unbinds the service before finishing, so every exit through finishActivity releases the
        // connection.
        resetConnection();
        super.finishActivity();
    }

    /**
     * Chrome Custom Tabs を起動する.
     *
     * @param url  開くURL
     * @param from Custom Tabs起動の文脈情報
     */
    public final void startCustomTabs(final String url, final Activity from) {
        AppLog.enter("");
        // Clears any earlier connection and sets warmupPending again, so a retry starts with a
        // fresh bind.
        resetConnection(); //状態の初期化

        // Without a foreground listener no session is needed. The URL is launched with a null
        // builder, and no visibility events are reported.
        if (!OidcManager.getInstance().hasForegroundListener()) { //Listener登録済みか否か
            AppLog.info("skip CustomTabsServiceConnection");
            if (!ChromeChecker.launchWithChrome(url, from, null)) { //起動に失敗した場合は失敗通知して終了
                // Manager notifications run on a new thread, which keeps them off the main thread
                // while the activity finishes at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OidcManager.getInstance().failCustomTabsLaunch();  //system browser で開始処理が失敗したときの処理
                    }
                }).start();
                finishActivity();
            }

        } else if (!CustomTabsClient.bindCustomTabsService(this, "com.android.chrome",
                customTabsServiceConnection = new CustomTabsServiceConnection() {
                    @Override
                    public void onCustomTabsServiceConnected(@NonNull final ComponentName name,
                                                             @NonNull final CustomTabsClient client) {
                        AppLog.enter("");
                        if (warmupPending) {
                            warmupPending = false;    //状態更新
                            customTabsClient = client;
                            // Asks the browser to prepare ahead of the launch; the flags argument
                            // is 0.
                            customTabsClient.warmup(0L);
                            intentBuilder = new CustomTabsIntent.Builder();
                            // The session callback maps TAB_SHOWN and TAB_HIDDEN to
                            // onForegroundChanged(true) and onForegroundChanged(false); other
                            // navigation events are ignored.
                            customTabsSession = customTabsClient.newSession(new CustomTabsCallback() {
                                @Override
                                public void onNavigationEvent(final int navigationEvent, final Bundle extras) {
                                    AppLog.enter("");
                                    switch (navigationEvent) {
                                        case CustomTabsCallback.TAB_SHOWN:
                                            AppLog.info("TAB_SHOWN");
                                            AppLog.debug("CustomTabs SHOWN");
                                            OidcManager.getInstance().onForegroundChanged(true);
                                            break;
                                        case CustomTabsCallback.TAB_HIDDEN:
                                            AppLog.info("TAB_HIDDEN");
                                            AppLog.debug("CustomTabs HIDDEN");
                                            OidcManager.getInstance().onForegroundChanged(false);
                                            break;
                                        default:
                                            break;
                                    }
                                    AppLog.exit("");
                                }
                            });

                            try {
                                // newSession can return null. That is reported as a
                                // foreground-setup failure, not a launch failure.
                                if (customTabsSession == null) {
                                    AppLog.warn("mCustomTabsSession is null");
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            OidcManager.getInstance().failForegroundConfig();  //Custom Tabsの準備で失敗したときの処理
                                        }
                                    }).start();
                                    finishActivity();
                                    AppLog.exit("");
                                    return;
                                }
                                // Attaching the session to the builder is what lets the navigation
                                // callback receive events for this launch.
                                intentBuilder.setSession(customTabsSession);
                                // A launch failure here is reported with failCustomTabsLaunch, as
                                // in the no-listener path.
                                if (!ChromeChecker.launchWithChrome(url, from, intentBuilder)) { //起動に失敗した場合は失敗通知して終了
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            OidcManager.getInstance().failCustomTabsLaunch();  //system browser で開始処理が失敗したときの処理
                                        }
                                    }).start();
                                    finishActivity();
                                    AppLog.exit("");
                                    return;
                                }

                            } catch (final NullPointerException e) {
                                // Any NullPointerException during setup is reported the same way
                                // as a null session.
                                AppLog.warn("catch NullPointerException on setSession");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        OidcManager.getInstance().failForegroundConfig();  //Custom Tabsの準備で失敗したときの処理
                                    }
                                }).start();
                                finishActivity();
                            }
                        }
                        AppLog.exit("");
                    }

                    @Override
                    public void onServiceDisconnected(final ComponentName name) {
                        AppLog.enter("");
                        // Losing the service is reported as the tab going to the background. The
                        // session and builder stay set until resetConnection.
                        customTabsClient = null;
                        AppLog.warn("onServiceDisconnected");
                        OidcManager.getInstance().onForegroundChanged(false);
                        AppLog.exit("");
                    }
                })) {

            // A failed bind is a foreground-setup failure; the activity finishes right after the
            // notice is queued.
            AppLog.warn("bindCustomTabsService failed");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    OidcManager.getInstance().failForegroundConfig();  //Custom Tabsの準備で失敗したときの処理
                }
            }).start();
            finishActivity();
        }

        AppLog.exit("");
    }

    /**
     * Chrome Custom Tabs の接続をリセットする.
     */
    public final void resetConnection() {
        // Unbinds only a connection that was stored; the other fields are cleared either way.
        if (customTabsServiceConnection != null) {
            unbindService(customTabsServiceConnection);
            customTabsServiceConnection = null;
        }
        customTabsClient = null;
        customTabsSession = null;
        intentBuilder = null;
        warmupPending = true;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.enter("");
        AppLog.debug("OidcCustomTabsActivity onCreate");

        // A recreated activity (non-null saved state) does nothing more, so the URL is not opened
        // a second time.
        if (savedInstanceState != null) {
            AppLog.exit("savedInstanceState != null");
            return;
        }

        final Intent intent = getIntent();

        OidcManager.AuthenticationState state;
        // The state is read while holding OidcManager's stateLock, so it is never read mid-change
        // by another thread that holds that lock.
        synchronized (OidcManager.getInstance().stateLock) {
            state = OidcManager.getInstance().getAuthenticationState();
        }
        // A cancel in progress ends the attempt as a launch failure. So does the finish extra,
        // which the redirect receivers set and which reaches onCreate only when no running
        // instance could take the intent through onNewIntent.
        if (OidcManager.AuthenticationState.CANCELING == state ||
                intent.getBooleanExtra("com.lanretix.android.lola.oidcCustomTabsFinish", false)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OidcManager.getInstance().failCustomTabsLaunch();  //system browser で開始処理が失敗したときの処理
                }
            }).start();
            finishActivity();
            return;
        }
        // The URL comes from the oidcAuthenticationUrl extra, and this activity is also the
        // context passed to the launch.
        startCustomTabs(intent.getStringExtra("com.lanretix.android.lola.oidcAuthenticationUrl"), this);

        AppLog.exit("");
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        AppLog.enter("");
        AppLog.debug("OidcCustomTabsActivity onNewIntent");
        //リトライか否か判定を行う
        if (OidcManager.getInstance().isRetryRequired(intent.getData())) {
            final OidcParam.AuthUrl retryAuthUrl = OidcManager.getInstance().buildRequestUrl(intent.getData());

            if (retryAuthUrl.error.getCode() == OidcErrors.SUCCESS.getCode()) {
                //リトライURLでCustom Tabsを再起動
                OidcManager.getInstance().setPendingState(OidcManager.PendingState.INIT);
                startCustomTabs(retryAuthUrl.url, this);
                // On API 33 and lower, the transition animation is switched off with zero enter
                // and exit animations.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                    overridePendingTransition(0, 0);
                }
            } else {
                // An invalid retry URL is reported with its error, and the activity finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OidcManager.getInstance().retryFailed(retryAuthUrl.error);
                        AppLog.warn("retry Url is inValid.");
                    }
                }).start();
                finishActivity();
            }

        } else {
            //AppLinks, customURLScheme からのURLを取得して処理
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Any other returned URI is handed to handleRedirect on a new thread, and this
                    // activity finishes at once.
                    OidcManager.getInstance().handleRedirect(intent.getData());
                }
            }).start();
            finishActivity();
        }
        AppLog.exit("");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.enter("");
        AppLog.debug("OidcCustomTabsActivity onResume");
        // The status bar and action bar are hidden on each resume: below API 30 through the
        // deprecated system UI flag, and from API 30 on through WindowInsetsController.
        final Window window = getWindow();
        final View decor = window.getDecorView();
        if (decor != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                //noinspection deprecation
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                final WindowInsetsController controller = decor.getWindowInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.statusBars());
                }
            }
        }
        final ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {
            actionbar.hide();
        }
        //PendingStateがINITか否かを判定
        if (OidcManager.getInstance().getPendingState().equals(OidcManager.PendingState.INIT)) {
            AppLog.info("ResumeState=INIT");

            OidcManager.getInstance().setPendingState(OidcManager.PendingState.WAIT_CANCEL);
        } else {
            //INIT以外の場合はキャンセル通知して終了
            AppLog.info("ResumeState=WAIT_CANCEL");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OidcManager.getInstance().onUserCancel();
                }
            }).start();
            OidcManager.getInstance().setPendingState(OidcManager.PendingState.INIT);
            finishActivity();
        }
        AppLog.exit("");
    }
}
