package app.model

import android.content.Context
import androidx.annotation.StringRes
import com.lanretix.android.lismobookstore.R

/**
 * おすすめ一覧（WellaLio）画面で表示する一覧の種類。
 *
 * WellaLioFragment keeps the type in its arguments by ordinal, so the order of the constants
 * must stay as it is.
 *
 * @property titleResId 画面タイトル
 */
enum class ViewType(@StringRes private val titleResId: Int) {
    FOR_YOU(R.string.wella_lio_title_for_you),              // あなたへのおすすめ
    SALE(R.string.wella_lio_title_sale),                    // セール中の人気作品
    FREE(R.string.wella_lio_title_free),                    // 人気の無料作品
    FREE_RANKING(R.string.wella_lio_title_free_ranking),    // 無料ランキング（未ログイン）
    RANKING_BOX(R.string.wella_lio_title_ranking),          // ランキング
    UNLIMITED_BOX(R.string.wella_lio_title_unlimited);      // 読み放題の人気作品

    fun getTitle(context: Context): String = context.getString(titleResId)

    companion object {
        /**
         * An unknown ordinal gives FOR_YOU.
         */
        fun fromOrdinal(ordinal: Int): ViewType = values().getOrNull(ordinal) ?: FOR_YOU
    }
}
