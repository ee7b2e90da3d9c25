/*
 * Binds the view_holder_search_list_footer layout to its two image views, to_collapse_icon and
 * to_expand_icon. inflate creates the layout detached, optionally adds it to parent, and passes
 * the root to bind. bind succeeds only when both image views are found under a ConstraintLayout
 * root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class SearchListFooterBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView toCollapseIcon;

  @NonNull
  public final ImageView toExpandIcon;

  public SearchListFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView toCollapseIcon, @NonNull ImageView toExpandIcon) {
    this.rootView = rootView;
    this.toCollapseIcon = toCollapseIcon;
    this.toExpandIcon = toExpandIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * If to_collapse_icon is found but to_expand_icon is not, id still holds R.id.to_expand_icon at
   * the break, so the exception reports that resource name.
   */
  @NonNull
  public static SearchListFooterBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in id.
    int id;
    missingId: {
      id = R.id.to_collapse_icon;
      ImageView toCollapseIcon = ViewBindings.findChildViewById(rootView, id);
      if (toCollapseIcon == null) {
        break missingId;
      }

      id = R.id.to_expand_icon;
      ImageView toExpandIcon = ViewBindings.findChildViewById(rootView, id);
      if (toExpandIcon == null) {
        break missingId;
      }

      // Both image views must exist before this cast runs, and a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new SearchListFooterBinding((ConstraintLayout) rootView, toCollapseIcon, toExpandIcon);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * With attachToParent true the caller must pass a non-null parent, since addView is called on it
   * directly.
   */
  @NonNull
  public static SearchListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_holder_search_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
