/*
 * Wraps a layout whose only bound child is a TabLayout. bind looks it up under the given root and
 * throws, naming tab_layout, if it is absent.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.lanretix.android.lismobookstore.R;

public final class TabLayoutBinding implements ViewBinding {

  @NonNull
  public final View rootView;

  @NonNull
  public final TabLayout tabLayout;

  public TabLayoutBinding(@NonNull View rootView, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TabLayoutBinding bind(@NonNull View rootView) {
    // A single lookup needs no labeled block, so the error is raised in place. The root stays an
    // untyped View, so no cast can fail.
    int id = R.id.tab_layout;
    TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
    if (tabLayout == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new TabLayoutBinding(rootView, tabLayout);
  }
}
