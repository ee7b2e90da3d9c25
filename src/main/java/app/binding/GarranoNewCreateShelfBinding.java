/*
 * Binds the new-shelf form: a name field inside its own layout, a lock switch with its icon and
 * label, a shelf icon, two separators and a create button. inflate loads
 * garrano_fragment_new_create_shelf and passes the root to bind. bind resolves each of the nine
 * children in turn and returns a holder only when all of them exist. The root must be a
 * LinearLayout, since bind casts it before building the holder, and there is no inflate overload
 * that takes no parent.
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

/**
 * Handles the view binding for the XML file <br>
 *   garrano_fragment_new_create_shelf.xml
 */
public final class GarranoNewCreateShelfBinding implements ViewBinding {

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button createShelfButton;

  /**
   * Typed as a plain View, so any widget carrying the separator id satisfies the lookup.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final View separator2;

  @NonNull
  public final ImageView shelfIcon;

  /**
   * The lock toggle is a Switch, so its checked state is reachable directly through this
   * reference.
   */
  @NonNull
  public final Switch shelfLockButton;

  @NonNull
  public final ImageView shelfLockIcon;

  @NonNull
  public final TextView shelfLockText;

  @NonNull
  public final EditText shelfName;

  @NonNull
  public final ConstraintLayout shelfNameLayout;

  public GarranoNewCreateShelfBinding(@NonNull LinearLayout rootView,
      @NonNull Button createShelfButton, @NonNull View separator, @NonNull View separator2,
      @NonNull ImageView shelfIcon, @NonNull Switch shelfLockButton, @NonNull ImageView shelfLockIcon,
      @NonNull TextView shelfLockText, @NonNull EditText shelfName,
      @NonNull ConstraintLayout shelfNameLayout) {
    this.rootView = rootView;
    this.createShelfButton = createShelfButton;
    this.separator = separator;
    this.separator2 = separator2;
    this.shelfIcon = shelfIcon;
    this.shelfLockButton = shelfLockButton;
    this.shelfLockIcon = shelfLockIcon;
    this.shelfLockText = shelfLockText;
    this.shelfName = shelfName;
    this.shelfNameLayout = shelfNameLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GarranoNewCreateShelfBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.create_shelf_button;
      // findChildViewById takes its target type from the assignment. If a view with this id exists
      // but is a different class, the assignment fails with ClassCastException rather than the
      // missing-view error.
      Button createShelfButton = ViewBindings.findChildViewById(rootView, id);
      if (createShelfButton == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.separator2;
      View separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.shelf_icon;
      ImageView shelfIcon = ViewBindings.findChildViewById(rootView, id);
      if (shelfIcon == null) {
        break missingId;
      }

      id = R.id.shelf_lock_button;
      Switch shelfLockButton = ViewBindings.findChildViewById(rootView, id);
      if (shelfLockButton == null) {
        break missingId;
      }

      id = R.id.shelf_lock_icon;
      ImageView shelfLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (shelfLockIcon == null) {
        break missingId;
      }

      id = R.id.shelf_lock_text;
      TextView shelfLockText = ViewBindings.findChildViewById(rootView, id);
      if (shelfLockText == null) {
        break missingId;
      }

      id = R.id.shelf_name;
      EditText shelfName = ViewBindings.findChildViewById(rootView, id);
      if (shelfName == null) {
        break missingId;
      }

      id = R.id.shelf_name_layout;
      // This is the last lookup. If only shelf_name_layout is absent, all eight earlier views were
      // found and then dropped, and the exception names shelf_name_layout.
      ConstraintLayout shelfNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (shelfNameLayout == null) {
        break missingId;
      }

      return new GarranoNewCreateShelfBinding((LinearLayout) rootView, createShelfButton,
          separator, separator2, shelfIcon, shelfLockButton, shelfLockIcon, shelfLockText,
          shelfName, shelfNameLayout);
    }
    // Reached only through a break. id then holds the id of the failed lookup, so the message
    // names exactly one missing view even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static GarranoNewCreateShelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent without attaching, so the layout params fit that parent.
    // parent.addView below therefore needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.garrano_fragment_new_create_shelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
