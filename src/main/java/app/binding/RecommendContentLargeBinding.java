/*
 * Binds the views of the large recommendation item layout. inflate creates
 * R.layout.recommend_content_large and passes its root to bind. bind finds fifteen children under
 * that root in a fixed order and, only when all are present, casts the root to FrameLayout and
 * passes everything to the constructor. No child is optional, so any single missing id makes bind
 * throw NullPointerException instead of returning a binding. Fields are public and final, so
 * callers read the views directly after binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.recommend.view.EllipsisTextView;

/**
 * recommend_content_large用のViewBinding
 */
public final class RecommendContentLargeBinding implements ViewBinding {
    /**
     * Root of the item. bind casts its argument to FrameLayout only after all fifteen children are
     * found, so a missing child is reported before a wrongly typed root.
     */
    @NonNull
    public final FrameLayout rootView;
    // ダウンロードボタン
    @NonNull
    public final ImageButton download;
    // 既読画像
    @NonNull
    public final ImageView readImage;
    // 全既読フレーム
    @NonNull
    public final LinearLayout recommendAllReadFrame;
    // コンテンツ表示領域
    @NonNull
    public final ConstraintLayout recommendContent;
    // 割引
    @NonNull
    public final LinearLayout recommendContentDiscount;
    // 割引値
    @NonNull
    public final TextView recommendContentDiscountValue;
    // コンテンツ画像
    @NonNull
    public final View recommendContentImage;
    // 画像を表示する領域
    @NonNull
    public final FrameLayout recommendContentImageFrame;
    // ダウンロードラベル
    @NonNull
    public final ConstraintLayout recommendContentLabelDownload;
    // ラベルエリア
    @NonNull
    public final FrameLayout recommendContentLabelFrame;
    // 読むラベル
    @NonNull
    public final ConstraintLayout recommendContentLabelRead;
    // 順位表示エリア
    @NonNull
    public final LinearLayout recommendContentRanking;
    // 順位
    @NonNull
    public final TextView recommendContentRankingValue;
    // タイトル
    @NonNull
    public final EllipsisTextView recommendContentTitle;
    // ローディング表示エリア
    @NonNull
    public final View recommendLoadingFrame;

    public RecommendContentLargeBinding(
            @NonNull final FrameLayout rootView,
            @NonNull final ImageButton download,
            @NonNull final ImageView readImage,
            @NonNull final LinearLayout recommendAllReadFrame,
            @NonNull final ConstraintLayout recommendContent,
            @NonNull final LinearLayout recommendContentDiscount,
            @NonNull final TextView recommendContentDiscountValue,
            @NonNull final View recommendContentImage,
            @NonNull final FrameLayout recommendContentImageFrame,
            @NonNull final ConstraintLayout recommendContentLabelDownload,
            @NonNull final FrameLayout recommendContentLabelFrame,
            @NonNull final ConstraintLayout recommendContentLabelRead,
            @NonNull final LinearLayout recommendContentRanking,
            @NonNull final TextView recommendContentRankingValue,
            @NonNull final EllipsisTextView recommendContentTitle,
            @NonNull final View recommendLoadingFrame
    ) {
        // Fields are final and set only here, so each one keeps referring to the same view for the
        // binding's lifetime.
        this.rootView = rootView;
        this.download = download;
        this.readImage = readImage;
        this.recommendAllReadFrame = recommendAllReadFrame;
        this.recommendContent = recommendContent;
        this.recommendContentDiscount = recommendContentDiscount;
        this.recommendContentDiscountValue = recommendContentDiscountValue;
        this.recommendContentImage = recommendContentImage;
        this.recommendContentImageFrame = recommendContentImageFrame;
        this.recommendContentLabelDownload = recommendContentLabelDownload;
        this.recommendContentLabelFrame = recommendContentLabelFrame;
        this.recommendContentLabelRead = recommendContentLabelRead;
        this.recommendContentRanking = recommendContentRanking;
        this.recommendContentRankingValue = recommendContentRankingValue;
        this.recommendContentTitle = recommendContentTitle;
        this.recommendLoadingFrame = recommendLoadingFrame;
    }

