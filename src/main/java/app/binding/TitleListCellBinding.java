/*
 * Binds the title list cell layout to typed fields: a ConstraintLayout root plus twenty-two child
 * views, made up of text views, image views, nested layouts and several app-specific view classes.
 * inflate creates the view tree and hands it to bind. bind looks up every child by ID in a fixed
 * order and builds the binding only when all of them are found. Otherwise it throws a
 * NullPointerException naming the first missing ID. All fields are final and set once by the
 * constructor, so a binding always refers to one view tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.CheckedImageView;
import com.lanretix.android.lismobookstore.scene.component.DownloadProgressBarView;
import com.lanretix.android.lismobookstore.scene.component.FrameBorderImageView;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. Views are exposed as
 * public final fields rather than getters.
 */
public final class TitleListCellBinding implements ViewBinding {
  /**
   * The cell's outermost view. bind casts the passed root to this type, so the layout's root
   * element must be a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Typed only as View, so a view of any class carrying this ID satisfies bind.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView titleListCellAuthorName;

  @NonNull
  public final TextView titleListCellBooksCount;

  @NonNull
  public final TextView titleListCellButtonFollow;

  /**
   * An app-specific type. The generic lookup in bind is cast to it on assignment, so a view with
   * this ID but a different class raises a ClassCastException instead of the missing-ID error.
   */
  @NonNull
  public final CheckedImageView titleListCellButtonStar;

  @NonNull
  public final TextView titleListCellCategory;

  /**
   * A ConstraintLayout nested inside the root. It is found by ID like the other children, not
   * taken from the root.
   */
  @NonNull
  public final ConstraintLayout titleListCellDownload;

  @NonNull
  public final ImageView titleListCellDownloadIcon;

  @NonNull
  public final RelativeLayout titleListCellDownloadIconImageArea;

  @NonNull
  public final DownloadProgressBarView titleListCellDownloadProgressBar;

  @NonNull
  public final TextView titleListCellDownloadText;

  @NonNull
  public final TextView titleListCellExpired;

  @NonNull
  public final TextView titleListCellLeftLabel;

  @NonNull
  public final ImageView titleListCellLockIcon;

  @NonNull
  public final TextView titleListCellNotPurchased;

  @NonNull
  public final TextView titleListCellOtherAuthor;

  @NonNull
  public final TextView titleListCellRightLabel;

  @NonNull
  public final RelativeLayout titleListCellRightTopArea;

  @NonNull
  public final FrameBorderImageView titleListCellThumbnail;

  @NonNull
  public final ImageView titleListCellThumbnailShadow;

  @NonNull
  public final TextView titleListCellTitleName;

  @NonNull
  public final CheckedImageView titleListCellViewCheck;

