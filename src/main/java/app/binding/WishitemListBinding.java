/*
 * Binds the wish-list fragment: a tab strip, a category area and a ViewPager2 under a
 * ConstraintLayout root. inflate loads garrano_fragment_wishitem_list and hands the root to bind,
 * which resolves the three children in order and throws for the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lanretix.android.lismobookstore.R;

/**
 * Handles the view binding for the XML file <br>
 *   garrano_fragment_wishitem_list.xml
 */
public final class WishitemListBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Found under the id tab_nextvolume_layout. The field and constructor names differ from the
   * resource ids, so search by id when tracing this field to the layout.
   */
  @NonNull
  public final TabLayout tabLayout;

  /**
   * Declared as LinearLayoutCompat, so the view with id view_category_area must be that class or a
   * subclass, or the assignment from the lookup fails.
   */
  @NonNull
  public final LinearLayoutCompat categoryArea;

  @NonNull
  public final ViewPager2 wishlistPager;

  public WishitemListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout tabNextvolumeLayout, @NonNull LinearLayoutCompat viewCategoryArea,
      @NonNull ViewPager2 viewWishlistPager) {
    this.rootView = rootView;
    this.tabLayout = tabNextvolumeLayout;
    this.categoryArea = viewCategoryArea;
    this.wishlistPager = viewWishlistPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WishitemListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tab_nextvolume_layout;
      TabLayout tabNextvolumeLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabNextvolumeLayout == null) {
        break missingId;
      }

      id = R.id.view_category_area;
      LinearLayoutCompat viewCategoryArea = ViewBindings.findChildViewById(rootView, id);
      if (viewCategoryArea == null) {
        break missingId;
      }

      id = R.id.view_wishlist_pager;
      ViewPager2 viewWishlistPager = ViewBindings.findChildViewById(rootView, id);
      if (viewWishlistPager == null) {
        break missingId;
      }

      return new WishitemListBinding((ConstraintLayout) rootView, tabNextvolumeLayout,
          viewCategoryArea, viewWishlistPager);
    }
    // After a break, id names the failed lookup. With only view_wishlist_pager missing, the
    // message ends in id/view_wishlist_pager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static WishitemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false and then added by hand, so attachToParent set to true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.garrano_fragment_wishitem_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
