/*
 * Binds the edit-shelf-list screen, a LinearLayout root that holds a header and a RecyclerView.
 * inflate loads activity_edit_shelf_list and hands the root to bind, which finds both children or
 * throws, naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;

/**
 * Handles the view binding for the XML file <br>
 *   activity_edit_shelf_list.xml
 */
public final class EditShelfListBinding implements ViewBinding {

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final HeaderView headerView;

  /**
   * Same object as rootView; bind fills it by casting the root, not by searching for a child.
   */
  @NonNull
  public final LinearLayout layoutEditShelfBase;

  @NonNull
  public final RecyclerView recyclerView;

  public EditShelfListBinding(@NonNull LinearLayout rootView, @NonNull HeaderView headerView,
      @NonNull LinearLayout layoutEditShelfBase, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.layoutEditShelfBase = layoutEditShelfBase;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditShelfListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header_view;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so id still holds R.id.header_view here. A root of
      // any other type throws ClassCastException.
      LinearLayout layoutEditShelfBase = (LinearLayout) rootView;

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new EditShelfListBinding((LinearLayout) rootView, headerView, layoutEditShelfBase,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static EditShelfListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params written on the root in the layout file are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditShelfListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the layout params match it. The view is then added by hand,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_edit_shelf_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
