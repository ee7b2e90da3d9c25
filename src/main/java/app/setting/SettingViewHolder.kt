/*
 * Base holder for settings rows. It gives subclasses two extension helpers in which true means
 * full opacity and false means 0.5 alpha; the Switch variant also sets isEnabled to the same flag.
 */
package app.setting

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView

open class SettingViewHolder (view: View) : RecyclerView.ViewHolder(view) {

    // 子供にアクセスできるようにするためにする
    fun ImageView.setDimmed(isDim: Boolean) {
        alpha = if (isDim) {
            1.0f
        } else {
            0.5f
        }
    }

    // 子供にアクセスできるようにするためにする
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun Switch.setSwitchDimmed(isDim: Boolean) {
        alpha = if (isDim) {
            1.0f
        } else {
            0.5f
        }
        isEnabled = isDim
    }
}
