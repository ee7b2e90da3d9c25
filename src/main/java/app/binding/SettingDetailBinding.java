/*
 * Gives typed access to a settings screen whose root is a CoordinatorLayout with thirty child
 * views: an app bar, a scroll container, buttons with text and info labels, two radio buttons and
 * app-specific title components. inflate builds the tree from its layout resource and passes it to
 * bind. bind looks up every child by id in a fixed order. It either returns a binding with all
 * thirty fields set or throws on the first absent id. Fields are final and set once, so binding a
 * freshly inflated tree needs a new instance.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HalfModalTitleView;
import com.lanretix.android.lismobookstore.scene.component.LayoutTextView;
import com.lanretix.android.lismobookstore.scene.component.ObservableNestedScrollView;

public final class SettingDetailBinding implements ViewBinding {
  /**
   * Root of the bound tree; getRoot returns it with its concrete type, so callers need no cast.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  /**
   * Every field below holds a non-null view once bind returns, because bind throws before
   * constructing if any lookup comes back null. The annotations alone enforce nothing at runtime.
   */
  @NonNull
  public final Button accountDeleteButton;

  @NonNull
  public final ConstraintLayout accountDeleteContents;

  @NonNull
  public final TextView accountDeleteInfo;

  @NonNull
  public final TextView accountDeleteText;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final LinearLayout halfModalContentLayout;

  @NonNull
  public final ImageButton headerBottomArrow;

  @NonNull
  public final FrameLayout headerBottomArrowContainer;

  @NonNull
  public final ImageButton headerBottomArrowDummy;

  /**
   * Declared as LayoutTextView, so the view under header_title must be of that class; otherwise
   * the assignment inside bind throws ClassCastException instead of reporting a missing view.
   */
  @NonNull
  public final LayoutTextView headerTitle;

  @NonNull
  public final Button initButton;

  @NonNull
  public final TextView initInfo;

  @NonNull
  public final TextView initText;

  @NonNull
  public final Button logoutButton;

  @NonNull
  public final TextView logoutInfo;

  @NonNull
  public final TextView logoutText;

  /**
   * Nothing in this class links lowRadio and normalRadio. Any mutually exclusive checking between
   * them comes from how they are arranged in the layout.
   */
  @NonNull
  public final RadioButton lowRadio;

  @NonNull
  public final Button moveToButton;

  @NonNull
  public final ConstraintLayout moveToDownloadContents;

  @NonNull
  public final TextView moveToInfo;

  @NonNull
  public final TextView moveToText;

  /**
   * Held with its app-specific type, so callers can use it without casting; the same lookup rule
   * as headerTitle applies.
   */
  @NonNull
  public final ObservableNestedScrollView nestedScroll;

  @NonNull
  public final RadioButton normalRadio;

  @NonNull
  public final TextView pageInfo;

  @NonNull
  public final TextView pageText;

  @NonNull
  public final Button shelfRepairButton;

  @NonNull
  public final TextView shelfRepairInfo;

  @NonNull
  public final TextView shelfRepairText;

  /**
   * Also typed as an app component; a view of another class under title_view makes bind fail on
   * the last lookup.
   */
  @NonNull
  public final HalfModalTitleView titleView;

  /**
   * Parameters follow the alphabetical order of the ids, matching the lookup order in bind. Many
   * parameters share the types TextView or Button, so swapping two of the same type still compiles
   * but stores the wrong view in a field.
   */
  public SettingDetailBinding(@NonNull CoordinatorLayout rootView, @NonNull Button accountDeleteButton,
      @NonNull ConstraintLayout accountDeleteContents, @NonNull TextView accountDeleteInfo,
      @NonNull TextView accountDeleteText, @NonNull AppBarLayout appBarLayout,
      @NonNull Button closeButton, @NonNull LinearLayout halfModalContentLayout,
      @NonNull ImageButton headerBottomArrow, @NonNull FrameLayout headerBottomArrowContainer,
      @NonNull ImageButton headerBottomArrowDummy, @NonNull LayoutTextView headerTitle,
      @NonNull Button initButton, @NonNull TextView initInfo, @NonNull TextView initText,
      @NonNull Button logoutButton, @NonNull TextView logoutInfo, @NonNull TextView logoutText,
      @NonNull RadioButton lowRadio, @NonNull Button moveToButton,
      @NonNull ConstraintLayout moveToDownloadContents, @NonNull TextView moveToInfo,
      @NonNull TextView moveToText, @NonNull ObservableNestedScrollView nestedScroll,
      @NonNull RadioButton normalRadio, @NonNull TextView pageInfo, @NonNull TextView pageText,
      @NonNull Button shelfRepairButton, @NonNull TextView shelfRepairInfo,
      @NonNull TextView shelfRepairText, @NonNull HalfModalTitleView titleView) {
    this.rootView = rootView;
    this.accountDeleteButton = accountDeleteButton;
    this.accountDeleteContents = accountDeleteContents;
    this.accountDeleteInfo = accountDeleteInfo;
    this.accountDeleteText = accountDeleteText;
    this.appBarLayout = appBarLayout;
    this.closeButton = closeButton;
    this.halfModalContentLayout = halfModalContentLayout;
    this.headerBottomArrow = headerBottomArrow;
    this.headerBottomArrowContainer = headerBottomArrowContainer;
    this.headerBottomArrowDummy = headerBottomArrowDummy;
    this.headerTitle = headerTitle;
    this.initButton = initButton;
    this.initInfo = initInfo;
    this.initText = initText;
    this.logoutButton = logoutButton;
    this.logoutInfo = logoutInfo;
    this.logoutText = logoutText;
    this.lowRadio = lowRadio;
    this.moveToButton = moveToButton;
    this.moveToDownloadContents = moveToDownloadContents;
    this.moveToInfo = moveToInfo;
    this.moveToText = moveToText;
    this.nestedScroll = nestedScroll;
    this.normalRadio = normalRadio;
    this.pageInfo = pageInfo;
    this.pageText = pageText;
    this.shelfRepairButton = shelfRepairButton;
    this.shelfRepairInfo = shelfRepairInfo;
    this.shelfRepairText = shelfRepairText;
    this.titleView = titleView;
  }

  /**
   * Overrides the ViewBinding method with the narrower CoordinatorLayout return type, which Java
   * allows as a covariant override.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so that the root's layout params match it; the tree is not attached
    // during inflation.
    View root = inflater.inflate(R.layout.garrano_fragment_setting_detail, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, addView throws NullPointerException before
      // bind ever runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingDetailBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing child view, keeping its id for the error.
    int id;
    missingId: {
      id = R.id.account_delete_button;
      // Each lookup searches the views under rootView for the id and returns null if none matches.
      // The result type is inferred from the variable, so a view of the wrong class throws
      // ClassCastException instead of breaking out.
      Button accountDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (accountDeleteButton == null) {
        break missingId;
      }

      id = R.id.account_delete_contents;
      ConstraintLayout accountDeleteContents = ViewBindings.findChildViewById(rootView, id);
      if (accountDeleteContents == null) {
        break missingId;
      }

      id = R.id.account_delete_info;
      TextView accountDeleteInfo = ViewBindings.findChildViewById(rootView, id);
      if (accountDeleteInfo == null) {
        break missingId;
      }

      id = R.id.account_delete_text;
      TextView accountDeleteText = ViewBindings.findChildViewById(rootView, id);
      if (accountDeleteText == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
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

      // The container and header_bottom_arrow are looked up independently; both only need to be
      // somewhere under the root, and nothing here checks that one contains the other.
      id = R.id.header_bottom_arrow_container;
      FrameLayout headerBottomArrowContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerBottomArrowContainer == null) {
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

      id = R.id.init_button;
      Button initButton = ViewBindings.findChildViewById(rootView, id);
      if (initButton == null) {
        break missingId;
      }

      id = R.id.init_info;
      TextView initInfo = ViewBindings.findChildViewById(rootView, id);
      if (initInfo == null) {
        break missingId;
      }

      id = R.id.init_text;
      TextView initText = ViewBindings.findChildViewById(rootView, id);
      if (initText == null) {
        break missingId;
      }

      id = R.id.logout_button;
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.logout_info;
      TextView logoutInfo = ViewBindings.findChildViewById(rootView, id);
      if (logoutInfo == null) {
        break missingId;
      }

      id = R.id.logout_text;
      TextView logoutText = ViewBindings.findChildViewById(rootView, id);
      if (logoutText == null) {
        break missingId;
      }

      // Radio buttons are resolved in the same alphabetical sequence as the rest, so low_radio is
      // checked before normal_radio and would be the one reported if both were absent.
      id = R.id.low_radio;
      RadioButton lowRadio = ViewBindings.findChildViewById(rootView, id);
      if (lowRadio == null) {
        break missingId;
      }

      id = R.id.move_to_button;
      Button moveToButton = ViewBindings.findChildViewById(rootView, id);
      if (moveToButton == null) {
        break missingId;
      }

      id = R.id.move_to_download_contents;
      ConstraintLayout moveToDownloadContents = ViewBindings.findChildViewById(rootView, id);
      if (moveToDownloadContents == null) {
        break missingId;
      }

      id = R.id.move_to_info;
      TextView moveToInfo = ViewBindings.findChildViewById(rootView, id);
      if (moveToInfo == null) {
        break missingId;
      }

      id = R.id.move_to_text;
      TextView moveToText = ViewBindings.findChildViewById(rootView, id);
      if (moveToText == null) {
        break missingId;
      }

      // Example: if a layout lacked nested_scroll, the twenty-two lookups before it would succeed,
      // id would stay at nested_scroll, and the message would end with that id's full resource
      // name in package:type/entry form.
      id = R.id.nested_scroll;
      ObservableNestedScrollView nestedScroll = ViewBindings.findChildViewById(rootView, id);
      if (nestedScroll == null) {
        break missingId;
      }

      id = R.id.normal_radio;
      RadioButton normalRadio = ViewBindings.findChildViewById(rootView, id);
      if (normalRadio == null) {
        break missingId;
      }

      id = R.id.page_info;
      TextView pageInfo = ViewBindings.findChildViewById(rootView, id);
      if (pageInfo == null) {
        break missingId;
      }

      id = R.id.page_text;
      TextView pageText = ViewBindings.findChildViewById(rootView, id);
      if (pageText == null) {
        break missingId;
      }

      id = R.id.shelf_repair_button;
      Button shelfRepairButton = ViewBindings.findChildViewById(rootView, id);
      if (shelfRepairButton == null) {
        break missingId;
      }

      id = R.id.shelf_repair_info;
      TextView shelfRepairInfo = ViewBindings.findChildViewById(rootView, id);
      if (shelfRepairInfo == null) {
        break missingId;
      }

      id = R.id.shelf_repair_text;
      TextView shelfRepairText = ViewBindings.findChildViewById(rootView, id);
      if (shelfRepairText == null) {
        break missingId;
      }

      // title_view is checked last, so a binding is built only after all thirty lookups return
      // non-null; no partly filled binding is ever returned.
      id = R.id.title_view;
      HalfModalTitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root type is not checked until this cast. A root that is not a CoordinatorLayout
      // passes all thirty lookups and then throws ClassCastException.
      return new SettingDetailBinding((CoordinatorLayout) rootView, accountDeleteButton,
          accountDeleteContents, accountDeleteInfo, accountDeleteText, appBarLayout, closeButton,
          halfModalContentLayout, headerBottomArrow, headerBottomArrowContainer,
          headerBottomArrowDummy, headerTitle, initButton, initInfo, initText, logoutButton,
          logoutInfo, logoutText, lowRadio, moveToButton, moveToDownloadContents, moveToInfo,
          moveToText, nestedScroll, normalRadio, pageInfo, pageText, shelfRepairButton,
          shelfRepairInfo, shelfRepairText, titleView);
    }
    // Reached only through a break, so id holds the first absent id; getResourceName turns the
    // integer into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
