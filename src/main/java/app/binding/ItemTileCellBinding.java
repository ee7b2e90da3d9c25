/*
 * Holds typed references to the children of the view_item_tile_cell layout, so a caller binds once
 * and then sets text, images and states through fields. inflate builds the tree without attaching
 * it, optionally adds it to the parent, and passes it to bind. bind searches for 29 children in
 * alphabetical field order and stops at the first one that is missing, throwing with that id's
 * resource name. The root must be a ConstraintLayout because the constructor call casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

/**
 * Unlike the info detail holder, every field here is required, including all four guide lines, so
 * a layout variant lacking any of them cannot be bound.
 */
public final class ItemTileCellBinding implements ViewBinding {
  /**
   * The cell's root, returned by getRoot, and the view a caller attaches to a parent.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView arrowPlane;

  @NonNull
  public final ConstraintLayout balloonArea;

  @NonNull
  public final ConstraintLayout downloadFailed;

  @NonNull
  public final ImageView downloadFailedImage;

  @NonNull
  public final ConstraintLayout downloadIcon;

  @NonNull
  public final ImageView downloadImage;

  /**
   * Declared with a project view class, so if the id belonged to a view of another class, the
   * assignment in bind would fail with ClassCastException rather than the missing-view exception.
   * The same holds for every field typed narrower than View.
   */
  @NonNull
  public final DownloadProgressBarView downloadProgressBar;

  @NonNull
  public final FrameLayout dummyItem;

  /**
   * The start and end guide lines and their wide counterparts are all looked up as required views,
   * so none is null after bind.
   */
  @NonNull
  public final Guideline endGuideLine;

  @NonNull
  public final Guideline endGuideLineWide;

  /**
   * expiredHeart and heart are both CheckedImageView, and each has its own ConstraintLayout
   * wrapper field. bind requires all four.
   */
  @NonNull
  public final CheckedImageView expiredHeart;

  @NonNull
  public final ConstraintLayout expiredHeartLayout;

  @NonNull
  public final TextView expiredText;

  @NonNull
  public final CheckedImageView heart;

  @NonNull
  public final ConstraintLayout heartLayout;

  @NonNull
  public final MaxTwoLinesTextView itemName;

  @NonNull
  public final FrameLayout itemOption;

  @NonNull
  public final TextView leftLabel;

  @NonNull
  public final TextView leftPlane;

  @NonNull
  public final TextView ranking;

  @NonNull
  public final ConstraintLayout readButton;

  @NonNull
  public final ImageView readImage;

  @NonNull
  public final TextView rightLabel;

  @NonNull
  public final TextView rightPlane;

  @NonNull
  public final TextView sale;

  @NonNull
  public final Guideline startGuideLine;

  @NonNull
  public final Guideline startGuideLineWide;

  @NonNull
  public final FrameBorderImageView thumbnail;

  @NonNull
  public final TextView underPlane;

