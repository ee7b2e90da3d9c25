/*
 * Binds the network-setting layout, exposing its ConstraintLayout root, a HeaderView and a
 * RecyclerView. inflate builds the tree and defers to bind. bind finds the header first and the
 * recycler second, and returns a binding only when both exist. Otherwise it throws a
 * NullPointerException carrying the resource name of the missing ID.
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

public final class NetworkSettingBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final HeaderView headerView;

    @NonNull
    public final RecyclerView recyclerView;

    public NetworkSettingBinding(@NonNull ConstraintLayout rootView,
            @NonNull HeaderView headerView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.headerView = headerView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NetworkSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent with attach off gives the root layout parameters that match
        // the parent, while leaving the actual add to the explicit addView below.
        View root = inflater.inflate(R.layout.garrano_fragment_setting_network, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NetworkSettingBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // If both children are absent, only header_view is reported, since the block breaks at the
        // first failed lookup and id still holds that ID.
        missingId: {
            id = R.id.header_view;
            HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
            if (headerView == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout fails this cast with ClassCastException
            // instead of the missing-view message.
            return new NetworkSettingBinding((ConstraintLayout) rootView, headerView, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