    /**
     * Returns the narrowed FrameLayout type, so callers need no cast. The result is the same
     * object bind received.
     */
    @NonNull
    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Each lookup sets i to its id first. When one returns null, control falls out of the nested
     * ifs with i still naming that id. Example: if download and read_image exist but
     * recommend_all_read_frame does not, the chain stops, recommend_content is never searched, and
     * the message names recommend_all_read_frame.
     */
    @NonNull
    public static RecommendContentLargeBinding bind(@NonNull final View rootView) {
        int i = R.id.download;
        // The generic lookup result is cast to ImageButton at this assignment. A plain ImageView
        // under this id would throw ClassCastException here, though the reverse would pass for
        // readImage, because ImageButton extends ImageView.
        final ImageButton download = ViewBindings.findChildViewById(rootView, i);
        if (download != null) {
            i = R.id.read_image;
            final ImageView readImage = ViewBindings.findChildViewById(rootView, i);
            if (readImage != null) {
                i = R.id.recommend_all_read_frame;
                final LinearLayout recommendAllReadFrame = ViewBindings.findChildViewById(rootView, i);
                if (recommendAllReadFrame != null) {
                    i = R.id.recommend_content;
                    final ConstraintLayout recommendContent = ViewBindings.findChildViewById(rootView, i);
                    if (recommendContent != null) {
                        i = R.id.recommend_content_discount;
                        final LinearLayout recommendContentDiscount = ViewBindings.findChildViewById(rootView, i);
                        if (recommendContentDiscount != null) {
                            i = R.id.recommend_content_discount_value;
                            final TextView recommendContentDiscountValue = ViewBindings.findChildViewById(rootView, i);
                            if (recommendContentDiscountValue != null) {
                                i = R.id.recommend_content_image;
                                // Typed as plain View, so any widget class under this id passes.
                                // Callers that need image-specific methods must cast it
                                // themselves.
                                final View recommendContentImage = ViewBindings.findChildViewById(rootView, i);
                                if (recommendContentImage != null) {
                                    i = R.id.recommend_content_image_frame;
                                    final FrameLayout recommendContentImageFrame = ViewBindings.findChildViewById(rootView, i);
                                    if (recommendContentImageFrame != null) {
                                        i = R.id.recommend_content_label_download;
                                        final ConstraintLayout recommendContentLabelDownload = ViewBindings.findChildViewById(rootView, i);
                                        if (recommendContentLabelDownload != null) {
                                            i = R.id.recommend_content_label_frame;
                                            final FrameLayout recommendContentLabelFrame = ViewBindings.findChildViewById(rootView, i);
                                            if (recommendContentLabelFrame != null) {
                                                i = R.id.recommend_content_label_read;
                                                final ConstraintLayout recommendContentLabelRead = ViewBindings.findChildViewById(rootView, i);
                                                if (recommendContentLabelRead != null) {
                                                    i = R.id.recommend_content_ranking;
                                                    final LinearLayout recommendContentRanking = ViewBindings.findChildViewById(rootView, i);
                                                    if (recommendContentRanking != null) {
                                                        i = R.id.recommend_content_ranking_value;
                                                        final TextView recommendContentRankingValue = ViewBindings.findChildViewById(rootView, i);
                                                        if (recommendContentRankingValue != null) {
                                                            i = R.id.recommend_content_title;
                                                            // Must be an EllipsisTextView. A plain TextView with
                                                            // this id would throw ClassCastException at this
                                                            // assignment rather than the missing-view exception.
                                                            final EllipsisTextView recommendContentTitle = ViewBindings.findChildViewById(rootView, i);
                                                            if (recommendContentTitle != null) {
                                                                i = R.id.recommend_loading_frame;
                                                                // Last lookup, also typed as plain View. Reaching
                                                                // the constructor call below means all fifteen ids
                                                                // resolved.
                                                                final View recommendLoadingFrame = ViewBindings.findChildViewById(rootView, i);
                                                                if (recommendLoadingFrame != null) {
                                                                    // Arguments follow the constructor's parameter
                                                                    // order. Several neighbours share a type, such as
                                                                    // the two ConstraintLayout labels or the
                                                                    // LinearLayout frames, so swapping them would
                                                                    // compile yet bind the wrong views.
                                                                    return new RecommendContentLargeBinding(
                                                                        (FrameLayout) rootView,
                                                                        download,
                                                                        readImage,
                                                                        recommendAllReadFrame,
                                                                        recommendContent,
                                                                        recommendContentDiscount,
                                                                        recommendContentDiscountValue,
                                                                        recommendContentImage,
                                                                        recommendContentImageFrame,
                                                                        recommendContentLabelDownload,
                                                                        recommendContentLabelFrame,
                                                                        recommendContentLabelRead,
                                                                        recommendContentRanking,
                                                                        recommendContentRankingValue,
                                                                        recommendContentTitle,
                                                                        recommendLoadingFrame
                                                                    );
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName converts the failing id in i into its full name, so the message ends
        // with entries such as id/recommend_content_title.
        final String resName = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    @NonNull
    public static RecommendContentLargeBinding inflate(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent
    ) {
        // false makes the inflater return the inflated root itself rather than parent. parent then
        // supplies only layout parameters, and bind searches just this item.
        final View root = inflater.inflate(R.layout.recommend_content_large, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it.
        // Adding happens before bind, so a missing child leaves the view already added.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
