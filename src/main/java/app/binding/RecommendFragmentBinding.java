/*
 * Binds the recommendation screen layout: a progress bar, a scrollable body, a swipe-refresh
 * container and two included sub-layouts that get their own bindings. inflate inflates without
 * attaching, optionally adds the root to the parent, and delegates to bind. bind looks up each
 * child in a fixed order and, for the two included layouts, passes the found view to the nested
 * binding's bind before moving on to the next lookup. The finished binding exposes the nested
 * bindings rather than their raw views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.ObservableScrollView;
import com.lanretix.android.lismobookstore.scene.component.OrangeArrowSwipeRefreshLayout;

public final class RecommendFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecommendLoginGuidanceBinding layoutLogin;

  @NonNull
  public final RecommendNewArrivalBinding newArrivalNotice;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout recommendBody;

  @NonNull
  public final ObservableScrollView recommendBodyScroll;

  @NonNull
  public final OrangeArrowSwipeRefreshLayout swipeRefreshLayout;

  public RecommendFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecommendLoginGuidanceBinding layoutLogin,
      @NonNull RecommendNewArrivalBinding newArrivalNotice, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout recommendBody, @NonNull ObservableScrollView recommendBodyScroll,
      @NonNull OrangeArrowSwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.layoutLogin = layoutLogin;
    this.newArrivalNotice = newArrivalNotice;
    this.progressBar = progressBar;
    this.recommendBody = recommendBody;
    this.recommendBodyScroll = recommendBodyScroll;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false regardless of the argument, so the returned view is the
    // layout's own root rather than the parent, which is what bind needs; a true argument then
    // adds it here and requires a non-null parent.
    View root = inflater.inflate(R.layout.garrano_fragment_recommend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecommendFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.layout_login;
      View layoutLogin = ViewBindings.findChildViewById(rootView, id);
      if (layoutLogin == null) {
        break missingId;
      }
      // The nested bind runs at once, before the later lookups, so any exception it throws leaves
      // this method directly rather than through the break, and the message below is not used for
      // it.
      RecommendLoginGuidanceBinding binding_layoutLogin = RecommendLoginGuidanceBinding.bind(layoutLogin);

      id = R.id.new_arrival_notice;
      View newArrivalNotice = ViewBindings.findChildViewById(rootView, id);
      if (newArrivalNotice == null) {
        break missingId;
      }
      // As with layout_login, only the found view is handed over; RecommendNewArrivalBinding.bind
      // gets that view as its root, not this fragment's root.
      RecommendNewArrivalBinding binding_newArrivalNotice = RecommendNewArrivalBinding.bind(newArrivalNotice);

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recommend_body;
      LinearLayout recommendBody = ViewBindings.findChildViewById(rootView, id);
      if (recommendBody == null) {
        break missingId;
      }

      id = R.id.recommend_body_scroll;
      ObservableScrollView recommendBodyScroll = ViewBindings.findChildViewById(rootView, id);
      if (recommendBodyScroll == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      OrangeArrowSwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // Order matters for error reporting: if both layout_login and progress_bar were absent, the
      // exception names layout_login, because that lookup comes first.
      return new RecommendFragmentBinding((ConstraintLayout) rootView, binding_layoutLogin,
          binding_newArrivalNotice, progressBar, recommendBody, recommendBodyScroll,
          swipeRefreshLayout);
    }
    // getResourceName turns the failing id into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
