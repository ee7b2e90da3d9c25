/*
 * Binds the three children of view_filter_label, a layout that inflate adds straight into a
 * caller-given parent, so the parent itself serves as the root. bind looks up a text view, a close
 * button and a label by id and throws for the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class FilterLabelViewBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final TextView changeFilterView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView labelView;

  public FilterLabelViewBinding(@NonNull View rootView, @NonNull TextView changeFilterView,
      @NonNull ImageButton closeButton, @NonNull TextView labelView) {
    this.rootView = rootView;
    this.changeFilterView = changeFilterView;
    this.closeButton = closeButton;
    this.labelView = labelView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterLabelViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // A null parent is rejected with the message "parent" before any inflation, because binding
    // runs on parent itself.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent this call attaches the inflated views to it, which is why bind then
    // searches parent instead of the returned view.
    inflater.inflate(R.layout.view_filter_label, parent);
    return bind(parent);
  }

  @NonNull
  public static FilterLabelViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups stop at the first absence, so with both close_button and label_view absent only
    // close_button is named in the exception.
    missingId: {
      id = R.id.change_filter_view;
      TextView changeFilterView = ViewBindings.findChildViewById(rootView, id);
      if (changeFilterView == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.label_view;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      return new FilterLabelViewBinding(rootView, changeFilterView, closeButton, labelView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
