/*
 * Binds the views of the view_create_new_shelf layout, whose root is a LinearLayout, to final
 * fields. inflate creates the layout with the parent's layout parameters but without attaching it,
 * adds it to the parent only on request, and then passes the new root to bind. bind finds six
 * required children in order and throws on the first missing one, naming its resource, while the
 * root itself fills two fields.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class CreateNewShelfBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button buttonShelfCreateAdd;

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

  public CreateNewShelfBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonShelfCreateAdd, @NonNull LinearLayout halfModalContentLayout,
      @NonNull ImageView lockImage, @NonNull TextView lockText, @NonNull Switch shelfLockSwitch,
      @NonNull ConstraintLayout shelfNameArea, @NonNull ImageView shelfNameImage,
      @NonNull EditText shelfNameText) {
    this.rootView = rootView;
    this.buttonShelfCreateAdd = buttonShelfCreateAdd;
    this.halfModalContentLayout = halfModalContentLayout;
    this.lockImage = lockImage;
    this.lockText = lockText;
    this.shelfLockSwitch = shelfLockSwitch;
    this.shelfNameArea = shelfNameArea;
    this.shelfNameImage = shelfNameImage;
    this.shelfNameText = shelfNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it directly;
   * with false, a null parent is accepted and nothing is attached.
   */
  @NonNull
  public static CreateNewShelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets LayoutInflater build the root's LayoutParams
    // from parent while leaving attachment to the next step.
    View root = inflater.inflate(R.layout.view_create_new_shelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateNewShelfBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only the button is checked before the root is cast, so a missing button is reported before
      // a root that is not a LinearLayout could fail with ClassCastException.
      id = R.id.button_shelf_create_add;
      Button buttonShelfCreateAdd = ViewBindings.findChildViewById(rootView, id);
      if (buttonShelfCreateAdd == null) {
        break missingId;
      }

      // The root layout itself is the half-modal content layout
      LinearLayout halfModalContentLayout = (LinearLayout) rootView;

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

      // rootView and halfModalContentLayout receive the same object, so a change made through
      // either field affects one view.
      return new CreateNewShelfBinding((LinearLayout) rootView, buttonShelfCreateAdd,
          halfModalContentLayout, lockImage, lockText, shelfLockSwitch, shelfNameArea,
          shelfNameImage, shelfNameText);
    }
    // id still holds the failing lookup's id, e.g. shelf_name_text when only the EditText is
    // absent, and getResourceName turns it into the full name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
