/*
 * Gives typed access to the views of a layout whose root is a ConstraintLayout: a CheckedImageView
 * and its container, a RelativeLayout, a count text and its container, and a title text. There is
 * no inflate here, so callers inflate the layout themselves and pass its root to bind. bind finds
 * each child by id in a fixed order and throws a NullPointerException naming the first id it
 * cannot find.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.CheckedImageView;

/**
 * Fields are final and set once in the constructor, which checks nothing; bind is the path that
 * verifies each view exists.
 */
public final class ShelfAddChildBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckedImageView imageShelfAddCheck;

  @NonNull
  public final LinearLayoutCompat imageShelfAddCheckArea;

  @NonNull
  public final RelativeLayout layoutShelfCreate;

  @NonNull
  public final TextView textShelfAddCount;

  @NonNull
  public final LinearLayoutCompat textShelfAddCountArea;

  @NonNull
  public final TextView textShelfAddTitle;

  /**
   * Fields are named after the IDs: imageShelfAddCheck holds image_shelf_add_check,
   * textShelfAddCountArea holds text_shelf_add_count_area, and so on. The area views are
   * LinearLayoutCompat containers, not text or image views.
   */
  public ShelfAddChildBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckedImageView imageShelfAddCheck,
      @NonNull LinearLayoutCompat imageShelfAddCheckArea,
      @NonNull RelativeLayout layoutShelfCreate, @NonNull TextView textShelfAddCount,
      @NonNull LinearLayoutCompat textShelfAddCountArea, @NonNull TextView textShelfAddTitle) {
    this.rootView = rootView;
    this.imageShelfAddCheck = imageShelfAddCheck;
    this.imageShelfAddCheckArea = imageShelfAddCheckArea;
    this.layoutShelfCreate = layoutShelfCreate;
    this.textShelfAddCount = textShelfAddCount;
    this.textShelfAddCountArea = textShelfAddCountArea;
    this.textShelfAddTitle = textShelfAddTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must already be inflated and must be a ConstraintLayout, since it is cast when the
   * binding is built.
   */
  @NonNull
  public static ShelfAddChildBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out of this labelled block with id still set, skipping the
    // rest and the return; for example, a missing layout_shelf_create means text_shelf_add_count
    // and the two lookups after it never run.
    missingId: {
      id = R.id.image_shelf_add_check;
      CheckedImageView imageShelfAddCheck = ViewBindings.findChildViewById(rootView, id);
      if (imageShelfAddCheck == null) {
        break missingId;
      }

      id = R.id.image_shelf_add_check_area;
      LinearLayoutCompat imageShelfAddCheckArea = ViewBindings.findChildViewById(rootView, id);
      if (imageShelfAddCheckArea == null) {
        break missingId;
      }

      id = R.id.layout_shelf_create;
      RelativeLayout layoutShelfCreate = ViewBindings.findChildViewById(rootView, id);
      if (layoutShelfCreate == null) {
        break missingId;
      }

      id = R.id.text_shelf_add_count;
      TextView textShelfAddCount = ViewBindings.findChildViewById(rootView, id);
      if (textShelfAddCount == null) {
        break missingId;
      }

      id = R.id.text_shelf_add_count_area;
      LinearLayoutCompat textShelfAddCountArea = ViewBindings.findChildViewById(rootView, id);
      if (textShelfAddCountArea == null) {
        break missingId;
      }

      id = R.id.text_shelf_add_title;
      TextView textShelfAddTitle = ViewBindings.findChildViewById(rootView, id);
      if (textShelfAddTitle == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed.
      return new ShelfAddChildBinding((ConstraintLayout) rootView, imageShelfAddCheck,
          imageShelfAddCheckArea, layoutShelfCreate, textShelfAddCount, textShelfAddCountArea,
          textShelfAddTitle);
    }
    // getResourceName gives the failing id's full package:type/entry name, so the message names
    // the view, for example one ending in id/image_shelf_add_check_area.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
