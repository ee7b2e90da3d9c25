/*
 * Binds the garrano_fragment_readfinished_able_to_read layout, rooted at a ConstraintLayout, to
 * its book image and download progress bar. It also binds the read, download, download-failed and
 * favorite controls with their images and texts, and the recommendation title and descriptions.
 * inflate builds the tree and hands its root to bind, which resolves each child by id in field
 * order. Most children are required and abort binding when absent. Five lookups may return null,
 * and their fields are the only ones marked @Nullable, so code using them must check first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.DownloadProgressBarView;
import com.lanretix.android.lismobookstore.scene.component.FrameBorderImageView;

public final class ReadFinishedAbleToReadBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameBorderImageView bookImage;

  @NonNull
  public final DownloadProgressBarView downloadProgressBar;

  /**
   * May be null: bind stores whatever the favorite_add_image lookup returns, without a check, so
   * the tree is allowed to lack this view.
   */
  @Nullable
  public final ImageView favoriteAddImage;

  /**
   * Nullable for the same reason. The four favorite image and text fields are looked up
   * independently, so any subset of them can be null at once.
   */
  @Nullable
  public final TextView favoriteAddText;

  @Nullable
  public final ImageView favoriteRemoveImage;

  @Nullable
  public final TextView favoriteRemoveText;

  /**
   * Required, even though the favorite image and text fields above may be null; a tree without
   * this container fails to bind.
   */
  @NonNull
  public final ConstraintLayout readFinishedButtonAddToFavorite;

  @NonNull
  public final ConstraintLayout readFinishedButtonDownload;

  @NonNull
  public final ConstraintLayout readFinishedButtonDownloadFailed;

  @NonNull
  public final ImageView readFinishedButtonDownloadFailedImage;

  @NonNull
  public final TextView readFinishedButtonDownloadFailedText;

  @NonNull
  public final ImageView readFinishedButtonDownloadImage;

  @NonNull
  public final TextView readFinishedButtonDownloadText;

  @NonNull
  public final ConstraintLayout readFinishedButtonReadBegin;

  @NonNull
  public final ImageView readFinishedButtonReadBeginImage;

  /**
   * Required like its add-to-favorite counterpart, whatever the state of the nullable favorite
   * image and text fields.
   */
  @NonNull
  public final ConstraintLayout readFinishedButtonRemoveFromFavorite;

  @NonNull
  public final LinearLayout readFinishedButtons1;

  @NonNull
  public final ConstraintLayout readfinishedReadButton;

  @NonNull
  public final TextView readfinishedReadButtonAttention;

  @NonNull
  public final ImageView readfinishedReadButtonImage;

  @NonNull
  public final TextView readfinishedReadButtonText;

  @NonNull
  public final TextView recommendDescription1;

  @NonNull
  public final TextView recommendDescription2;

  @NonNull
  public final TextView recommendDescription3;

  @NonNull
  public final TextView recommendDescription4;

  @NonNull
  public final TextView recommendDescription5;

  @NonNull
  public final TextView recommendTitle;

  /**
   * The only nullable field outside the favorite group; it is looked up without a check, unlike
   * textNextitem, which follows it.
   */
  @Nullable
  public final RelativeLayout textContainer;

  @NonNull
  public final TextView textNextitem;

  public ReadFinishedAbleToReadBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameBorderImageView bookImage, @NonNull DownloadProgressBarView downloadProgressBar,
      @Nullable ImageView favoriteAddImage, @Nullable TextView favoriteAddText,
      @Nullable ImageView favoriteRemoveImage, @Nullable TextView favoriteRemoveText,
      @NonNull ConstraintLayout readFinishedButtonAddToFavorite,
      @NonNull ConstraintLayout readFinishedButtonDownload,
      @NonNull ConstraintLayout readFinishedButtonDownloadFailed,
      @NonNull ImageView readFinishedButtonDownloadFailedImage,
      @NonNull TextView readFinishedButtonDownloadFailedText,
      @NonNull ImageView readFinishedButtonDownloadImage,
      @NonNull TextView readFinishedButtonDownloadText,
      @NonNull ConstraintLayout readFinishedButtonReadBegin,
      @NonNull ImageView readFinishedButtonReadBeginImage,
      @NonNull ConstraintLayout readFinishedButtonRemoveFromFavorite,
      @NonNull LinearLayout readFinishedButtons1, @NonNull ConstraintLayout readfinishedReadButton,
      @NonNull TextView readfinishedReadButtonAttention,
      @NonNull ImageView readfinishedReadButtonImage, @NonNull TextView readfinishedReadButtonText,
      @NonNull TextView recommendDescription1, @NonNull TextView recommendDescription2,
      @NonNull TextView recommendDescription3, @NonNull TextView recommendDescription4,
      @NonNull TextView recommendDescription5, @NonNull TextView recommendTitle,
      @Nullable RelativeLayout textContainer, @NonNull TextView textNextitem) {
    this.rootView = rootView;
    this.bookImage = bookImage;
    this.downloadProgressBar = downloadProgressBar;
    this.favoriteAddImage = favoriteAddImage;
    this.favoriteAddText = favoriteAddText;
    this.favoriteRemoveImage = favoriteRemoveImage;
    this.favoriteRemoveText = favoriteRemoveText;
    this.readFinishedButtonAddToFavorite = readFinishedButtonAddToFavorite;
    this.readFinishedButtonDownload = readFinishedButtonDownload;
    this.readFinishedButtonDownloadFailed = readFinishedButtonDownloadFailed;
    this.readFinishedButtonDownloadFailedImage = readFinishedButtonDownloadFailedImage;
    this.readFinishedButtonDownloadFailedText = readFinishedButtonDownloadFailedText;
    this.readFinishedButtonDownloadImage = readFinishedButtonDownloadImage;
    this.readFinishedButtonDownloadText = readFinishedButtonDownloadText;
    this.readFinishedButtonReadBegin = readFinishedButtonReadBegin;
    this.readFinishedButtonReadBeginImage = readFinishedButtonReadBeginImage;
    this.readFinishedButtonRemoveFromFavorite = readFinishedButtonRemoveFromFavorite;
    this.readFinishedButtons1 = readFinishedButtons1;
    this.readfinishedReadButton = readfinishedReadButton;
    this.readfinishedReadButtonAttention = readfinishedReadButtonAttention;
    this.readfinishedReadButtonImage = readfinishedReadButtonImage;
    this.readfinishedReadButtonText = readfinishedReadButtonText;
    this.recommendDescription1 = recommendDescription1;
    this.recommendDescription2 = recommendDescription2;
    this.recommendDescription3 = recommendDescription3;
    this.recommendDescription4 = recommendDescription4;
    this.recommendDescription5 = recommendDescription5;
    this.recommendTitle = recommendTitle;
    this.textContainer = textContainer;
    this.textNextitem = textNextitem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument form exists here, so callers must supply parent and the attach flag.
   * attachToParent true with a null parent throws a NullPointerException from addView.
   */
  @NonNull
  public static ReadFinishedAbleToReadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so parent only contributes layout params; the root is attached,
    // if asked, by addView below.
    View root = inflater.inflate(R.layout.garrano_fragment_readfinished_able_to_read, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadFinishedAbleToReadBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The labelled block ends either with the return below or with a break. A break leaves id at
    // the failing view's id, which the code after the block turns into an exception.
    missingId: {
      // bookImage and downloadProgressBar are checked first, so a tree lacking both reports
      // book_image.
      id = R.id.book_image;
      FrameBorderImageView bookImage = ViewBindings.findChildViewById(rootView, id);
      if (bookImage == null) {
        break missingId;
      }

      id = R.id.download_progress_bar;
      DownloadProgressBarView downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      // The four favorite lookups have no null check: an absent view becomes a null field instead
      // of an exception, and binding continues.
      id = R.id.favorite_add_image;
      ImageView favoriteAddImage = ViewBindings.findChildViewById(rootView, id);

      id = R.id.favorite_add_text;
      TextView favoriteAddText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.favorite_remove_image;
      ImageView favoriteRemoveImage = ViewBindings.findChildViewById(rootView, id);

      id = R.id.favorite_remove_text;
      TextView favoriteRemoveText = ViewBindings.findChildViewById(rootView, id);

      // id is reassigned before this required lookup, so a value left by the optional lookups
      // above never reaches the error message. For example, with favorite_remove_text and
      // read_finished_button_add_to_favorite both absent, only the latter is reported.
      id = R.id.read_finished_button_add_to_favorite;
      ConstraintLayout readFinishedButtonAddToFavorite = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedButtonAddToFavorite == null) {
        break missingId;
      }

      id = R.id.read_finished_button_download;
      ConstraintLayout readFinishedButtonDownload = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedButtonDownload == null) {
        break missingId;
      }

      // The download, download-failed and read-begin containers and each of their images and texts
      // are all required, checked one after another in this order.
      id = R.id.read_finished_button_download_failed;
      ConstraintLayout readFinishedButtonDownloadFailed = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedButtonDownloadFailed == null) {
        break missingId;
      }

      id = R.id.read_finished_button_download_failed_image;
      ImageView readFinishedButtonDownloadFailedImage = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedButtonDownloadFailedImage == null) {
        break missingId;
      }

      id = R.id.read_finished_button_download_failed_text;
      TextView readFinishedButtonDownloadFailedText = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedButtonDownloadFailedText == null) {
        break missingId;
      }

      id = R.id.read_finished_button_download_image;
      ImageView readFinishedButtonDownloadImage = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedButtonDownloadImage == null) {
        break missingId;
      }

      id = R.id.read_finished_button_download_text;
      TextView readFinishedButtonDownloadText = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedButtonDownloadText == null) {
        break missingId;
      }

      id = R.id.read_finished_button_read_begin;
      ConstraintLayout readFinishedButtonReadBegin = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedButtonReadBegin == null) {
        break missingId;
      }

      id = R.id.read_finished_button_read_begin_image;
      ImageView readFinishedButtonReadBeginImage = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedButtonReadBeginImage == null) {
        break missingId;
      }

      id = R.id.read_finished_button_remove_from_favorite;
      ConstraintLayout readFinishedButtonRemoveFromFavorite = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedButtonRemoveFromFavorite == null) {
        break missingId;
      }

      id = R.id.read_finished_buttons_1;
      LinearLayout readFinishedButtons1 = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedButtons1 == null) {
        break missingId;
      }

      id = R.id.readfinished_read_button;
      ConstraintLayout readfinishedReadButton = ViewBindings.findChildViewById(rootView, id);
      if (readfinishedReadButton == null) {
        break missingId;
      }

      id = R.id.readfinished_read_button_attention;
      TextView readfinishedReadButtonAttention = ViewBindings.findChildViewById(rootView, id);
      if (readfinishedReadButtonAttention == null) {
        break missingId;
      }

      id = R.id.readfinished_read_button_image;
      ImageView readfinishedReadButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (readfinishedReadButtonImage == null) {
        break missingId;
      }

      id = R.id.readfinished_read_button_text;
      TextView readfinishedReadButtonText = ViewBindings.findChildViewById(rootView, id);
      if (readfinishedReadButtonText == null) {
        break missingId;
      }

      // The five recommendation descriptions are separate required views, checked from 1 to 5. If
      // descriptions 3 and 5 are absent, recommend_description3 is reported.
      id = R.id.recommend_description1;
      TextView recommendDescription1 = ViewBindings.findChildViewById(rootView, id);
      if (recommendDescription1 == null) {
        break missingId;
      }

      id = R.id.recommend_description2;
      TextView recommendDescription2 = ViewBindings.findChildViewById(rootView, id);
      if (recommendDescription2 == null) {
        break missingId;
      }

      id = R.id.recommend_description3;
      TextView recommendDescription3 = ViewBindings.findChildViewById(rootView, id);
      if (recommendDescription3 == null) {
        break missingId;
      }

      id = R.id.recommend_description4;
      TextView recommendDescription4 = ViewBindings.findChildViewById(rootView, id);
      if (recommendDescription4 == null) {
        break missingId;
      }

      id = R.id.recommend_description5;
      TextView recommendDescription5 = ViewBindings.findChildViewById(rootView, id);
      if (recommendDescription5 == null) {
        break missingId;
      }

      id = R.id.recommend_title;
      TextView recommendTitle = ViewBindings.findChildViewById(rootView, id);
      if (recommendTitle == null) {
        break missingId;
      }

      // text_container is optional. id is overwritten right after by the text_nextitem lookup, so
      // an absent container never appears in an error message.
      id = R.id.text_container;
      RelativeLayout textContainer = ViewBindings.findChildViewById(rootView, id);

      // text_nextitem is the last lookup and is required. When it alone is absent, every other
      // view, optional ones included, has already been looked up before the exception.
      id = R.id.text_nextitem;
      TextView textNextitem = ViewBindings.findChildViewById(rootView, id);
      if (textNextitem == null) {
        break missingId;
      }

      // The root is cast only after all required children are found; a root that is not a
      // ConstraintLayout then fails with a ClassCastException instead of the missing-view message.
      return new ReadFinishedAbleToReadBinding((ConstraintLayout) rootView, bookImage,
          downloadProgressBar, favoriteAddImage, favoriteAddText, favoriteRemoveImage,
          favoriteRemoveText, readFinishedButtonAddToFavorite, readFinishedButtonDownload,
          readFinishedButtonDownloadFailed, readFinishedButtonDownloadFailedImage,
          readFinishedButtonDownloadFailedText, readFinishedButtonDownloadImage,
          readFinishedButtonDownloadText, readFinishedButtonReadBegin,
          readFinishedButtonReadBeginImage, readFinishedButtonRemoveFromFavorite,
          readFinishedButtons1, readfinishedReadButton, readfinishedReadButtonAttention,
          readfinishedReadButtonImage, readfinishedReadButtonText, recommendDescription1,
          recommendDescription2, recommendDescription3, recommendDescription4, recommendDescription5,
          recommendTitle, textContainer, textNextitem);
    }
    // Only a required lookup can lead here, and the message carries the resource name of the first
    // one found absent; an absent optional view never produces it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
