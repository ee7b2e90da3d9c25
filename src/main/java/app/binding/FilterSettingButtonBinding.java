/*
 * Gives typed access to a settings button made of a TextView label and an ImageView icon. inflate
 * puts the layout's content straight into the caller's parent and binds over that parent, so here
 * the binding root is the parent itself rather than a fresh view. bind then finds both children by
 * id and throws, naming whichever id is missing first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 * A view binding of {@link R.layout#view_filter_setting_button}.
 */
public final class FilterSettingButtonBinding implements ViewBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final TextView filterLabelView;

    @NonNull
    public final ImageView iconSetting;

    public FilterSettingButtonBinding(@NonNull View rootView, @NonNull TextView filterLabelView,
            @NonNull ImageView iconSetting) {
        this.rootView = rootView;
        this.filterLabelView = filterLabelView;
        this.iconSetting = iconSetting;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FilterSettingButtonBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // parent is required because it both receives the inflated views and becomes the binding
        // root, so null is rejected at once with "parent" as the message.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // This two-argument inflate attaches to parent, so the lookups in bind search among
        // parent's descendants.
        inflater.inflate(R.layout.view_filter_setting_button, parent);
        return bind(parent);
    }

    @NonNull
    public static FilterSettingButtonBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.filter_label_view;
            TextView filterLabelView = ViewBindings.findChildViewById(rootView, id);
            if (filterLabelView == null) {
                break missingId;
            }

            id = R.id.icon_setting;
            ImageView iconSetting = ViewBindings.findChildViewById(rootView, id);
            if (iconSetting == null) {
                break missingId;
            }

            return new FilterSettingButtonBinding(rootView, filterLabelView, iconSetting);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
