/*
 * Binds the views of the fragment_title_detail layout to typed final fields, so callers reach each
 * view without looking it up again. inflate builds the layout from its resource and hands the root
 * to bind. bind looks up 30 child views by id in a fixed order and stops at the first one not
 * found, throwing with that id's name. Otherwise it passes all 30 views, with the root cast to
 * CoordinatorLayout, to the constructor. After that the instance only holds references and does no
 * further lookups.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.CheckedImageView;
import com.lanretix.android.lismobookstore.scene.component.LayoutTextView;

/**
 * Implements ViewBinding so generic code can reach the layout through getRoot. All 31 fields are
 * public and final, and the constructor sets each of them exactly once.
 */
public final class FragmentTitleDetailBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView authorOtherText;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final ConstraintLayout checkBoxLayout;

  @NonNull
  public final TextView completeText;

  @NonNull
  public final Button downloadAll;

  @NonNull
  public final ImageButton gridView;

  @NonNull
  public final LinearLayout halfModalContentLayout;

  @NonNull
  public final ImageButton headerBottomArrow;

  @NonNull
  public final FrameLayout headerBottomArrowContainer;

  /**
   * Guidelines are required just like the visible views, so bind fails if the layout lacks
   * header_right_guide_line.
   */
  @NonNull
  public final Guideline headerRightGuideLine;

  @NonNull
  public final CheckedImageView headerStar;

  @NonNull
  public final FrameLayout headerStarContainer;

  @NonNull
  public final LayoutTextView headerTitle;

  @NonNull
  public final RecyclerView itemRecyclerView;

  /**
   * leftGuideLine and rightGuideLine are looked up under their own ids, each with the same
   * missing-view check as any other field.
   */
  @NonNull
  public final Guideline leftGuideLine;

  @NonNull
  public final ImageButton listSort;

  @NonNull
  public final ImageButton listView;

  @NonNull
  public final LinearLayout menuLayout;

  @NonNull
  public final NestedScrollView nestedScroll;

  @NonNull
  public final LinearLayout notFoundLayout;

  @NonNull
  public final LinearLayout recyclerContentLayout;

  @NonNull
  public final Guideline rightGuideLine;

  @NonNull
  public final Button shelfAdd;

  @NonNull
  public final ImageView shelfLockIcon;

  @NonNull
  public final CheckBox showDlOnlyCheck;

  @NonNull
  public final CheckBox showUnreadReadingCheck;

  @NonNull
  public final CheckedImageView star;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final LayoutTextView titleText;

  public FragmentTitleDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull TextView authorOtherText,
      @NonNull TextView authorText, @NonNull ConstraintLayout checkBoxLayout,
      @NonNull TextView completeText, @NonNull Button downloadAll, @NonNull ImageButton gridView,
      @NonNull LinearLayout halfModalContentLayout, @NonNull ImageButton headerBottomArrow,
      @NonNull FrameLayout headerBottomArrowContainer, @NonNull Guideline headerRightGuideLine,
      @NonNull CheckedImageView headerStar, @NonNull FrameLayout headerStarContainer,
      @NonNull LayoutTextView headerTitle, @NonNull RecyclerView itemRecyclerView,
      @NonNull Guideline leftGuideLine, @NonNull ImageButton listSort,
      @NonNull ImageButton listView, @NonNull LinearLayout menuLayout,
      @NonNull NestedScrollView nestedScroll, @NonNull LinearLayout notFoundLayout,
      @NonNull LinearLayout recyclerContentLayout, @NonNull Guideline rightGuideLine,
      @NonNull Button shelfAdd, @NonNull ImageView shelfLockIcon, @NonNull CheckBox showDlOnlyCheck,
      @NonNull CheckBox showUnreadReadingCheck, @NonNull CheckedImageView star,
      @NonNull TabLayout tabLayout, @NonNull LayoutTextView titleText) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.authorOtherText = authorOtherText;
    this.authorText = authorText;
    this.checkBoxLayout = checkBoxLayout;
    this.completeText = completeText;
    this.downloadAll = downloadAll;
    this.gridView = gridView;
    this.halfModalContentLayout = halfModalContentLayout;
    this.headerBottomArrow = headerBottomArrow;
    this.headerBottomArrowContainer = headerBottomArrowContainer;
    this.headerRightGuideLine = headerRightGuideLine;
    this.headerStar = headerStar;
    this.headerStarContainer = headerStarContainer;
    this.headerTitle = headerTitle;
    this.itemRecyclerView = itemRecyclerView;
    this.leftGuideLine = leftGuideLine;
    this.listSort = listSort;
    this.listView = listView;
    this.menuLayout = menuLayout;
    this.nestedScroll = nestedScroll;
    this.notFoundLayout = notFoundLayout;
    this.recyclerContentLayout = recyclerContentLayout;
    this.rightGuideLine = rightGuideLine;
    this.shelfAdd = shelfAdd;
    this.shelfLockIcon = shelfLockIcon;
    this.showDlOnlyCheck = showDlOnlyCheck;
    this.showUnreadReadingCheck = showUnreadReadingCheck;
    this.star = star;
    this.tabLayout = tabLayout;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same object passed to the constructor. The declared type is narrowed from View
    // to CoordinatorLayout, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static FragmentTitleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false so that the layout's own root comes back
    // rather than the parent. Passing parent still lets the inflater build the root's layout
    // params. If attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_title_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so when a required view is missing the exception is
    // thrown after root has already joined parent.
    return bind(root);
  }

  /**
   * rootView must be a CoordinatorLayout, or the final cast throws ClassCastException, but only
   * after all 30 lookups have succeeded. ViewBindings.findChildViewById searches below rootView,
   * so only descendants can match and the root's own id is not considered.
   */
  @NonNull
  public static FragmentTitleDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A break leaves this block with id still holding the lookup that failed. Only the return
    // inside the block exits normally, so any code reached after the block means a view was
    // missing.
    missingId: {
      // Lookups run in field order. If author_text and star are both absent, the error names
      // author_text, because it is checked first.
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.author_other_text;
      // findChildViewById is generic, so a view that exists under this id but has a different type
      // fails at this assignment with ClassCastException, not with the missing-view message.
      TextView authorOtherText = ViewBindings.findChildViewById(rootView, id);
      if (authorOtherText == null) {
        break missingId;
      }

      id = R.id.author_text;
      TextView authorText = ViewBindings.findChildViewById(rootView, id);
      if (authorText == null) {
        break missingId;
      }

      id = R.id.check_box_layout;
      ConstraintLayout checkBoxLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxLayout == null) {
        break missingId;
      }

      id = R.id.complete_text;
      TextView completeText = ViewBindings.findChildViewById(rootView, id);
      if (completeText == null) {
        break missingId;
      }

      id = R.id.download_all;
      Button downloadAll = ViewBindings.findChildViewById(rootView, id);
      if (downloadAll == null) {
        break missingId;
      }

      id = R.id.grid_view;
      ImageButton gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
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

      id = R.id.header_right_guide_line;
      Guideline headerRightGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (headerRightGuideLine == null) {
        break missingId;
      }

      id = R.id.header_star;
      CheckedImageView headerStar = ViewBindings.findChildViewById(rootView, id);
      if (headerStar == null) {
        break missingId;
      }

      id = R.id.header_star_container;
      FrameLayout headerStarContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerStarContainer == null) {
        break missingId;
      }

      id = R.id.header_title;
      LayoutTextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.item_recycler_view;
      // Only the item_recycler_view view is bound here; giving it an adapter or layout manager is
      // not part of this class.
      RecyclerView itemRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (itemRecyclerView == null) {
        break missingId;
      }

      id = R.id.left_guide_line;
      Guideline leftGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideLine == null) {
        break missingId;
      }

      id = R.id.list_sort;
      ImageButton listSort = ViewBindings.findChildViewById(rootView, id);
      if (listSort == null) {
        break missingId;
      }

      id = R.id.list_view;
      ImageButton listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.menu_layout;
      LinearLayout menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }

      id = R.id.nested_scroll;
      NestedScrollView nestedScroll = ViewBindings.findChildViewById(rootView, id);
      if (nestedScroll == null) {
        break missingId;
      }

      id = R.id.not_found_layout;
      LinearLayout notFoundLayout = ViewBindings.findChildViewById(rootView, id);
      if (notFoundLayout == null) {
        break missingId;
      }

      id = R.id.recycler_content_layout;
      LinearLayout recyclerContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (recyclerContentLayout == null) {
        break missingId;
      }

      id = R.id.right_guide_line;
      Guideline rightGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideLine == null) {
        break missingId;
      }

      id = R.id.shelf_add;
      Button shelfAdd = ViewBindings.findChildViewById(rootView, id);
      if (shelfAdd == null) {
        break missingId;
      }

      id = R.id.shelf_lock_icon;
      ImageView shelfLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (shelfLockIcon == null) {
        break missingId;
      }

      id = R.id.show_dl_only_check;
      CheckBox showDlOnlyCheck = ViewBindings.findChildViewById(rootView, id);
      if (showDlOnlyCheck == null) {
        break missingId;
      }

      id = R.id.show_unread_reading_check;
      CheckBox showUnreadReadingCheck = ViewBindings.findChildViewById(rootView, id);
      if (showUnreadReadingCheck == null) {
        break missingId;
      }

      id = R.id.star;
      CheckedImageView star = ViewBindings.findChildViewById(rootView, id);
      if (star == null) {
        break missingId;
      }

      // Like every lookup, this one also fails when the id exists in R but the inflated tree has
      // no view with it, for example in a layout variant that omits the tab bar.
      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.title_text;
      LayoutTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all 30 lookups found a view. The cast of rootView is the last check that
      // can still fail.
      return new FragmentTitleDetailBinding((CoordinatorLayout) rootView, appBarLayout,
          authorOtherText, authorText, checkBoxLayout, completeText, downloadAll, gridView,
          halfModalContentLayout, headerBottomArrow, headerBottomArrowContainer,
          headerRightGuideLine, headerStar, headerStarContainer, headerTitle, itemRecyclerView,
          leftGuideLine, listSort, listView, menuLayout, nestedScroll, notFoundLayout,
          recyclerContentLayout, rightGuideLine, shelfAdd, shelfLockIcon, showDlOnlyCheck,
          showUnreadReadingCheck, star, tabLayout, titleText);
    }
    // getResourceName turns the numeric id into its full resource name for the message, so a
    // missing tab_layout is reported by a name ending in id/tab_layout rather than by an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Every missing view produces this same exception type, so a caller can tell which view failed
    // only from the message text.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
