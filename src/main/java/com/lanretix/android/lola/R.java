package com.lanretix.android.lola;

/**
 * リソースのマッピングクラス.
 */
public final class R {
    /**
     * privateコンストラクタ.
     */
    private R() {

    }
}
