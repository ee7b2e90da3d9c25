/*
 * Wraps the garrano_fragment_recommend_itemlist_info layout in a ViewBinding with a LinearLayout
 * root, a TextView, an ImageView, a LinearLayout area and a RecyclerView. inflate builds the tree,
 * optionally attaches it to the parent, and sends the root through bind. bind requires all four
 * children, checking them in field order, and throws naming the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 * garrano_fragment_recommend_itemlist_infoにくっつくクラス。
 * IDを省略してFind用のコードを省くためのもの
 */
public final class WellaLioInfoBinding implements ViewBinding {
    /**
     * Root of garrano_fragment_recommend_itemlist_info. bind casts to LinearLayout, so the layout
     * root must stay that type.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final ImageView imageTopIcon;

    @NonNull
    public final LinearLayout viewEmptyArea;

    @NonNull
    public final RecyclerView viewRecycler;

    /**
     * Stores the views as given; only bind checks them.
     */
    public WellaLioInfoBinding(@NonNull LinearLayout rootView,
                                        @NonNull TextView emptyText,
                                        @NonNull ImageView imageTopIcon,
                                        @NonNull LinearLayout viewEmptyArea,
                                        @NonNull RecyclerView viewRecycler) {
        this.rootView = rootView;
        this.emptyText = emptyText;
        this.imageTopIcon = imageTopIcon;
        this.viewEmptyArea = viewEmptyArea;
        this.viewRecycler = viewRecycler;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WellaLioInfoBinding bind(@NonNull View rootView) {
        // id follows each lookup, so the exception names the view whose lookup returned null; e.g.
        // with empty_text and image_top_icon present but view_empty_area absent, the break leaves
        // id at R.id.view_empty_area.
        int id;
        missingId:
        {
            id = R.id.empty_text;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            id = R.id.image_top_icon;
            // Assignment performs the cast to ImageView, so a different view type under this ID
            // raises ClassCastException rather than the missing-view message.
            ImageView imageTopIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageTopIcon == null) {
                break missingId;
            }

            id = R.id.view_empty_area;
            LinearLayout viewEmptyArea = ViewBindings.findChildViewById(rootView, id);
            if (viewEmptyArea == null) {
                break missingId;
            }

            id = R.id.view_recycler;
            RecyclerView viewRecycler = ViewBindings.findChildViewById(rootView, id);
            if (viewRecycler == null) {
                break missingId;
            }

            // All four lookups succeeded here; the root cast requires a LinearLayout root.
            return new WellaLioInfoBinding((LinearLayout) rootView, emptyText, imageTopIcon,
                    viewEmptyArea, viewRecycler);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static WellaLioInfoBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent,
                                                       boolean attachToParent) {
        // Inflated detached so the returned view is the layout root; it is added to parent only
        // when attachToParent is true, and that case needs a non-null parent.
        View root = inflater.inflate(R.layout.garrano_fragment_recommend_itemlist_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
