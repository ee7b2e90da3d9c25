/*
 * Receives the authorization redirect opened through a custom URL scheme and forwards it the same
 * way as the App Links receiver. The URI goes to OidcCustomTabsActivity from the activity held in
 * OidcManager's OidcParam, carrying the finish extra and clear-top, single-top flags, and then
 * this activity ends its task. The NullPointerException catch covers a param or activity that is
 * gone by the time of the start call.
 */
package com.lanretix.android.lola.client.oidc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import util.AppLog;

/**
 * 外部(ChromeやUI系)からカスタムURLスキームを用いる場合の遷移先Activity.
 */
public class CustomURLSchemeReceiveActivity extends BaseActivity {

    /**
     * 受け取ったURIをOidcCustomTabsActivityに渡す.
     * @param uri Uri
     */
    private void launchCustomTabsActivity(final Uri uri) {
        final Intent openCustomTabsActivity = new Intent();
        openCustomTabsActivity.setData(uri);
        openCustomTabsActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openCustomTabsActivity.putExtra("com.lanretix.android.lola.oidcCustomTabsFinish", true);
        openCustomTabsActivity.setClassName(getPackageName(), OidcCustomTabsActivity.class.getName());
        try {
            OidcManager.getInstance().getOidcParam().activity.startActivity(openCustomTabsActivity);
        } catch (NullPointerException e) {
            AppLog.warn("activity is null");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.enter("");
        AppLog.info("CCA OIDC_AUTHZ_AU_RES CustomTabs");

        final OidcParam param = OidcManager.getInstance().getOidcParam();
        if (param == null || param.activity == null) {
            finishActivity();
            AppLog.exit("");
            return;
        }
        launchCustomTabsActivity(getIntent().getData());
        finishActivity();
        AppLog.exit("");
    }
}
