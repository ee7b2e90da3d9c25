/*
 * Binds the view_item_list_add_wish_list_buttons layout, rooted at a LinearLayout, to its two text
 * views, clear_all_button and select_all_button. inflate builds the tree detached, attaches it
 * only when asked, and passes the root to bind. bind returns a binding only if both ids are found,
 * and otherwise throws naming the first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class WishListButtonsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView clearAllButton;

  @NonNull
  public final TextView selectAllButton;

  public WishListButtonsBinding(@NonNull LinearLayout rootView, @NonNull TextView clearAllButton,
      @NonNull TextView selectAllButton) {
    this.rootView = rootView;
    this.clearAllButton = clearAllButton;
    this.selectAllButton = selectAllButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WishListButtonsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in id.
    int id;
    // clear_all_button is checked first, so a root missing both text views reports
    // clear_all_button.
    missingId: {
      id = R.id.clear_all_button;
      TextView clearAllButton = ViewBindings.findChildViewById(rootView, id);
      if (clearAllButton == null) {
        break missingId;
      }

      id = R.id.select_all_button;
      TextView selectAllButton = ViewBindings.findChildViewById(rootView, id);
      if (selectAllButton == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and throws ClassCastException for any other root
      // type.
      return new WishListButtonsBinding((LinearLayout) rootView, clearAllButton, selectAllButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static WishListButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false supplies layout parameters from parent, while inflate
    // returns the inflated root for bind. If attachToParent is true, parent must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.view_item_list_add_wish_list_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
