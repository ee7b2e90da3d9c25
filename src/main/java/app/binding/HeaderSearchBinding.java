/*
 * Binds a header layout that is inflated straight into a caller-supplied parent, so that parent
 * becomes the binding's root. inflate adds the layout's views to parent and then calls bind on
 * parent. bind looks up thirteen required descendants by id, in field order, and throws a
 * NullPointerException naming the first id it cannot find. Unlike the other bindings here, bind
 * does not cast its root and accepts any View. A root that is not a ViewGroup has no children to
 * search, so the first lookup fails.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class HeaderSearchBinding implements ViewBinding {
  /**
   * This is the parent given to inflate, or whatever view was passed to bind, rather than a view
   * created from the layout.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final View headerBorder;

  @NonNull
  public final Space leftSpace;

  @NonNull
  public final TextView lockButton;

  @NonNull
  public final ImageView notificationButton;

  @NonNull
  public final Space rightSpace;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final RelativeLayout searchEditTextLayout;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final TextView searchTextView;

  @NonNull
  public final RelativeLayout unlockView;

  @NonNull
  public final RelativeLayout view;

  /**
   * Only stores references. All null checks happen in bind, so a direct caller must supply
   * non-null views itself.
   */
  public HeaderSearchBinding(@NonNull View rootView, @NonNull ImageView backButton,
      @NonNull ImageView deleteButton, @NonNull View headerBorder, @NonNull Space leftSpace,
      @NonNull TextView lockButton, @NonNull ImageView notificationButton,
      @NonNull Space rightSpace, @NonNull EditText searchEditText,
      @NonNull RelativeLayout searchEditTextLayout, @NonNull ImageView searchIcon,
      @NonNull TextView searchTextView, @NonNull RelativeLayout unlockView,
      @NonNull RelativeLayout view) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.deleteButton = deleteButton;
    this.headerBorder = headerBorder;
    this.leftSpace = leftSpace;
    this.lockButton = lockButton;
    this.notificationButton = notificationButton;
    this.rightSpace = rightSpace;
    this.searchEditText = searchEditText;
    this.searchEditTextLayout = searchEditTextLayout;
    this.searchIcon = searchIcon;
    this.searchTextView = searchTextView;
    this.unlockView = unlockView;
    this.view = view;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the container the header views were inflated into, not a single inflated root.
    return rootView;
  }

  @NonNull
  public static HeaderSearchBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The non-null annotation is not enforced at runtime, so this check fails fast with the
    // message parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent and returns parent. Its result is
    // therefore ignored, and bind runs on parent itself.
    inflater.inflate(R.layout.include_header_search, parent);
    return bind(parent);
  }

  @NonNull
  public static HeaderSearchBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id for the error message.
    int id;
    // The lookups run in the same order as the fields. When several views are absent, only the
    // earliest one, starting from back_button, is reported.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.header_border;
      View headerBorder = ViewBindings.findChildViewById(rootView, id);
      if (headerBorder == null) {
        break missingId;
      }

      id = R.id.left_space;
      Space leftSpace = ViewBindings.findChildViewById(rootView, id);
      if (leftSpace == null) {
        break missingId;
      }

      id = R.id.lock_button;
      TextView lockButton = ViewBindings.findChildViewById(rootView, id);
      if (lockButton == null) {
        break missingId;
      }

      id = R.id.notification_button;
      ImageView notificationButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationButton == null) {
        break missingId;
      }

      id = R.id.right_space;
      Space rightSpace = ViewBindings.findChildViewById(rootView, id);
      if (rightSpace == null) {
        break missingId;
      }

      id = R.id.search_edit_text;
      // The generic lookup result is cast at this assignment, so a view of another class under
      // search_edit_text throws ClassCastException rather than the missing-view exception.
      EditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.search_edit_text_layout;
      RelativeLayout searchEditTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchEditTextLayout == null) {
        break missingId;
      }

      id = R.id.search_icon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.search_text_view;
      TextView searchTextView = ViewBindings.findChildViewById(rootView, id);
      if (searchTextView == null) {
        break missingId;
      }

      id = R.id.unlock_view;
      RelativeLayout unlockView = ViewBindings.findChildViewById(rootView, id);
      if (unlockView == null) {
        break missingId;
      }

      id = R.id.view_;
      RelativeLayout view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Reaching this point means all thirteen ids resolved under rootView.
      return new HeaderSearchBinding(rootView, backButton, deleteButton, headerBorder, leftSpace,
          lockButton, notificationButton, rightSpace, searchEditText, searchEditTextLayout,
          searchIcon, searchTextView, unlockView, view);
    }
    // For example, a root that is not a ViewGroup makes the first lookup return null, so the
    // message names back_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
