/*
 * Callbacks a title cell uses to report clicks and selection, bookmark and download toggles; the
 * toggles pass the new state before the TitleCellViewModel.
 */
package app.cell.listener

import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel

interface TitleCellListener{
    fun onTitleSelectionChanged(isChecked: Boolean, title: TitleCellViewModel)
    fun onTitleClicked(title: TitleCellViewModel)
    fun onTitleBookmarkChanged(bookmarked: Boolean, title: TitleCellViewModel)
    fun onTitleDownloadChanged(downloaded: Boolean, title: TitleCellViewModel)
}
