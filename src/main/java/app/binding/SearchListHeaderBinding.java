/*
 * Builds or wraps a header row whose root is a ConstraintLayout holding a title TextView and a
 * Space. inflate creates the tree from its layout resource and passes it to bind. bind looks up
 * both children by id and throws with the first id it cannot find, so a returned binding has every
 * field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class SearchListHeaderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView textSearchListTitle;

  @NonNull
  public final Space topSpace;

  public SearchListHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView textSearchListTitle, @NonNull Space topSpace) {
    this.rootView = rootView;
    this.textSearchListTitle = textSearchListTitle;
    this.topSpace = topSpace;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching false lets the parent supply layout params for the root.
    // Attaching is then done by hand, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.view_holder_search_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchListHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing child view, keeping its id for the error.
    int id;
    missingId: {
      id = R.id.text_search_list_title;
      TextView textSearchListTitle = ViewBindings.findChildViewById(rootView, id);
      if (textSearchListTitle == null) {
        break missingId;
      }

      id = R.id.top_space;
      Space topSpace = ViewBindings.findChildViewById(rootView, id);
      if (topSpace == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout; any other root type throws
      // ClassCastException here, after both lookups have succeeded.
      return new SearchListHeaderBinding((ConstraintLayout) rootView, textSearchListTitle,
          topSpace);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
