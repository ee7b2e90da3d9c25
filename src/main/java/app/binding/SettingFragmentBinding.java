/*
 * Binds the garrano_fragment_setting layout to a header, a scroll view, a recycler view, and a
 * nested section bound through RecommendLoginGuidanceBinding. inflate creates the tree detached
 * and hands the root to bind. bind checks the ids in order and binds the nested section as soon as
 * its container is found. A missing view, whether at this level or inside the nested section, ends
 * in a NullPointerException naming it.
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
import com.lanretix.android.lismobookstore.scene.component.ObservableNestedScrollView;

public final class SettingFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final HeaderView headerView;

  /**
   * Holds a nested binding rather than a view; its getRoot() returns the layout_login view.
   */
  @NonNull
  public final RecommendLoginGuidanceBinding layoutLogin;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ObservableNestedScrollView scrollView;

  public SettingFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderView headerView, @NonNull RecommendLoginGuidanceBinding layoutLogin,
      @NonNull RecyclerView recyclerView, @NonNull ObservableNestedScrollView scrollView) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.layoutLogin = layoutLogin;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in id.
    int id;
    missingId: {
      id = R.id.header_view;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.layout_login;
      // Looked up first as a plain View, so if the container itself is absent, this method reports
      // layout_login.
      View layoutLogin = ViewBindings.findChildViewById(rootView, id);
      if (layoutLogin == null) {
        break missingId;
      }
      // The nested bind runs before recycler_view is looked up. If layout_login lacks
      // recommend_login_guidance, the nested bind throws and names that id, even when
      // recycler_view is also missing. It also throws ClassCastException if layout_login is not a
      // FrameLayout.
      RecommendLoginGuidanceBinding binding_layoutLogin = RecommendLoginGuidanceBinding.bind(layoutLogin);

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ObservableNestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Reached only when all four lookups and the nested bind succeed, and the root must be a
      // ConstraintLayout.
      return new SettingFragmentBinding((ConstraintLayout) rootView, headerView, binding_layoutLogin,
          recyclerView, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SettingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.garrano_fragment_setting, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
