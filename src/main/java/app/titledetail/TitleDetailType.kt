package app.titledetail

import android.content.Context
import androidx.annotation.StringRes
import com.lanretix.android.lismobookstore.R

/**
 * 作品詳細のタブ種別。[id] is both the tab's position and its tag in the tab layout.
 *
 * @property id タブの位置
 * @property labelRes タブに表示する名前
 */
enum class TitleDetailType(val id: Int, @StringRes private val labelRes: Int) {
    /** すべて */
    All(0, R.string.bookapp_title_detail_tab_all),

    /** 未読・読書中 */
    UnDone(1, R.string.title_detail_show_unread_reading),

    /** ダウンロード済み */
    BookHave(2, R.string.title_detail_show_dl_only);

    /** タブに表示する名前。Context がなければ空。 */
    fun getLabel(context: Context?): String = context?.getString(labelRes).orEmpty()

    companion object {
        /** 該当しないidはすべて。 */
        fun fromId(id: Int): TitleDetailType = values().firstOrNull { it.id == id } ?: All
    }
}
