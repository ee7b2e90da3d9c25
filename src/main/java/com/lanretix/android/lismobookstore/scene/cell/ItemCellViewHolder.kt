/*
 * Builds one RecyclerView row that lays out a list of ItemCellViewModel entries side by side, each
 * inflated as either a list cell or a tile cell. bindViewModels clears the row, inflates and fills
 * one cell per view model, pads the row with invisible cells up to the requested count, and then
 * sets the row's background for its decoration type. refreshDownloadProgress later updates only
 * the progress bars of cells that are already bound, finding each cell by its index in the row.
 * Clicks are forwarded to the ItemCellListener passed in at construction. The row keeps the last
 * bound list in a field.
 */
package com.lanretix.android.lismobookstore.scene.cell

import android.content.res.Configuration
import android.graphics.Paint
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellButtonType
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellLabelType
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellReadPage
import app.binding.ItemTileCellBinding
import app.binding.ViewItemListCellBinding
import app.type.CellListType
import app.type.CellSource
import app.type.ItemDecorationType
import enums.ItemNameOmission
import titledetail.TitleDetailTab
import app.cell.listener.ItemCellListener
import app.model.DownloadItem.DownloadState
import app.constant.ReadingStatus
import app.ui.loadImageDefault
import app.ui.loadThumbnail
import app.ui.setOnSingleClickAction
import app.ui.startBlinking
import app.util.DateUtils

/**
 * Row holder whose itemView is built in code rather than inflated: a full-width FrameLayout
 * holding a single horizontal LinearLayout that receives the cells. The padding flags are read
 * only here, so a change of orientation after construction does not change the margins of an
 * existing holder.
 */
