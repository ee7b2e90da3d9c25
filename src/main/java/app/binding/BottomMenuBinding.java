/*
 * Binds the view_bottom_menu layout to typed, non-null view fields, so callers can reach its app
 * bar, scroll area, header, title and shelf controls without doing their own lookups. A caller
 * either uses inflate, which builds the layout and hands its root to bind, or calls bind directly
 * on a root it already holds. bind looks up each child by id in a fixed order and stops at the
 * first one that is absent, throwing with that id's resource name. The constructor receives the
 * views only when every lookup has succeeded. The root CoordinatorLayout is stored twice, as
 * rootView and as bottomMenu.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HalfModalTitleView;
import com.lanretix.android.lismobookstore.scene.component.LayoutTextView;
import com.lanretix.android.lismobookstore.scene.component.ObservableNestedScrollView;
import com.lanretix.android.lismobookstore.scene.component.SlideInOutAnimationLayout;

/**
 * Every field is final and assigned once in the constructor, so the references held by an instance
 * never change after construction.
 */
public final class BottomMenuBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayoutCompat bottomAppBar;

  @NonNull
  public final LinearLayoutCompat bottomLayoutContainer;

  /**
   * This is the same object as rootView. bind fills it by casting the root instead of searching
   * for it, so the missing-view message can never name it.
   */
  @NonNull
  public final CoordinatorLayout bottomMenu;

  @NonNull
  public final LinearLayoutCompat customView;

  @NonNull
  public final LinearLayout halfModalContentLayout;

  @NonNull
  public final ImageButton headerBottomArrow;

  @NonNull
  public final ImageButton headerBottomArrowDummy;

  @NonNull
  public final LayoutTextView headerTitle;

  @NonNull
  public final ObservableNestedScrollView nestedScroll;

  @NonNull
  public final SlideInOutAnimationLayout shelfAddButtonArea;

  @NonNull
  public final HalfModalTitleView titleView;

  @NonNull
  public final LinearLayoutCompat viewShelfViewClose;

  @NonNull
  public final LinearLayoutCompat viewTitleAddFromShelf;

  @NonNull
  public final AppCompatTextView viewTitleAddFromShelfText;

  public BottomMenuBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull LinearLayoutCompat bottomAppBar,
      @NonNull LinearLayoutCompat bottomLayoutContainer,
      @NonNull CoordinatorLayout bottomMenu, @NonNull LinearLayoutCompat customView,
      @NonNull LinearLayout halfModalContentLayout, @NonNull ImageButton headerBottomArrow,
      @NonNull ImageButton headerBottomArrowDummy, @NonNull LayoutTextView headerTitle,
      @NonNull ObservableNestedScrollView nestedScroll,
      @NonNull SlideInOutAnimationLayout shelfAddButtonArea, @NonNull HalfModalTitleView titleView,
      @NonNull LinearLayoutCompat viewShelfViewClose,
      @NonNull LinearLayoutCompat viewTitleAddFromShelf,
      @NonNull AppCompatTextView viewTitleAddFromShelfText) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bottomAppBar = bottomAppBar;
    this.bottomLayoutContainer = bottomLayoutContainer;
    this.bottomMenu = bottomMenu;
    this.customView = customView;
    this.halfModalContentLayout = halfModalContentLayout;
    this.headerBottomArrow = headerBottomArrow;
    this.headerBottomArrowDummy = headerBottomArrowDummy;
    this.headerTitle = headerTitle;
    this.nestedScroll = nestedScroll;
    this.shelfAddButtonArea = shelfAddButtonArea;
    this.titleView = titleView;
    this.viewShelfViewClose = viewShelfViewClose;
    this.viewTitleAddFromShelf = viewTitleAddFromShelf;
    this.viewTitleAddFromShelfText = viewTitleAddFromShelfText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build the root's layout params
    // from parent, yet it still returns the inflated root rather than parent. With a null parent,
    // the root's layout_ attributes are not turned into params.
    View root = inflater.inflate(R.layout.view_bottom_menu, parent, false);
    // Attaching is done by hand here. When attachToParent is true, parent must be non-null because
    // addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws with the root already added to parent.
    return bind(root);
  }

  /**
   * The root itself must be a CoordinatorLayout, and every listed id must appear among its
   * descendants. Views found before a failed lookup are held only in locals and are dropped.
   */
  @NonNull
  public static BottomMenuBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The block ends either in the return or in a break, so the code after it runs only when a
    // view is missing.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_app_bar;
      LinearLayoutCompat bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.bottom_layout_container;
      LinearLayoutCompat bottomLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayoutContainer == null) {
        break missingId;
      }

      // The root is cast, not searched for. If the root is not a CoordinatorLayout, this line
      // throws ClassCastException before the remaining lookups, instead of the missing-view
      // message.
      CoordinatorLayout bottomMenu = (CoordinatorLayout) rootView;

      id = R.id.custom_view;
      LinearLayoutCompat customView = ViewBindings.findChildViewById(rootView, id);
      if (customView == null) {
        break missingId;
      }

      id = R.id.half_modal_content_layout;
      LinearLayout halfModalContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (halfModalContentLayout == null) {
        break missingId;
      }

      id = R.id.header_bottom_arrow;
      ImageButton headerBottomArrow = ViewBindings.findChildViewById(rootView, id);
      if (headerBottomArrow == null) {
        break missingId;
      }

      id = R.id.header_bottom_arrow_dummy;
      ImageButton headerBottomArrowDummy = ViewBindings.findChildViewById(rootView, id);
      if (headerBottomArrowDummy == null) {
        break missingId;
      }

      id = R.id.header_title;
      LayoutTextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.nested_scroll;
      ObservableNestedScrollView nestedScroll = ViewBindings.findChildViewById(rootView, id);
      if (nestedScroll == null) {
        break missingId;
      }

      id = R.id.shelf_add_button_area;
      SlideInOutAnimationLayout shelfAddButtonArea = ViewBindings.findChildViewById(rootView, id);
      if (shelfAddButtonArea == null) {
        break missingId;
      }

      id = R.id.title_view;
      HalfModalTitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.view_shelf_view_close;
      LinearLayoutCompat viewShelfViewClose = ViewBindings.findChildViewById(rootView, id);
      if (viewShelfViewClose == null) {
        break missingId;
      }

      id = R.id.view_title_add_from_shelf;
      LinearLayoutCompat viewTitleAddFromShelf = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleAddFromShelf == null) {
        break missingId;
      }

      // This is the last of fourteen lookups. Reaching the return below means none of them came
      // back null.
      id = R.id.view_title_add_from_shelf_text;
      AppCompatTextView viewTitleAddFromShelfText = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleAddFromShelfText == null) {
        break missingId;
      }

      // rootView is cast again for the constructor and also passed as bottomMenu, so both fields
      // point at the same view.
      return new BottomMenuBinding((CoordinatorLayout) rootView, appBarLayout, bottomAppBar,
          bottomLayoutContainer, bottomMenu, customView, halfModalContentLayout, headerBottomArrow,
          headerBottomArrowDummy, headerTitle, nestedScroll, shelfAddButtonArea, titleView,
          viewShelfViewClose, viewTitleAddFromShelf, viewTitleAddFromShelfText);
    }
    // Example: if half_modal_content_layout is absent, the four lookups before it succeed. id is
    // then left at R.id.half_modal_content_layout, and the message ends with a name of the form
    // package:id/half_modal_content_layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the @NonNull return type honest. Only the first absent view in lookup order
    // is named, even when several are missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
