/*
 * Wraps the view_holder_title_list_description layout in a ViewBinding with a LinearLayout root
 * and two TextViews. inflate inflates without attaching, optionally adds the root to the parent,
 * then passes that root to bind, which resolves both TextViews by ID or throws with the name of
 * the first missing one.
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

/**
 * view_holder_title_list_descriptionにくっつくクラス。
 * IDを省略してFind用のコードを省くためのもの
 */
public final class TitleListDescriptionBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView title;

    public TitleListDescriptionBinding(@NonNull LinearLayout rootView,
                                       @NonNull TextView description,
                                       @NonNull TextView title) {
        this.rootView = rootView;
        this.description = description;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TitleListDescriptionBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            // The title ID is read from androidx.media's R class, not the app's, so the layout's
            // title view must carry that exact ID for this lookup to find it.
            id = androidx.media.R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Cast fails with ClassCastException if the layout root is not a LinearLayout.
            return new TitleListDescriptionBinding((LinearLayout) rootView, description, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TitleListDescriptionBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // Inflating with attachToRoot false returns the item root, which bind needs; passing
        // parent still lets the root get layout params from it.
        View root = inflater.inflate(R.layout.view_holder_title_list_description, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
