/*
 * Binds the include_global_menu layout after it has been inflated straight into a caller's
 * ViewGroup. inflateInclude inflates into the parent and then runs bind on that parent, so the
 * binding's root is the parent and the border and TabLayout are looked up beneath it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.lanretix.android.lismobookstore.R;

/**
 * include_global_menuにくっつくクラス。
 * IDを省略してFind用のコードを省くためのもの
 */
public final class GlobalMenuBinding implements ViewBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final View border;

    @NonNull
    public final TabLayout tabLayout;

    public GlobalMenuBinding(@NonNull View rootView,
                             @NonNull View border,
                             @NonNull TabLayout tabLayout) {
        this.rootView = rootView;
        this.border = border;
        this.tabLayout = tabLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static GlobalMenuBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.border;
            View border = ViewBindings.findChildViewById(rootView, id);
            if (border == null) {
                break missingId;
            }

            id = R.id.tab_layout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            // No cast is applied, so any View can serve as the root.
            return new GlobalMenuBinding(rootView, border, tabLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static GlobalMenuBinding inflateInclude(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Guards callers that ignore the @NonNull annotation, failing before anything is inflated.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null parent this two-argument inflate attaches the new views to parent, so
        // bind below searches parent's children; if parent already holds an earlier view with one
        // of these IDs, the first match in child order is the one bound.
        inflater.inflate(R.layout.include_global_menu, parent);
        return bind(parent);
    }
}
