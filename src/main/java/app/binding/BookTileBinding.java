/*
 * Keeps final references to ten views of one inflated tile layout: the root plus nine children
 * found by id. bind is the only factory here. It looks the children up in a fixed order and hands
 * them with the root to the constructor, and from then on the fields never change. The first child
 * that cannot be found stops the lookup and becomes a NullPointerException naming that id's
 * resource. No inflate method exists here, so callers inflate the layout themselves, pass the root
 * to bind, and get that same root back from getRoot.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.CheckedImageView;
import com.lanretix.android.lismobookstore.scene.component.DownloadProgressBarView;
import com.lanretix.android.lismobookstore.scene.component.FrameBorderImageView;

public final class BookTileBinding implements ViewBinding {
  /**
   * Declared as plain View, so bind needs no cast and accepts a root of any view class.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final ConstraintLayout downloadFailedIcon;

  @NonNull
  public final ImageView downloadFailedImage;

  @NonNull
  public final FrameLayout downloadIcon;

  @NonNull
  public final DownloadProgressBarView downloadProgressBarTile;

  @NonNull
  public final ConstraintLayout downloadedIcon;

  @NonNull
  public final ImageView downloadedImage;

  @NonNull
  public final CheckedImageView imageCheck;

  @NonNull
  public final FrameBorderImageView imageThumbnail;

  @NonNull
  public final ImageView titleLockIcon;

  /**
   * Stores each argument as given without checking it; the non-null guarantee on every field comes
   * from bind, which reaches this call only once all nine lookups have succeeded.
   */
  public BookTileBinding(@NonNull View rootView, @NonNull ConstraintLayout downloadFailedIcon,
      @NonNull ImageView downloadFailedImage, @NonNull FrameLayout downloadIcon,
      @NonNull DownloadProgressBarView downloadProgressBarTile,
      @NonNull ConstraintLayout downloadedIcon, @NonNull ImageView downloadedImage,
      @NonNull CheckedImageView imageCheck, @NonNull FrameBorderImageView imageThumbnail,
      @NonNull ImageView titleLockIcon) {
    this.rootView = rootView;
    this.downloadFailedIcon = downloadFailedIcon;
    this.downloadFailedImage = downloadFailedImage;
    this.downloadIcon = downloadIcon;
    this.downloadProgressBarTile = downloadProgressBarTile;
    this.downloadedIcon = downloadedIcon;
    this.downloadedImage = downloadedImage;
    this.imageCheck = imageCheck;
    this.imageThumbnail = imageThumbnail;
    this.titleLockIcon = titleLockIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Each lookup searches inside rootView and yields null when the id is not found there, so
   * rootView must already contain the whole inflated tile.
   */
  @NonNull
  public static BookTileBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    // A break from any check jumps past the return to the throw below, with id still holding the
    // one that failed; e.g. if image_check and title_lock_icon are both absent, only image_check
    // is reported because it is checked first.
    missingId: {
      id = R.id.download_failed_icon;
      ConstraintLayout downloadFailedIcon = ViewBindings.findChildViewById(rootView, id);
      if (downloadFailedIcon == null) {
        break missingId;
      }

      id = R.id.download_failed_image;
      ImageView downloadFailedImage = ViewBindings.findChildViewById(rootView, id);
      if (downloadFailedImage == null) {
        break missingId;
      }

      id = R.id.download_icon;
      FrameLayout downloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (downloadIcon == null) {
        break missingId;
      }

      id = R.id.download_progress_bar_tile;
      DownloadProgressBarView downloadProgressBarTile = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBarTile == null) {
        break missingId;
      }

      id = R.id.downloaded_icon;
      ConstraintLayout downloadedIcon = ViewBindings.findChildViewById(rootView, id);
      if (downloadedIcon == null) {
        break missingId;
      }

      id = R.id.downloaded_image;
      ImageView downloadedImage = ViewBindings.findChildViewById(rootView, id);
      if (downloadedImage == null) {
        break missingId;
      }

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

      id = R.id.title_lock_icon;
      ImageView titleLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleLockIcon == null) {
        break missingId;
      }

      return new BookTileBinding(rootView, downloadFailedIcon, downloadFailedImage, downloadIcon,
          downloadProgressBarTile, downloadedIcon, downloadedImage, imageCheck, imageThumbnail,
          titleLockIcon);
    }
    // getResourceName gives the package:type/entry form, so the message ends with something like
    // id/download_icon rather than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
