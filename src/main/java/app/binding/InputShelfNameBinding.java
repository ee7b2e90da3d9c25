/*
 * Binds the activity_input_shelf_name layout, whose root must be a LinearLayout, to a header, a
 * separator, an icon and a shelf-name text field. Either inflate overload builds the view tree and
 * passes its root to bind. bind finds each child by id and fails on the first one that is absent.
 * A built instance only exposes those views to the caller.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;
import com.lanretix.android.lismobookstore.scene.component.SurrogatePairEditText;

public final class InputShelfNameBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final View separator;

  @NonNull
  public final ImageView shelfIcon;

  @NonNull
  public final SurrogatePairEditText shelfNameText;

  public InputShelfNameBinding(@NonNull LinearLayout rootView, @NonNull HeaderView headerView,
      @NonNull View separator, @NonNull ImageView shelfIcon,
      @NonNull SurrogatePairEditText shelfNameText) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.separator = separator;
    this.shelfIcon = shelfIcon;
    this.shelfNameText = shelfNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputShelfNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputShelfNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot lets parent supply layout params while this method decides
    // attachment itself. attachToParent true with a null parent fails with a NullPointerException
    // at addView.
    View root = inflater.inflate(R.layout.activity_input_shelf_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputShelfNameBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is updated before each lookup so the exception below names exactly the view that was not
    // found: with the header present but the separator absent, separator is reported.
    missingId: {
      id = R.id.header_view;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.shelf_icon;
      ImageView shelfIcon = ViewBindings.findChildViewById(rootView, id);
      if (shelfIcon == null) {
        break missingId;
      }

      id = R.id.shelf_name_text;
      SurrogatePairEditText shelfNameText = ViewBindings.findChildViewById(rootView, id);
      if (shelfNameText == null) {
        break missingId;
      }

      // The cast runs only after every child is found, so a root that is not a LinearLayout fails
      // here with a ClassCastException rather than the missing-view message.
      return new InputShelfNameBinding((LinearLayout) rootView, headerView, separator, shelfIcon,
          shelfNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