  /**
   * Takes the 30 views in the same order as the field declarations. bind passes them positionally,
   * so reordering parameters without updating that call would silently swap views of the same
   * type, such as the many TextView arguments.
   */
  public ItemTileCellBinding(@NonNull ConstraintLayout rootView, @NonNull TextView arrowPlane,
      @NonNull ConstraintLayout balloonArea, @NonNull ConstraintLayout downloadFailed,
      @NonNull ImageView downloadFailedImage, @NonNull ConstraintLayout downloadIcon,
      @NonNull ImageView downloadImage, @NonNull DownloadProgressBarView downloadProgressBar,
      @NonNull FrameLayout dummyItem, @NonNull Guideline endGuideLine,
      @NonNull Guideline endGuideLineWide, @NonNull CheckedImageView expiredHeart,
      @NonNull ConstraintLayout expiredHeartLayout, @NonNull TextView expiredText,
      @NonNull CheckedImageView heart, @NonNull ConstraintLayout heartLayout,
      @NonNull MaxTwoLinesTextView itemName, @NonNull FrameLayout itemOption,
      @NonNull TextView leftLabel, @NonNull TextView leftPlane, @NonNull TextView ranking,
      @NonNull ConstraintLayout readButton, @NonNull ImageView readImage,
      @NonNull TextView rightLabel, @NonNull TextView rightPlane, @NonNull TextView sale,
      @NonNull Guideline startGuideLine, @NonNull Guideline startGuideLineWide,
      @NonNull FrameBorderImageView thumbnail, @NonNull TextView underPlane) {
    this.rootView = rootView;
    this.arrowPlane = arrowPlane;
    this.balloonArea = balloonArea;
    this.downloadFailed = downloadFailed;
    this.downloadFailedImage = downloadFailedImage;
    this.downloadIcon = downloadIcon;
    this.downloadImage = downloadImage;
    this.downloadProgressBar = downloadProgressBar;
    this.dummyItem = dummyItem;
    this.endGuideLine = endGuideLine;
    this.endGuideLineWide = endGuideLineWide;
    this.expiredHeart = expiredHeart;
    this.expiredHeartLayout = expiredHeartLayout;
    this.expiredText = expiredText;
    this.heart = heart;
    this.heartLayout = heartLayout;
    this.itemName = itemName;
    this.itemOption = itemOption;
    this.leftLabel = leftLabel;
    this.leftPlane = leftPlane;
    this.ranking = ranking;
    this.readButton = readButton;
    this.readImage = readImage;
    this.rightLabel = rightLabel;
    this.rightPlane = rightPlane;
    this.sale = sale;
    this.startGuideLine = startGuideLine;
    this.startGuideLineWide = startGuideLineWide;
    this.thumbnail = thumbnail;
    this.underPlane = underPlane;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers get the root without
   * casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTileCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent supply layout parameters while
    // keeping the add a separate, optional step.
    View root = inflater.inflate(R.layout.view_item_tile_cell, parent, false);
    // parent is dereferenced only here, so a null parent is accepted when attachToParent is false
    // but fails when it is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTileCellBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after a break it holds the id of the first missing
    // child. With every view present except item_tile_cell_sale, the 24 earlier lookups succeed
    // and the message names that sale resource.
    missingId: {
      id = R.id.item_tile_cell_arrow_plane;
      TextView arrowPlane = ViewBindings.findChildViewById(rootView, id);
      if (arrowPlane == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_balloon_area;
      ConstraintLayout balloonArea = ViewBindings.findChildViewById(rootView, id);
      if (balloonArea == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_download_failed;
      ConstraintLayout downloadFailed = ViewBindings.findChildViewById(rootView, id);
      if (downloadFailed == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_download_failed_image;
      ImageView downloadFailedImage = ViewBindings.findChildViewById(rootView, id);
      if (downloadFailedImage == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_download_icon;
      ConstraintLayout downloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (downloadIcon == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_download_image;
      ImageView downloadImage = ViewBindings.findChildViewById(rootView, id);
      if (downloadImage == null) {
        break missingId;
      }

      // The progress bar is required like the other download views. All five download-related
      // views must exist even if a cell never shows them.
      id = R.id.item_tile_cell_download_progress_bar;
      DownloadProgressBarView downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_dummy_item;
      FrameLayout dummyItem = ViewBindings.findChildViewById(rootView, id);
      if (dummyItem == null) {
        break missingId;
      }

      // Both guide line pairs are checked like any other child, so a layout variant without them
      // fails here rather than binding a null.
      id = R.id.item_tile_cell_end_guide_line;
      Guideline endGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (endGuideLine == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_end_guide_line_wide;
      Guideline endGuideLineWide = ViewBindings.findChildViewById(rootView, id);
      if (endGuideLineWide == null) {
        break missingId;
      }

      // The two heart views and their layouts are checked in alphabetical order, not paired, so a
      // missing expiredHeartLayout is reported before a missing heart.
      id = R.id.item_tile_cell_expired_heart;
      CheckedImageView expiredHeart = ViewBindings.findChildViewById(rootView, id);
      if (expiredHeart == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_expired_heart_layout;
      ConstraintLayout expiredHeartLayout = ViewBindings.findChildViewById(rootView, id);
      if (expiredHeartLayout == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_expired_text;
      TextView expiredText = ViewBindings.findChildViewById(rootView, id);
      if (expiredText == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_heart;
      CheckedImageView heart = ViewBindings.findChildViewById(rootView, id);
      if (heart == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_heart_layout;
      ConstraintLayout heartLayout = ViewBindings.findChildViewById(rootView, id);
      if (heartLayout == null) {
        break missingId;
      }

      // Typed as MaxTwoLinesTextView, so this id must map to that class in the layout or the
      // assignment throws.
      id = R.id.item_tile_cell_item_name;
      MaxTwoLinesTextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_item_option;
      FrameLayout itemOption = ViewBindings.findChildViewById(rootView, id);
      if (itemOption == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_left_label;
      TextView leftLabel = ViewBindings.findChildViewById(rootView, id);
      if (leftLabel == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_left_plane;
      TextView leftPlane = ViewBindings.findChildViewById(rootView, id);
      if (leftPlane == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_ranking;
      TextView ranking = ViewBindings.findChildViewById(rootView, id);
      if (ranking == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_read_button;
      ConstraintLayout readButton = ViewBindings.findChildViewById(rootView, id);
      if (readButton == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_read_image;
      ImageView readImage = ViewBindings.findChildViewById(rootView, id);
      if (readImage == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_right_label;
      TextView rightLabel = ViewBindings.findChildViewById(rootView, id);
      if (rightLabel == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_right_plane;
      TextView rightPlane = ViewBindings.findChildViewById(rootView, id);
      if (rightPlane == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_sale;
      TextView sale = ViewBindings.findChildViewById(rootView, id);
      if (sale == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_start_guide_line;
      Guideline startGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (startGuideLine == null) {
        break missingId;
      }

      id = R.id.item_tile_cell_start_guide_line_wide;
      Guideline startGuideLineWide = ViewBindings.findChildViewById(rootView, id);
      if (startGuideLineWide == null) {
        break missingId;
      }

      // Typed as FrameBorderImageView, so this id must map to that class in the layout or the
      // assignment throws.
      id = R.id.item_tile_cell_thumbnail;
      FrameBorderImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // This is the last lookup. Reaching the return means all 29 children were found.
      id = R.id.item_tile_cell_under_plane;
      TextView underPlane = ViewBindings.findChildViewById(rootView, id);
      if (underPlane == null) {
        break missingId;
      }

      // The root is cast here, after all 29 lookups, so a missing child is reported before a wrong
      // root type would be.
      return new ItemTileCellBinding((ConstraintLayout) rootView, arrowPlane, balloonArea,
          downloadFailed, downloadFailedImage, downloadIcon, downloadImage, downloadProgressBar,
          dummyItem, endGuideLine, endGuideLineWide, expiredHeart, expiredHeartLayout, expiredText,
          heart, heartLayout, itemName, itemOption, leftLabel, leftPlane, ranking, readButton,
          readImage, rightLabel, rightPlane, sale, startGuideLine, startGuideLineWide, thumbnail,
          underPlane);
    }
    // Reached only through a break. getResourceName turns the stored id into a package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException even though nothing null was dereferenced,
    // so callers catching by type must catch that class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
