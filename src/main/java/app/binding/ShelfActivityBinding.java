/*
 * Binds the shelf screen, whose root is a drawer layout holding a content frame, two progress
 * areas, a filter setting view, a global menu and a search header. inflate inflates without
 * attaching, optionally adds the root to the parent, and hands it to bind. bind looks up six
 * children by id in a fixed order, takes the drawer from the root itself instead of a lookup, and
 * builds the binding only when every child is present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.FilterSettingView;
import com.lanretix.android.lismobookstore.scene.component.HeaderSearchView;
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuView;

public final class ShelfActivityBinding implements ViewBinding {
  @NonNull
  public final DrawerLayout rootView;

  @NonNull
  public final LinearLayout bookappProgressArea;

  @NonNull
  public final LinearLayout bookappProgressbarArea;

  @NonNull
  public final FrameLayout contentsView;

  /**
   * Holds the same object as rootView, since bind fills both from the root.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FilterSettingView filterSettingView;

  @NonNull
  public final GlobalMenuView globalMenu;

  @NonNull
  public final HeaderSearchView headerSearch;

  public ShelfActivityBinding(@NonNull DrawerLayout rootView,
      @NonNull LinearLayout bookappProgressArea, @NonNull LinearLayout bookappProgressbarArea,
      @NonNull FrameLayout contentsView, @NonNull DrawerLayout drawerLayout,
      @NonNull FilterSettingView filterSettingView, @NonNull GlobalMenuView globalMenu,
      @NonNull HeaderSearchView headerSearch) {
    this.rootView = rootView;
    this.bookappProgressArea = bookappProgressArea;
    this.bookappProgressbarArea = bookappProgressbarArea;
    this.contentsView = contentsView;
    this.drawerLayout = drawerLayout;
    this.filterSettingView = filterSettingView;
    this.globalMenu = globalMenu;
    this.headerSearch = headerSearch;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShelfActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, so the root gets no layout params
    // from the inflater.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShelfActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so the returned view is the drawer root that bind expects; a true
    // attachToParent then requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.activity_shelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShelfActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.bookapp_progress_area;
      LinearLayout bookappProgressArea = ViewBindings.findChildViewById(rootView, id);
      if (bookappProgressArea == null) {
        break missingId;
      }

      id = R.id.bookapp_progressbar_area;
      LinearLayout bookappProgressbarArea = ViewBindings.findChildViewById(rootView, id);
      if (bookappProgressbarArea == null) {
        break missingId;
      }

      id = R.id.contents_view;
      FrameLayout contentsView = ViewBindings.findChildViewById(rootView, id);
      if (contentsView == null) {
        break missingId;
      }

      // The root view itself is the drawer layout.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // The drawer was taken from the root just before this, because findChildViewById searches
      // only the root's children and their descendants, never the root; a root that is not a
      // DrawerLayout throws ClassCastException there, before this lookup runs.
      id = R.id.filter_setting_view;
      FilterSettingView filterSettingView = ViewBindings.findChildViewById(rootView, id);
      if (filterSettingView == null) {
        break missingId;
      }

      id = R.id.global_menu;
      GlobalMenuView globalMenu = ViewBindings.findChildViewById(rootView, id);
      if (globalMenu == null) {
        break missingId;
      }

      id = R.id.header_search;
      HeaderSearchView headerSearch = ViewBindings.findChildViewById(rootView, id);
      if (headerSearch == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; a missing global_menu, for example, breaks out
      // with id set to it, and the message names global_menu.
      return new ShelfActivityBinding((DrawerLayout) rootView, bookappProgressArea,
          bookappProgressbarArea, contentsView, drawerLayout, filterSettingView, globalMenu,
          headerSearch);
    }
    // getResourceName maps the failing id to its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
