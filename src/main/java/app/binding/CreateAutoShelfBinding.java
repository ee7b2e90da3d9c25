/*
 * Gives typed access to the views of the fragment_create_auto_shelf layout so callers do not
 * repeat id lookups. Callers either call inflate, which builds the layout and hands its root to
 * bind, or call bind on a root they already have. bind finds nine required children by id and
 * passes them, with the root, to the constructor. The root must be a CoordinatorLayout, and every
 * field is final, so a binding stays tied to the one view tree it was built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HalfModalTitleView;

public final class CreateAutoShelfBinding implements ViewBinding {
  /**
   * This is the same object bind received, cast to CoordinatorLayout, and getRoot returns it
   * unchanged.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final Button createAutoShelfButton;

  @NonNull
  public final LinearLayout halfModalContentLayout;

  @NonNull
  public final ImageView lockImage;

  @NonNull
  public final TextView lockText;

  @NonNull
  public final Switch shelfLockSwitch;

  @NonNull
  public final ConstraintLayout shelfNameArea;

  @NonNull
  public final ImageView shelfNameImage;

  @NonNull
  public final EditText shelfNameText;

  @NonNull
  public final HalfModalTitleView titleView;

  /**
   * Stores each view as given and checks nothing; bind is the path that makes sure none of them is
   * null before it calls here.
   */
  public CreateAutoShelfBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button createAutoShelfButton, @NonNull LinearLayout halfModalContentLayout,
      @NonNull ImageView lockImage, @NonNull TextView lockText, @NonNull Switch shelfLockSwitch,
      @NonNull ConstraintLayout shelfNameArea, @NonNull ImageView shelfNameImage,
      @NonNull EditText shelfNameText, @NonNull HalfModalTitleView titleView) {
    this.rootView = rootView;
    this.createAutoShelfButton = createAutoShelfButton;
    this.halfModalContentLayout = halfModalContentLayout;
    this.lockImage = lockImage;
    this.lockText = lockText;
    this.shelfLockSwitch = shelfLockSwitch;
    this.shelfNameArea = shelfNameArea;
    this.shelfNameImage = shelfNameImage;
    this.shelfNameText = shelfNameText;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflation passes attachToRoot as false, so parent only supplies layout parameters. Attaching
   * is done afterwards with addView, which keeps root as the inflated view itself. When
   * attachToRoot is true, LayoutInflater returns the parent instead of the new view. If
   * attachToParent is true, parent must be non-null, or addView throws.
   */
  @NonNull
  public static CreateAutoShelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_create_auto_shelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the children in a fixed order inside the labeled block. The first lookup that returns
   * null breaks out, skipping the constructor, while id still holds that view's id. Example: if
   * lock_image and lock_text were both absent, the lookups stop at lock_image, so only it is
   * named. The CoordinatorLayout cast runs only after all nine lookups succeed.
   */
  @NonNull
  public static CreateAutoShelfBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.create_auto_shelf_button;
      Button createAutoShelfButton = ViewBindings.findChildViewById(rootView, id);
      if (createAutoShelfButton == null) {
        break missingId;
      }

      id = R.id.half_modal_content_layout;
      LinearLayout halfModalContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (halfModalContentLayout == null) {
        break missingId;
      }

      id = R.id.lock_image;
      ImageView lockImage = ViewBindings.findChildViewById(rootView, id);
      if (lockImage == null) {
        break missingId;
      }

      id = R.id.lock_text;
      TextView lockText = ViewBindings.findChildViewById(rootView, id);
      if (lockText == null) {
        break missingId;
      }

      id = R.id.shelf_lock_switch;
      Switch shelfLockSwitch = ViewBindings.findChildViewById(rootView, id);
      if (shelfLockSwitch == null) {
        break missingId;
      }

      id = R.id.shelf_name_area;
      ConstraintLayout shelfNameArea = ViewBindings.findChildViewById(rootView, id);
      if (shelfNameArea == null) {
        break missingId;
      }

      id = R.id.shelf_name_image;
      ImageView shelfNameImage = ViewBindings.findChildViewById(rootView, id);
      if (shelfNameImage == null) {
        break missingId;
      }

      id = R.id.shelf_name_text;
      EditText shelfNameText = ViewBindings.findChildViewById(rootView, id);
      if (shelfNameText == null) {
        break missingId;
      }

      id = R.id.title_view;
      HalfModalTitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new CreateAutoShelfBinding((CoordinatorLayout) rootView, createAutoShelfButton,
          halfModalContentLayout, lockImage, lockText, shelfLockSwitch, shelfNameArea,
          shelfNameImage, shelfNameText, titleView);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message. The
    // thrown type is NullPointerException even though the cause is a view missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
