/*
 * Wraps the view_holder_dl_status_item layout in a ViewBinding that holds its ConstraintLayout
 * root, a TextView and a RadioButton. inflate builds the view tree and passes its root to bind,
 * which looks up each child by ID and either builds the binding or throws, naming the first ID it
 * could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

// view_holder_dl_status_itemの、findViewByIdを減らす/rootViewを渡さなくていいようにするためのクラス。
public final class DlStatusItemBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView dlStatusName;

    @NonNull
    public final RadioButton radioButton;

    public DlStatusItemBinding(@NonNull ConstraintLayout rootView,
                               @NonNull TextView dlStatusName,
                               @NonNull RadioButton radioButton) {
        this.rootView = rootView;
        this.dlStatusName = dlStatusName;
        this.radioButton = radioButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DlStatusItemBinding bind(@NonNull View rootView) {
        // id is set just before each lookup, so when a lookup returns null and the labeled block
        // is left, id still holds that view's ID; e.g. if dl_status_name is found but radio_button
        // is not, the message names radio_button.
        int id;
        missingId:
        {
            id = R.id.dl_status_name;
            TextView dlStatusName = ViewBindings.findChildViewById(rootView, id);
            if (dlStatusName == null) {
                break missingId;
            }

            id = R.id.radio_button;
            RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
            if (radioButton == null) {
                break missingId;
            }

            // Reached only when both views were found; the cast throws ClassCastException if the
            // given root is not a ConstraintLayout.
            return new DlStatusItemBinding((ConstraintLayout) rootView, dlStatusName, radioButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static DlStatusItemBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // attachToRoot is false so inflate returns the layout's own root, not the parent, while
        // parent still supplies layout params; with attachToParent true the caller must pass a
        // non-null parent.
        View root = inflater.inflate(R.layout.view_holder_dl_status_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
