/*
 * Holds typed references to the views of one book list row and builds them from a row view that
 * has already been inflated. A caller passes the row's root to bind and gets back a holder whose
 * fields point at the star, thumbnail, spacer, the text fields and the lock icon. The holder keeps
 * no other state. Because bind either finds every required child or throws, an instance built
 * through bind never carries a null view.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.CheckedImageView;
import com.lanretix.android.lismobookstore.scene.component.FrameBorderImageView;

public final class BookListItemBinding implements ViewBinding {

  /**
   * The row's root exactly as passed to bind; getRoot returns it unchanged, and it stays a plain
   * View because bind never casts it.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final CheckedImageView imageStar;

  @NonNull
  public final FrameBorderImageView imageThumbnail;

  @NonNull
  public final Space space;

  @NonNull
  public final TextView textAuthorName;

  @NonNull
  public final TextView textCount;

  @NonNull
  public final TextView textLabel;

  @NonNull
  public final TextView textOtherAuthor;

  @NonNull
  public final TextView textTitleName;

  @NonNull
  public final ImageView titleLockIcon;

  /**
   * Stores the given views without checking them; bind is the path that guarantees each one is
   * non-null.
   */
  public BookListItemBinding(@NonNull View rootView, @NonNull CheckedImageView imageStar,
      @NonNull FrameBorderImageView imageThumbnail, @NonNull Space space,
      @NonNull TextView textAuthorName, @NonNull TextView textCount, @NonNull TextView textLabel,
      @NonNull TextView textOtherAuthor, @NonNull TextView textTitleName,
      @NonNull ImageView titleLockIcon) {
    this.rootView = rootView;
    this.imageStar = imageStar;
    this.imageThumbnail = imageThumbnail;
    this.space = space;
    this.textAuthorName = textAuthorName;
    this.textCount = textCount;
    this.textLabel = textLabel;
    this.textOtherAuthor = textOtherAuthor;
    this.textTitleName = textTitleName;
    this.titleLockIcon = titleLockIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BookListItemBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that, after a break, it still holds the resource
    // id of the lookup that failed, and the error message can name it.
    int id;
    missingId: {
      id = R.id.image_star;
      // Each lookup returns null when no child has that id, and the checks run in a fixed order,
      // so the first absent view ends the search. For example, if image_star is found but
      // image_thumbnail is not, id stays at R.id.image_thumbnail and the later views are never
      // searched.
      CheckedImageView imageStar = ViewBindings.findChildViewById(rootView, id);
      if (imageStar == null) {
        break missingId;
      }

      id = R.id.image_thumbnail;
      FrameBorderImageView imageThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageThumbnail == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.text_author_name;
      TextView textAuthorName = ViewBindings.findChildViewById(rootView, id);
      if (textAuthorName == null) {
        break missingId;
      }

      id = R.id.text_count;
      TextView textCount = ViewBindings.findChildViewById(rootView, id);
      if (textCount == null) {
        break missingId;
      }

      id = R.id.text_label;
      TextView textLabel = ViewBindings.findChildViewById(rootView, id);
      if (textLabel == null) {
        break missingId;
      }

      id = R.id.text_other_author;
      TextView textOtherAuthor = ViewBindings.findChildViewById(rootView, id);
      if (textOtherAuthor == null) {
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

      return new BookListItemBinding(rootView, imageStar, imageThumbnail, space, textAuthorName,
          textCount, textLabel, textOtherAuthor, textTitleName, titleLockIcon);
    }
    // getResourceName turns the id into a readable name of the form package:id/entry, so in the
    // example above the message ends in id/image_thumbnail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
