/*
 * Wraps an already inflated book item layout, holding typed references to its author, title and
 * wish-list count text views and its framed thumbnail image. The static bind method finds each
 * child by id beneath the given root, stops at the first one absent, and builds the binding around
 * the root cast to ConstraintLayout only when all five are present. No inflate method exists here,
 * so callers must inflate the layout themselves and pass its root to bind.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.FrameBorderImageView;

public final class BookItemViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView textAuthorName;

  @NonNull
  public final TextView textAuthorOther;

  @NonNull
  public final TextView textItemTitle;

  @NonNull
  public final TextView textWishListCount;

  @NonNull
  public final FrameBorderImageView thumbnailImage;

  public BookItemViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView textAuthorName, @NonNull TextView textAuthorOther,
      @NonNull TextView textItemTitle, @NonNull TextView textWishListCount,
      @NonNull FrameBorderImageView thumbnailImage) {
    this.rootView = rootView;
    this.textAuthorName = textAuthorName;
    this.textAuthorOther = textAuthorOther;
    this.textItemTitle = textItemTitle;
    this.textWishListCount = textWishListCount;
    this.thumbnailImage = thumbnailImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookItemViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failing view can be named in the exception.
    int id;
    // A break is the only way out of this block to the throw below; a full pass returns from
    // inside it. If text_author_name is present but text_author_other is not, the break leaves id
    // at text_author_other and the message names it.
    missingId: {
      id = R.id.text_author_name;
      TextView textAuthorName = ViewBindings.findChildViewById(rootView, id);
      if (textAuthorName == null) {
        break missingId;
      }

      id = R.id.text_author_other;
      TextView textAuthorOther = ViewBindings.findChildViewById(rootView, id);
      if (textAuthorOther == null) {
        break missingId;
      }

      id = R.id.text_item_title;
      TextView textItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (textItemTitle == null) {
        break missingId;
      }

      id = R.id.text_wish_list_count;
      TextView textWishListCount = ViewBindings.findChildViewById(rootView, id);
      if (textWishListCount == null) {
        break missingId;
      }

      id = R.id.thumbnail_image;
      FrameBorderImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // five children were found.
      return new BookItemViewBinding((ConstraintLayout) rootView, textAuthorName, textAuthorOther,
          textItemTitle, textWishListCount, thumbnailImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
