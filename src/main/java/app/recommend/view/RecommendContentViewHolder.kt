package app.recommend.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.binding.RecommendContentLargeBinding
import databinding.RecommendContentStandardBinding
import ui.setOnSingleClickListener

/**
 * @brief コンテンツViewHolder
 */
class RecommendContentViewHolder(
    val binding: ViewBinding,
    onClickListener: View.OnClickListener?
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * @brief コンテンツViewHolder
     * @details [onClickListener]がnullの場合はonClickListenerを設定しない
     */
    init {
        // With a null listener the content frame gets no click handling at all.
        if (onClickListener != null) {
            // This reads the binding during construction, so an unsupported binding fails at once
            // when a listener is given.
            getContentFrame().setOnSingleClickListener(clickListener = onClickListener)
        }
    }

    /**
     * Every getter maps the same view in either layout; any binding other than the large or
     * standard one throws ClassCastException here.
     */
    fun getAllReadFrame(): ViewGroup {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendAllReadFrame
            else -> (binding as RecommendContentStandardBinding).recommendAllReadFrame
        }
    }

    fun getContentFrame(): ViewGroup {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContent
            else -> (binding as RecommendContentStandardBinding).recommendContent
        }
    }

    fun getDiscountValueView(): TextView {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContentDiscountValue
            else -> (binding as RecommendContentStandardBinding).recommendContentDiscountValue
        }
    }

    fun getDiscountFrame(): ViewGroup {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContentDiscount
            else -> (binding as RecommendContentStandardBinding).recommendContentDiscount
        }
    }

    /**
     * Only the standard layout's download view needs the cast; it must be an ImageView there.
     */
    fun getDownloadImage(): ImageView {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.download
            else -> (binding as RecommendContentStandardBinding).download as ImageView
        }
    }

    fun getDownloadLabel(): ConstraintLayout {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContentLabelDownload
            else -> (binding as RecommendContentStandardBinding).recommendContentLabelDownload
        }
    }

    /**
     * The badge is the view bound as recommendLoadingFrame in both layouts; the cast throws if
     * that view is not an ImageView.
     */
    fun getBadgeImage(): ImageView {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendLoadingFrame as ImageView
            else -> (binding as RecommendContentStandardBinding).recommendLoadingFrame as ImageView
        }
    }

    fun getRankingValueView(): TextView {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContentRankingValue
            else -> (binding as RecommendContentStandardBinding).recommendContentRankingValue
        }
    }

    fun getRankingFrame(): ViewGroup {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContentRanking
            else -> (binding as RecommendContentStandardBinding).recommendContentRanking
        }
    }

    fun getReadImage(): ImageView {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.readImage
            else -> (binding as RecommendContentStandardBinding).readImage
        }
    }

    fun getReadLabel(): ConstraintLayout {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContentLabelRead
            else -> (binding as RecommendContentStandardBinding).recommendContentLabelRead
        }
    }

    /**
     * The overlay is the view bound as recommendContentImage, cast in both layouts, so it must be
     * an ImageView in each.
     */
    fun getOverlayImage(): ImageView {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContentImage as ImageView
            else -> (binding as RecommendContentStandardBinding).recommendContentImage as ImageView
        }
    }

    fun getTitleView(): TextView {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContentTitle
            else -> (binding as RecommendContentStandardBinding).recommendContentTitle
        }
    }
}
