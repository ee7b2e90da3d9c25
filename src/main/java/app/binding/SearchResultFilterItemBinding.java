/*
 * Binds a list item for search result filters, holding a filter label view and a filter setting
 * button view under a LinearLayout root. inflate creates the view tree and bind checks for both
 * children by ID, throwing with the missing ID's resource name if either is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.FilterLabelView;
import com.lanretix.android.lismobookstore.scene.component.FilterSettingButtonView;

/** Class binding view_search_result_list_item_filter layout */
public final class SearchResultFilterItemBinding implements ViewBinding {

    @NonNull public final LinearLayout root;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @NonNull public final FilterLabelView filterLabelView;

    @NonNull public final FilterSettingButtonView filterSettingButtonView;


    public SearchResultFilterItemBinding(@NonNull LinearLayout rootView, @NonNull FilterLabelView filterLabelView,
            @NonNull FilterSettingButtonView filterSettingButtonView) {
        this.root = rootView;
        this.filterLabelView = filterLabelView;
        this.filterSettingButtonView = filterSettingButtonView;
    }

    @NonNull public static SearchResultFilterItemBinding bind(@NonNull View view) {
        int id;
// The label block lets each failed lookup jump straight to the throw while id still holds the ID
// that failed; filter_label_view is checked first, so it is the one named when both are missing.
missingId: {
            id = R.id.filter_label_view;
            FilterLabelView filterLabelView = ViewBindings.findChildViewById(view, id);
            if (filterLabelView == null) {
                break missingId;
            }

            id = R.id.filter_setting_button_view;
            FilterSettingButtonView filterSettingButtonView = ViewBindings.findChildViewById(view, id);
            if (filterSettingButtonView == null) {
                break missingId;
            }

            // Only reached after both lookups succeed; view must be a LinearLayout for the cast.
            return new SearchResultFilterItemBinding((LinearLayout) view, filterLabelView,
                    filterSettingButtonView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static SearchResultFilterItemBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The item is never attached during inflation, so inflate returns this item's root even
        // when a parent is given. That parent still supplies the LayoutParams, and addView is used
        // only when attachToParent is true, in which case parent must not be null.
        View view = inflater.inflate(R.layout.view_search_result_list_item_filter, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

}