  /**
   * Only stores references and performs no lookups. Apart from the annotations, nothing here
   * checks that the views are non-null or belong to the same tree, so callers that skip bind must
   * ensure this themselves.
   */
  public TitleListCellBinding(@NonNull ConstraintLayout rootView, @NonNull View dividerView,
      @NonNull TextView titleListCellAuthorName, @NonNull TextView titleListCellBooksCount,
      @NonNull TextView titleListCellButtonFollow, @NonNull CheckedImageView titleListCellButtonStar,
      @NonNull TextView titleListCellCategory, @NonNull ConstraintLayout titleListCellDownload,
      @NonNull ImageView titleListCellDownloadIcon,
      @NonNull RelativeLayout titleListCellDownloadIconImageArea,
      @NonNull DownloadProgressBarView titleListCellDownloadProgressBar,
      @NonNull TextView titleListCellDownloadText, @NonNull TextView titleListCellExpired,
      @NonNull TextView titleListCellLeftLabel, @NonNull ImageView titleListCellLockIcon,
      @NonNull TextView titleListCellNotPurchased, @NonNull TextView titleListCellOtherAuthor,
      @NonNull TextView titleListCellRightLabel,
      @NonNull RelativeLayout titleListCellRightTopArea,
      @NonNull FrameBorderImageView titleListCellThumbnail,
      @NonNull ImageView titleListCellThumbnailShadow, @NonNull TextView titleListCellTitleName,
      @NonNull CheckedImageView titleListCellViewCheck) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.titleListCellAuthorName = titleListCellAuthorName;
    this.titleListCellBooksCount = titleListCellBooksCount;
    this.titleListCellButtonFollow = titleListCellButtonFollow;
    this.titleListCellButtonStar = titleListCellButtonStar;
    this.titleListCellCategory = titleListCellCategory;
    this.titleListCellDownload = titleListCellDownload;
    this.titleListCellDownloadIcon = titleListCellDownloadIcon;
    this.titleListCellDownloadIconImageArea = titleListCellDownloadIconImageArea;
    this.titleListCellDownloadProgressBar = titleListCellDownloadProgressBar;
    this.titleListCellDownloadText = titleListCellDownloadText;
    this.titleListCellExpired = titleListCellExpired;
    this.titleListCellLeftLabel = titleListCellLeftLabel;
    this.titleListCellLockIcon = titleListCellLockIcon;
    this.titleListCellNotPurchased = titleListCellNotPurchased;
    this.titleListCellOtherAuthor = titleListCellOtherAuthor;
    this.titleListCellRightLabel = titleListCellRightLabel;
    this.titleListCellRightTopArea = titleListCellRightTopArea;
    this.titleListCellThumbnail = titleListCellThumbnail;
    this.titleListCellThumbnailShadow = titleListCellThumbnailShadow;
    this.titleListCellTitleName = titleListCellTitleName;
    this.titleListCellViewCheck = titleListCellViewCheck;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout given to the constructor, which is the view a parent or
    // list adapter attaches.
    return rootView;
  }

  @NonNull
  public static TitleListCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent, when present, only supplies layout parameters. The
    // explicit addView below does the attaching, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_title_list_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleListCellBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the error path after it can still read the ID that
    // failed.
    int id;
    // Every failed lookup breaks to the end of this block, skipping the constructor and reaching
    // the exception below. A full successful pass returns from inside and never gets there.
    missingId: {
      // Lookups run in field order and stop at the first miss, so only one absent ID is reported.
      // For example, with divider_view present and title_list_cell_author_name absent, the second
      // check breaks out and the message names the author-name ID. Later IDs are never examined.
      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.title_list_cell_author_name;
      TextView titleListCellAuthorName = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellAuthorName == null) {
        break missingId;
      }

      id = R.id.title_list_cell_books_count;
      TextView titleListCellBooksCount = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellBooksCount == null) {
        break missingId;
      }

      id = R.id.title_list_cell_button_follow;
      TextView titleListCellButtonFollow = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellButtonFollow == null) {
        break missingId;
      }

      id = R.id.title_list_cell_button_star;
      CheckedImageView titleListCellButtonStar = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellButtonStar == null) {
        break missingId;
      }

      id = R.id.title_list_cell_category;
      TextView titleListCellCategory = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellCategory == null) {
        break missingId;
      }

      id = R.id.title_list_cell_download;
      ConstraintLayout titleListCellDownload = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellDownload == null) {
        break missingId;
      }

      id = R.id.title_list_cell_download_icon;
      ImageView titleListCellDownloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellDownloadIcon == null) {
        break missingId;
      }

      id = R.id.title_list_cell_download_icon_image_area;
      RelativeLayout titleListCellDownloadIconImageArea = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellDownloadIconImageArea == null) {
        break missingId;
      }

      id = R.id.title_list_cell_download_progress_bar;
      // Another app-specific class. A view with this ID of a different type fails with a
      // ClassCastException here rather than reaching the missing-ID message.
      DownloadProgressBarView titleListCellDownloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellDownloadProgressBar == null) {
        break missingId;
      }

      id = R.id.title_list_cell_download_text;
      TextView titleListCellDownloadText = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellDownloadText == null) {
        break missingId;
      }

      id = R.id.title_list_cell_expired;
      TextView titleListCellExpired = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellExpired == null) {
        break missingId;
      }

      id = R.id.title_list_cell_left_label;
      TextView titleListCellLeftLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellLeftLabel == null) {
        break missingId;
      }

      id = R.id.title_list_cell_lock_icon;
      ImageView titleListCellLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellLockIcon == null) {
        break missingId;
      }

      id = R.id.title_list_cell_not_purchased;
      TextView titleListCellNotPurchased = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellNotPurchased == null) {
        break missingId;
      }

      id = R.id.title_list_cell_other_author;
      TextView titleListCellOtherAuthor = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellOtherAuthor == null) {
        break missingId;
      }

      id = R.id.title_list_cell_right_label;
      TextView titleListCellRightLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellRightLabel == null) {
        break missingId;
      }

      id = R.id.title_list_cell_right_top_area;
      RelativeLayout titleListCellRightTopArea = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellRightTopArea == null) {
        break missingId;
      }

      id = R.id.title_list_cell_thumbnail;
      FrameBorderImageView titleListCellThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellThumbnail == null) {
        break missingId;
      }

      id = R.id.title_list_cell_thumbnail_shadow;
      ImageView titleListCellThumbnailShadow = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellThumbnailShadow == null) {
        break missingId;
      }

      id = R.id.title_list_cell_title_name;
      TextView titleListCellTitleName = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellTitleName == null) {
        break missingId;
      }

      id = R.id.title_list_cell_view_check;
      CheckedImageView titleListCellViewCheck = ViewBindings.findChildViewById(rootView, id);
      if (titleListCellViewCheck == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups returned non-null. Casting rootView throws a
      // ClassCastException if the root is not a ConstraintLayout.
      return new TitleListCellBinding((ConstraintLayout) rootView, dividerView,
          titleListCellAuthorName, titleListCellBooksCount, titleListCellButtonFollow,
          titleListCellButtonStar, titleListCellCategory, titleListCellDownload,
          titleListCellDownloadIcon, titleListCellDownloadIconImageArea,
          titleListCellDownloadProgressBar, titleListCellDownloadText, titleListCellExpired,
          titleListCellLeftLabel, titleListCellLockIcon, titleListCellNotPurchased,
          titleListCellOtherAuthor, titleListCellRightLabel, titleListCellRightTopArea,
          titleListCellThumbnail, titleListCellThumbnailShadow, titleListCellTitleName,
          titleListCellViewCheck);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name so the message is
    // readable. It throws Resources.NotFoundException if the ID cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    // The absence of a required view is reported as a NullPointerException, in line with the
    // non-null contract declared on every field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
