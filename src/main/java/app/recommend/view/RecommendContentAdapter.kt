/*
 * Binds recommendation items to horizontally scrolling cards. The card layout is chosen by a
 * layout id given at construction, and extra views (title, discount, ranking, download/read
 * labels, progress) are shown according to a list of display options. Edge paddings in pixels are
 * computed once in init. They are applied per position so the first and last cards get their own
 * outer spacing. New lists go through ListAdapter's differ, but binding and counting read the
 * adapter's own itemList field, which submitList replaces once the diff is committed. The first
 * thumbnail card also starts an FPS measurement that ends when its image load reports back.
 */
package app.recommend.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.viewbinding.ViewBinding
import app.binding.RecommendContentLargeBinding
import app.binding.RecommendContentStandardBinding
import app.notification.DisplaySizeHelper
import app.recommend.BookState
import app.recommend.ContentKinds.ContentType
import app.recommend.ContentKinds.DisplayOption
import app.recommend.ItemViewType
import app.recommend.RecommendContentModel
import app.ui.loadImage
import app.ui.setOnSingleClickListener
import app.ui.startBlinking
import app.usecase.DownloadItemStatus
import app.usecase.MeasureFpsUseCase
import app.usecase.MeasureFpsUseCase.DisplayEvent
import app.util.LogUtils
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.component.DownloadProgressBarView
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * paddingRidList must hold at least three dimension ids, in the order first, last, inner; init
 * reads indices 0 to 2 and fails on a shorter list. A null displayOption hides every optional
 * view, just as an empty list does.
 */
