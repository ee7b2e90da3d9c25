/*
 * Binds a thumbnail view that holds a FrameBorderImageView and a lock icon ImageView. It offers
 * only bind, with no inflate, so the caller must already have the view. The root is kept as a
 * plain View with no cast, so bind accepts a root of any class.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.FrameBorderImageView;

/**
 * ViewBinding for a thumbnail view with a title lock icon.
 */
public final class ThumbnailHolderBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final FrameBorderImageView imageThumbnail;

  @NonNull
  public final ImageView titleLockIcon;

  public ThumbnailHolderBinding(@NonNull View rootView,
      @NonNull FrameBorderImageView imageThumbnail, @NonNull ImageView titleLockIcon) {
    this.rootView = rootView;
    this.imageThumbnail = imageThumbnail;
    this.titleLockIcon = titleLockIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ThumbnailHolderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before each lookup, so on a break it holds the id that could not be found.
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

      // No cast is applied to the root here, unlike the other bindings. The root passes through as
      // the View it was given.
      return new ThumbnailHolderBinding(rootView, imageThumbnail, titleLockIcon);
    }
    // Reached only through a break. The resource name of the failing id is put into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
