/*
 * Inflates or wraps a category list row made of a name label and a check box. inflate always
 * inflates without attaching, adds the root to the parent itself when asked, and then hands the
 * root to bind. bind looks up both children by id and throws, naming the first one missing.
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

public final class CategoryItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView categoryName;

  @NonNull
  public final CheckBox checkBox;

  public CategoryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView categoryName, @NonNull CheckBox checkBox) {
    this.rootView = rootView;
    this.categoryName = categoryName;
    this.checkBox = checkBox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false still lets the inflater build layout params for the root from
    // the parent, while the addView below decides attachment; attachToParent true therefore needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.view_holder_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.category_name;
      TextView categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      id = R.id.check_box;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // Reached only once both lookups succeed; if check_box alone is absent, the message names
      // check_box, since id was last set to it.
      return new CategoryItemBinding((ConstraintLayout) rootView, categoryName, checkBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
