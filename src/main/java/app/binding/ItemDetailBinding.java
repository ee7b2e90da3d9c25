/*
 * Inflates the fragment_item_detail layout, or wraps one already inflated, and holds its
 * ConstraintLayout root and fourteen required descendant views as public final fields. inflate
 * builds the tree detached, optionally adds it to the parent, and always ends in bind. bind looks
 * up every id in a fixed order and fails with an exception naming the first absent one. Only the
 * three-argument inflate exists here, so callers must pass the parent and the attach flag
 * explicitly.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;
import com.lanretix.android.lismobookstore.scene.component.ObservableNestedScrollView;

public final class ItemDetailBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the incoming root to that class; getRoot hands
   * back this same instance.
   */
  @NonNull
  public final ConstraintLayout rootView;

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
  public final HeaderView headerView;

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
   * Stores each reference as given; the non-null guarantee on the fields comes from bind, not from
   * this constructor, which does no checking.
   */
  public ItemDetailBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout authorLayout,
      @NonNull RecyclerView authorRecyclerView, @NonNull TextView collectionIndex,
      @NonNull TextView collectionTotal, @NonNull FrameLayout contentLayout,
      @NonNull HeaderView headerView, @NonNull ObservableNestedScrollView nestedScroll,
      @NonNull LinearLayout seriesLayout, @NonNull ImageButton seriesLeftButton,
      @NonNull RecyclerView seriesRecyclerView, @NonNull ImageButton seriesRightButton,
      @NonNull TextView seriesSeparator, @NonNull TabLayout seriesTabLayout,
      @NonNull ConstraintLayout seriesTabLayoutContainer) {
    this.rootView = rootView;
    this.authorLayout = authorLayout;
    this.authorRecyclerView = authorRecyclerView;
    this.collectionIndex = collectionIndex;
    this.collectionTotal = collectionTotal;
    this.contentLayout = contentLayout;
    this.headerView = headerView;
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
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Requires a non-null parent when attachToParent is true, since addView is called on it
   * directly; with false, parent may be null and only influences the root's layout params.
   */
  @NonNull
  public static ItemDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is forced to false so this call returns the inflated root itself, which bind
    // must receive; the later addView produces the same attached tree.
    View root = inflater.inflate(R.layout.fragment_item_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root from any source, such as a view inflated elsewhere, as long as it is a
   * ConstraintLayout containing all fourteen ids among its descendants.
   */
  @NonNull
  public static ItemDetailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Each failed lookup breaks out of this block with id left at the failing id, so the code
    // after the block knows exactly what was missing without extra bookkeeping.
    missingId: {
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

      id = R.id.header_view;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.nested_scroll;
      // Custom view classes are resolved the same way: if nested_scroll exists but is not an
      // ObservableNestedScrollView, the implicit cast throws ClassCastException instead of taking
      // the missing-view path.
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

      // The cast happens only after every child lookup succeeds, so a wrong root type surfaces as
      // ClassCastException only when no child is missing.
      return new ItemDetailBinding((ConstraintLayout) rootView, authorLayout, authorRecyclerView,
          collectionIndex, collectionTotal, contentLayout, headerView, nestedScroll, seriesLayout,
          seriesLeftButton, seriesRecyclerView, seriesRightButton, seriesSeparator,
          seriesTabLayout, seriesTabLayoutContainer);
    }
    // Example: if only series_separator is absent, the first ten lookups succeed and id becomes
    // R.id.series_separator before the break. getResourceName then yields that id's full
    // package:type/entry name, and the exception message ends with it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
