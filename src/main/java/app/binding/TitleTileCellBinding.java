/*
 * Binds the view_title_tile_cell layout, a ConstraintLayout tile, to final fields for its band and
 * band text, check view, download area with icon, progress bar and text, item name, lock icon,
 * thumbnail with shadow, and two guidelines. inflate builds the root detached with parent-derived
 * layout parameters, attaches it only when attachToParent is true, and then calls bind. bind
 * resolves thirteen required children in a fixed order, each reached only if the one before was
 * found. It throws a NullPointerException naming the first absent id, so every field of a returned
 * binding refers to a found view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.CheckedImageView;
import com.lanretix.android.lismobookstore.scene.component.DownloadProgressBarView;
import com.lanretix.android.lismobookstore.scene.component.FrameBorderImageView;
import com.lanretix.android.lismobookstore.scene.component.MaxTwoLinesTextView;

public final class TitleTileCellBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout titleTileCellBand;

  @NonNull
  public final TextView titleTileCellBandText;

  @NonNull
  public final CheckedImageView titleTileCellButtonCheck;

  @NonNull
  public final ConstraintLayout titleTileCellDownload;

  @NonNull
  public final ImageView titleTileCellDownloadIcon;

  @NonNull
  public final DownloadProgressBarView titleTileCellDownloadProgressBar;

  @NonNull
  public final TextView titleTileCellDownloadText;

  /**
   * Guidelines are looked up like any other child, so removing one from the layout makes bind
   * throw even though a Guideline draws nothing.
   */
  @NonNull
  public final Guideline titleTileCellEndGuideLine;

  @NonNull
  public final MaxTwoLinesTextView titleTileCellItemName;

  @NonNull
  public final ImageView titleTileCellLockIcon;

  @NonNull
  public final Guideline titleTileCellStartGuideLine;

  @NonNull
  public final FrameBorderImageView titleTileCellThumbnail;

  @NonNull
  public final ImageView titleTileCellThumbnailShadow;

  /**
   * Takes fourteen views by position; several share a type (ConstraintLayout, TextView, ImageView,
   * Guideline), so swapped arguments still compile and must be matched against the field names.
   */
  public TitleTileCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout titleTileCellBand, @NonNull TextView titleTileCellBandText,
      @NonNull CheckedImageView titleTileCellButtonCheck,
      @NonNull ConstraintLayout titleTileCellDownload, @NonNull ImageView titleTileCellDownloadIcon,
      @NonNull DownloadProgressBarView titleTileCellDownloadProgressBar,
      @NonNull TextView titleTileCellDownloadText, @NonNull Guideline titleTileCellEndGuideLine,
      @NonNull MaxTwoLinesTextView titleTileCellItemName,
      @NonNull ImageView titleTileCellLockIcon,
      @NonNull Guideline titleTileCellStartGuideLine,
      @NonNull FrameBorderImageView titleTileCellThumbnail,
      @NonNull ImageView titleTileCellThumbnailShadow) {
    this.rootView = rootView;
    this.titleTileCellBand = titleTileCellBand;
    this.titleTileCellBandText = titleTileCellBandText;
    this.titleTileCellButtonCheck = titleTileCellButtonCheck;
    this.titleTileCellDownload = titleTileCellDownload;
    this.titleTileCellDownloadIcon = titleTileCellDownloadIcon;
    this.titleTileCellDownloadProgressBar = titleTileCellDownloadProgressBar;
    this.titleTileCellDownloadText = titleTileCellDownloadText;
    this.titleTileCellEndGuideLine = titleTileCellEndGuideLine;
    this.titleTileCellItemName = titleTileCellItemName;
    this.titleTileCellLockIcon = titleTileCellLockIcon;
    this.titleTileCellStartGuideLine = titleTileCellStartGuideLine;
    this.titleTileCellThumbnail = titleTileCellThumbnail;
    this.titleTileCellThumbnailShadow = titleTileCellThumbnailShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * If attachToParent is true with a null parent, addView throws NullPointerException; with false,
   * parent only supplies layout parameters and may be null.
   */
  @NonNull
  public static TitleTileCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_title_tile_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleTileCellBinding bind(@NonNull View rootView) {
    int id;
    // A break exits the labelled block and skips the return below, leaving id at the view that was
    // not found.
    missingId: {
      id = R.id.title_tile_cell_band;
      ConstraintLayout titleTileCellBand = ViewBindings.findChildViewById(rootView, id);
      if (titleTileCellBand == null) {
        break missingId;
      }

      id = R.id.title_tile_cell_band_text;
      TextView titleTileCellBandText = ViewBindings.findChildViewById(rootView, id);
      if (titleTileCellBandText == null) {
        break missingId;
      }

      id = R.id.title_tile_cell_button_check;
      CheckedImageView titleTileCellButtonCheck = ViewBindings.findChildViewById(rootView, id);
      if (titleTileCellButtonCheck == null) {
        break missingId;
      }

      id = R.id.title_tile_cell_download;
      ConstraintLayout titleTileCellDownload = ViewBindings.findChildViewById(rootView, id);
      if (titleTileCellDownload == null) {
        break missingId;
      }

      id = R.id.title_tile_cell_download_icon;
      ImageView titleTileCellDownloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleTileCellDownloadIcon == null) {
        break missingId;
      }

      id = R.id.title_tile_cell_download_progress_bar;
      DownloadProgressBarView titleTileCellDownloadProgressBar =
          ViewBindings.findChildViewById(rootView, id);
      if (titleTileCellDownloadProgressBar == null) {
        break missingId;
      }

      id = R.id.title_tile_cell_download_text;
      TextView titleTileCellDownloadText = ViewBindings.findChildViewById(rootView, id);
      if (titleTileCellDownloadText == null) {
        break missingId;
      }

      // The end guideline is searched before the item name and the start guideline after it; this
      // order only decides which id is reported when several views are missing.
      id = R.id.title_tile_cell_end_guide_line;
      Guideline titleTileCellEndGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (titleTileCellEndGuideLine == null) {
        break missingId;
      }

      id = R.id.title_tile_cell_item_name;
      MaxTwoLinesTextView titleTileCellItemName = ViewBindings.findChildViewById(rootView, id);
      if (titleTileCellItemName == null) {
        break missingId;
      }

      id = R.id.title_tile_cell_lock_icon;
      ImageView titleTileCellLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleTileCellLockIcon == null) {
        break missingId;
      }

      id = R.id.title_tile_cell_start_guide_line;
      Guideline titleTileCellStartGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (titleTileCellStartGuideLine == null) {
        break missingId;
      }

      id = R.id.title_tile_cell_thumbnail;
      FrameBorderImageView titleTileCellThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (titleTileCellThumbnail == null) {
        break missingId;
      }

      id = R.id.title_tile_cell_thumbnail_shadow;
      ImageView titleTileCellThumbnailShadow = ViewBindings.findChildViewById(rootView, id);
      if (titleTileCellThumbnailShadow == null) {
        break missingId;
      }

      // The cast on rootView is the last step, so a root that is not a ConstraintLayout surfaces
      // as ClassCastException only after all thirteen children were found.
      return new TitleTileCellBinding((ConstraintLayout) rootView, titleTileCellBand,
          titleTileCellBandText, titleTileCellButtonCheck, titleTileCellDownload,
          titleTileCellDownloadIcon, titleTileCellDownloadProgressBar, titleTileCellDownloadText,
          titleTileCellEndGuideLine, titleTileCellItemName, titleTileCellLockIcon,
          titleTileCellStartGuideLine, titleTileCellThumbnail, titleTileCellThumbnailShadow);
    }
    // Example: if the layout lacked title_tile_cell_lock_icon but had every view checked before
    // it, id ends at that id and the message ends with id/title_tile_cell_lock_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
