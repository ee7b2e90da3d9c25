/*
 * Callback notified with the TitleCellViewModel when one is selected.
 */
package app.titlelist.adapter

import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel

interface SectionListener {
    fun onSelected(titleIndex: TitleCellViewModel)
}
