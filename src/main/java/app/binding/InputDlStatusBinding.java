/*
 * Binds a LinearLayout root holding a HeaderView and a RecyclerView, and keeps direct references
 * to both. The one-argument inflate delegates to the three-argument one, which inflates the
 * resource and hands the root to bind. bind finds both children in order and throws for the first
 * one that is absent. So a binding it returns always has both fields set.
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
 * ViewBinding for the activity_input_dl_status layout.
 */
public final class InputDlStatusBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RecyclerView recyclerView;

  public InputDlStatusBinding(@NonNull LinearLayout rootView, @NonNull HeaderView headerView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputDlStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the caller must add the
    // returned root to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputDlStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot makes the inflater return the layout root, not the parent.
    // When attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_input_dl_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputDlStatusBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The header is looked up first, so if both children were missing, the exception would name
      // the header id.
      id = R.id.header_view;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast of the root to LinearLayout throws ClassCastException if the bound view has
      // another type.
      return new InputDlStatusBinding((LinearLayout) rootView, headerView, recyclerView);
    }
    // Only reached after a break, when id holds the id of the lookup that returned null. The
    // resource name of that id goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
