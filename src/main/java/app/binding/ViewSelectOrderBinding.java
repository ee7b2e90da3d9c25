/*
 * Binds the view_select_order layout to typed handles for an order container and a title view. Its
 * LinearLayout root also serves as halfModalContentLayout. inflate builds the layout and calls
 * bind, which finds the two children by id and throws, naming the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HalfModalTitleView;

public final class ViewSelectOrderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * This is the same object as rootView. bind fills it by casting the root, not by a lookup, so
   * the missing-view message never names it.
   */
  @NonNull
  public final LinearLayout halfModalContentLayout;

  @NonNull
  public final LinearLayout orderView;

  @NonNull
  public final HalfModalTitleView titleView;

  public ViewSelectOrderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout halfModalContentLayout, @NonNull LinearLayout orderView,
      @NonNull HalfModalTitleView titleView) {
    this.rootView = rootView;
    this.halfModalContentLayout = halfModalContentLayout;
    this.orderView = orderView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSelectOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params from parent. If
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.view_select_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSelectOrderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // This cast runs before any lookup. A root that is not a LinearLayout therefore throws
      // ClassCastException here, instead of the missing-view message.
      LinearLayout halfModalContentLayout = (LinearLayout) rootView;

      id = R.id.order_view;
      LinearLayout orderView = ViewBindings.findChildViewById(rootView, id);
      if (orderView == null) {
        break missingId;
      }

      // title_view is checked after order_view, so when both are absent only order_view is named.
      id = R.id.title_view;
      HalfModalTitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new ViewSelectOrderBinding((LinearLayout) rootView, halfModalContentLayout, orderView,
          titleView);
    }
    // id holds R.id.order_view or R.id.title_view, whichever lookup broke out, and is turned into
    // its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
