/*
 * Binds a shelf-add layout with a ConstraintLayout root to typed fields for its list and its
 * scroll area. Only bind is offered, so the caller inflates the view first and passes in its root.
 * Both children are required: if either lookup fails, bind throws a NullPointerException naming
 * the missing ID.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class ShelfAddBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat shelfAddList;

  @NonNull
  public final NestedScrollView shelfAddScrollArea;

  public ShelfAddBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat shelfAddList, @NonNull NestedScrollView shelfAddScrollArea) {
    this.rootView = rootView;
    this.shelfAddList = shelfAddList;
    this.shelfAddScrollArea = shelfAddScrollArea;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShelfAddBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      // The list is looked up first, so when both views are absent the exception names the list's
      // ID.
      id = R.id.shelf_add_list;
      LinearLayoutCompat shelfAddList = ViewBindings.findChildViewById(rootView, id);
      if (shelfAddList == null) {
        break missingId;
      }

      id = R.id.shelf_add_scroll_area;
      NestedScrollView shelfAddScrollArea = ViewBindings.findChildViewById(rootView, id);
      if (shelfAddScrollArea == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new ShelfAddBinding((ConstraintLayout) rootView, shelfAddList, shelfAddScrollArea);
    }
    // id still holds the ID whose lookup failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
