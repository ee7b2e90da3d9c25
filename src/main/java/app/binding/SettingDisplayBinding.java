/*
 * Binds a display settings block holding three Switch controls with their texts, two icons and two
 * ConstraintLayout rows, under a LinearLayout root. inflate builds the view tree from the layout
 * resource and passes the root to bind. bind looks up the ten children by ID in a fixed order and
 * either builds the binding with all of them or throws naming the first missing ID. Each field is
 * final and refers to a view inside the one tree given to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/** Class binding view_holder_setting_display layout */
public final class SettingDisplayBinding implements ViewBinding {

    @NonNull public final LinearLayout root;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    /**
     * The three Switch fields are the platform android.widget.Switch; the views with these IDs
     * must be Switch or a subclass, or the assignment in bind fails with ClassCastException.
     */
    @NonNull public final Switch darkModeButton;

    @NonNull public final ImageView darkModeIcon;

    @NonNull public final ConstraintLayout darkModeLayout;

    @NonNull public final TextView darkModeText;

    @NonNull public final Switch deviceButton;

    @NonNull public final TextView deviceText;

    @NonNull public final Switch safeSearchButton;

    @NonNull public final ImageView safeSearchImage;

    @NonNull public final ConstraintLayout safeSearchLayout;

    @NonNull public final TextView safeSearchText;


    public SettingDisplayBinding(@NonNull LinearLayout rootView, @NonNull Switch darkModeButton,
            @NonNull ImageView darkModeIcon, @NonNull ConstraintLayout darkModeLayout, @NonNull TextView darkModeText,
            @NonNull Switch deviceButton, @NonNull TextView deviceText, @NonNull Switch safeSearchButton,
            @NonNull ImageView safeSearchImage, @NonNull ConstraintLayout safeSearchLayout,
            @NonNull TextView safeSearchText) {
        this.root = rootView;
        this.darkModeButton = darkModeButton;
        this.darkModeIcon = darkModeIcon;
        this.darkModeLayout = darkModeLayout;
        this.darkModeText = darkModeText;
        this.deviceButton = deviceButton;
        this.deviceText = deviceText;
        this.safeSearchButton = safeSearchButton;
        this.safeSearchImage = safeSearchImage;
        this.safeSearchLayout = safeSearchLayout;
        this.safeSearchText = safeSearchText;
    }

    @NonNull public static SettingDisplayBinding bind(@NonNull View view) {
        int id;
// Ten lookups each set id first and break on null, so the thrown message names the earliest
// missing view in this order. For example, if safe_search_image and device_text are both absent,
// device_text is reported because it is searched earlier and the search stops there. Lookups
// search the children of view and never match view itself.
missingId: {
            id = R.id.dark_mode_button;
            Switch darkModeButton = ViewBindings.findChildViewById(view, id);
            if (darkModeButton == null) {
                break missingId;
            }

            id = R.id.dark_mode_icon;
            ImageView darkModeIcon = ViewBindings.findChildViewById(view, id);
            if (darkModeIcon == null) {
                break missingId;
            }

            id = R.id.dark_mode_layout;
            ConstraintLayout darkModeLayout = ViewBindings.findChildViewById(view, id);
            if (darkModeLayout == null) {
                break missingId;
            }

            id = R.id.dark_mode_text;
            TextView darkModeText = ViewBindings.findChildViewById(view, id);
            if (darkModeText == null) {
                break missingId;
            }

            id = R.id.device_button;
            Switch deviceButton = ViewBindings.findChildViewById(view, id);
            if (deviceButton == null) {
                break missingId;
            }

            id = R.id.device_text;
            TextView deviceText = ViewBindings.findChildViewById(view, id);
            if (deviceText == null) {
                break missingId;
            }

            id = R.id.safe_search_button;
            Switch safeSearchButton = ViewBindings.findChildViewById(view, id);
            if (safeSearchButton == null) {
                break missingId;
            }

            id = R.id.safe_search_image;
            ImageView safeSearchImage = ViewBindings.findChildViewById(view, id);
            if (safeSearchImage == null) {
                break missingId;
            }

            id = R.id.safe_search_layout;
            ConstraintLayout safeSearchLayout = ViewBindings.findChildViewById(view, id);
            if (safeSearchLayout == null) {
                break missingId;
            }

            id = R.id.safe_search_text;
            TextView safeSearchText = ViewBindings.findChildViewById(view, id);
            if (safeSearchText == null) {
                break missingId;
            }

            // All ten lookups succeeded here; view must be a LinearLayout, the root type of this
            // layout, for the cast to hold.
            return new SettingDisplayBinding((LinearLayout) view, darkModeButton, darkModeIcon,
                    darkModeLayout, darkModeText, deviceButton, deviceText, safeSearchButton,
                    safeSearchImage, safeSearchLayout, safeSearchText);
        }
        // Only reachable through break missingId, with id still holding the failed lookup's ID.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static SettingDisplayBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that inflate returns the layout root for bind; if
        // attachToParent is true, parent must be non-null since addView is then called on it.
        View view = inflater.inflate(R.layout.view_holder_setting_display, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

}
