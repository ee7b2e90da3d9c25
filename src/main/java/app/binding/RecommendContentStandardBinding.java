/*
 * Binds the recommend_content_standard layout, rooted at a FrameLayout, to twenty typed child
 * views whose ids cover download state, discount, ranking, labels, title, image and loading
 * frames. inflate builds the tree detached from any parent, optionally adds it, and hands the root
 * to bind. bind looks the children up one by one in field order. The first one it cannot find
 * stops the search and is reported by resource name, so a binding is only built once every
 * reference is present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.DownloadProgressBarView;
import com.lanretix.android.lismobookstore.scene.recommend.view.EllipsisTextView;

public final class RecommendContentStandardBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Declared as View, so callers reach only View methods on it unless they cast.
   */
  @NonNull
  public final View download;

  @NonNull
  public final ImageView downloadFailedImage;

  /**
   * The view with id download_progress_bar must be a DownloadProgressBarView, or the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final DownloadProgressBarView downloadProgressBar;

  @NonNull
  public final ImageView readImage;

  @NonNull
  public final LinearLayout recommendAllReadFrame;

  @NonNull
  public final ConstraintLayout recommendContent;

  @NonNull
  public final LinearLayout recommendContentDiscount;

  @NonNull
  public final TextView recommendContentDiscountFree;

  @NonNull
  public final TextView recommendContentDiscountPercent;

  @NonNull
  public final TextView recommendContentDiscountValue;

  /**
   * Like download, this and recommendLoadingFrame are held as plain Views, whatever class the
   * layout uses for them.
   */
  @NonNull
  public final View recommendContentImage;

  @NonNull
  public final FrameLayout recommendContentImageFrame;

  @NonNull
  public final ConstraintLayout recommendContentLabelDownload;

  @NonNull
  public final ConstraintLayout recommendContentLabelDownloadFailed;

  @NonNull
  public final FrameLayout recommendContentLabelFrame;

  @NonNull
  public final ConstraintLayout recommendContentLabelRead;

  @NonNull
  public final LinearLayout recommendContentRanking;

  @NonNull
  public final TextView recommendContentRankingValue;

  /**
   * As with downloadProgressBar, bind requires recommend_content_title to be an EllipsisTextView.
   */
  @NonNull
  public final EllipsisTextView recommendContentTitle;

  @NonNull
  public final View recommendLoadingFrame;

  public RecommendContentStandardBinding(@NonNull FrameLayout rootView, @NonNull View download,
      @NonNull ImageView downloadFailedImage,
      @NonNull DownloadProgressBarView downloadProgressBar, @NonNull ImageView readImage,
      @NonNull LinearLayout recommendAllReadFrame, @NonNull ConstraintLayout recommendContent,
      @NonNull LinearLayout recommendContentDiscount,
      @NonNull TextView recommendContentDiscountFree,
      @NonNull TextView recommendContentDiscountPercent,
      @NonNull TextView recommendContentDiscountValue, @NonNull View recommendContentImage,
      @NonNull FrameLayout recommendContentImageFrame,
      @NonNull ConstraintLayout recommendContentLabelDownload,
      @NonNull ConstraintLayout recommendContentLabelDownloadFailed,
      @NonNull FrameLayout recommendContentLabelFrame,
      @NonNull ConstraintLayout recommendContentLabelRead,
      @NonNull LinearLayout recommendContentRanking,
      @NonNull TextView recommendContentRankingValue,
      @NonNull EllipsisTextView recommendContentTitle, @NonNull View recommendLoadingFrame) {
    this.rootView = rootView;
    this.download = download;
    this.downloadFailedImage = downloadFailedImage;
    this.downloadProgressBar = downloadProgressBar;
    this.readImage = readImage;
    this.recommendAllReadFrame = recommendAllReadFrame;
    this.recommendContent = recommendContent;
    this.recommendContentDiscount = recommendContentDiscount;
    this.recommendContentDiscountFree = recommendContentDiscountFree;
    this.recommendContentDiscountPercent = recommendContentDiscountPercent;
    this.recommendContentDiscountValue = recommendContentDiscountValue;
    this.recommendContentImage = recommendContentImage;
    this.recommendContentImageFrame = recommendContentImageFrame;
    this.recommendContentLabelDownload = recommendContentLabelDownload;
    this.recommendContentLabelDownloadFailed = recommendContentLabelDownloadFailed;
    this.recommendContentLabelFrame = recommendContentLabelFrame;
    this.recommendContentLabelRead = recommendContentLabelRead;
    this.recommendContentRanking = recommendContentRanking;
    this.recommendContentRankingValue = recommendContentRankingValue;
    this.recommendContentTitle = recommendContentTitle;
    this.recommendLoadingFrame = recommendLoadingFrame;
  }

  /**
   * Returns the same FrameLayout that was passed at construction.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * findChildViewById searches below rootView, so each id must sit under the root, not on the root
   * itself. For example, if download through recommend_content_image_frame are all found but
   * recommend_content_label_download is missing, id holds R.id.recommend_content_label_download at
   * the break. The message then names that view, and later ids such as recommend_content_title are
   * never checked.
   */
  @NonNull
  public static RecommendContentStandardBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in id.
    int id;
    missingId: {
      id = R.id.download;
      // download is the first id checked, so a root from a different layout that lacks it fails at
      // once with this id.
      View download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.download_failed_image;
      ImageView downloadFailedImage = ViewBindings.findChildViewById(rootView, id);
      if (downloadFailedImage == null) {
        break missingId;
      }

      id = R.id.download_progress_bar;
      // findChildViewById returns a generic type, and the cast to DownloadProgressBarView happens
      // at this assignment. A view of another class here fails with ClassCastException rather than
      // the missing-view NullPointerException.
      DownloadProgressBarView downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      id = R.id.read_image;
      ImageView readImage = ViewBindings.findChildViewById(rootView, id);
      if (readImage == null) {
        break missingId;
      }

      id = R.id.recommend_all_read_frame;
      LinearLayout recommendAllReadFrame = ViewBindings.findChildViewById(rootView, id);
      if (recommendAllReadFrame == null) {
        break missingId;
      }

      id = R.id.recommend_content;
      ConstraintLayout recommendContent = ViewBindings.findChildViewById(rootView, id);
      if (recommendContent == null) {
        break missingId;
      }

      id = R.id.recommend_content_discount;
      LinearLayout recommendContentDiscount = ViewBindings.findChildViewById(rootView, id);
      if (recommendContentDiscount == null) {
        break missingId;
      }

      id = R.id.recommend_content_discount_free;
      TextView recommendContentDiscountFree = ViewBindings.findChildViewById(rootView, id);
      if (recommendContentDiscountFree == null) {
        break missingId;
      }

      id = R.id.recommend_content_discount_percent;
      TextView recommendContentDiscountPercent = ViewBindings.findChildViewById(rootView, id);
      if (recommendContentDiscountPercent == null) {
        break missingId;
      }

      id = R.id.recommend_content_discount_value;
      TextView recommendContentDiscountValue = ViewBindings.findChildViewById(rootView, id);
      if (recommendContentDiscountValue == null) {
        break missingId;
      }

      id = R.id.recommend_content_image;
      View recommendContentImage = ViewBindings.findChildViewById(rootView, id);
      if (recommendContentImage == null) {
        break missingId;
      }

      id = R.id.recommend_content_image_frame;
      FrameLayout recommendContentImageFrame = ViewBindings.findChildViewById(rootView, id);
      if (recommendContentImageFrame == null) {
        break missingId;
      }

      // The three label layouts for download, download failed and read are separate ids, and bind
      // requires all three to be present together.
      id = R.id.recommend_content_label_download;
      ConstraintLayout recommendContentLabelDownload = ViewBindings.findChildViewById(rootView, id);
      if (recommendContentLabelDownload == null) {
        break missingId;
      }

      id = R.id.recommend_content_label_download_failed;
      ConstraintLayout recommendContentLabelDownloadFailed = ViewBindings.findChildViewById(rootView, id);
      if (recommendContentLabelDownloadFailed == null) {
        break missingId;
      }

      id = R.id.recommend_content_label_frame;
      FrameLayout recommendContentLabelFrame = ViewBindings.findChildViewById(rootView, id);
      if (recommendContentLabelFrame == null) {
        break missingId;
      }

      id = R.id.recommend_content_label_read;
      ConstraintLayout recommendContentLabelRead = ViewBindings.findChildViewById(rootView, id);
      if (recommendContentLabelRead == null) {
        break missingId;
      }

      id = R.id.recommend_content_ranking;
      LinearLayout recommendContentRanking = ViewBindings.findChildViewById(rootView, id);
      if (recommendContentRanking == null) {
        break missingId;
      }

      id = R.id.recommend_content_ranking_value;
      TextView recommendContentRankingValue = ViewBindings.findChildViewById(rootView, id);
      if (recommendContentRankingValue == null) {
        break missingId;
      }

      id = R.id.recommend_content_title;
      EllipsisTextView recommendContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (recommendContentTitle == null) {
        break missingId;
      }

      id = R.id.recommend_loading_frame;
      View recommendLoadingFrame = ViewBindings.findChildViewById(rootView, id);
      if (recommendLoadingFrame == null) {
        break missingId;
      }

      // Reached only after all twenty lookups succeed. The root is cast to FrameLayout here, so a
      // root of another type throws ClassCastException after every child has already been found.
      return new RecommendContentStandardBinding((FrameLayout) rootView, download,
          downloadFailedImage, downloadProgressBar, readImage, recommendAllReadFrame,
          recommendContent, recommendContentDiscount, recommendContentDiscountFree,
          recommendContentDiscountPercent, recommendContentDiscountValue, recommendContentImage,
          recommendContentImageFrame, recommendContentLabelDownload,
          recommendContentLabelDownloadFailed, recommendContentLabelFrame,
          recommendContentLabelRead, recommendContentRanking, recommendContentRankingValue,
          recommendContentTitle, recommendLoadingFrame);
    }
    // Runs only after a break, when id holds the resource id of the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised as a NullPointerException carrying the resource name, which ends in
    // id/recommend_content_ranking when, for example, that view is the first one absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static RecommendContentStandardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent's layout parameters be generated for
    // the root, while inflate still returns the inflated root itself, which is what bind must
    // receive.
    View root = inflater.inflate(R.layout.recommend_content_standard, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so if bind then throws, the view has already been added to
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }
}
