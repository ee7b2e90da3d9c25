/*
 * Binds a create button made of a rounded container, two plain views, the horizontal and vertical
 * plus views, and a text view under a LinearLayout root. inflate builds the tree from the layout
 * resource and passes the root to bind. bind resolves the four children by ID and throws naming
 * the first one not found; otherwise it stores them in final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.RadiusFrameLayout;

/** Class binding shelf_create_button_view layout */
public final class ShelfCreateButtonBinding implements ViewBinding {

    @NonNull public final LinearLayout root;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @NonNull public final RadiusFrameLayout btnCreate;

    /**
     * plusHorizontal and plusVertical are typed as plain View, so any view class with these IDs
     * satisfies bind.
     */
    @NonNull public final View plusHorizontal;

    @NonNull public final View plusVertical;

    @NonNull public final TextView textView;


    public ShelfCreateButtonBinding(@NonNull LinearLayout rootView, @NonNull RadiusFrameLayout btnCreate,
            @NonNull View plusHorizontal, @NonNull View plusVertical, @NonNull TextView textView) {
        this.root = rootView;
        this.btnCreate = btnCreate;
        this.plusHorizontal = plusHorizontal;
        this.plusVertical = plusVertical;
        this.textView = textView;
    }

    @NonNull public static ShelfCreateButtonBinding bind(@NonNull View view) {
        int id;
missingId: {
            // Each lookup assigns id before searching so a failed search breaks out with id naming
            // that view. btn_create is checked first, so it is the one reported when several are
            // missing.
            id = R.id.btn_create;
            RadiusFrameLayout btnCreate = ViewBindings.findChildViewById(view, id);
            if (btnCreate == null) {
                break missingId;
            }

            id = R.id.plus_horizontal;
            View plusHorizontal = ViewBindings.findChildViewById(view, id);
            if (plusHorizontal == null) {
                break missingId;
            }

            id = R.id.plus_vertical;
            View plusVertical = ViewBindings.findChildViewById(view, id);
            if (plusVertical == null) {
                break missingId;
            }

            id = R.id.text_view;
            TextView textView = ViewBindings.findChildViewById(view, id);
            if (textView == null) {
                break missingId;
            }

            // Reached only when all four children exist; view must be a LinearLayout or the cast
            // fails.
            return new ShelfCreateButtonBinding((LinearLayout) view, btnCreate, plusHorizontal,
                    plusVertical, textView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ShelfCreateButtonBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached so bind receives the layout root; passing attachToParent
        // true with a null parent fails at addView.
        View view = inflater.inflate(R.layout.shelf_create_button_view, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

}
