/*
 * Gives one view holder over two content layouts, a large and a standard binding, exposing the
 * same set of views whichever layout was inflated. Each property picks the view from the matching
 * binding when it is read, with no caching. Any binding other than RecommendContentLargeBinding is
 * treated as RecommendContentStandardBinding.
 */
package app.recommend.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.binding.RecommendContentLargeBinding
import app.binding.RecommendContentStandardBinding
import app.ui.setOnSingleClickListener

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
        // contentFrame can be read here because its getter only needs binding, a constructor
        // property that is already set. The listener goes on the content frame alone, not on the
        // whole row.
        if (onClickListener != null) {
            contentFrame.setOnSingleClickListener(onClickListener)
        }
    }

    /**
     * A binding of neither type fails with ClassCastException on the first read of any of these
     * properties.
     */
    val allReadFrame: ViewGroup get() {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendAllReadFrame
            else -> (binding as RecommendContentStandardBinding).recommendAllReadFrame
        }
    }

    val contentFrame: ViewGroup get() {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContent
            else -> (binding as RecommendContentStandardBinding).recommendContent
        }
    }

    val discountValueView: TextView get() {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContentDiscountValue
            else -> (binding as RecommendContentStandardBinding).recommendContentDiscountValue
        }
    }

    val discountFrame: ViewGroup get() {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContentDiscount
            else -> (binding as RecommendContentStandardBinding).recommendContentDiscount
        }
    }

    /**
     * The cast types the property as ImageView whatever the binding field's declared type is, and
     * throws if that view is not an ImageView.
     */
    val downloadImage: ImageView get() {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.download
            else -> (binding as RecommendContentStandardBinding).download as ImageView
        }
    }

    val downloadLabel: ConstraintLayout get() {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContentLabelDownload
            else -> (binding as RecommendContentStandardBinding).recommendContentLabelDownload
        }
    }

    /**
     * Reads recommendLoadingFrame from either layout and casts it to ImageView, so both layouts
     * must hold an ImageView under that id.
     */
    val badgeImage: ImageView get() {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendLoadingFrame as ImageView
            else -> (binding as RecommendContentStandardBinding).recommendLoadingFrame as ImageView
        }
    }

    val rankingValueView: TextView get() {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContentRankingValue
            else -> (binding as RecommendContentStandardBinding).recommendContentRankingValue
        }
    }

    val rankingFrame: ViewGroup get() {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContentRanking
            else -> (binding as RecommendContentStandardBinding).recommendContentRanking
        }
    }

    /**
     * Unlike downloadImage, this passes the binding field through without a cast.
     */
    val readImage: ImageView get() {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.readImage
            else -> (binding as RecommendContentStandardBinding).readImage
        }
    }

    val readLabel: ConstraintLayout get() {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContentLabelRead
            else -> (binding as RecommendContentStandardBinding).recommendContentLabelRead
        }
    }

    /**
     * Returns recommendContentImage, cast to ImageView in both branches.
     */
    val overlayImage: ImageView get() {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContentImage as ImageView
            else -> (binding as RecommendContentStandardBinding).recommendContentImage as ImageView
        }
    }

    /**
     * A new binding type needs a branch in every getter; otherwise it falls into the standard
     * cast.
     */
    val titleView: TextView get() {
        return when (binding) {
            is RecommendContentLargeBinding -> binding.recommendContentTitle
            else -> (binding as RecommendContentStandardBinding).recommendContentTitle
        }
    }
}
