/*
 * Hosts the WebView that shows an OIDC authorization page and watches each navigation for the
 * redirect URI. onCreate reads the start and redirect URLs from the intent and, unless the shared
 * OidcManager reports CANCELING, builds a WebView whose client routes URL overrides through
 * handleAuthzUrl. A URL starting with the redirect URI either reloads a retry URL built by the
 * manager or ends the flow with the redirect. The other exits (back with no history, a new intent,
 * a load failure, a failed retry) notify the manager on a new thread, release the WebView and
 * finish.
 */
package com.lanretix.android.lola.client.oidc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import errors.OidcErrors;
import util.AppLog;
import util.StringUtils;

public class OidcWebViewActivity extends BaseActivity {

    /** WebView */
    public WebView webView = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        AppLog.enter("");

        AppLog.info("OidcWebViewActivity onCreate");

        // intent取り出し
        final Intent intent = getIntent();
        // Both extras must pass isNotEmpty; if either fails the launch is treated as a user cancel
        // below.
        final String startUrl = intent.getStringExtra("com.lanretix.android.lola.oidcWebViewStartUrl");
        final String redirectUrl = intent.getStringExtra("com.lanretix.android.lola.oidcWebViewRedirectUrl");

        // キャンセル状態チェック
        final OidcManager.AuthenticationState state;
        // The state is read under the manager's stateLock so it is not taken while another thread
        // holding that lock is changing it.
        synchronized(OidcManager.getInstance().stateLock){
            state = OidcManager.getInstance().getAuthenticationState();
        }

