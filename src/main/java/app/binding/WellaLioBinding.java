/*
 * Wraps the garrano_fragment_recommend_itemlist layout in a ViewBinding holding a TabLayout, a
 * LinearLayout area, a ViewPager2 and an AppCompatTextView under a ConstraintLayout root. inflate
 * creates the view tree without attaching it, optionally adds it to the parent, then calls bind on
 * its root. bind looks up the four children in order and builds the binding only when all exist,
 * throwing with the first missing ID's resource name otherwise.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lanretix.android.lismobookstore.R;

/**
 * garrano_fragment_recommend_itemlistにくっつくクラス。
 * IDを省略してFind用のコードを省くためのもの
 */
public final class WellaLioBinding implements ViewBinding {
    /**
     * Root of garrano_fragment_recommend_itemlist. bind casts the given view to ConstraintLayout,
     * so the layout root must stay that type.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TabLayout tabRecomendLayout;

    @NonNull
    public final LinearLayout viewCategoryArea;

    @NonNull
    public final ViewPager2 viewRecomendPager;

    @NonNull
    public final AppCompatTextView viewTitle;

    /**
     * Takes the views as given with no checks; bind is the path that guarantees each is non-null.
     */
    public WellaLioBinding(@NonNull ConstraintLayout rootView,
                                    @NonNull TabLayout tabRecomendLayout,
                                    @NonNull LinearLayout viewCategoryArea,
                                    @NonNull ViewPager2 viewRecomendPager,
                                    @NonNull AppCompatTextView viewTitle) {
        this.rootView = rootView;
        this.tabRecomendLayout = tabRecomendLayout;
        this.viewCategoryArea = viewCategoryArea;
        this.viewRecomendPager = viewRecomendPager;
        this.viewTitle = viewTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WellaLioBinding bind(@NonNull View rootView) {
        // Lookups run in field order: tab_recomend_layout, view_category_area,
        // view_recomend_pager, view_title. Because id is reassigned before each, a break leaves it
        // on the failing view; e.g. if only view_recomend_pager is absent, the first two checks
        // pass and the message names view_recomend_pager.
        int id;
        missingId:
        {
            id = R.id.tab_recomend_layout;
            // The generic lookup casts on assignment, so a view with this ID that is not a
            // TabLayout throws ClassCastException instead of being reported as missing.
            TabLayout tabRecomendLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabRecomendLayout == null) {
                break missingId;
            }

            id = R.id.view_category_area;
            LinearLayout viewCategoryArea = ViewBindings.findChildViewById(rootView, id);
            if (viewCategoryArea == null) {
                break missingId;
            }

            id = R.id.view_recomend_pager;
            ViewPager2 viewRecomendPager = ViewBindings.findChildViewById(rootView, id);
            if (viewRecomendPager == null) {
                break missingId;
            }

            id = R.id.view_title;
            AppCompatTextView viewTitle = ViewBindings.findChildViewById(rootView, id);
            if (viewTitle == null) {
                break missingId;
            }

            // Only reached when all four views were found.
            return new WellaLioBinding((ConstraintLayout) rootView, tabRecomendLayout, viewCategoryArea,
                    viewRecomendPager, viewTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The resource name replaces the bare integer ID in the message, so the failing entry can
        // be identified.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static WellaLioBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // attachToRoot is false so inflate returns the layout root that bind casts; parent, if
        // given, only supplies layout params at this point.
        View root = inflater.inflate(R.layout.garrano_fragment_recommend_itemlist, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
