/*
 * Gives typed access to the view_wishitem_list_sub layout, a ConstraintLayout root holding a
 * LinearLayout, a RecyclerView, a TextView and an ImageView. inflate builds the layout and passes
 * it to bind, which finds the four children by id and constructs the binding, or throws naming the
 * first child it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class WishItemListSubBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout noItem;

  @NonNull
  public final RecyclerView viewRecycler;

  @NonNull
  public final TextView wishNotExistDescription;

  @NonNull
  public final ImageView wishNotExistImg;

  /**
   * Stores the views as given without checks; bind is the path that ensures each one is non-null
   * and comes from the same root.
   */
  public WishItemListSubBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout noItem,
      @NonNull RecyclerView viewRecycler, @NonNull TextView wishNotExistDescription,
      @NonNull ImageView wishNotExistImg) {
    this.rootView = rootView;
    this.noItem = noItem;
    this.viewRecycler = viewRecycler;
    this.wishNotExistDescription = wishNotExistDescription;
    this.wishNotExistImg = wishNotExistImg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent only supplies layout parameters during inflation. The root is added to it afterwards
   * when attachToParent is true, which requires parent to be non-null.
   */
  @NonNull
  public static WishItemListSubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_wishitem_list_sub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks no_item, view_recycler, wish_not_exist_description and wish_not_exist_img in that
   * order. A null result breaks out with id still naming that view, and the ConstraintLayout cast
   * runs only once all four are found.
   */
  @NonNull
  public static WishItemListSubBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.no_item;
      LinearLayout noItem = ViewBindings.findChildViewById(rootView, id);
      if (noItem == null) {
        break missingId;
      }

      id = R.id.view_recycler;
      RecyclerView viewRecycler = ViewBindings.findChildViewById(rootView, id);
      if (viewRecycler == null) {
        break missingId;
      }

      id = R.id.wish_not_exist_description;
      TextView wishNotExistDescription = ViewBindings.findChildViewById(rootView, id);
      if (wishNotExistDescription == null) {
        break missingId;
      }

      id = R.id.wish_not_exist_img;
      ImageView wishNotExistImg = ViewBindings.findChildViewById(rootView, id);
      if (wishNotExistImg == null) {
        break missingId;
      }

      return new WishItemListSubBinding((ConstraintLayout) rootView, noItem, viewRecycler,
          wishNotExistDescription, wishNotExistImg);
    }
    // Resolves the failed id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
