/*
 * Binds a screen made of a header view and a RecyclerView under a ConstraintLayout root. inflate
 * creates the views from the layout resource, and bind finds both children by ID before building
 * the binding, throwing with the missing ID's name if either is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;

/** Class binding garrano_fragment_setting_recommend layout */
public final class SettingRecommendBinding implements ViewBinding {

    @NonNull public final ConstraintLayout root;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.root;
    }

    @NonNull public final HeaderView headerView;

    @NonNull public final RecyclerView recyclerView;


    public SettingRecommendBinding(@NonNull ConstraintLayout rootView, @NonNull HeaderView headerView,
            @NonNull RecyclerView recyclerView) {
        this.root = rootView;
        this.headerView = headerView;
        this.recyclerView = recyclerView;
    }

    /**
     * header_view is searched first, so it is the ID reported when both children are missing; id
     * is updated before each search for that reason.
     */
    @NonNull public static SettingRecommendBinding bind(@NonNull View view) {
        int id;
missingId: {
            id = R.id.header_view;
            HeaderView headerView = ViewBindings.findChildViewById(view, id);
            if (headerView == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
            if (recyclerView == null) {
                break missingId;
            }

            // view must be a ConstraintLayout or this cast throws ClassCastException.
            return new SettingRecommendBinding((ConstraintLayout) view, headerView, recyclerView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static SettingRecommendBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view as the layout root; a true attachToParent
        // requires a non-null parent for addView.
        View view = inflater.inflate(R.layout.garrano_fragment_setting_recommend, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

}
