/*
 * Binds the garrano_fragment_nextvolume_itemlist layout, rooted at a ConstraintLayout, to fields
 * for a TabLayout, a ViewPager2 and the category and display-type areas. inflate creates the root
 * detached with the parent's layout parameters, attaches it only when asked, and always hands the
 * new root to bind. bind resolves seven children in declaration order and throws a
 * NullPointerException naming the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lanretix.android.lismobookstore.R;

/**
 * Holds the views of the garrano_fragment_nextvolume_itemlist layout, each looked up once in
 * bind. Every field is required, and bind never builds an instance with any of them absent.
 */
public final class NextvolumeItemListBinding implements ViewBinding {
  /**
   * Same object getRoot returns; bind obtains it by casting the view it receives.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout categoryListLayout;

  @NonNull
  public final TabLayout tabNextvolumeLayout;

  @NonNull
  public final AppCompatTextView textDisplayTypeText;

  @NonNull
  public final LinearLayoutCompat viewCategoryArea;

  @NonNull
  public final FrameLayout viewChangeDisplayArea;

  @NonNull
  public final ConstraintLayout viewChangeDisplayType;

  @NonNull
  public final ViewPager2 viewNextvolumePager;

  /**
   * Assigns each argument as given and performs no lookup, so it can also wrap views obtained some
   * other way.
   */
  public NextvolumeItemListBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout categoryListLayout, @NonNull TabLayout tabNextvolumeLayout,
      @NonNull AppCompatTextView textDisplayTypeText,
      @NonNull LinearLayoutCompat viewCategoryArea, @NonNull FrameLayout viewChangeDisplayArea,
      @NonNull ConstraintLayout viewChangeDisplayType, @NonNull ViewPager2 viewNextvolumePager) {
    this.rootView = rootView;
    this.categoryListLayout = categoryListLayout;
    this.tabNextvolumeLayout = tabNextvolumeLayout;
    this.textDisplayTypeText = textDisplayTypeText;
    this.viewCategoryArea = viewCategoryArea;
    this.viewChangeDisplayArea = viewChangeDisplayArea;
    this.viewChangeDisplayType = viewChangeDisplayType;
    this.viewNextvolumePager = viewNextvolumePager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only while attachToParent is false, since addView is then never reached.
   */
  @NonNull
  public static NextvolumeItemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.garrano_fragment_nextvolume_itemlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NextvolumeItemListBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so on a break it identifies the view that stopped the
    // chain; if both the tab layout and the pager are absent, only tab_nextvolume_layout is
    // reported because it is checked first.
    missingId: {
      id = R.id.category_list_layout;
      FrameLayout categoryListLayout = ViewBindings.findChildViewById(rootView, id);
      if (categoryListLayout == null) {
        break missingId;
      }

      id = R.id.tab_nextvolume_layout;
      TabLayout tabNextvolumeLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabNextvolumeLayout == null) {
        break missingId;
      }

      id = R.id.text_display_type_text;
      AppCompatTextView textDisplayTypeText = ViewBindings.findChildViewById(rootView, id);
      if (textDisplayTypeText == null) {
        break missingId;
      }

      id = R.id.view_category_area;
      LinearLayoutCompat viewCategoryArea = ViewBindings.findChildViewById(rootView, id);
      if (viewCategoryArea == null) {
        break missingId;
      }

      id = R.id.view_change_display_area;
      FrameLayout viewChangeDisplayArea = ViewBindings.findChildViewById(rootView, id);
      if (viewChangeDisplayArea == null) {
        break missingId;
      }

      id = R.id.view_change_display_type;
      ConstraintLayout viewChangeDisplayType = ViewBindings.findChildViewById(rootView, id);
      if (viewChangeDisplayType == null) {
        break missingId;
      }

      id = R.id.view_nextvolume_pager;
      ViewPager2 viewNextvolumePager = ViewBindings.findChildViewById(rootView, id);
      if (viewNextvolumePager == null) {
        break missingId;
      }

      // The root cast comes after all seven lookups succeed; a root that is not a ConstraintLayout
      // fails here with ClassCastException instead of the missing-view exception.
      return new NextvolumeItemListBinding((ConstraintLayout) rootView, categoryListLayout,
          tabNextvolumeLayout, textDisplayTypeText, viewCategoryArea, viewChangeDisplayArea,
          viewChangeDisplayType, viewNextvolumePager);
    }
    // getResourceName formats the id as package:id/name, so the message names the view by its
    // layout id rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
