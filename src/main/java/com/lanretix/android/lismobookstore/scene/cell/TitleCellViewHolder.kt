/*
 * Builds one RecyclerView row of title cells on a horizontal LinearLayout that the constructor
 * creates as the item view. bindCells clears the row and inflates new cell views on every bind, so
 * no cell view is reused between binds. LIST mode adds one list cell per view model; TILE mode
 * adds as many tile slots as the padding argument asks for. Each non-placeholder cell is first
 * reset to a hidden, empty state and then shaped by its view model's elements. Every tap goes to
 * the shared TitleCellListener together with the view model the cell was bound to.
 */
package com.lanretix.android.lismobookstore.scene.cell

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.binding.TitleListCellBinding
import app.binding.TitleTileCellBinding
import app.cell.listener.TitleCellListener
import app.list.ListPosition
import app.list.ListStyle
import app.ui.loadImage
import app.ui.startBlinking
import app.usecase.DownloadItemStatus
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellButtonType
import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellElement
import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellLabelType

/**
 * タイトルセルの1行。A LIST row holds one title; a TILE row holds up to columnCount covers side by
 * side. Taps go to the listener: the cell itself, its star, its check box and its download area.
 */
class TitleCellViewHolder(
    parent: ViewGroup,
    private val listener: TitleCellListener,
    private val showDivider: Boolean,
) : RecyclerView.ViewHolder(
    LinearLayout(parent.context).apply {
        /**
         * Horizontal, so the cells of one row sit side by side; each cell gets weight 1 below, so
         * the cells share the width equally.
         */
        orientation = LinearLayout.HORIZONTAL
        /**
         * RecyclerView.LayoutParams because this layout is the item view; it takes the full width,
         * and its height follows the tallest cell.
         */
        layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
) {
    // The cast holds because itemView is the LinearLayout built in the constructor call above.
    private val row = itemView as LinearLayout
    // Taken from the parent's context, so inflated cells get the same theme as the list.
    private val inflater = LayoutInflater.from(parent.context)

    /**
     * Fills the row with the cells; in TILE mode padding is the number of columns. onDisplayed hears true when the row holds the last cell passed
     * for the group (a BOTTOM or TOP_BOTTOM row), false otherwise.
     */
    fun bindCells(
        viewModels: List<TitleCellViewModel>,
        position: ListPosition,
        mode: ListStyle,
        padding: Int,
        onDisplayed: ((Boolean) -> Unit)?,
    ) {
        // Views from the previous bind are thrown away, so nothing left from another title can
        // show in this row.
        row.removeAllViews()
        when (mode) {
            // LIST: one cell per view model, each with zero width and weight 1; with a single view
            // model, that cell fills the row.
            ListStyle.LIST -> viewModels.forEach { cell ->
                val binding = TitleListCellBinding.inflate(inflater, row, false)
                bindListCell(binding, cell, position)
                row.addView(binding.root, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            ListStyle.TILE -> {
                // padding is the column count here; 0 or a negative value gives one column.
                // Example: padding 3 with two view models makes three slots, and the third is
                // inflated but invisible.
                val columns = padding.coerceAtLeast(1)
                for (index in 0 until columns) {
                    val cell = viewModels.getOrNull(index)
                    val binding = TitleTileCellBinding.inflate(inflater, row, false)
                    // INVISIBLE rather than GONE keeps the empty slot's share of the width, so the
                    // covers of a short last row line up with the full rows above it.
                    if (cell != null) bindTileCell(binding, cell) else binding.root.visibility = View.INVISIBLE
                    row.addView(binding.root, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                }
            }
        }
        // Runs after the views are added: true for BOTTOM and TOP_BOTTOM, false for any other
        // position; a null callback is skipped.
        onDisplayed?.invoke(position == ListPosition.BOTTOM || position == ListPosition.TOP_BOTTOM)
    }

    // Same as bindCells; columnCount reaches it as padding.
    fun bind(
        viewModels: List<TitleCellViewModel>,
        position: ListPosition,
        mode: ListStyle,
        columnCount: Int,
        onDisplayed: ((Boolean) -> Unit)?,
    ) = bindCells(viewModels, position, mode, columnCount, onDisplayed)

    // Placeholders stop early. Other cells first get every optional view hidden and every text
    // cleared; then each element turns on what it names, and last the whole cell gets the click.
    private fun bindListCell(binding: TitleListCellBinding, cell: TitleCellViewModel, position: ListPosition) {
        val context = binding.root.context
        // No divider under a row at the group's bottom (BOTTOM or TOP_BOTTOM), and none at all
        // when the holder was built with showDivider false.
        binding.dividerView.visibility =
            if (showDivider && position != ListPosition.BOTTOM && position != ListPosition.TOP_BOTTOM) View.VISIBLE else View.GONE
        // Placeholder cell: title and author are blanked, and the thumbnail blinks only if
        // isAnimation. Returning here leaves the cell without a click handler and without a loaded
        // image.
        if (cell is TitleCellViewModel.AnimatedTitleCellViewModel) {
            binding.titleListCellTitleName.text = ""
            binding.titleListCellAuthorName.text = ""
            if (cell.isAnimation) binding.titleListCellThumbnail.startBlinking()
            return
        }
        binding.titleListCellThumbnail.loadImage(context, cell.imageUrl)
        binding.titleListCellTitleName.text = cell.seriesName
        // At most two authors are named. Example: authors A, B and C give "A B", the extra-author
        // view becomes visible, and its text is formatted with the count 3.
        binding.titleListCellAuthorName.text = cell.authorName.take(2).joinToString(" ")
        binding.titleListCellOtherAuthor.visibility = if (cell.authorName.size > 2) View.VISIBLE else View.GONE
        binding.titleListCellOtherAuthor.text = context.getString(R.string.title_list_author_other, cell.authorName.size)

        // Starting with everything hidden means only the elements present in the list below can
        // show anything.
        binding.titleListCellLockIcon.visibility = View.GONE
        binding.titleListCellExpired.visibility = View.GONE
        binding.titleListCellNotPurchased.visibility = View.GONE
        binding.titleListCellButtonStar.visibility = View.GONE
        binding.titleListCellButtonFollow.visibility = View.GONE
        binding.titleListCellViewCheck.visibility = View.GONE
        binding.titleListCellDownload.visibility = View.GONE
        binding.titleListCellBooksCount.text = ""
        binding.titleListCellCategory.text = ""
        binding.titleListCellLeftLabel.text = ""
        binding.titleListCellRightLabel.text = ""

        // Elements apply in list order, so a later element for the same view wins. Example:
        // Expired(false) after UnlimitedExpired(true) hides the expired mark, while
        // UnlimitedExpired can only turn it on.
        cell.elements.forEach { element ->
            when (element) {
                is TitleCellElement.LockIcon -> binding.titleListCellLockIcon.visibility = visibleIf(element.isLocked)
                is TitleCellElement.Expired -> binding.titleListCellExpired.visibility = visibleIf(element.isExpired)
                is TitleCellElement.UnlimitedExpired -> if (element.isUnlimitedExpired) binding.titleListCellExpired.visibility = View.VISIBLE
                is TitleCellElement.NotPurchased -> binding.titleListCellNotPurchased.visibility = visibleIf(element.existsUnPurchased)
                is TitleCellElement.NotBookToRead -> Unit
                is TitleCellElement.BooksCount ->
                    binding.titleListCellBooksCount.text = context.getString(R.string.title_list_purchase_count_unit, element.count)
                is TitleCellElement.Category -> binding.titleListCellCategory.text = element.category
                is TitleCellElement.LeftLabelText -> binding.titleListCellLeftLabel.text = label(binding.root, element.type)
                is TitleCellElement.RightLabelText -> binding.titleListCellRightLabel.text = label(binding.root, element.type)
                is TitleCellElement.Download -> {
                    binding.titleListCellDownload.visibility = View.VISIBLE
                    binding.titleListCellDownloadProgressBar.visibility = visibleIf(element.value == DownloadItemStatus.DOWNLOADING)
                    // Sends true for any status other than COMPLETE and false once it is COMPLETE;
                    // the status is the one captured at bind time.
                    binding.titleListCellDownload.setOnClickListener {
                        listener.onTitleDownloadChanged(element.value != DownloadItemStatus.COMPLETE, cell)
                    }
                }
                is TitleCellElement.Button -> when (val type = element.type) {
                    is TitleCellButtonType.Star -> binding.titleListCellButtonStar.apply {
                        visibility = View.VISIBLE
                        isChecked = type.isStar
                        setOnClickListener { listener.onTitleBookmarkChanged(!type.isStar, cell) }
                    }
                    is TitleCellButtonType.Follow -> binding.titleListCellButtonFollow.apply {
                        visibility = View.VISIBLE
                        isSelected = type.isFollow
                        setText(if (type.isFollow) R.string.item_detail_following else R.string.item_detail_follow)
                        setOnClickListener { listener.onTitleBookmarkChanged(!type.isFollow, cell) }
                    }
                    is TitleCellButtonType.Check -> binding.titleListCellViewCheck.apply {
                        visibility = View.VISIBLE
                        isChecked = type.isChecked
                        // Sends the opposite of the bound checked state to
                        // onTitleSelectionChanged.
                        setOnClickListener { listener.onTitleSelectionChanged(!type.isChecked, cell) }
                    }
                }
            }
        }
        // Placeholder cells return before this line, so they never get it.
        binding.root.setOnClickListener { listener.onTitleClicked(cell) }
    }

    // A tile shows a smaller set than a list cell: the lock icon, a books-count band, the check
    // button and the download area. Every other element is ignored, and so are Star and Follow
    // buttons.
    private fun bindTileCell(binding: TitleTileCellBinding, cell: TitleCellViewModel) {
        val context = binding.root.context
        // Placeholder tile: the name is blanked and the thumbnail blinks only if isAnimation; no
        // click handler is set.
        if (cell is TitleCellViewModel.AnimatedTitleCellViewModel) {
            binding.titleTileCellItemName.text = ""
            if (cell.isAnimation) binding.titleTileCellThumbnail.startBlinking()
            return
        }
        binding.titleTileCellThumbnail.loadImage(context, cell.imageUrl)
        binding.titleTileCellItemName.text = cell.seriesName
        // Hidden by default; the elements below turn these parts on.
        binding.titleTileCellLockIcon.visibility = View.GONE
        binding.titleTileCellButtonCheck.visibility = View.GONE
        binding.titleTileCellDownload.visibility = View.GONE
        binding.titleTileCellBand.visibility = View.GONE
        // For Button elements, the as? cast turns any type other than Check into null, so the let
        // block is skipped.
        cell.elements.forEach { element ->
            when (element) {
                is TitleCellElement.LockIcon -> binding.titleTileCellLockIcon.visibility = visibleIf(element.isLocked)
                is TitleCellElement.BooksCount -> {
                    binding.titleTileCellBand.visibility = View.VISIBLE
                    binding.titleTileCellBandText.text = context.getString(R.string.title_list_purchase_count_unit, element.count)
                }
                is TitleCellElement.Button -> (element.type as? TitleCellButtonType.Check)?.let { check ->
                    binding.titleTileCellButtonCheck.visibility = View.VISIBLE
                    binding.titleTileCellButtonCheck.isChecked = check.isChecked
                    binding.titleTileCellButtonCheck.setOnClickListener {
                        listener.onTitleSelectionChanged(!check.isChecked, cell)
                    }
                }
                is TitleCellElement.Download -> {
                    binding.titleTileCellDownload.visibility = View.VISIBLE
                    // The progress bar shows only while DOWNLOADING; the click rule is the same as
                    // in the list cell.
                    binding.titleTileCellDownloadProgressBar.visibility = visibleIf(element.value == DownloadItemStatus.DOWNLOADING)
                    binding.titleTileCellDownload.setOnClickListener {
                        listener.onTitleDownloadChanged(element.value != DownloadItemStatus.COMPLETE, cell)
                    }
                }
                else -> Unit
            }
        }
        binding.root.setOnClickListener { listener.onTitleClicked(cell) }
    }

    // Every label type except Empty carries a string resource in value; Empty gives an empty
    // string, which leaves the label blank.
    private fun label(view: View, type: TitleCellLabelType): String = when (type) {
        is TitleCellLabelType.Sale -> view.context.getString(type.value)
        is TitleCellLabelType.Free -> view.context.getString(type.value)
        is TitleCellLabelType.License -> view.context.getString(type.value)
        is TitleCellLabelType.Complete -> view.context.getString(type.value)
        is TitleCellLabelType.Empty -> ""
    }

    // GONE rather than INVISIBLE, so hidden parts take no space in the layout.
    private fun visibleIf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE
}
