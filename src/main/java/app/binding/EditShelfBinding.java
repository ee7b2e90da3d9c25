/*
 * Gives typed access to the view_edit_shelf layout, whose LinearLayout root holds six required
 * children found by id. inflate builds the layout and delegates to bind, which collects the
 * children and feeds them to the constructor, together with the root passed twice. A missing child
 * ends in a NullPointerException naming its id, so a half-built binding never exists.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HalfModalTitleView;

public final class EditShelfBinding implements ViewBinding {
  /**
   * bind also passes this same root object as halfModalContentLayout, so the two fields always
   * refer to one view.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout changeShelfLock;

  @NonNull
  public final LinearLayout changeShelfName;

  @NonNull
  public final LinearLayout deleteShelf;

  @NonNull
  public final LinearLayout halfModalContentLayout;

  @NonNull
  public final TextView shelfName;

  @NonNull
  public final Switch switchView;

  @NonNull
  public final HalfModalTitleView titleView;

  public EditShelfBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout changeShelfLock,
      @NonNull LinearLayout changeShelfName, @NonNull LinearLayout deleteShelf,
      @NonNull LinearLayout halfModalContentLayout, @NonNull TextView shelfName,
      @NonNull Switch switchView, @NonNull HalfModalTitleView titleView) {
    this.rootView = rootView;
    this.changeShelfLock = changeShelfLock;
    this.changeShelfName = changeShelfName;
    this.deleteShelf = deleteShelf;
    this.halfModalContentLayout = halfModalContentLayout;
    this.shelfName = shelfName;
    this.switchView = switchView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching, so parent only provides layout parameters. The inflated root
   * itself is then added when attachToParent is true, in which case parent must not be null.
   */
  @NonNull
  public static EditShelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_edit_shelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Six of the seven children are found by id. The first null ends the block with id still set to
   * that view, and only a complete set reaches the constructor. For example, if change_shelf_name
   * is missing, the message names it and delete_shelf is never looked up.
   */
  @NonNull
  public static EditShelfBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.change_shelf_lock;
      LinearLayout changeShelfLock = ViewBindings.findChildViewById(rootView, id);
      if (changeShelfLock == null) {
        break missingId;
      }

      id = R.id.change_shelf_name;
      LinearLayout changeShelfName = ViewBindings.findChildViewById(rootView, id);
      if (changeShelfName == null) {
        break missingId;
      }

      id = R.id.delete_shelf;
      LinearLayout deleteShelf = ViewBindings.findChildViewById(rootView, id);
      if (deleteShelf == null) {
        break missingId;
      }

      // The content layout is the root view itself.
      LinearLayout halfModalContentLayout = (LinearLayout) rootView;

      // The LinearLayout cast just above runs before this lookup. A root of another type therefore
      // fails with ClassCastException at that point, before shelf_name, switch_view or title_view
      // are checked.
      id = R.id.shelf_name;
      TextView shelfName = ViewBindings.findChildViewById(rootView, id);
      if (shelfName == null) {
        break missingId;
      }

      id = R.id.switch_view;
      Switch switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      id = R.id.title_view;
      HalfModalTitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new EditShelfBinding((LinearLayout) rootView, changeShelfLock, changeShelfName,
          deleteShelf, halfModalContentLayout, shelfName, switchView, titleView);
    }
    // Resolves the id left by the failed lookup into its resource name, so the exception names the
    // missing view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
