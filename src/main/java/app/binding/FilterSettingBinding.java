/*
 * Wraps one filter-setting layout so callers can reach its seven child views through typed final
 * fields instead of repeated id lookups. inflate puts the layout's views straight into a
 * caller-supplied parent and then hands that same parent to bind. As a result, the binding's root
 * is the caller's container rather than a view created here. bind searches the root for each
 * required id in a fixed order. It then either returns a fully populated holder or throws, naming
 * the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 * A view binding class for the layout {@link R.layout#view_filter_setting}.
 */
public final class FilterSettingBinding implements ViewBinding {
    /**
     * Kept as a plain View with no cast, because inflate passes the caller's parent here and this
     * class places no constraint on its concrete type.
     */
    @NonNull
    public final View rootView;

    @NonNull
    public final TextView clearButton;

    @NonNull
    public final TextView filterSettingButton;

    @NonNull
    public final LinearLayout filterSettingViewGroup;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView settingCountView;

    @NonNull
    public final TextView subTitleView;

    @NonNull
    public final TextView titleView;

    /**
     * Stores the views exactly as given and checks nothing itself; bind is the path that ensures
     * each argument is non-null before calling this.
     */
    public FilterSettingBinding(@NonNull View rootView, @NonNull TextView clearButton,
            @NonNull TextView filterSettingButton, @NonNull LinearLayout filterSettingViewGroup,
            @NonNull ImageView iconView, @NonNull TextView settingCountView, @NonNull TextView subTitleView,
            @NonNull TextView titleView) {
        this.rootView = rootView;
        this.clearButton = clearButton;
        this.filterSettingButton = filterSettingButton;
        this.filterSettingViewGroup = filterSettingViewGroup;
        this.iconView = iconView;
        this.settingCountView = settingCountView;
        this.subTitleView = subTitleView;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FilterSettingBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Fails fast with an exception that names the argument, before anything is inflated,
        // rather than failing later inside the inflater or inside bind.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the new views to parent, so the lookups in bind find
        // them as descendants of parent.
        inflater.inflate(R.layout.view_filter_setting, parent);
        // Binding parent itself, not a separate inflated root, is why getRoot returns the caller's
        // container.
        return bind(parent);
    }

    @NonNull
    public static FilterSettingBinding bind(@NonNull View rootView) {
        // id holds the view currently looked up, so a missing one can be named in the error.
        int id;
        // Each step sets id before searching and breaks out at the first null, so the code after
        // this block runs only on failure. Reaching the return means all seven views were found.
        missingId: {
            id = R.id.clear_button;
            TextView clearButton = ViewBindings.findChildViewById(rootView, id);
            if (clearButton == null) {
                break missingId;
            }

            id = R.id.filter_setting_button;
            TextView filterSettingButton = ViewBindings.findChildViewById(rootView, id);
            if (filterSettingButton == null) {
                break missingId;
            }

            id = R.id.filter_setting_view_group;
            LinearLayout filterSettingViewGroup = ViewBindings.findChildViewById(rootView, id);
            if (filterSettingViewGroup == null) {
                break missingId;
            }

            id = R.id.icon_view;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.setting_count_view;
            TextView settingCountView = ViewBindings.findChildViewById(rootView, id);
            if (settingCountView == null) {
                break missingId;
            }

            id = R.id.sub_title_view;
            TextView subTitleView = ViewBindings.findChildViewById(rootView, id);
            if (subTitleView == null) {
                break missingId;
            }

            id = R.id.title_view;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            return new FilterSettingBinding(rootView, clearButton, filterSettingButton, filterSettingViewGroup,
                    iconView, settingCountView, subTitleView, titleView);
        }
        // getResourceName yields the full resource name of the form package:id/entry. For example,
        // if icon_view and title_view are both absent, only icon_view is reported, because the
        // search stops at the first gap.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
