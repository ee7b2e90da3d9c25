package com.lanretix.android.lola.client.oidc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import util.AppLog;

/**
 * Opens the authorization page in Chrome's Custom Tabs.
 */
public final class ChromeChecker {

    public static final String CHROME_PACKAGE = "com.android.chrome";

    private ChromeChecker() {
    }

    public static boolean isChromeInstalled(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(CHROME_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens url in Chrome, as a Custom Tab built from builder (a plain one when builder is null).
     * False when Chrome is missing or the tab can't be started.
     */
    public static boolean launchWithChrome(String url, Activity from, CustomTabsIntent.Builder builder) {
        if (url == null || from == null || !isChromeInstalled(from)) {
            AppLog.warn("Chrome is not available");
            return false;
        }
        CustomTabsIntent customTabsIntent = (builder != null ? builder : new CustomTabsIntent.Builder()).build();
        customTabsIntent.intent.setPackage(CHROME_PACKAGE);
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            customTabsIntent.launchUrl(from, Uri.parse(url));
            return true;
        } catch (ActivityNotFoundException e) {
            AppLog.warn("launchWithChrome: " + e.getMessage());
            return false;
        }
    }
}
