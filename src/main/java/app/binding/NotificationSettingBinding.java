/*
 * Holds typed references to the notification settings screen: a HeaderView plus sound and
 * vibration rows, each a LinearLayout, with a Switch for each. inflate builds the layout,
 * optionally attaches it, and hands the root to bind. bind looks up all five children by id in a
 * fixed order and fails on the first one missing. The root must be a LinearLayout, since bind
 * casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;

/**
 * A view binding of {@link R.layout#activity_notification_setting}.
 */
public final class NotificationSettingBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final HeaderView headerView;

    @NonNull
    public final Switch soundButton;

    @NonNull
    public final LinearLayout soundView;

    @NonNull
    public final Switch vibrationButton;

    @NonNull
    public final LinearLayout vibrationView;

    public NotificationSettingBinding(@NonNull LinearLayout rootView,
            @NonNull HeaderView headerView, @NonNull Switch soundButton,
            @NonNull LinearLayout soundView, @NonNull Switch vibrationButton,
            @NonNull LinearLayout vibrationView) {
        this.rootView = rootView;
        this.headerView = headerView;
        this.soundButton = soundButton;
        this.soundView = soundView;
        this.vibrationButton = vibrationButton;
        this.vibrationView = vibrationView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NotificationSettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for inflating without a parent; the returned root is detached and gets no
        // parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NotificationSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, inflate returns the layout's own root rather than parent, which
        // is what bind needs; a non-null parent still supplies the LayoutParams built from the
        // root's layout attributes.
        View root = inflater.inflate(R.layout.activity_notification_setting, parent, false);
        // When attachToParent is true, parent must be non-null because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NotificationSettingBinding bind(@NonNull View rootView) {
        int id;
        // Labelled block: each step stores the id before its lookup, so a break leaves id naming
        // exactly the view that was not found. The success path returns from inside the block and
        // never reaches the throw.
        missingId: {
            id = R.id.header_view;
            HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
            if (headerView == null) {
                break missingId;
            }

            id = R.id.sound_button;
            Switch soundButton = ViewBindings.findChildViewById(rootView, id);
            if (soundButton == null) {
                break missingId;
            }

            id = R.id.sound_view;
            LinearLayout soundView = ViewBindings.findChildViewById(rootView, id);
            if (soundView == null) {
                break missingId;
            }

            id = R.id.vibration_button;
            Switch vibrationButton = ViewBindings.findChildViewById(rootView, id);
            if (vibrationButton == null) {
                break missingId;
            }

            id = R.id.vibration_view;
            LinearLayout vibrationView = ViewBindings.findChildViewById(rootView, id);
            if (vibrationView == null) {
                break missingId;
            }

            return new NotificationSettingBinding((LinearLayout) rootView, headerView, soundButton,
                    soundView, vibrationButton, vibrationView);
        }
        // getResourceName turns the numeric id into its package:type/name form, so the message
        // names the missing view; if the sound row is absent, for example, it ends in
        // id/sound_view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
