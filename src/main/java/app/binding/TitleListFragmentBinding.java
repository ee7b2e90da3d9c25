/*
 * Wraps the book_fragment_title_list layout, the title list screen, in a ViewBinding whose
 * ConstraintLayout root holds an animated button layout, a header, a RecyclerView, a section index
 * and a swipe-refresh layout. inflate inflates the layout without attaching it, adds it to the
 * parent only when asked, and hands the root to bind. bind resolves the five children in a fixed
 * order and either returns a complete binding or throws, naming the first ID it failed to find.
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
import com.lanretix.android.lismobookstore.scene.component.OrangeArrowSwipeRefreshLayout;
import com.lanretix.android.lismobookstore.scene.component.SlideInOutAnimationLayout;
import com.lanretix.android.lismobookstore.scene.titlelist.view.SectionIndexView;

/**
 * タイトル一覧のクラス。
 * IDを省略してFind用のコードを省くためのもの
 */
public final class TitleListFragmentBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final SlideInOutAnimationLayout createAutoShelfButton;

    @NonNull
    public final HeaderView headerView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SectionIndexView sectionIndexView;

    @NonNull
    public final OrangeArrowSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Accepts views already found elsewhere; nothing here checks them, so callers that skip bind
     * must supply all five themselves.
     */
    public TitleListFragmentBinding(@NonNull ConstraintLayout rootView,
                                    @NonNull SlideInOutAnimationLayout createAutoShelfButton,
                                    @NonNull HeaderView headerView,
                                    @NonNull RecyclerView recyclerView,
                                    @NonNull SectionIndexView sectionIndexView,
                                    @NonNull OrangeArrowSwipeRefreshLayout swipeRefreshLayout) {
        this.rootView = rootView;
        this.createAutoShelfButton = createAutoShelfButton;
        this.headerView = headerView;
        this.recyclerView = recyclerView;
        this.sectionIndexView = sectionIndexView;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TitleListFragmentBinding bind(@NonNull View rootView) {
        // id is updated before each of the five lookups so that, after a break out of the labeled
        // block, it names the view that was null; e.g. a layout missing only swipe_refresh_layout
        // passes four checks and reports swipe_refresh_layout.
        int id;
        missingId:
        {
            id = R.id.create_auto_shelf_button;
            // findChildViewById is generic, so the cast to the declared type happens on
            // assignment; a view with this ID of another class throws ClassCastException, not the
            // missing-view error.
            SlideInOutAnimationLayout createAutoShelfButton = ViewBindings.findChildViewById(rootView, id);
            if (createAutoShelfButton == null) {
                break missingId;
            }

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

            id = R.id.section_index_view;
            SectionIndexView sectionIndexView = ViewBindings.findChildViewById(rootView, id);
            if (sectionIndexView == null) {
                break missingId;
            }

            id = R.id.swipe_refresh_layout;
            OrangeArrowSwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            // All five views are present at this point; the root cast needs the layout root to be
            // a ConstraintLayout.
            return new TitleListFragmentBinding((ConstraintLayout) rootView, createAutoShelfButton, headerView,
                    recyclerView, sectionIndexView, swipeRefreshLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TitleListFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // The layout inflated is book_fragment_title_list, not a name derived from the class, so
        // bind checks that layout's IDs.
        View root = inflater.inflate(R.layout.book_fragment_title_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