class RecommendContentAdapter(
    private val context: Context,
    private var itemList: List<RecommendContentModel>?,
    private val cardViewRid: Int,
    private val paddingRidList: List<Int>,
    private val displayOption: List<DisplayOption>?,
    private val onClickListener: View.OnClickListener?,
    private val measureFpsUseCase: MeasureFpsUseCase,
    private val contentType: ContentType
) : ListAdapter<RecommendContentModel, RecommendContentViewHolder>(ITEM_CALLBACK) {
    companion object {
        /**
         * Items count as the same card when their aid matches. Their contents count as unchanged
         * only when the models are equal, so any changed field makes the differ rebind that
         * position.
         */
        val ITEM_CALLBACK = object : DiffUtil.ItemCallback<RecommendContentModel>() {
            override fun areContentsTheSame(
                oldItem: RecommendContentModel,
                newItem: RecommendContentModel
            ): Boolean {
                //TODO 要確認
                return oldItem == newItem
            }
            override fun areItemsTheSame(
                oldItem: RecommendContentModel,
                newItem: RecommendContentModel
            ): Boolean {
                return oldItem.aid == newItem.aid
            }
        }
    }

    /**
     * These are pixel paddings written once in init and read in onBindViewHolder. They can come
     * out negative if the thumbnail margin is larger than the configured dimension.
     */
    private var paddingFirst = 0
    private var paddingLast = 0
    private var paddingInner = 0

    /**
     * On tablets the pixel sizes are used directly. On phones the float dimension goes through
     * DisplaySizeHelper.scaleSize before the thumbnail margin is subtracted.
     */
    init {
        val isTablet = context.resources.getBoolean(R.bool.is_tablet)
        if (isTablet) {
            //タブレット版のパディングは dimens.xml の値を直接使用する。
            val padding =
                context.resources.getDimensionPixelSize(R.dimen.recommend_thumbnail_margin)
            paddingFirst =
                context.resources.getDimensionPixelSize(paddingRidList[0]) - padding
            paddingLast = context.resources.getDimensionPixelSize(paddingRidList[1]) - padding
            // The inner padding loses the margin twice, unlike the first and last paddings. For
            // example, a 24px inner dimension with an 8px margin gives 8px.
            paddingInner =
                context.resources.getDimensionPixelSize(paddingRidList[2]) - padding * 2
        } else {
            val padding = context.resources.getDimension(R.dimen.recommend_thumbnail_margin)
            // Adding 0.5 before toInt rounds to the nearest pixel for positive results. For
            // example, a scaled 20.3 minus a margin of 8.0 gives 12.8, which becomes 12; a scaled
            // 20.6 gives 13.1, which becomes 13.
            paddingFirst =
                (DisplaySizeHelper.scaleSize(
                    context,
                    context.resources.getDimension(paddingRidList[0])
                ) - padding + 0.5).toInt()
            paddingLast = (DisplaySizeHelper.scaleSize(
                context,
                context.resources.getDimension(paddingRidList[1])
            ) - padding + 0.5).toInt()
            paddingInner = (DisplaySizeHelper.scaleSize(
                context,
                context.resources.getDimension(paddingRidList[2])
            ) - padding * 2 + 0.5).toInt()
        }
    }

    /**
     * Any layout id other than the large one falls back to the standard binding, so an unknown
     * cardViewRid still yields a working card.
     */
    private fun createBinding(@LayoutRes res: Int, parent: ViewGroup): ViewBinding {
        return when (res) {
            R.layout.recommend_content_large -> RecommendContentLargeBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            R.layout.recommend_content_standard -> RecommendContentStandardBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            else -> RecommendContentStandardBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        }
    }

    /**
     * Every card uses the same layout, so viewType is ignored. Click listeners are attached once
     * per holder here, not on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendContentViewHolder {
        val binding = createBinding(cardViewRid, parent)
        bindClickListeners(binding)
        return RecommendContentViewHolder(binding, onClickListener)
    }

    /**
     * クリックリスナーを大きな画像ビューにバインドする
     * @param binding サイズが大きいと思われる画像ビューのバインド
     */
    private fun bindLargeClickListeners(binding: RecommendContentLargeBinding
    ) {
        // The large layout has no download-failed label, so only the download and read labels get
        // the listener. Nothing is attached when the listener is null.
        onClickListener?.let {
            binding.recommendContentLabelDownload.setOnSingleClickListener(onClickListener)
            binding.recommendContentLabelRead.setOnSingleClickListener(onClickListener)
        }
    }

    private fun bindStandardClickListeners(binding: RecommendContentStandardBinding) {
        onClickListener?.let {
            binding.recommendContentLabelDownload.setOnSingleClickListener(onClickListener)
            binding.recommendContentLabelDownloadFailed.setOnSingleClickListener(onClickListener)
            binding.recommendContentLabelRead.setOnSingleClickListener(onClickListener)
        }
    }

    /**
     * A binding of any other type gets no click listeners.
     */
    private fun bindClickListeners(binding: ViewBinding) {
        when (binding) {
            is RecommendContentLargeBinding -> bindLargeClickListeners(binding)
            is RecommendContentStandardBinding -> bindStandardClickListeners(binding)
        }
    }

    /**
     * Holders are recycled, so every optional view is explicitly set to visible, invisible or gone
     * on each bind; otherwise state from an earlier item would remain.
     */
    override fun onBindViewHolder(holder: RecommendContentViewHolder, position: Int) {
        // The item comes from itemList, not from getItem. If position is past the end of that
        // list, nothing is bound and the holder keeps its previous content.
        val item = itemList?.let { if (it.size > position) it[position] else null }
        if (item != null) {
            // The model instance in itemList is changed in place, so it carries this adapter's
            // content type from then on.
            item.contentType = contentType

            // The item is stored as the frame's tag so that code holding only the clicked view can
            // get back to its model.
            holder.contentFrame.tag = item

            //タイトル表示
            if (displayOption?.contains(DisplayOption.TITLE) == true) {
                holder.titleView.text = item.title
                holder.titleView.visibility = View.VISIBLE
            } else {
                holder.titleView.visibility = View.GONE
            }

            //割引表示
            if (displayOption?.contains(DisplayOption.DISCOUNT) == true) {
                val discountRate = item.discount
                if (discountRate != null) {
                    val freeLabel =
                        holder.itemView.findViewById<TextView>(R.id.recommend_content_discount_free)
                    val discountUnitLabel =
                        holder.itemView.findViewById<TextView>(R.id.recommend_content_discount_percent)

                    // A rate of 100 or more shows only the free label; for example, 100 shows the
                    // free label and 30 shows "30" with the percent unit. When the option is on
                    // but there is no discount, the frame becomes INVISIBLE and keeps its space,
                    // while GONE when the option is off removes the space.
                    if (discountRate >= 100) { //割引率100%（無料）の場合
                        freeLabel?.visibility = View.VISIBLE
                        holder.discountValueView.visibility = View.GONE
                        discountUnitLabel?.visibility = View.GONE
                    } else {
                        holder.discountValueView.text = discountRate.toString()
                        holder.discountValueView.visibility = View.VISIBLE
                        discountUnitLabel.visibility = View.VISIBLE
                        freeLabel?.visibility = View.GONE
                    }
                    holder.discountFrame.visibility = View.VISIBLE
                } else {
                    holder.discountFrame.visibility = View.INVISIBLE
                }
            } else {
                holder.discountFrame.visibility = View.GONE
            }

            //ランキング表示
            if (displayOption?.contains(DisplayOption.RANKING) == true) {
                // A rank is shown only on a thumbnail that has an image. Loading and all-read
                // cards, or items without a rank, leave an invisible placeholder.
                if (item.ranking != null //ranking=nullの場合、タイプ違いのアイテムに対してランキングは表示しない
                    && item.type == ItemViewType.THUMBNAIL
                    && item.imageUri != null
                ) {
                    holder.rankingValueView.text = item.ranking.toString()
                    holder.rankingFrame.visibility = View.VISIBLE
                } else {
                    holder.rankingFrame.visibility = View.INVISIBLE
                }
            } else {
                holder.rankingFrame.visibility = View.GONE
            }

            //ダウンロード/既読ラベルと進捗バー表示
            val downloadFailedFrame =
                holder.itemView.findViewById<ConstraintLayout>(R.id.recommend_content_label_download_failed)
            if (displayOption?.contains(DisplayOption.LABEL) == true
                && item.type == ItemViewType.THUMBNAIL
                && item.imageUri != null
            ) {
                val downloadProgressBar =
                    holder.itemView.findViewById<DownloadProgressBarView>(R.id.download_progress_bar)

                // The failed frame and progress bar are hidden first, so each branch below only
                // needs to turn on what it shows.
                downloadFailedFrame?.visibility = View.GONE
                downloadProgressBar?.visibility = View.GONE

                when (item.labelType) {
                    BookState.DOWNLOAD -> {
                        holder.readLabel.visibility = View.GONE
                        when (item.downloadItemStatus) {
                            DownloadItemStatus.DOWNLOADING -> {
                                holder.downloadLabel.visibility = View.VISIBLE
                                holder.downloadImage.visibility = View.GONE
                                downloadProgressBar?.visibility = View.VISIBLE
                                downloadProgressBar?.setProgressRate(item.downloadProgressRate)
                            }

                            DownloadItemStatus.ERROR -> {
                                holder.downloadLabel.visibility = View.GONE
                                downloadFailedFrame?.visibility = View.VISIBLE
                            }

                            else -> {
                                holder.downloadLabel.visibility = View.VISIBLE
                                holder.downloadImage.visibility = View.VISIBLE
                                // Items with the BROWSER status keep the download label visible
                                // but disabled and half transparent. Every other status restores
                                // the enabled state, since a recycled holder may still be dimmed.
                                if (item.downloadItemStatus == DownloadItemStatus.BROWSER) {
                                    holder.downloadLabel.isEnabled = false
                                    holder.downloadImage.isEnabled = false
                                    holder.downloadLabel.alpha = 0.5f
                                    holder.downloadImage.alpha = 0.5f
                                } else {
                                    holder.downloadLabel.isEnabled = true
                                    holder.downloadImage.isEnabled = true
                                    holder.downloadLabel.alpha = 1f
                                    holder.downloadImage.alpha = 1f
                                }
                                downloadProgressBar?.visibility = View.GONE
                            }
                        }
                    }

                    BookState.READ -> {
                        holder.downloadLabel.visibility = View.GONE
                        holder.readImage.setImageResource(R.drawable.book_path_2164)
                        holder.readLabel.visibility = View.VISIBLE
                    }

                    BookState.READ_SD -> {
                        holder.downloadLabel.visibility = View.GONE
                        holder.readImage.setImageResource(R.drawable.book_path_2164_sd)
                        holder.readLabel.visibility = View.VISIBLE
                    }

                    else -> {
                        holder.downloadLabel.visibility = View.GONE
                        holder.readLabel.visibility = View.GONE
                    }
                }
            } else {
                holder.downloadLabel.visibility = View.GONE
                holder.readLabel.visibility = View.GONE
                downloadFailedFrame?.visibility = View.GONE
                holder.itemView.findViewById<DownloadProgressBarView>(R.id.download_progress_bar)?.visibility = View.GONE
            }

            //タイプ別フレーム表示
            when (item.type) {
                ItemViewType.THUMBNAIL -> {
                    // 最初のアイテム（position == 0）のみ、リスナーを登録して計測を呼ぶ。
                    // 他のアイテムには null を渡して計測はスキップ。
                    var callback: ((Boolean) -> Unit)? = null
                    // Rebinding position 0 starts a new measurement each time.
                    if (position == 0) {
                        val event = when (contentType) {
                            ContentType.NEW -> DisplayEvent.DISPLAY_RECOMMEND_NEW
                            ContentType.FOLLOW -> DisplayEvent.DISPLAY_RECOMMEND_FOLLOW
                            ContentType.FOR_YOU -> DisplayEvent.DISPLAY_RECOMMEND_FOR_YOU
                            ContentType.SALE -> DisplayEvent.DISPLAY_RECOMMEND_SALE
                            ContentType.FREE -> DisplayEvent.DISPLAY_RECOMMEND_FREE
                            ContentType.WISH -> DisplayEvent.DISPLAY_RECOMMEND_WISH
                            ContentType.RANKING_BUSINESS,
                            ContentType.RANKING_NOVEL,
                            ContentType.RANKING_COMIC -> DisplayEvent.DISPLAY_RECOMMEND_RANKING
                            ContentType.UNLIMITED_BUSINESS,
                            ContentType.UNLIMITED_NOVEL,
                            ContentType.UNLIMITED_COMICS,
                            ContentType.UNLIMITED_MAGAZINE -> DisplayEvent.DISPLAY_RECOMMEND_UNLIMITED
                            else -> null  // 収集対象外
                        }
                        // For content types outside the mapping, this logs a null event and no
                        // measurement is started.
                        LogUtils.logMessage("onBindViewHolder $event")
                        if (event != null) {
                            measureFpsUseCase.startMeasure(event)

                            // The callback ignores isSuccess, so the measurement for this event
                            // ends whether or not the image loaded.
                            callback = { isSuccess ->
                                // 失敗時も終了させる
                                measureFpsUseCase.endMeasure(event)
                            }
                        }
                    }
                    // The callback is null for every card except the first, so only the first
                    // thumbnail's load ends a measurement.
                    loadThumbnail(holder.overlayImage, item.imageUri, callback)
                    updateStateVisibility(holder, ItemViewType.THUMBNAIL)
                }

                ItemViewType.LOADING -> {
                    updateStateVisibility(holder, ItemViewType.LOADING)
                    // updateStateVisibility runs before the colour and blinking are set. Its
                    // clearAnimation call stops any earlier animation, and the blink then starts
                    // again on the shown badge.
                    holder.badgeImage.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.common_thumbnail_loading_color
                        )
                    )
                    holder.badgeImage.startBlinking()
                }

                ItemViewType.ALL_READ -> {
                    updateStateVisibility(holder, ItemViewType.ALL_READ)
                }

                else -> {}
            }

            // The check for position 0 comes first, so a list with a single card gets first and
            // inner padding, not the last padding. With five items, position 0 gets first/inner, 4
            // gets inner/last, and 1 to 3 get inner on both sides.
            when (position) {
                0 -> { // 最初のサムネイル
                    holder.itemView.setPadding(paddingFirst, 0, paddingInner, 0)
                }

                itemCount - 1 -> { // 最後のサムネイル
                    holder.itemView.setPadding(paddingInner, 0, paddingLast, 0)
                }

                else -> {
                    holder.itemView.setPadding(paddingInner, 0, paddingInner, 0)
                }
            }
        }
    }

    /**
     * The count comes from itemList, the same list onBindViewHolder reads, so it changes only when
     * submitList's commit callback replaces that list.
     */
    override fun getItemCount(): Int {
        return itemList?.size ?: 0
    }

    /**
     * Exactly one of the overlay image, all-read frame or loading badge is shown for the given
     * type. The overlay uses INVISIBLE and the others use GONE, so the thumbnail keeps its space.
     */
    private fun updateStateVisibility(holder: RecommendContentViewHolder, type: ItemViewType) {
        // This stops the blinking animation left by a LOADING bind before the badge is hidden or
        // reused.
        if (holder.badgeImage.visibility == View.VISIBLE) {
            holder.badgeImage.clearAnimation()
        }

        holder.overlayImage.visibility = if (type == ItemViewType.THUMBNAIL) View.VISIBLE else View.INVISIBLE
        holder.allReadFrame.visibility = if (type == ItemViewType.ALL_READ) View.VISIBLE else View.GONE
        holder.badgeImage.visibility = if (type == ItemViewType.LOADING) View.VISIBLE else View.GONE
    }

    /**
     * The image is cached on disk in all Glide forms and shows a placeholder while loading.
     * onDisplayed is passed through unchanged, and a null value means no callback.
     */
    fun loadThumbnail(thumbnail: ImageView, imageUrl: String?, onDisplayed: ((Boolean) -> Unit)?) {
        thumbnail.loadImage(
            thumbnail.context,
            imageUrl,
            DiskCacheStrategy.ALL,
            R.drawable.thumnail_place_holder_background,
            onDisplayed
        )
    }

    override fun submitList(itemList: List<RecommendContentModel>?) {
        // The differ receives copies of the models, while itemList is set to the caller's original
        // list only after the diff has been committed. The in-place contentType change in
        // onBindViewHolder therefore touches the original objects, not the copies the differ
        // compares.
        super.submitList(itemList?.map { it.copy() }) { this.itemList = itemList }
    }
}
