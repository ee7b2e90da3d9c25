/*
 * Binds the garrano_fragment_setting_file_save layout, a ConstraintLayout root with a header and a
 * RecyclerView. inflate creates the tree unattached, adds it to parent only when asked, and hands
 * it to bind. bind looks up the header first and the list second.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;

/**
 * Holder for garrano_fragment_setting_file_save. Both children are required, and bind throws if
 * either is missing.
 */
public final class SettingFileSaveBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final HeaderView headerView;

  /**
   * A RecyclerView shows nothing until the caller sets a layout manager and adapter. This holder
   * only exposes the reference.
   */
  @NonNull
  public final RecyclerView recyclerView;

  public SettingFileSaveBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderView headerView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingFileSaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets it supply layout parameters without adding the
    // view. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.garrano_fragment_setting_file_save, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingFileSaveBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // header_view is checked first, so when both children are missing the message names
      // header_view, not recycler_view.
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

      // The root is cast only after both lookups succeed, so a missing child is reported before a
      // wrong root type.
      return new SettingFileSaveBinding((ConstraintLayout) rootView, headerView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
