/*
 * Inflates or binds the carrier-info layout and holds typed references to its ConstraintLayout
 * root, a text view and an ObservableListView. inflate builds the view tree and hands it to bind.
 * bind looks up each child by resource ID in a fixed order and builds the binding only when both
 * are found. Otherwise it throws, naming the first ID that was missing. The fields are final and
 * set once in the constructor, so a binding keeps pointing at the tree it was built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.ObservableListView;

public final class CarrierInfoBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView notCarrierInfoText;

    @NonNull
    public final ObservableListView viewList;

    public CarrierInfoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView notCarrierInfoText,
            @NonNull ObservableListView viewList) {
        this.rootView = rootView;
        this.notCarrierInfoText = notCarrierInfoText;
        this.viewList = viewList;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CarrierInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attach set to false, so the inflater can derive layout
        // parameters from it without adding the view; the add happens below only when requested,
        // and the inflater returns the new root rather than the parent.
        View root = inflater.inflate(R.layout.garrano_fragment_kddi_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CarrierInfoBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        missingId: {
            id = R.id.not_kddi_info_text;
            // findChildViewById searches below the root, not the root itself, and returns null
            // when no descendant has this ID.
            TextView notCarrierInfoText = ViewBindings.findChildViewById(rootView, id);
            if (notCarrierInfoText == null) {
                break missingId;
            }

            id = R.id.view_list;
            ObservableListView viewList = ViewBindings.findChildViewById(rootView, id);
            if (viewList == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
            return new CarrierInfoBinding((ConstraintLayout) rootView, notCarrierInfoText, viewList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
