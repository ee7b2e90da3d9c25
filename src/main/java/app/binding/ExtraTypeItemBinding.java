/*
 * Wraps the view_holder_extra_type_item layout in a ViewBinding holding its ConstraintLayout root,
 * a CheckBox and a TextView. inflate creates the tree and hands its root to bind, which resolves
 * both children by ID before building the binding, so callers get either a complete binding or an
 * exception.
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

// view_holder_extra_type_itemの、findViewByIdを減らす/rootViewを渡さなくていいようにするためのクラス。
public final class ExtraTypeItemBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final TextView extraTypeName;

    public ExtraTypeItemBinding(@NonNull ConstraintLayout rootView,
                                @NonNull CheckBox checkBox,
                                @NonNull TextView extraTypeName) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.extraTypeName = extraTypeName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExtraTypeItemBinding bind(@NonNull View rootView) {
        // Lookups run in field order, check_box first; e.g. if neither view exists, id still holds
        // R.id.check_box at the break, so only that ID is reported.
        int id;
        missingId:
        {
            id = R.id.check_box;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.extra_type_name;
            TextView extraTypeName = ViewBindings.findChildViewById(rootView, id);
            if (extraTypeName == null) {
                break missingId;
            }

            // The root is cast, not looked up, so a layout whose root is not a ConstraintLayout
            // fails here with ClassCastException.
            return new ExtraTypeItemBinding((ConstraintLayout) rootView, checkBox, extraTypeName);
        }
        // getResourceName turns the numeric ID into its full resource name, so the message is
        // readable; the local variable shares the label's name without clashing, since labels use
        // a separate namespace.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ExtraTypeItemBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent,
                                               boolean attachToParent) {
        // The root is added to parent only after inflation, so the returned binding always wraps
        // the inflated root itself.
        View root = inflater.inflate(R.layout.view_holder_extra_type_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