        // 遷移
        if(OidcManager.AuthenticationState.CANCELING != state && (StringUtils.isNotEmpty(startUrl) && StringUtils.isNotEmpty(redirectUrl))){
            try{
                // The view is only stored in webView by showWebView, so a throw before that leaves
                // webView untouched and the catch's releaseWebView does not act on the new view.
                final WebView newWebView = new WebView(this);
                setupWebView(newWebView, redirectUrl);
                newWebView.loadUrl(startUrl);
                showWebView(newWebView);
            } catch (final Exception ignored) {
                // WebViewがロードできない場合は、WebView起動失敗として認証をキャンセル
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OidcManager.getInstance().failWebViewLaunch();
                    }
                }).start();
                // The manager is notified on its own thread while the UI thread releases and
                // finishes at once, so these run in no fixed order.
                releaseWebView();
                finishActivity();
            }
        } else {
            // キャンセル中、もしくはintentから認証画面のURLが取得できなかったとき
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OidcManager.getInstance().onUserCancel();
                }
            }).start();
            releaseWebView();
            finishActivity();
        }

        AppLog.exit("");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event){
        AppLog.enter("");
        // Only a back-key down event is handled here; other keys and actions go to the superclass.
        if(KeyEvent.ACTION_DOWN == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode){
            if(null == webView){
                AppLog.exit("webView is null");
                return super.onKeyDown(keyCode, event);
            }

            // Back walks the WebView history first; only when there is no earlier page does it
            // count as a user cancel.
            if(webView.canGoBack()){
                // 前画面へ遷移
                AppLog.debug("go back");
                webView.goBack();
            }else{
                // システムの戻るボタンでキャンセル
                AppLog.debug("exit");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OidcManager.getInstance().onUserCancel();
                    }
                }).start();
                releaseWebView();
                finishActivity();
            }
            // Returning true consumes the back press so it is not passed on to the superclass.
            return true;
        }
        AppLog.enter("");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        AppLog.enter("");

        AppLog.info("OidcWebViewActivity onNewIntent");

        // 新規インテントが来た場合、キャンセルされたものとして処理する
        new Thread(new Runnable() {
            @Override
            public void run() {
                OidcManager.getInstance().onUserCancel();
            }
        }).start();
        releaseWebView();
        finishActivity();


        AppLog.exit("");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public  void onPause(){
        super.onPause();
        AppLog.info("OidcWebViewActivity onPause");
        // Reports loss of foreground to the manager; onResume reports the matching true.
        OidcManager.getInstance().onForegroundChanged(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume(){
        super.onResume();
        AppLog.info("OidcWebViewActivity onResune");
        OidcManager.getInstance().onForegroundChanged(true);
    }

    /**
     * Static bridge the WebViewClient callbacks use to reach handleAuthzUrl on the owning
     * activity; its result becomes the callback's override result.
     */
    public static boolean dispatchAuthzUrl(OidcWebViewActivity activity,final String redirectUrl,final String url){
        return activity.handleAuthzUrl(redirectUrl,url);
    }

    /**
     * WebViewを破棄する。
     */
    public final void releaseWebView(){
        AppLog.enter("");
        if(null != webView){
            // webViewを無効化
            webView.stopLoading();
            // The client is detached before destroy so the redirect check is no longer wired to
            // this view, and the field is cleared so a second call does nothing.
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        AppLog.exit("");
    }

    /**
     * 認証画面を終了して、リダイレクトURIを渡す
     * @param url リダイレクトURI
     */
    public final void finishWithRedirect(final String url){
        AppLog.enter("");
        // 別スレッドでリダイレクト処理
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uri.parse hands the manager the full redirect URL, query included.
                OidcManager.getInstance().handleRedirect(Uri.parse(url));
            }
        }).start();

        releaseWebView();
        finishActivity();
        AppLog.exit("");
    }

    /**
     * リダイレクトURIの場合処理をハンドルする。
     * @param redirectUrl リダイレクトURI
     * @param url 遷移先のURL
     * @return リダイレクトURIの場合true、違う場合false
     */
    public final boolean handleAuthzUrl (final String redirectUrl,final String url){
        AppLog.enter(url);
        // リダイレクトURIで始まるかをチェック
        if (StringUtils.isNotEmpty(url) && url.startsWith(redirectUrl)) {
            AppLog.debug("CCA OIDC_AUTHZ_AU_RES WebView");
            // When the manager says a retry is needed it builds a new request URL from this
            // redirect; otherwise the redirect ends the flow.
            if(OidcManager.getInstance().isRetryRequired(Uri.parse(url))){
                final OidcParam.AuthUrl authUrl = OidcManager.getInstance().buildRequestUrl(Uri.parse(url));
                // Codes are compared rather than enum values; only RETRY_URL_READY loads the new
                // page, any other code ends the flow through retryWithError.
                if(OidcErrors.RETRY_URL_READY.getCode() == authUrl.error.getCode()){
                    // リトライURL取得済みなのでロード
                    loadAuthPage(authUrl.requestUrl, redirectUrl);
                }else{
                    // リトライURL送信のタイミングでエラーが起きたので終了
                    retryWithError(authUrl.error);
                    AppLog.error("retry Url is inValid.");
                }
            }else {
                // リドレクト
                finishWithRedirect(url);
            }
            // True tells the WebView not to load the redirect URL itself, in every branch above.
            AppLog.exit("true");
            return true;
        } else {
            AppLog.exit("false");
            // False lets the WebView carry on loading the URL normally.
            return false;
        }
    }

    /**
     * リトライAPIでエラーが発生した場合、リトライ失敗エラーを返却し、終了する
     * @param error エラー
     */
    public final void retryWithError(final OidcErrors error){
        AppLog.enter("");
        // 別スレッドでリトライ失敗を通知
        new Thread(new Runnable() {
            @Override
            public void run() {
                OidcManager.getInstance().retryFailed(error);
            }
        }).start();

        releaseWebView();
        finishActivity();
        AppLog.exit("");
    }

    /**
     * URIを指定してWebViewで認証画面をロードさせる
     * @param reqUrl ロードするURL
     * @param redirectUrl リダイレクトURI。遷移先のURLがこれで始まるとき、リダイレクトとみなす。
     */
    public final void loadAuthPage(final String reqUrl, final String redirectUrl){
        AppLog.enter("reqUrl=" + reqUrl);

        // The current view is destroyed first, so the retry page always gets a fresh WebView with
        // the same redirect check.
        releaseWebView();

        try{
            final WebView newWebView = new WebView(this);
            setupWebView(newWebView, redirectUrl);
            newWebView.loadUrl(reqUrl);
            showWebView(newWebView);
        } catch (final Exception ignored) {
            // WebViewがロードできない場合は、WebView起動失敗として認証をキャンセル
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OidcManager.getInstance().failWebViewLaunch();
                }
            }).start();
            releaseWebView();
            finishActivity();
        }

        AppLog.exit("");
    }

    /**
     * WebViewの設定をする。
     * @param targetWebView webview
     * @param redirectUrl チェックするリダイレクトURL
     */
    public final void setupWebView(final WebView targetWebView, final String redirectUrl){
        // JavaScriptを有効化
        final WebSettings webSettings = targetWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // リダイレクト制御
        targetWebView.setWebViewClient(new WebViewClient() {
            /**
             * 遷移先の URL が書き換えられるときに呼び出される (API Level 23 まで)
             * @param view WebView
             * @param url URL
             * @return リダイレクト処理を行った場合は true
             */
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                AppLog.debug("< N");
                // Both overloads feed the same check; which one the platform calls depends on the
                // API level.
                return dispatchAuthzUrl(OidcWebViewActivity.this,redirectUrl,url);
            }

            /**
             * 遷移先の URL が書き換えられるときに呼び出される (API Level 24)
             * @param view WebView
             * @param request URL
             * @return リダイレクト処理を行った場合は true
             */
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                AppLog.debug(">= N");
                return dispatchAuthzUrl(OidcWebViewActivity.this,redirectUrl,request.getUrl().toString());
            }
        });
    }

    /**
     * WebViewを画面に表示して、管理下におく
     * @param targetWebView WebViewのインスタンス
     */
    public final void showWebView(final WebView targetWebView){
        AppLog.enter("");
        // 画面一杯に広げて表示する
        setContentView(
                targetWebView,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        // webView is set only after setContentView returns; releaseWebView and onKeyDown act on
        // this field.
        webView = targetWebView;
        AppLog.exit("");
    }
}
