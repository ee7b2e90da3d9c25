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
 * Has no inflate; the caller inflates the row and passes its root to bind.
 */
public final class ShelfAddItemBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckedImageView shelfAddCheck;

  @NonNull
  public final LinearLayoutCompat shelfAddCheckArea;

  @NonNull
  public final RelativeLayout layoutShelfCreate;

  @NonNull
  public final TextView shelfAddCount;

  @NonNull
  public final LinearLayoutCompat shelfAddCountArea;

  @NonNull
  public final TextView shelfAddTitle;

  /**
   * Fields drop the image/text prefix of the IDs: shelfAddCheck holds image_shelf_add_check,
   * shelfAddCountArea holds text_shelf_add_count_area, and so on. The area views are
   * LinearLayoutCompat containers, not text or image views.
   */
  public ShelfAddItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckedImageView imageShelfAddCheck,
      @NonNull LinearLayoutCompat imageShelfAddCheckArea,
      @NonNull RelativeLayout layoutShelfCreate, @NonNull TextView textShelfAddCount,
      @NonNull LinearLayoutCompat textShelfAddCountArea, @NonNull TextView textShelfAddTitle) {
    this.rootView = rootView;
    this.shelfAddCheck = imageShelfAddCheck;
    this.shelfAddCheckArea = imageShelfAddCheckArea;
    this.layoutShelfCreate = layoutShelfCreate;
    this.shelfAddCount = textShelfAddCount;
    this.shelfAddCountArea = textShelfAddCountArea;
    this.shelfAddTitle = textShelfAddTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Finds six children in order, and the first missing one throws NullPointerException naming its
   * ID. rootView is cast to ConstraintLayout only after all are found, and another root type
   * throws ClassCastException.
   */
  @NonNull
  public static ShelfAddItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.ViewIds.image_shelf_add_check;
      CheckedImageView imageShelfAddCheck = ViewBindings.findChildViewById(rootView, id);
      if (imageShelfAddCheck == null) {
        break missingId;
      }

      id = R.ViewIds.image_shelf_add_check_area;
      LinearLayoutCompat imageShelfAddCheckArea = ViewBindings.findChildViewById(rootView, id);
      if (imageShelfAddCheckArea == null) {
        break missingId;
      }

      id = R.ViewIds.layout_shelf_create;
      RelativeLayout layoutShelfCreate = ViewBindings.findChildViewById(rootView, id);
      if (layoutShelfCreate == null) {
        break missingId;
      }

      id = R.ViewIds.text_shelf_add_count;
      TextView textShelfAddCount = ViewBindings.findChildViewById(rootView, id);
      if (textShelfAddCount == null) {
        break missingId;
      }

      id = R.ViewIds.text_shelf_add_count_area;
      LinearLayoutCompat textShelfAddCountArea = ViewBindings.findChildViewById(rootView, id);
      if (textShelfAddCountArea == null) {
        break missingId;
      }

      id = R.ViewIds.text_shelf_add_title;
      TextView textShelfAddTitle = ViewBindings.findChildViewById(rootView, id);
      if (textShelfAddTitle == null) {
        break missingId;
      }

      return new ShelfAddItemBinding((ConstraintLayout) rootView, imageShelfAddCheck,
          imageShelfAddCheckArea, layoutShelfCreate, textShelfAddCount, textShelfAddCountArea,
          textShelfAddTitle);
    }
    // The ID left by the failing lookup becomes a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
