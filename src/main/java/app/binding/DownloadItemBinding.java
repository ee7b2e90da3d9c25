/*
 * Resolves and holds typed references to fifteen views identified by fixed resource ids inside an
 * already-built view hierarchy. Callers pass a root view to the static bind method. It looks up
 * each id in a fixed order and either returns a new binding whose public final fields point at
 * those views, or throws as soon as one is absent. Unlike the other bindings here it offers no
 * inflate method, so the caller must inflate or obtain the root itself, and the root may be of any
 * View type.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.CheckedImageView;
import com.lanretix.android.lismobookstore.scene.component.DownloadProgressBarView;
import com.lanretix.android.lismobookstore.scene.component.FrameBorderImageView;

public final class DownloadItemBinding implements ViewBinding {
  /**
   * The root passed to bind, kept as a plain View because bind never casts it; getRoot returns
   * this same instance unchanged.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final ConstraintLayout downloadButton;

  @NonNull
  public final ConstraintLayout downloadFailedButton;

  @NonNull
  public final DownloadProgressBarView downloadProgressBar;

  @NonNull
  public final ConstraintLayout downloadedButton;

  @NonNull
  public final CheckedImageView imageCheck;

  @NonNull
  public final FrameBorderImageView imageThumbnail;

  @NonNull
  public final Space spaceEnd;

  @NonNull
  public final Space spaceStart;

  @NonNull
  public final TextView textAuthorName;

  @NonNull
  public final TextView textOtherAuthor;

  @NonNull
  public final TextView textSpace;

  @NonNull
  public final TextView textTitleName;

  @NonNull
  public final ImageView titleLockIcon;

  @NonNull
  public final View viewEditDivider;

  @NonNull
  public final RelativeLayout viewImageCheck;

  /**
   * Assigns each argument to its field without checks; only bind verifies that every view exists,
   * so direct callers must supply non-null views themselves.
   */
  public DownloadItemBinding(@NonNull View rootView, @NonNull ConstraintLayout downloadButton,
      @NonNull ConstraintLayout downloadFailedButton,
      @NonNull DownloadProgressBarView downloadProgressBar,
      @NonNull ConstraintLayout downloadedButton, @NonNull CheckedImageView imageCheck,
      @NonNull FrameBorderImageView imageThumbnail, @NonNull Space spaceEnd,
      @NonNull Space spaceStart, @NonNull TextView textAuthorName, @NonNull TextView textOtherAuthor,
      @NonNull TextView textSpace, @NonNull TextView textTitleName, @NonNull ImageView titleLockIcon,
      @NonNull View viewEditDivider, @NonNull RelativeLayout viewImageCheck) {
    this.rootView = rootView;
    this.downloadButton = downloadButton;
    this.downloadFailedButton = downloadFailedButton;
    this.downloadProgressBar = downloadProgressBar;
    this.downloadedButton = downloadedButton;
    this.imageCheck = imageCheck;
    this.imageThumbnail = imageThumbnail;
    this.spaceEnd = spaceEnd;
    this.spaceStart = spaceStart;
    this.textAuthorName = textAuthorName;
    this.textOtherAuthor = textOtherAuthor;
    this.textSpace = textSpace;
    this.textTitleName = textTitleName;
    this.titleLockIcon = titleLockIcon;
    this.viewEditDivider = viewEditDivider;
    this.viewImageCheck = viewImageCheck;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Looks up the fifteen ids below rootView and builds the binding, so later access through the
   * fields needs no further tree searches. Throws NullPointerException naming the first absent id.
   */
  @NonNull
  public static DownloadItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below while id
    // still holds the failing id; the block itself can only end in the return, so reaching the
    // code after it always means a view was missing.
    missingId: {
      id = R.id.download_button;
      // The result type is inferred from the variable, so a view with this id but of an unrelated
      // class fails here with ClassCastException rather than taking the missing-view path.
      ConstraintLayout downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.download_failed_button;
      ConstraintLayout downloadFailedButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadFailedButton == null) {
        break missingId;
      }

      id = R.id.download_progress_bar;
      DownloadProgressBarView downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      id = R.id.downloaded_button;
      ConstraintLayout downloadedButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadedButton == null) {
        break missingId;
      }

      // Lookups run in field order, which fixes which id is reported when several are missing: if
      // both image_check and text_title_name are absent, only image_check is named.
      id = R.id.image_check;
      CheckedImageView imageCheck = ViewBindings.findChildViewById(rootView, id);
      if (imageCheck == null) {
        break missingId;
      }

      id = R.id.image_thumbnail;
      FrameBorderImageView imageThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageThumbnail == null) {
        break missingId;
      }

      id = R.id.space_end;
      Space spaceEnd = ViewBindings.findChildViewById(rootView, id);
      if (spaceEnd == null) {
        break missingId;
      }

      id = R.id.space_start;
      Space spaceStart = ViewBindings.findChildViewById(rootView, id);
      if (spaceStart == null) {
        break missingId;
      }

      id = R.id.text_author_name;
      TextView textAuthorName = ViewBindings.findChildViewById(rootView, id);
      if (textAuthorName == null) {
        break missingId;
      }

      id = R.id.text_other_author;
      TextView textOtherAuthor = ViewBindings.findChildViewById(rootView, id);
      if (textOtherAuthor == null) {
        break missingId;
      }

      id = R.id.text_space;
      TextView textSpace = ViewBindings.findChildViewById(rootView, id);
      if (textSpace == null) {
        break missingId;
      }

      id = R.id.text_title_name;
      TextView textTitleName = ViewBindings.findChildViewById(rootView, id);
      if (textTitleName == null) {
        break missingId;
      }

      id = R.id.title_lock_icon;
      ImageView titleLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleLockIcon == null) {
        break missingId;
      }

      id = R.id.view_edit_divider;
      View viewEditDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewEditDivider == null) {
        break missingId;
      }

      id = R.id.view_image_check;
      RelativeLayout viewImageCheck = ViewBindings.findChildViewById(rootView, id);
      if (viewImageCheck == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null views, so every @NonNull field of
      // the new binding holds a real view.
      return new DownloadItemBinding(rootView, downloadButton, downloadFailedButton,
          downloadProgressBar, downloadedButton, imageCheck, imageThumbnail, spaceEnd, spaceStart,
          textAuthorName, textOtherAuthor, textSpace, textTitleName, titleLockIcon, viewEditDivider,
          viewImageCheck);
    }
    // Turns the numeric id into its full resource name in package:type/entry form for the message;
    // for example, if the lookup for spaceEnd is the first to fail, id equals R.id.space_end and
    // the message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
