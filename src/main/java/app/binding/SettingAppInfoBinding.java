/*
 * Binds an app information block with version label and value text, a confirm text, a detail text,
 * a detail layout and a button, all under a LinearLayout root. inflate creates the views from the
 * layout resource and bind resolves the six children by ID in order. If any is missing, bind
 * throws an exception carrying that ID's resource name; otherwise every field is set once through
 * the constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/** Class binding view_holder_setting_app_info layout */
public final class SettingAppInfoBinding implements ViewBinding {

    @NonNull public final LinearLayout root;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @NonNull public final TextView appInfoDetailText;

    @NonNull public final TextView appVersionOutputText;

    @NonNull public final TextView appVersionText;

    @NonNull public final TextView confirmText;

    @NonNull public final ConstraintLayout detailLayout;

    /**
     * Declared as the platform Button, so the view with ID show_detail_button must be a Button or
     * a subclass of it.
     */
    @NonNull public final Button showDetailButton;


    public SettingAppInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView appInfoDetailText,
            @NonNull TextView appVersionOutputText, @NonNull TextView appVersionText, @NonNull TextView confirmText,
            @NonNull ConstraintLayout detailLayout, @NonNull Button showDetailButton) {
        this.root = rootView;
        this.appInfoDetailText = appInfoDetailText;
        this.appVersionOutputText = appVersionOutputText;
        this.appVersionText = appVersionText;
        this.confirmText = confirmText;
        this.detailLayout = detailLayout;
        this.showDetailButton = showDetailButton;
    }

    @NonNull public static SettingAppInfoBinding bind(@NonNull View view) {
        int id;
// The six searches share one id variable that is overwritten before each lookup. After a break it
// therefore holds the ID of the first view not found. For example, a missing confirm_text means
// detail_layout and show_detail_button are never looked up.
missingId: {
            id = R.id.app_info_detail_text;
            TextView appInfoDetailText = ViewBindings.findChildViewById(view, id);
            if (appInfoDetailText == null) {
                break missingId;
            }

            id = R.id.app_version_output_text;
            TextView appVersionOutputText = ViewBindings.findChildViewById(view, id);
            if (appVersionOutputText == null) {
                break missingId;
            }

            id = R.id.app_version_text;
            TextView appVersionText = ViewBindings.findChildViewById(view, id);
            if (appVersionText == null) {
                break missingId;
            }

            id = R.id.confirm_text;
            TextView confirmText = ViewBindings.findChildViewById(view, id);
            if (confirmText == null) {
                break missingId;
            }

            id = R.id.detail_layout;
            ConstraintLayout detailLayout = ViewBindings.findChildViewById(view, id);
            if (detailLayout == null) {
                break missingId;
            }

            id = R.id.show_detail_button;
            Button showDetailButton = ViewBindings.findChildViewById(view, id);
            if (showDetailButton == null) {
                break missingId;
            }

            // Reached only after all six children were found; view must be a LinearLayout or the
            // cast throws.
            return new SettingAppInfoBinding((LinearLayout) view, appInfoDetailText,
                    appVersionOutputText, appVersionText, confirmText, detailLayout,
                    showDetailButton);
        }
        // Resolves the saved ID to its full resource name so the message identifies the view by
        // name rather than by number.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static SettingAppInfoBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflated root, not parent, is handed to bind;
        // attachToParent true needs a non-null parent.
        View view = inflater.inflate(R.layout.view_holder_setting_app_info, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

}
