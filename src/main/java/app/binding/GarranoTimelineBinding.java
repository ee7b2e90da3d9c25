/*
 * Gives typed access to the timeline layout garrano_fragment_timeline, whose root is a
 * ConstraintLayout: the app bar and its container, the header, the title row, the bundle arrow,
 * the swipe-refresh wrapper, the grouping texts and the timeline RecyclerView. inflate creates the
 * layout and passes its root to bind. bind finds each child by id in a fixed order, wraps the
 * included login view in its own binding, and throws a NullPointerException naming the first id it
 * cannot find. Both rootView and timelineRoot end up holding the root view itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;
import com.lanretix.android.lismobookstore.scene.component.OrangeArrowSwipeRefreshLayout;

/**
 * Typed handles to the garrano_fragment_timeline views, including a nested binding for the
 * included login layout.
 */
public final class GarranoTimelineBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout groupAppBarContainer;

  @NonNull
  public final AppBarLayout groupingAppBar;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ImageView imageBundleArrow;

  /**
   * A binding rather than a view, built by RecommendLoginGuidanceBinding.bind from the included
   * layout's view.
   */
  @NonNull
  public final RecommendLoginGuidanceBinding layoutLogin;

  @NonNull
  public final LinearLayout layoutTitleRect;

  @NonNull
  public final OrangeArrowSwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView textGroupingCount;

  @NonNull
  public final TextView textGroupingTitle;

  /**
   * The same object as rootView; bind takes it from the root instead of looking it up by id.
   */
  @NonNull
  public final ConstraintLayout timelineRoot;

  @NonNull
  public final RecyclerView viewRecyclerTimeline;

  /**
   * Stores its twelve arguments as given without checks; bind passes the root view for both
   * rootView and timelineRoot.
   */
  public GarranoTimelineBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout groupAppBarContainer, @NonNull AppBarLayout groupingAppBar,
      @NonNull HeaderView headerView, @NonNull ImageView imageBundleArrow,
      @NonNull RecommendLoginGuidanceBinding layoutLogin, @NonNull LinearLayout layoutTitleRect,
      @NonNull OrangeArrowSwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView textGroupingCount, @NonNull TextView textGroupingTitle,
      @NonNull ConstraintLayout timelineRoot, @NonNull RecyclerView viewRecyclerTimeline) {
    this.rootView = rootView;
    this.groupAppBarContainer = groupAppBarContainer;
    this.groupingAppBar = groupingAppBar;
    this.headerView = headerView;
    this.imageBundleArrow = imageBundleArrow;
    this.layoutLogin = layoutLogin;
    this.layoutTitleRect = layoutTitleRect;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.textGroupingCount = textGroupingCount;
    this.textGroupingTitle = textGroupingTitle;
    this.timelineRoot = timelineRoot;
    this.viewRecyclerTimeline = viewRecyclerTimeline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GarranoTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root, not the parent, and that root
    // goes to bind; when attachToParent is true the root is added to parent afterwards, which then
    // must not be null.
    View root = inflater.inflate(R.layout.garrano_fragment_timeline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GarranoTimelineBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run from group_app_bar_container to view_recycler_timeline; if both header_view and
    // view_recycler_timeline are absent, only header_view is reported, because the first failure
    // breaks out before the rest are tried.
    missingId: {
      id = R.id.group_app_bar_container;
      ConstraintLayout groupAppBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupAppBarContainer == null) {
        break missingId;
      }

      id = R.id.grouping_app_bar;
      AppBarLayout groupingAppBar = ViewBindings.findChildViewById(rootView, id);
      if (groupingAppBar == null) {
        break missingId;
      }

      id = R.id.header_view;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.image_bundle_arrow;
      ImageView imageBundleArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageBundleArrow == null) {
        break missingId;
      }

      id = R.id.layout_login;
      // The included login layout is found as a plain View, since only its nested binding is
      // stored; that View is passed on to RecommendLoginGuidanceBinding.bind.
      View layoutLogin = ViewBindings.findChildViewById(rootView, id);
      if (layoutLogin == null) {
        break missingId;
      }
      RecommendLoginGuidanceBinding binding_layoutLogin = RecommendLoginGuidanceBinding.bind(layoutLogin);

      id = R.id.layout_title_rect;
      LinearLayout layoutTitleRect = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleRect == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      OrangeArrowSwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.text_grouping_count;
      TextView textGroupingCount = ViewBindings.findChildViewById(rootView, id);
      if (textGroupingCount == null) {
        break missingId;
      }

      id = R.id.text_grouping_title;
      TextView textGroupingTitle = ViewBindings.findChildViewById(rootView, id);
      if (textGroupingTitle == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so timelineRoot never causes the missing-view
      // error; a root of another type throws ClassCastException here instead.
      ConstraintLayout timelineRoot = (ConstraintLayout) rootView;

      id = R.id.view_recycler_timeline;
      RecyclerView viewRecyclerTimeline = ViewBindings.findChildViewById(rootView, id);
      if (viewRecyclerTimeline == null) {
        break missingId;
      }

      // Reached only after all ten id lookups succeed; rootView is cast again for the rootView
      // field, so it and timelineRoot refer to one object.
      return new GarranoTimelineBinding((ConstraintLayout) rootView, groupAppBarContainer, groupingAppBar,
          headerView, imageBundleArrow, binding_layoutLogin, layoutTitleRect, swipeRefreshLayout,
          textGroupingCount, textGroupingTitle, timelineRoot, viewRecyclerTimeline);
    }
    // id still holds the id of the lookup that failed; getResourceName gives its full
    // package:type/entry name for the message, for example one ending in id/header_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
