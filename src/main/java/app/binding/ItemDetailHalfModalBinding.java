/*
 * Collects the twenty-one child views of the fragment_item_detail_half_modal layout, plus its
 * CoordinatorLayout root, into one object of final fields. inflate builds the view tree and hands
 * it to bind, and bind can also be called directly on a tree inflated elsewhere. bind resolves the
 * children one id at a time in a fixed order. It stops at the first absent id and turns it into a
 * NullPointerException that names that resource, so a binding that is returned has every child
 * present. The root is cast to CoordinatorLayout only after all lookups succeed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.LayoutTextView;
import com.lanretix.android.lismobookstore.scene.component.ObservableNestedScrollView;

public final class ItemDetailHalfModalBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout, which is why bind casts its View argument before constructing.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayout authorLayout;

  @NonNull
  public final RecyclerView authorRecyclerView;

  @NonNull
  public final TextView collectionIndex;

  @NonNull
  public final TextView collectionTotal;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final LinearLayout contentParentLayout;

  @NonNull
  public final LinearLayout halfModalContentLayout;

  @NonNull
  public final ImageButton headerBottomArrow;

  @NonNull
  public final FrameLayout headerBottomArrowContainer;

  /**
   * Declared as plain View, so its lookup accepts any view class under header_bottom_arrow_dummy,
   * and no widget-specific calls are available through this field.
   */
  @NonNull
  public final View headerBottomArrowDummy;

  /**
   * A Guideline is a ConstraintLayout helper view, yet it is looked up and required like the
   * others, so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline headerRightGuideLine;

  @NonNull
  public final LayoutTextView headerTitle;

  @NonNull
  public final ObservableNestedScrollView nestedScroll;

  @NonNull
  public final LinearLayout seriesLayout;

  @NonNull
  public final ImageButton seriesLeftButton;

  @NonNull
  public final RecyclerView seriesRecyclerView;

  @NonNull
  public final ImageButton seriesRightButton;

  @NonNull
  public final TextView seriesSeparator;

  @NonNull
  public final TabLayout seriesTabLayout;

  @NonNull
  public final ConstraintLayout seriesTabLayoutContainer;

  /**
   * Stores all twenty-two references exactly as passed, without null checks; a caller building
   * this directly takes on the guarantee that bind otherwise provides.
   */
  public ItemDetailHalfModalBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull LinearLayout authorLayout,
      @NonNull RecyclerView authorRecyclerView, @NonNull TextView collectionIndex,
      @NonNull TextView collectionTotal, @NonNull FrameLayout contentLayout,
      @NonNull LinearLayout contentParentLayout, @NonNull LinearLayout halfModalContentLayout,
      @NonNull ImageButton headerBottomArrow, @NonNull FrameLayout headerBottomArrowContainer,
      @NonNull View headerBottomArrowDummy, @NonNull Guideline headerRightGuideLine,
      @NonNull LayoutTextView headerTitle, @NonNull ObservableNestedScrollView nestedScroll,
      @NonNull LinearLayout seriesLayout, @NonNull ImageButton seriesLeftButton,
      @NonNull RecyclerView seriesRecyclerView, @NonNull ImageButton seriesRightButton,
      @NonNull TextView seriesSeparator, @NonNull TabLayout seriesTabLayout,
      @NonNull ConstraintLayout seriesTabLayoutContainer) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.authorLayout = authorLayout;
    this.authorRecyclerView = authorRecyclerView;
    this.collectionIndex = collectionIndex;
    this.collectionTotal = collectionTotal;
    this.contentLayout = contentLayout;
    this.contentParentLayout = contentParentLayout;
    this.halfModalContentLayout = halfModalContentLayout;
    this.headerBottomArrow = headerBottomArrow;
    this.headerBottomArrowContainer = headerBottomArrowContainer;
    this.headerBottomArrowDummy = headerBottomArrowDummy;
    this.headerRightGuideLine = headerRightGuideLine;
    this.headerTitle = headerTitle;
    this.nestedScroll = nestedScroll;
    this.seriesLayout = seriesLayout;
    this.seriesLeftButton = seriesLeftButton;
    this.seriesRecyclerView = seriesRecyclerView;
    this.seriesRightButton = seriesRightButton;
    this.seriesSeparator = seriesSeparator;
    this.seriesTabLayout = seriesTabLayout;
    this.seriesTabLayoutContainer = seriesTabLayoutContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same instance bind received, already typed as CoordinatorLayout so callers need
    // no cast.
    return rootView;
  }

  /**
   * Only this three-argument form exists here; passing a null parent with attachToParent true
   * fails at addView with a NullPointerException.
   */
  @NonNull
  public static ItemDetailHalfModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent lets the inflater derive layout params from it, while attachToRoot false
    // keeps the return value as the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_item_detail_half_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDetailHalfModalBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    // Each check overwrites id before its lookup, so on a break id names the view that was not
    // found; with several views absent the earliest in this sequence wins, e.g. an absent
    // author_layout is reported even if series_tab_layout is also gone.
    missingId: {
      id = R.id.app_bar_layout;
      // findChildViewById is generic, so its result is cast to AppBarLayout at this assignment; a
      // view of another class under this id throws ClassCastException instead of reaching the null
      // check.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.author_layout;
      LinearLayout authorLayout = ViewBindings.findChildViewById(rootView, id);
      if (authorLayout == null) {
        break missingId;
      }

      id = R.id.author_recycler_view;
      RecyclerView authorRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (authorRecyclerView == null) {
        break missingId;
      }

      id = R.id.collection_index;
      TextView collectionIndex = ViewBindings.findChildViewById(rootView, id);
      if (collectionIndex == null) {
        break missingId;
      }

      id = R.id.collection_total;
      TextView collectionTotal = ViewBindings.findChildViewById(rootView, id);
      if (collectionTotal == null) {
        break missingId;
      }

      id = R.id.content_layout;
      FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.content_parent_layout;
      LinearLayout contentParentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentParentLayout == null) {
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

      id = R.id.header_bottom_arrow_container;
      FrameLayout headerBottomArrowContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerBottomArrowContainer == null) {
        break missingId;
      }

      // Typed View, so whatever class the layout uses for this id passes as long as the id exists.
      id = R.id.header_bottom_arrow_dummy;
      View headerBottomArrowDummy = ViewBindings.findChildViewById(rootView, id);
      if (headerBottomArrowDummy == null) {
        break missingId;
      }

      id = R.id.header_right_guide_line;
      Guideline headerRightGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (headerRightGuideLine == null) {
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

      id = R.id.series_layout;
      LinearLayout seriesLayout = ViewBindings.findChildViewById(rootView, id);
      if (seriesLayout == null) {
        break missingId;
      }

      id = R.id.series_left_button;
      ImageButton seriesLeftButton = ViewBindings.findChildViewById(rootView, id);
      if (seriesLeftButton == null) {
        break missingId;
      }

      id = R.id.series_recycler_view;
      RecyclerView seriesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (seriesRecyclerView == null) {
        break missingId;
      }

      id = R.id.series_right_button;
      ImageButton seriesRightButton = ViewBindings.findChildViewById(rootView, id);
      if (seriesRightButton == null) {
        break missingId;
      }

      id = R.id.series_separator;
      TextView seriesSeparator = ViewBindings.findChildViewById(rootView, id);
      if (seriesSeparator == null) {
        break missingId;
      }

      id = R.id.series_tab_layout;
      TabLayout seriesTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (seriesTabLayout == null) {
        break missingId;
      }

      id = R.id.series_tab_layout_container;
      ConstraintLayout seriesTabLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (seriesTabLayoutContainer == null) {
        break missingId;
      }

      // The cast happens only after every child is found, so a root of the wrong class surfaces as
      // ClassCastException rather than as the missing-view message.
      return new ItemDetailHalfModalBinding((CoordinatorLayout) rootView, appBarLayout,
          authorLayout, authorRecyclerView, collectionIndex, collectionTotal, contentLayout,
          contentParentLayout, halfModalContentLayout, headerBottomArrow,
          headerBottomArrowContainer, headerBottomArrowDummy, headerRightGuideLine, headerTitle,
          nestedScroll, seriesLayout, seriesLeftButton, seriesRecyclerView, seriesRightButton,
          seriesSeparator, seriesTabLayout, seriesTabLayoutContainer);
    }
    // Converts the failing integer id into its resource name, e.g. an absent nested_scroll yields
    // a message ending in id/nested_scroll; the label and this local share the name missingId but
    // live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
