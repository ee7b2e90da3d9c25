/*
 * Binds the series-follow layout to typed fields for a header, a text view and a RecyclerView.
 * inflate builds the tree under an optional parent and passes it to bind, which looks up each
 * child in turn and either builds the binding or throws an exception naming the first child not
 * found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;

/**
 * Binding for garrano_fragment_series_follow. All three child views are required, so none of the
 * fields is null.
 */
public final class SeriesFollowBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final TextView notListText;

  @NonNull
  public final RecyclerView viewRecycler;

  public SeriesFollowBinding(@NonNull ConstraintLayout rootView, @NonNull HeaderView headerView,
      @NonNull TextView notListText, @NonNull RecyclerView viewRecycler) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.notListText = notListText;
    this.viewRecycler = viewRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeriesFollowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens through addView, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.garrano_fragment_series_follow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeriesFollowBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so that a break leaves it holding the missing view's ID;
    // with header_view present and view_recycler absent, the message names view_recycler.
    missingId: {
      id = R.id.header_view;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.not_list_text;
      TextView notListText = ViewBindings.findChildViewById(rootView, id);
      if (notListText == null) {
        break missingId;
      }

      id = R.id.view_recycler;
      RecyclerView viewRecycler = ViewBindings.findChildViewById(rootView, id);
      if (viewRecycler == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout without a check, so a different root type throws
      // ClassCastException here.
      return new SeriesFollowBinding((ConstraintLayout) rootView, headerView, notListText,
          viewRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
