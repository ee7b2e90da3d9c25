/*
 * Wraps the view tree of the garrano_fragment_info layout in typed, final references to its root
 * ConstraintLayout and five required children. inflate() builds the tree and passes its root to
 * bind(), which finds each child by id and hands everything to the constructor; bind() also
 * accepts a tree inflated elsewhere. A missing child ends bind() with a NullPointerException
 * naming that id, and a root that is not a ConstraintLayout fails the cast with
 * ClassCastException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;

/**
 * GarranoFragmentInfoBinding is the ViewBinding of garrano_fragment_info.xml.
 */
public final class GarranoFragmentInfoBinding implements ViewBinding {
    /**
     * rootView and garranoFragmentInfoRoot always hold the same object, because bind() passes the
     * root view for both. getRoot() returns this one.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout garranoFragmentInfoRoot;

    @NonNull
    public final HeaderView headerView;

    @NonNull
    public final ScrollView loginLayout;

    @NonNull
    public final Button registerButton;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager2 viewPager;

    public GarranoFragmentInfoBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ConstraintLayout garranoFragmentInfoRoot,
        @NonNull HeaderView headerView,
        @NonNull ScrollView loginLayout,
        @NonNull Button registerButton,
        @NonNull TabLayout tabLayout,
        @NonNull ViewPager2 viewPager
    ) {
        this.rootView = rootView;
        this.garranoFragmentInfoRoot = garranoFragmentInfoRoot;
        this.headerView = headerView;
        this.loginLayout = loginLayout;
        this.registerButton = registerButton;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GarranoFragmentInfoBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // The parent goes in with attachToRoot false, so the inflater can build layout params from
        // it without adding the view. Attaching happens separately below, which means
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.garrano_fragment_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GarranoFragmentInfoBinding bind(@NonNull View rootView) {
        // Looks up every required child; the first missing one is reported by its resource name.
        int id;
        // Each failed lookup breaks out of this labeled block and skips the return. id is left
        // holding the view that was not found.
        missingId: {
            // This cast runs before any lookup. A root that is not a ConstraintLayout therefore
            // throws ClassCastException even when every child exists.
            ConstraintLayout garranoFragmentInfoRoot = (ConstraintLayout) rootView;
            id = R.id.header_view;
            HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
            if (headerView == null) {
                break missingId;
            }

            id = R.id.login_layout;
            ScrollView loginLayout = ViewBindings.findChildViewById(rootView, id);
            if (loginLayout == null) {
                break missingId;
            }

            id = R.id.register_button;
            Button registerButton = ViewBindings.findChildViewById(rootView, id);
            if (registerButton == null) {
                break missingId;
            }

            id = R.id.tab_layout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.view_pager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            return new GarranoFragmentInfoBinding((ConstraintLayout) rootView,
                    garranoFragmentInfoRoot, headerView, loginLayout, registerButton, tabLayout,
                    viewPager);
        }
        // Example: with no login_layout child, id still holds R.id.login_layout, and the message
        // ends with the full name in the form <package>:id/login_layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
