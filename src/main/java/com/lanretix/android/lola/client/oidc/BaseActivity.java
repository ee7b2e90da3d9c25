/*
 * Shared base for the OIDC activities: finishActivity logs, then closes the activity with
 * finishAndRemoveTask, which also removes its task from recents.
 */
package com.lanretix.android.lola.client.oidc;

import androidx.appcompat.app.AppCompatActivity;

import util.AppLog;

public class BaseActivity extends AppCompatActivity {

    /**
     * 最終的な呼び出しと確認用の関数.
     */
    public void finishActivity() {
        AppLog.enter("");
        AppLog.debug("execute Activity#finish()");
        finishAndRemoveTask();
        AppLog.exit("");
    }
}