class ItemCellViewHolder(
    val parentView: ViewGroup,
    private val listener: ItemCellListener,
    needHorizontalPadding: Boolean = false,
    isTablet: Boolean = false,
) : RecyclerView.ViewHolder(
    FrameLayout(parentView.context).apply {
        /**
         * Layout params are assigned before the margin block below because that block casts them
         * to MarginLayoutParams; FrameLayout.LayoutParams is a MarginLayoutParams subclass, so the
         * cast holds.
         */
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        /**
         * Turning off clipping here and on the inner row lets children draw past their own bounds
         * instead of being cut off at the cell edges.
         */
        clipChildren = false
        clipToPadding = false
        /**
         * Without needHorizontalPadding the frame keeps zero start and end margins. Otherwise the
         * margin depends on device type and, on tablets, on orientation.
         */
        if (needHorizontalPadding) {
            (this.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // On a tablet, landscape uses the landscape tab margin and every other orientation
                // value, including undefined, falls back to the portrait tab margin.
                if (isTablet) {
                    when (parentView.context.resources.configuration.orientation) {
                        Configuration.ORIENTATION_LANDSCAPE -> {
                            marginStart = parentView.context.resources.getDimensionPixelSize(R.dimen.garrano_ui_component_list_tab_landscape_margin_size)
                            marginEnd = parentView.context.resources.getDimensionPixelSize(R.dimen.garrano_ui_component_list_tab_landscape_margin_size)
                        }
                        else -> {
                            marginStart = parentView.context.resources.getDimensionPixelSize(R.dimen.garrano_ui_component_list_tab_margin_size)
                            marginEnd = parentView.context.resources.getDimensionPixelSize(R.dimen.garrano_ui_component_list_tab_margin_size)
                        }
                    }
                } else {
                    marginStart = parentView.context.resources.getDimensionPixelSize(R.dimen.garrano_ui_component_list_margin_size)
                    marginEnd = parentView.context.resources.getDimensionPixelSize(R.dimen.garrano_ui_component_list_margin_size)
                }
            }
        }
        /**
         * This LinearLayout is the only child, so itemContainer below can fetch it with
         * getChildAt(0).
         */
        addView(
            LinearLayout(parentView.context).apply {
                layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                    )
                orientation = LinearLayout.HORIZONTAL
                clipChildren = false
                clipToPadding = false
            },
        )
    },
) {
    // The container that bindViewModels fills and refreshDownloadProgress reads back by child
    // index.
    private val itemContainer: LinearLayout = (itemView as FrameLayout).getChildAt(0) as LinearLayout
    // Holds the list from the latest bindViewModels call. It starts empty and is replaced on every
    // bind.
    private var viewModels: List<ItemCellViewModel> = listOf()

    // Rebuilds the whole row on each call. Cells are newly inflated every time, so per-cell state
    // such as visibility, text flags or listeners never carries over from an earlier bind; only
    // the container itself is reused. cellCount sets the minimum number of equal-width slots.
    // titleDetailTab narrows which elements show (see isVisibleElement). dividerVisibility and
    // isNeedMargin apply to list cells only. onLoadFinish reaches an image loader only when a view
    // model's map has the measure_fps key.
    fun bindViewModels(
        viewModels: List<ItemCellViewModel>,
        viewType: ItemDecorationType,
        displayType: CellListType,
        cellCount: Int,
        titleDetailTab: TitleDetailTab? = null,
        dividerVisibility: Int = View.VISIBLE,
        isNeedMargin: Boolean = true,
        onLoadFinish: ((success: Boolean) -> Unit)? = null,
    ) {
        // Stored before the views are built. The refresh path takes its list as a parameter and
        // does not read this field.
        this.viewModels = viewModels
        // Dropping every child first keeps child indexes aligned with the new list: child i is the
        // cell for viewModels[i], and any padding cells follow after them.
        itemContainer.removeAllViews()
        viewModels.forEach { viewModel ->
            val binding =
                when (displayType) {
                    CellListType.LIST -> {
                        // Inflating against parentView with attachToRoot false produces layout
                        // params without attaching the view; the LinearLayout swaps them for its
                        // own type when the view is added.
                        ViewItemListCellBinding.inflate(
                            LayoutInflater.from(parentView.context),
                            parentView,
                            false,
                        ).also {
                            bindListItem(
                                binding = it,
                                viewModel = viewModel,
                                titleDetailTab = titleDetailTab,
                                dividerVisibility = dividerVisibility,
                                isNeedMargin = isNeedMargin,
                                onLoadFinish = onLoadFinish,
                            )
                        }
                    }
                    CellListType.TILE -> {
                        ItemTileCellBinding.inflate(
                            LayoutInflater.from(parentView.context),
                            parentView,
                            false,
                        ).also {
                            bindTileItem(
                                binding = it,
                                viewModel = viewModel,
                                titleDetailTab = titleDetailTab,
                                onLoadFinish = onLoadFinish,
                            )
                        }
                    }
                }
            // A tap anywhere on the cell calls listener.onItemLongClicked for this view model.
            // Buttons inside the cell set their own listeners during the bind above.
            binding.root.setOnSingleClickAction {
                listener.onItemLongClicked(viewModel)
            }
            // The cast below only holds after addView. LinearLayout replaces params of a foreign
            // type with LinearLayout.LayoutParams while adding, so casting before this line would
            // fail.
            itemContainer.addView(binding.root)
            (binding.root.layoutParams as LinearLayout.LayoutParams).apply {
                // Zero width with weight 1 makes all cells in the row share the width equally,
                // whatever their content.
                width = 0
                weight = 1f
            }
        }

        // Pad the row with invisible cells so every cell keeps the same width
        if (viewModels.size < cellCount) {
            // For example, cellCount 3 with two view models adds one spacer, and each of the three
            // slots takes a third of the width. When there are as many or more view models than
            // cellCount, no spacer is added and the cells simply split the row.
            val sizeDiff = cellCount - viewModels.size
            (1..sizeDiff).forEach { index ->
                val view =
                    when (displayType) {
                        CellListType.LIST -> {
                            LayoutInflater.from(parentView.context).inflate(
                                R.layout.view_item_list_cell,
                                parentView,
                                false,
                            )
                        }
                        CellListType.TILE -> {
                            LayoutInflater.from(parentView.context).inflate(
                                R.layout.view_item_tile_cell,
                                parentView,
                                false,
                            )
                        }
                    }
                // INVISIBLE rather than GONE, so the spacer still takes part in the weighted
                // layout and holds its slot.
                view.visibility = View.INVISIBLE
                itemContainer.addView(view)
                (view.layoutParams as LinearLayout.LayoutParams).apply {
                    width = 0
                    weight = 1f
                }
            }
        }

        // NONE clears the container's background, so a reused container does not keep whatever
        // an earlier bind set.
        setBackgroundForViewType(viewType)
    }

    // Updates download progress in place without rebuilding the row. It relies on the list and
    // displayType matching the last bindViewModels call in order and type, because cells are found
    // by position. An index with no child, or a cell without the looked-up id, is skipped through
    // the null-safe calls.
    fun refreshDownloadProgress(
        viewModels: List<ItemCellViewModel>,
        displayType: CellListType,
    ) {
        // Every element of every view model is walked, but only Button elements lead to an update;
        // the update functions below then ignore every button type except Download.
        viewModels.forEachIndexed { index, viewModel ->
            viewModel.elements.forEach { element ->
                if (element is ItemCellElement.Button) {
                    when (displayType) {
                        CellListType.LIST -> {
                            // In list mode the progress bar is reached through the
                            // item_list_cell_button container; tile mode uses
                            // item_tile_cell_download_icon instead.
                            itemContainer
                                .getChildAt(index)
                                ?.findViewById<ConstraintLayout>(R.id.item_list_cell_button)
                                ?.let { view ->
                                    updateListDownloadProgress(
                                        view = view,
                                        value = element.value,
                                    )
                                }
                        }
                        CellListType.TILE -> {
                            itemContainer
                                .getChildAt(index)
                                ?.findViewById<ConstraintLayout>(R.id.item_tile_cell_download_icon)
                                ?.let { view ->
                                    updateTileDownloadProgress(
                                        view = view,
                                        value = element.value,
                                    )
                                }
                        }
                    }
                }
            }
        }
    }

    // Maps every ItemDecorationType value to a container background, using plain and orange
    // variants for top, middle, bottom and top-plus-bottom positions. Because the when covers each
    // value, adding an enum value forces a new branch here.
    private fun setBackgroundForViewType(viewType: ItemDecorationType) {
        when (viewType) {
            ItemDecorationType.NONE -> {
                itemContainer.background = null
            }
            ItemDecorationType.TOP -> {
                itemContainer.setBackgroundResource(
                    R.drawable.radius_frame_layout_background_top,
                )
            }
            ItemDecorationType.MIDDLE -> {
                itemContainer.setBackgroundResource(
                    R.drawable.radius_frame_layout_background_mid,
                )
            }
            ItemDecorationType.BOTTOM -> {
                itemContainer.setBackgroundResource(
                    R.drawable.radius_frame_layout_background_bottom,
                )
            }
            ItemDecorationType.TOP_BOTTOM -> {
                itemContainer.setBackgroundResource(
                    R.drawable.radius_frame_layout_background_top_bottom,
                )
            }
            ItemDecorationType.TOP_ORANGE -> {
                itemContainer.setBackgroundResource(
                    R.drawable.radius_frame_layout_background_top_orange,
                )
            }
            ItemDecorationType.MIDDLE_ORANGE -> {
                itemContainer.setBackgroundResource(
                    R.drawable.radius_frame_layout_background_mid_orange,
                )
            }
            ItemDecorationType.BOTTOM_ORANGE -> {
                itemContainer.setBackgroundResource(
                    R.drawable.radius_frame_layout_background_bottom_orange,
                )
            }
            ItemDecorationType.TOP_BOTTOM_ORANGE -> {
                itemContainer.setBackgroundResource(
                    R.drawable.radius_frame_layout_background_top_bottom_orange,
                )
            }
        }
    }

    // Fills a freshly inflated tile cell. Title-detail layout changes come first, placeholders
    // stop after them, and otherwise the image, name and visible elements are applied in the order
    // they appear in the list.
    private fun bindTileItem(
        binding: ItemTileCellBinding,
        viewModel: ItemCellViewModel,
        titleDetailTab: TitleDetailTab?,
        onLoadFinish: ((success: Boolean) -> Unit)?,
    ) {
        // On the title detail screen the name uses a dimension-based pixel size, and the
        // thumbnail's start and end are reattached to the wide guidelines.
        if (viewModel.screen == CellSource.TITLE_DETAIL) {
            binding.itemName.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                parentView.resources.getDimensionPixelSize(R.dimen.garrano_title_detail_content_grid_contents_name_text_size).toFloat(),
            )
            // ConstraintSet works on a copy: clone reads the current constraints of the root,
            // connect edits that copy, and nothing changes on screen until applyTo.
            val thumbnailConstraint = ConstraintSet()
            thumbnailConstraint.clone(binding.root)
            thumbnailConstraint.connect(
                binding.thumbnail.id,
                ConstraintSet.START,
                binding.startGuideLineWide.id,
                ConstraintSet.START,
            )
            thumbnailConstraint.connect(
                binding.thumbnail.id,
                ConstraintSet.END,
                binding.endGuideLineWide.id,
                ConstraintSet.END,
            )
            thumbnailConstraint.applyTo(binding.root)
        }
        // Placeholders get only the skeleton look. No image is loaded, so onLoadFinish is never
        // called for them, and no element is bound; the title-detail changes above still apply.
        if (viewModel is ItemCellViewModel.Placeholder) {
            showTileSkeleton(binding, viewModel.animation)
            return
        }
        // Only view models carrying the measure_fps key use loadThumbnail with the completion
        // callback; all others go through loadImageDefault, which receives no callback.
        if (viewModel.map.containsKey("measure_fps")) {
            binding.thumbnail.loadThumbnail(
                parentView.context,
                viewModel.imageUrl,
                onLoadFinish,
            )
        } else {
            binding.thumbnail.loadImageDefault(
                parentView.context,
                viewModel.imageUrl,
            )
        }

        binding.itemName.text = viewModel.itemName
        // Elements hidden for tile mode by isVisibleElement are skipped with return@forEach, which
        // moves on to the next element rather than leaving the function.
        viewModel.elements.forEach { element ->
            if (!element.isVisibleElement(CellListType.TILE, titleDetailTab)) return@forEach
            when (element) {
                is ItemCellElement.LeftPlaneText -> {
                    binding.leftPlane.setLabelTextContent(element.value)
                }
                is ItemCellElement.RightPlaneText -> {
                    // When the right plane holds a price, the left plane's text is struck through
                    // and the arrow plane is shown. The strike-through sets a paint flag, so it
                    // applies whether the left text was set before or after this element.
                    binding.rightPlane.setLabelTextContent(element.value)
                    if (element.value is ItemCellLabelType.Price) {
                        binding.leftPlane.setStrikeThroughPrice(binding.arrowPlane)
                    }
                }
                is ItemCellElement.TopPlaneText -> {
                    // In tile cells TopPlaneText is drawn in underPlane. The empty branches
                    // further down are element kinds that tile cells do not display.
                    binding.underPlane.setLabelTextContent(element.value)
                }
                is ItemCellElement.Button -> {
                    // Button binding depends on both the button type and the view model's screen;
                    // see bindTileButton.
                    binding.bindTileButton(element.value, viewModel)
                }
                is ItemCellElement.BalloonDiscountRate -> {
                    binding.sale.setDiscountRateText(element)
                }
                is ItemCellElement.LeftLabelText -> {
                    binding.leftLabel.setLabelText(element.value)
                }
                is ItemCellElement.RightLabelText -> {
                    binding.rightLabel.setLabelText(element.value)
                }
                is ItemCellElement.Ranking -> {
                    binding.ranking.setRankingText(element.value)
                }
                is ItemCellElement.Description -> {}
                is ItemCellElement.AuthorName -> {}
                is ItemCellElement.Distribution -> {}
                is ItemCellElement.Caution -> {}
                is ItemCellElement.TimelineDetail -> {}
                is ItemCellElement.EventDatetime -> {}
                is ItemCellElement.LockIcon -> {}
                is ItemCellElement.ItemReadingStatus -> {}
                is ItemCellElement.PageCount -> {}
                is ItemCellElement.UnRead -> {}
                is ItemCellElement.Selected -> {}
            }
        }
    }

    // Fills a freshly inflated list cell: placeholder check, top margin, thumbnail, name,
    // screen-specific constraint changes, then each visible element, and the divider last.
    private fun bindListItem(
        binding: ViewItemListCellBinding,
        viewModel: ItemCellViewModel,
        titleDetailTab: TitleDetailTab?,
        dividerVisibility: Int,
        isNeedMargin: Boolean,
        onLoadFinish: ((success: Boolean) -> Unit)?,
    ) {
        // A placeholder returns before the top margin and divider are touched, so those keep their
        // layout defaults instead of the values passed in.
        if (viewModel is ItemCellViewModel.Placeholder) {
            showListSkeleton(binding, viewModel.animation)
            return
        }
        // GONE removes the margin view from layout entirely; VISIBLE keeps the gap at the top of
        // the cell.
        binding.topMargin.visibility = when(isNeedMargin) {
            true -> View.VISIBLE
            false -> View.GONE
        }
        // The thumbnail and the name are set before the element loop, so elements can only add to
        // or override what these two calls did.
        binding.bindListThumbnail(viewModel, onLoadFinish)
        binding.applyTitleOmission(viewModel)
        // On INFO_SALE the left plane is anchored to the thumbnail's bottom instead of its top
        // constraint, and the top plane is stacked directly above the left plane, with a bottom
        // margin on the left plane from sale_info_plane_text_margin_bottom.
        if (viewModel.screen == CellSource.INFO_SALE) {
            val layoutConstraint = ConstraintSet()
            layoutConstraint.clone(binding.layoutContent)
            layoutConstraint.clear(binding.leftPlane.id, ConstraintSet.TOP)
            layoutConstraint.connect(
                binding.leftPlane.id,
                ConstraintSet.BOTTOM,
                binding.thumbnail.id,
                ConstraintSet.BOTTOM,
            )
            layoutConstraint.clear(binding.topPlane.id, ConstraintSet.TOP)
            layoutConstraint.connect(
                binding.topPlane.id,
                ConstraintSet.BOTTOM,
                binding.leftPlane.id,
                ConstraintSet.TOP,
            )
            layoutConstraint.setMargin(
                binding.leftPlane.id,
                ConstraintSet.BOTTOM,
                binding.root.resources.getDimensionPixelSize(R.dimen.sale_info_plane_text_margin_bottom),
            )
            layoutConstraint.applyTo(binding.layoutContent)
        } else if (viewModel.screen == CellSource.TIMELINE) {
            // On TIMELINE only an end margin is added to the left plane, leaving its other
            // constraints as in the layout.
            val layoutConstraint = ConstraintSet()
            layoutConstraint.clone(binding.layoutContent)
            layoutConstraint.setMargin(
                binding.leftPlane.id,
                ConstraintSet.END,
                binding.root.resources.getDimensionPixelSize(R.dimen.garrano_timeline_plane_text_margin_end),
            )
            layoutConstraint.applyTo(binding.layoutContent)
        }
        // Elements are applied in list order, so if two elements write to the same view, the later
        // one wins.
        viewModel.elements.forEach { element ->
            if (!element.isVisibleElement(CellListType.LIST, titleDetailTab)) return@forEach
            when (element) {
                is ItemCellElement.LockIcon -> {
                    binding.lockIcon.setVisibilityFlag(element.isLocked)
                }
                is ItemCellElement.AuthorName -> setAuthorNames(
                    binding.authorName,
                    binding.otherAuthor,
                    element.authors,
                )
                is ItemCellElement.LeftPlaneText -> binding.leftPlane.setLabelTextContent(element.value)
                is ItemCellElement.RightPlaneText -> {
                    binding.rightPlane.setLabelTextContent(element.value)
                    if (element.value is ItemCellLabelType.Price) {
                        binding.leftPlane.setStrikeThroughPrice(binding.arrowPlane)
                    }
                }
                is ItemCellElement.TopPlaneText -> binding.topPlane.setLabelTextContent(element.value)
                is ItemCellElement.LeftLabelText -> binding.leftLabel.setLabelText(element.value)
                is ItemCellElement.RightLabelText -> binding.rightLabel.setLabelText(element.value)
                is ItemCellElement.Button -> binding.bindListButton(element.value, viewModel)
                is ItemCellElement.Description -> setVisibleText(binding.description, element.value)
                is ItemCellElement.Distribution -> {
                    // The start date is placed into the distribution format string as it is,
                    // without date formatting here.
                    val text = parentView.context.getString(R.string.list_tile_cell_distribution, element.startDate)
                    setVisibleText(binding.distribution, text)
                }
                is ItemCellElement.Caution -> binding.caution.setCautionText(element.resId)
                is ItemCellElement.ItemReadingStatus -> binding.readingStatus.setReadStatusText(element.value)
                is ItemCellElement.PageCount -> binding.pageCount.setReadPageText(element.value)
                is ItemCellElement.TimelineDetail -> binding.leftPlane.setTruncatedText(element.value)
                is ItemCellElement.EventDatetime -> binding.eventDatetime.setEventDatetime(element.value)
                is ItemCellElement.BalloonDiscountRate -> setBalloonDiscount(
                    binding.balloonLayout,
                    binding.balloonRateText,
                    binding.balloonOffText,
                    element,
                )
                is ItemCellElement.UnRead -> updateUnreadState(
                    binding.root,
                    binding.layoutContent,
                    binding.unreadIcon,
                    binding.thumbnail,
                    element.isUnRead,
                )
                is ItemCellElement.Selected -> updateSelectedState(
                    binding.selectedContent,
                    binding.thumbnail,
                    element,
                )
                is ItemCellElement.Ranking -> {}
            }
        }
        // Set after all elements so the value the caller passes in is final for the divider.
        binding.dividerView.visibility = dividerVisibility
    }

    // With a title detail tab, texts are shown only in list mode and only on the tabs they belong to
    private fun ItemCellElement.isVisibleElement(
        viewMode: CellListType,
        titleDetailTab: TitleDetailTab?,
    ): Boolean {
        // A null tab means the cell is not inside a title detail tab, so nothing is filtered.
        if (titleDetailTab == null) return true
        when (this) {
            is ItemCellElement.LeftLabelText -> {
                return titleDetailTabList.contains(titleDetailTab) &&
                    viewMode == CellListType.LIST
            }
            is ItemCellElement.RightLabelText -> {
                return titleDetailTabList.contains(titleDetailTab) &&
                    viewMode == CellListType.LIST
            }
            is ItemCellElement.TopPlaneText -> {
                return titleDetailTabList.contains(titleDetailTab) &&
                    viewMode == CellListType.LIST
            }
            is ItemCellElement.LeftPlaneText -> {
                return titleDetailTabList.contains(titleDetailTab) &&
                    viewMode == CellListType.LIST
            }
            is ItemCellElement.RightPlaneText -> {
                return titleDetailTabList.contains(titleDetailTab) &&
                    viewMode == CellListType.LIST
            }
            is ItemCellElement.Button -> return titleDetailTabList.contains(titleDetailTab)
            else -> return true
        }
    }

    // Picks the thumbnail source for a list cell and toggles thumbnailIcon, which is visible only
    // for the local timeline image.
    private fun ViewItemListCellBinding.bindListThumbnail(
        viewModel: ItemCellViewModel,
        onLoadFinish: ((success: Boolean) -> Unit)?,
    ) {
        // An imageUrl equal to this marker string means a local drawable instead of a download, so
        // no loader runs and onLoadFinish is not called.
        if (viewModel.imageUrl == "TIMELINE_ANNOUNCE_IMAGE") {
            thumbnail.setImageResource(R.drawable.timeline_thumbnail_background)
            thumbnailIcon.visibility = View.VISIBLE
            return
        }
        // Same measure_fps rule as in tile cells: only that key routes the load through the
        // callback-taking loader.
        if (viewModel.map.containsKey("measure_fps")) {
            thumbnail.loadThumbnail(
                parentView.context,
                viewModel.imageUrl,
                onLoadFinish,
            )
        } else {
            thumbnail.loadImageDefault(parentView.context, viewModel.imageUrl)
        }
        thumbnailIcon.visibility = View.GONE
    }

    // Chooses which of the two name views shows the name and how it is cut.
    // MAX_TWO_OMISSION_MIDDLE uses the separate two-line view; the other cases reuse the one-line
    // view, and the END cases turn it into a multi-line view.
    private fun ViewItemListCellBinding.applyTitleOmission(viewModel: ItemCellViewModel) {
        when (viewModel.itemNameOmission) {
            ItemNameOmission.MAX_TWO_OMISSION_MIDDLE -> {
                itemNameTwoLine.visibility = View.VISIBLE
                itemNameOneLine.visibility = View.GONE
                itemNameTwoLine.text = viewModel.itemName
            }
            ItemNameOmission.MAX_ONE_OMISSION_MIDDLE -> {
                itemNameTwoLine.visibility = View.GONE
                itemNameOneLine.visibility = View.VISIBLE
                itemNameOneLine.text = viewModel.itemName
            }
            // Clearing isSingleLine before setting maxLines lets the one-line view wrap; the text
            // then ends with an ellipsis at the end of the second line.
            ItemNameOmission.MAX_TWO_OMISSION_END -> {
                itemNameTwoLine.visibility = View.GONE
                itemNameOneLine.visibility = View.VISIBLE
                itemNameOneLine.text = viewModel.itemName
                itemNameOneLine.isSingleLine = false
                itemNameOneLine.maxLines = 2
                itemNameOneLine.ellipsize = TextUtils.TruncateAt.END
            }
            ItemNameOmission.MAX_THREE_OMISSION_END -> {
                itemNameTwoLine.visibility = View.GONE
                itemNameOneLine.visibility = View.VISIBLE
                itemNameOneLine.text = viewModel.itemName
                itemNameOneLine.isSingleLine = false
                itemNameOneLine.maxLines = 3
                itemNameOneLine.ellipsize = TextUtils.TruncateAt.END
            }
            else -> {}
        }
    }

    // A null string resource hides the caution view; otherwise the resolved string is shown.
    private fun TextView.setCautionText(@StringRes resId: Int?) {
        if (resId != null) {
            text = parentView.context.getString(resId)
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }

    // Makes the view visible even for an empty string, so the view still takes up space in the
    // layout.
    private fun setVisibleText(
        targetView: TextView,
        text: String,
    ) {
        targetView.text = text
        targetView.visibility = View.VISIBLE
    }

    // Middle ellipsizing keeps the start and end of a long string and cuts out its centre when it
    // does not fit.
    private fun TextView.setTruncatedText(value: String) {
        visibility = View.VISIBLE
        ellipsize = TextUtils.TruncateAt.MIDDLE
        text = value
    }

    // The rank number is inserted into the list_tile_cell_ranking format. Only tile cells call
    // this; list cells ignore Ranking.
    private fun TextView.setRankingText(value: Int) {
        text = parentView.context.getString(R.string.list_tile_cell_ranking, value)
        visibility = View.VISIBLE
    }

    // Empty produces blank text but still makes the view visible. PageCount fills the read and
    // total values into one format, and Percent fills the percent into another.
    private fun TextView.setReadPageText(value: ItemCellReadPage) {
        text =
            when (value) {
                is ItemCellReadPage.Empty -> ""
                is ItemCellReadPage.PageCount ->
                    parentView.context.getString(
                        R.string.list_tile_cell_read_page_count,
                        value.read,
                        value.total,
                    )
                is ItemCellReadPage.Percent ->
                    parentView.context.getString(
                        R.string.list_tile_cell_read_page_percent,
                        value.percent,
                    )
            }
        visibility = View.VISIBLE
    }

    // Any status other than the three listed, including null, gives an empty string while the view
    // is still made visible.
    private fun TextView.setReadStatusText(status: ReadingStatus?) {
        val text =
            when (status) {
                ReadingStatus.NOT_YET_READ -> parentView.context.getString(R.string.list_tile_cell_read_status_yet)
                ReadingStatus.READING -> parentView.context.getString(R.string.list_tile_cell_read_status_reading)
                ReadingStatus.READ -> parentView.context.getString(R.string.list_tile_cell_read_status_read)
                else -> ""
            }
        setText(text)
        visibility = View.VISIBLE
    }

    // With zero or one author, only authorName is filled, and with zero its text is null, which
    // shows as empty. With two or more, the first two names are joined with a space and
    // otherAuthor shows the total count: for five authors, the first two names appear and 5 goes
    // into list_tile_cell_other_authors.
    private fun setAuthorNames(
        authorName: TextView,
        otherAuthor: TextView,
        authors: List<String>,
    ) {
        when (authors.size) {
            0, 1 -> {
                authorName.text = authors.firstOrNull()
                authorName.visibility = View.VISIBLE
            }
            else -> {
                authorName.text = authors.subList(0, 2).joinToString(" ")
                otherAuthor.text =
                    parentView.context.getString(
                        R.string.list_tile_cell_other_authors,
                        authors.size,
                    )
                authorName.visibility = View.VISIBLE
                otherAuthor.visibility = View.VISIBLE
            }
        }
    }

    // Sets text first, then colours. Complete gets the main text colour on a grey background, and
    // every other type, including Empty, gets the orange colour and background even though no text
    // is set for Empty.
    private fun TextView.setLabelText(labelType: ItemCellLabelType) {
        setLabelTextContent(labelType)
        when (labelType) {
            is ItemCellLabelType.Complete -> {
                setTextColor(ContextCompat.getColor(parentView.context, R.color.common_main_text_color))
                setBackgroundResource(R.drawable.garrano_white_gray_transparent_4)
            }
            else -> {
                setTextColor(ContextCompat.getColor(parentView.context, R.color.common_color_au_orange))
                setBackgroundResource(R.drawable.garrano_orange_red_transparent_4)
            }
        }
    }

    // Resolves the text for each label type and makes the view visible. Empty, and a DiscountRate
    // of zero or less, return early without changing text or visibility, so the view keeps its
    // layout default.
    private fun TextView.setLabelTextContent(labelType: ItemCellLabelType) {
        val text =
            when (labelType) {
                is ItemCellLabelType.Empty -> return
                is ItemCellLabelType.Free -> {
                    parentView.context.getString(labelType.resId)
                }
                is ItemCellLabelType.License -> {
                    parentView.context.getString(labelType.resId)
                }
                is ItemCellLabelType.Complete -> {
                    parentView.context.getString(labelType.resId)
                }
                is ItemCellLabelType.Price -> {
                    // The price is formatted with a grouping separator from the default locale, so
                    // 1200 becomes "1,200" in an English locale before it goes into the price
                    // string.
                    parentView.context.getString(
                        R.string.list_tile_cell_price,
                        String.format("%,d", labelType.price),
                    )
                }
                is ItemCellLabelType.Sale -> {
                    parentView.context.getString(labelType.resId)
                }
                is ItemCellLabelType.DiscountRate -> {
                    // A rate of zero or below would read as no discount, so the label is left
                    // untouched.
                    if (labelType.discountRate <= 0) return
                    parentView.context.getString(labelType.resId, labelType.discountRate)
                }
                is ItemCellLabelType.Remain -> {
                    parentView.context.getString(labelType.resId, labelType.remain)
                }
                is ItemCellLabelType.SaleEndDate ->
                    parentView.context.getString(
                        labelType.resId,
                        labelType.endDate,
                    )
            }
        setText(text)
        visibility = View.VISIBLE
    }

    // Shows the list cell's discount balloon for a positive rate. A rate of zero or less leaves
    // the balloon as the layout had it.
    private fun setBalloonDiscount(
        balloonLayout: LinearLayout,
        balloonRateText: TextView,
        balloonOffText: TextView,
        value: ItemCellElement.BalloonDiscountRate,
    ) {
        if (value.value <= 0) return
        balloonLayout.visibility = View.VISIBLE
        // A rate of exactly 100 shows the sale_info_free string and hides the "off" text; for
        // example, 30 shows "30" with the off text visible.
        if (value.value == 100) {
            balloonRateText.text = parentView.context.getString(R.string.sale_info_free)
            balloonOffText.visibility = View.GONE
        } else {
            balloonRateText.text = value.value.toString()
            balloonOffText.visibility = View.VISIBLE
        }
    }

    // Configures the list cell's single button for the button type, then hides it for Empty and,
    // after layout, may move it below the content if it does not fit.
    private fun ViewItemListCellBinding.bindListButton(
        value: ItemCellButtonType,
        viewModel: ItemCellViewModel,
    ) {
        // Local copies of the binding properties, so the lambdas below refer to these exact views.
        val button = button
        val buttonText = buttonText
        val buttonIcon = buttonIcon
        when (value) {
            is ItemCellButtonType.Heart -> {
                // The plain heart shows no text and no background, only the on or off icon.
                buttonText.visibility = View.GONE
                button.background = null
                if (value.isWish) {
                    buttonIcon.setImageResource(R.drawable.icon_heart_on)
                } else {
                    buttonIcon.setImageResource(R.drawable.icon_heart_off)
                }
                // The listener receives the opposite of the isWish value captured at bind time, so
                // the new wish state reaches the screen only through a later bind.
                button.setOnClickListener {
                    listener.onItemCheckChanged(viewModel, !value.isWish)
                }
            }

            is ItemCellButtonType.ExpiredHeart -> {
                // The expired heart always shows the expired label. isWish chooses between an
                // orange style and a grey, half-transparent style.
                buttonText.visibility = View.VISIBLE
                buttonText.text = parentView.context.getString(R.string.list_tile_cell_heart_expired)

                if (value.isWish) {
                    buttonIcon.setImageResource(R.drawable.icon_heart_on)
                    buttonText.setTextColor(ContextCompat.getColor(parentView.context, R.color.common_color_au_orange))
                    button.background =
                        ResourcesCompat.getDrawable(
                            parentView.resources,
                            R.drawable.garrano_white_orange_radius_20,
                            null,
                        )
                } else {
                    buttonIcon.setImageResource(R.drawable.icon_heart_off)
                    buttonText.setTextColor(
                        ContextCompat.getColor(
                            parentView.context,
                            R.color.common_main_text_color_half_alpha_night_white,
                        ),
                    )
                    button.background =
                        ResourcesCompat.getDrawable(
                            parentView.resources,
                            R.drawable.garrano_white_gray_radius_20,
                            null,
                        )
                }

                button.setOnClickListener {
                    listener.onItemCheckChanged(viewModel, !value.isWish)
                }
            }

            is ItemCellButtonType.Download -> {
                // DOWNLOAD shows the progress bar at the captured rate and hides the icon while
                // keeping its space. ERROR swaps in the failure icon and background. Every other
                // state hides the bar and shows the download icon.
                buttonText.visibility = View.VISIBLE
                when (value.value) {
                    DownloadState.DOWNLOAD -> {
                        buttonText.text = parentView.context.getString(R.string.list_tile_cell_download)
                        buttonIcon.visibility = View.INVISIBLE
                        downloadProgressBar.visibility = View.VISIBLE
                        downloadProgressBar.setProgressRate(value.progressRate)
                        button.background =
                            ResourcesCompat.getDrawable(
                                parentView.resources,
                                R.drawable.garrano_white_gray_radius_20,
                                null,
                            )
                    }
                    // The ERROR branch leaves the progress bar and icon visibility as inflated.
                    DownloadState.ERROR -> {
                        buttonText.text = parentView.context.getString(R.string.garrano_common_download_failed)
                        buttonIcon.setImageResource(R.drawable.exclamation_mark_3525)
                        button.background =
                            ResourcesCompat.getDrawable(
                                parentView.resources,
                                R.drawable.garrano_download_failed_radius_20,
                                null,
                            )
                    }
                    else -> {
                        downloadProgressBar.visibility = View.GONE
                        buttonText.text = parentView.context.getString(R.string.list_tile_cell_download)
                        buttonIcon.setImageResource(R.drawable.list_tile_cell_button_download)
                        button.background =
                            ResourcesCompat.getDrawable(
                                parentView.resources,
                                R.drawable.garrano_white_gray_radius_20,
                                null,
                            )
                    }
                }

                // A tap after a failed download goes to onItemClicked; in every other state it
                // goes to onItemSelected.
                when (value.value) {
                    DownloadState.ERROR -> {
                        button.setOnSingleClickAction {
                            listener.onItemClicked(viewModel)
                        }
                    }
                    else -> {
                        button.setOnSingleClickAction {
                            listener.onItemSelected(viewModel)
                        }
                    }
                }
            }
            is ItemCellButtonType.Read -> {
                // Read and ReadExternal differ only in the icon; both send taps to
                // onItemDetailClicked.
                buttonText.visibility = View.VISIBLE
                buttonText.text = parentView.context.getString(R.string.list_tile_cell_read)
                buttonIcon.setImageResource(R.drawable.book_2159)
                button.background =
                    ResourcesCompat.getDrawable(
                        parentView.resources,
                        R.drawable.garrano_white_gray_radius_20,
                        null,
                    )
                button.setOnSingleClickAction {
                    listener.onItemDetailClicked(viewModel)
                }
            }

            is ItemCellButtonType.ReadExternal -> {
                buttonText.visibility = View.VISIBLE
                buttonText.text = parentView.context.getString(R.string.list_tile_cell_read)
                buttonIcon.setImageResource(R.drawable.book_2159_sd)
                button.background =
                    ResourcesCompat.getDrawable(
                        parentView.resources,
                        R.drawable.garrano_white_gray_radius_20,
                        null,
                    )
                button.setOnSingleClickAction {
                    listener.onItemDetailClicked(viewModel)
                }
            }
            is ItemCellButtonType.Empty -> {
            }
        }
        // Empty is the only type that hides the button; all other types end up visible.
        button.visibility = if (value is ItemCellButtonType.Empty) View.GONE else View.VISIBLE
        // Move the button below the content when it does not fit beside the labels
        button.post {
            // post runs after the next layout pass, when real widths exist. If the name area is
            // narrower than both labels plus the button, the button moves under the content. For
            // example, a 300px name area with 80px and 70px labels and a 160px button gives 310,
            // which is more than 300, so it moves.
            when (layoutItemName.width < leftLabel.width + rightLabel.width + button.width) {
                true -> {
                    (button.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                        parentView.context.resources.getDimensionPixelSize(
                            R.dimen.wish_list_item_padding_vertical,
                        )
                    // The top margin is set on the button's params before clone, because clone
                    // copies each child's current margins into the set and applyTo writes them
                    // back; setting it afterwards would be overwritten.
                    val layoutConstraint = ConstraintSet()
                    layoutConstraint.clone(root)
                    layoutConstraint.clear(button.id, ConstraintSet.BOTTOM)
                    layoutConstraint.connect(
                        button.id,
                        ConstraintSet.TOP,
                        layoutContent.id,
                        ConstraintSet.BOTTOM,
                    )
                    layoutConstraint.connect(
                        dividerView.id,
                        ConstraintSet.TOP,
                        button.id,
                        ConstraintSet.BOTTOM,
                    )
                    layoutConstraint.applyTo(root)
                }
                false -> {}
            }
        }
    }

    // Shows the arrow view and strikes through the receiver's text by adding the paint flag while
    // keeping the flags it already has.
    private fun TextView.setStrikeThroughPrice(arrowView: TextView) {
        arrowView.visibility = View.VISIBLE
        paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    // Tile version of button binding. On TITLE_DETAIL every button type except Empty sends taps
    // through itemOption instead of its own view, and the plain heart also swaps in a smaller
    // heart drawable.
    private fun ItemTileCellBinding.bindTileButton(
        value: ItemCellButtonType,
        viewModel: ItemCellViewModel,
    ) {
        when (value) {
            is ItemCellButtonType.Heart -> {
                if (viewModel.screen == CellSource.TITLE_DETAIL) {
                    heart.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            parentView.resources,
                            R.drawable.garrano_input_heart_small,
                            null,
                        ),
                    )
                }
                // The heart's checked state and the layout's orange or grey background both follow
                // isWish.
                heart.isChecked = value.isWish
                if (value.isWish) {
                    heartLayout.background =
                        ResourcesCompat.getDrawable(
                            parentView.resources,
                            R.drawable.garrano_white_orange_radius_4,
                            null,
                        )
                } else {
                    heartLayout.background =
                        ResourcesCompat.getDrawable(
                            parentView.resources,
                            R.drawable.garrano_white_gray_radius_4,
                            null,
                        )
                }

                // Taps toggle the wish state using the isWish value captured here, the same as in
                // list cells.
                if (viewModel.screen == CellSource.TITLE_DETAIL) {
                    itemOption.setOnClickListener {
                        listener.onItemCheckChanged(viewModel, !value.isWish)
                    }
                } else {
                    heartLayout.setOnClickListener {
                        listener.onItemCheckChanged(viewModel, !value.isWish)
                    }
                }
                heartLayout.visibility = View.VISIBLE
            }

            is ItemCellButtonType.ExpiredHeart -> {
                // The expired heart layout is made visible first; its icon, text colour and
                // background then follow isWish.
                expiredHeartLayout.visibility = View.VISIBLE

                if (value.isWish) {
                    expiredHeart.setImageResource(R.drawable.icon_heart_small_on)
                    expiredText.setTextColor(ContextCompat.getColor(parentView.context, R.color.common_color_au_orange))
                    expiredHeartLayout.background =
                        ResourcesCompat.getDrawable(
                            parentView.resources,
                            R.drawable.garrano_white_orange_radius_4,
                            null,
                        )
                } else {
                    expiredHeart.setImageResource(R.drawable.icon_heart_small_off)
                    expiredText.setTextColor(
                        ContextCompat.getColor(
                            parentView.context,
                            R.color.common_main_text_color_half_alpha_night_white,
                        ),
                    )
                    expiredHeartLayout.background =
                        ResourcesCompat.getDrawable(
                            parentView.resources,
                            R.drawable.garrano_white_gray_radius_4,
                            null,
                        )
                }

                if (viewModel.screen == CellSource.TITLE_DETAIL) {
                    itemOption.setOnClickListener {
                        listener.onItemCheckChanged(viewModel, !value.isWish)
                    }
                } else {
                    expiredHeartLayout.setOnClickListener {
                        listener.onItemCheckChanged(viewModel, !value.isWish)
                    }
                }
            }

            is ItemCellButtonType.Download -> {
                // DOWNLOAD shows the progress bar in place of the download image, ERROR swaps the
                // icon for the failure view, and other states show the static image.
                when (value.value) {
                    DownloadState.DOWNLOAD -> {
                        downloadIcon.visibility = View.VISIBLE
                        downloadFailed.visibility = View.GONE
                        downloadImage.visibility = View.GONE
                        downloadProgressBar.visibility = View.VISIBLE
                        downloadProgressBar.setProgressRate(value.progressRate)
                    }

                    DownloadState.ERROR -> {
                        downloadIcon.visibility = View.GONE
                        downloadFailed.visibility = View.VISIBLE
                    }
                    else -> {
                        downloadIcon.visibility = View.VISIBLE
                        downloadFailed.visibility = View.GONE
                        downloadImage.visibility = View.VISIBLE
                        downloadProgressBar.visibility = View.GONE
                    }
                }

                // On the title detail screen one itemOption listener is chosen by state. Elsewhere
                // both the icon and the failure view always get listeners, and whichever is
                // visible receives the tap.
                if (viewModel.screen == CellSource.TITLE_DETAIL) {
                    when (value.value) {
                        DownloadState.ERROR -> {
                            itemOption.setOnSingleClickAction {
                                listener.onItemClicked(viewModel)
                            }
                        }
                        else -> {
                            itemOption.setOnSingleClickAction {
                                listener.onItemSelected(viewModel)
                            }
                        }
                    }
                } else {
                    downloadIcon.setOnSingleClickAction {
                        listener.onItemSelected(viewModel)
                    }
                    downloadFailed.setOnSingleClickAction {
                        listener.onItemClicked(viewModel)
                    }
                }
            }

            is ItemCellButtonType.Read -> {
                // Read and ReadExternal differ only in the image; both make readButton visible and
                // route taps to onItemDetailClicked.
                if (viewModel.screen == CellSource.TITLE_DETAIL) {
                    itemOption.setOnSingleClickAction {
                        listener.onItemDetailClicked(viewModel)
                    }
                } else {
                    readButton.setOnSingleClickAction {
                        listener.onItemDetailClicked(viewModel)
                    }
                }
                readImage.setImageResource(R.drawable.book_path_2164)
                readButton.visibility = View.VISIBLE
            }

            is ItemCellButtonType.ReadExternal -> {
                if (viewModel.screen == CellSource.TITLE_DETAIL) {
                    itemOption.setOnSingleClickAction {
                        listener.onItemDetailClicked(viewModel)
                    }
                } else {
                    readButton.setOnSingleClickAction {
                        listener.onItemDetailClicked(viewModel)
                    }
                }
                readImage.setImageResource(R.drawable.book_path_2164_sd)
                readButton.visibility = View.VISIBLE
            }

            is ItemCellButtonType.Empty -> {
                // 何もしない
            }
        }
    }

    // Tile discount text: a rate of zero or less leaves the view unchanged, and a positive rate is
    // filled into the discounted-rate format.
    private fun TextView.setDiscountRateText(value: ItemCellElement.BalloonDiscountRate) {
        if (value.value <= 0) return
        text =
            parentView.context.getString(
                R.string.garrano_common_discounted_rate,
                value.value,
            )
        visibility = View.VISIBLE
    }

    // toInt keeps only the low 32 bits of the Long, so the value must fit in the Int range to
    // reach DateUtils unchanged. The resulting calendar is turned into relative-time text.
    private fun TextView.setEventDatetime(value: Long) {
        val dateTime = DateUtils.unixToCalendar(value.toInt())
        text = DateUtils.formatTimeAgo(dateTime)
        visibility = View.VISIBLE
    }

    // Unread cells show the icon and turn the whole cell orange. Read cells hide the icon with
    // INVISIBLE so it still takes space. In both cases the thumbnail is attached to the end of the
    // icon.
    private fun updateUnreadState(
        root: ConstraintLayout,
        layoutContent: ConstraintLayout,
        unreadIcon: ImageView,
        thumbnail: ImageView,
        unRead: Boolean,
    ) {
        if (unRead) {
            unreadIcon.visibility = View.VISIBLE
            root.setBackgroundColor(
                ContextCompat.getColor(
                    parentView.context,
                    R.color.common_info_cell_orange_color
                )
            )
        } else {
            unreadIcon.visibility = View.INVISIBLE
        }
        // The 1px start margin is put on the params before clone so that the ConstraintSet copies
        // it and applyTo keeps it.
        val thumbnailLayoutParams =
            thumbnail.layoutParams as ViewGroup.MarginLayoutParams
        thumbnailLayoutParams.marginStart = 1
        val layoutConstraintSet = ConstraintSet()
        layoutConstraintSet.clone(layoutContent)
        layoutConstraintSet.connect(
            thumbnail.id,
            ConstraintSet.START,
            unreadIcon.id,
            ConstraintSet.END,
        )
        layoutConstraintSet.applyTo(layoutContent)
    }

    // Applies the series-list start margin to the thumbnail for every Selected element, and shows
    // selectedContent only when isSelected is true; when it is false, the content keeps its
    // inflated visibility.
    private fun updateSelectedState(
        selectedContent: View,
        thumbnail: ImageView,
        selected: ItemCellElement.Selected,
    ) {
        (thumbnail.layoutParams as ViewGroup.MarginLayoutParams).run {
            // getDimension returns a float, and toInt drops its fractional part.
            marginStart = parentView.resources.getDimension(R.dimen.garrano_item_detail_series_list_item_image_margin_start).toInt()
        }
        if (selected.isSelected) {
            selectedContent.visibility = View.VISIBLE
        }
    }

    // Uses GONE rather than INVISIBLE, so a hidden lock icon gives up its space in the layout.
    private fun View.setVisibilityFlag(visible: Boolean) {
        if (visible) {
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }

    // Only Download updates the bar, with the new progressRate; other button types leave the cell
    // unchanged.
    private fun updateTileDownloadProgress(
        view: View,
        value: ItemCellButtonType,
    ) {
        when (value) {
            is ItemCellButtonType.Download -> {
                // The binding is built over the found download container view, which must contain
                // downloadProgressBar.
                val binding = ItemTileCellBinding.bind(view)
                binding.downloadProgressBar.setProgressRate(value.progressRate)
            }
            else -> {
            }
        }
    }

    // List version of the tile progress update: only Download changes the bar.
    private fun updateListDownloadProgress(
        view: View,
        value: ItemCellButtonType,
    ) {
        when (value) {
            is ItemCellButtonType.Download -> {
                val binding = ViewItemListCellBinding.bind(view)
                binding.downloadProgressBar.setProgressRate(value.progressRate)
            }
            else -> {
            }
        }
    }

    // Tile skeleton: the name gets a skeleton background and the thumbnail a flat skeleton colour,
    // and both blink only when animation is true.
    private fun showTileSkeleton(
        binding: ItemTileCellBinding,
        animation: Boolean,
    ) {
        binding.itemName.apply {
            background =
                ContextCompat.getDrawable(
                    parentView.context,
                    R.drawable.title_skeleton_background,
                )
            if (animation) {
                startBlinking()
            }
        }

        binding.thumbnail.apply {
            setBackgroundColor(
                ContextCompat.getColor(
                    parentView.context,
                    R.color.shelf_skeleton_color,
                ),
            )
            if (animation) {
                startBlinking()
            }
        }
    }

    // List skeleton: the name area, thumbnail and author name get skeleton backgrounds, and the
    // name and author get fixed skeleton widths.
    private fun showListSkeleton(
        binding: ViewItemListCellBinding,
        animation: Boolean,
    ) {
        binding.layoutItemName.apply {
            background =
                ContextCompat.getDrawable(
                    parentView.context,
                    R.drawable.title_skeleton_background,
                )
            // The width is written into the existing layout params; the view is not yet added to
            // the row, so the next layout picks it up.
            layoutParams.width =
                resources.getDimensionPixelSize(
                    R.dimen.description_skeleton_title_name_width,
                )
            if (animation) {
                startBlinking()
            }
        }

        binding.thumbnail.apply {
            setBackgroundColor(
                ContextCompat.getColor(
                    parentView.context,
                    R.color.shelf_skeleton_color,
                ),
            )
            if (animation) {
                startBlinking()
            }
        }

        binding.authorName.apply {
            background =
                ContextCompat.getDrawable(
                    parentView.context,
                    R.drawable.title_skeleton_background,
                )
            layoutParams.width =
                resources.getDimensionPixelSize(
                    R.dimen.description_skeleton_author_name_width,
                )
            if (animation) {
                startBlinking()
            }
        }
    }
}
