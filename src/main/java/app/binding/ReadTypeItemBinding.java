/*
 * Binds the view_holder_read_type_item layout to typed references for its check box and its name
 * text. inflate builds the view tree without attaching it, adds it to parent only on request, and
 * hands the root to bind. bind looks up each required child by id and either returns a binding
 * holding all of them or throws, naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class ReadTypeItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView readTypeName;

  public ReadTypeItemBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkBox,
      @NonNull TextView readTypeName) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.readTypeName = readTypeName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Children are looked up in a fixed order, check_box and then read_type_name, so when both are
   * absent the message names check_box.
   */
  @NonNull
  public static ReadTypeItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in id.
    int id;
    missingId: {
      id = R.id.check_box;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.read_type_name;
      TextView readTypeName = ViewBindings.findChildViewById(rootView, id);
      if (readTypeName == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout, and any other root type throws
      // ClassCastException here.
      return new ReadTypeItemBinding((ConstraintLayout) rootView, checkBox, readTypeName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ReadTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply layout parameters, while
    // inflate still returns the inflated root that bind needs.
    View root = inflater.inflate(R.layout.view_holder_read_type_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
