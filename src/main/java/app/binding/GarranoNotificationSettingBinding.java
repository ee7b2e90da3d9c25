/*
 * Binds a LinearLayout root holding two Switch controls and seven TextViews, and keeps a reference
 * to each child in a final field. Either inflate overload builds the layout and ends in bind. The
 * one-argument overload uses no parent and no attaching. bind can also be called on an existing
 * root. bind resolves the eight children one after another in a fixed order. It returns a fully
 * filled binding only if all eight are found, and otherwise throws for the first one that is
 * missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 * ViewBinding for the garrano_fragment_notification_setting layout.
 */
public final class GarranoNotificationSettingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView completeButton;

  @NonNull
  public final Switch nextVolumeNotifySwitch;

  @NonNull
  public final TextView nextVolumeNotifyText;

  @NonNull
  public final TextView nextVolumeNotifyTitle;

  @NonNull
  public final Switch storeNotifySwitch;

  @NonNull
  public final TextView storeNotifyText;

  @NonNull
  public final TextView storeNotifyTitle;

  @NonNull
  public final TextView title;

  public GarranoNotificationSettingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView completeButton, @NonNull Switch nextVolumeNotifySwitch,
      @NonNull TextView nextVolumeNotifyText, @NonNull TextView nextVolumeNotifyTitle,
      @NonNull Switch storeNotifySwitch, @NonNull TextView storeNotifyText,
      @NonNull TextView storeNotifyTitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.completeButton = completeButton;
    this.nextVolumeNotifySwitch = nextVolumeNotifySwitch;
    this.nextVolumeNotifyText = nextVolumeNotifyText;
    this.nextVolumeNotifyTitle = nextVolumeNotifyTitle;
    this.storeNotifySwitch = storeNotifySwitch;
    this.storeNotifyText = storeNotifyText;
    this.storeNotifyTitle = storeNotifyTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GarranoNotificationSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the inflated root gets no layout params from a
    // parent and is not added to any view group. Callers must attach it themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GarranoNotificationSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root itself, which bind casts to
    // LinearLayout. Attaching, when requested, happens by hand on the next line, and a null parent
    // at that point fails at addView.
    View root = inflater.inflate(R.layout.garrano_fragment_notification_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GarranoNotificationSettingBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before the lookup, and a null result breaks out of this block.
    // The code after the block therefore always knows which id failed.
    missingId: {
      id = R.id.complete_button;
      TextView completeButton = ViewBindings.findChildViewById(rootView, id);
      if (completeButton == null) {
        break missingId;
      }

      // Both switches are typed as Switch, so if the view at this id is some other class the
      // lookup cannot yield a Switch-typed child.
      id = R.id.next_volume_notify_switch;
      Switch nextVolumeNotifySwitch = ViewBindings.findChildViewById(rootView, id);
      if (nextVolumeNotifySwitch == null) {
        break missingId;
      }

      id = R.id.next_volume_notify_text;
      TextView nextVolumeNotifyText = ViewBindings.findChildViewById(rootView, id);
      if (nextVolumeNotifyText == null) {
        break missingId;
      }

      id = R.id.next_volume_notify_title;
      TextView nextVolumeNotifyTitle = ViewBindings.findChildViewById(rootView, id);
      if (nextVolumeNotifyTitle == null) {
        break missingId;
      }

      id = R.id.store_notify_switch;
      Switch storeNotifySwitch = ViewBindings.findChildViewById(rootView, id);
      if (storeNotifySwitch == null) {
        break missingId;
      }

      id = R.id.store_notify_text;
      TextView storeNotifyText = ViewBindings.findChildViewById(rootView, id);
      if (storeNotifyText == null) {
        break missingId;
      }

      id = R.id.store_notify_title;
      TextView storeNotifyTitle = ViewBindings.findChildViewById(rootView, id);
      if (storeNotifyTitle == null) {
        break missingId;
      }

      // This id constant is read from the androidx.media library's R class rather than the app's
      // own R. The lookup uses whatever integer that field holds.
      id = androidx.media.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new GarranoNotificationSettingBinding((LinearLayout) rootView, completeButton,
          nextVolumeNotifySwitch, nextVolumeNotifyText, nextVolumeNotifyTitle, storeNotifySwitch,
          storeNotifyText, storeNotifyTitle, title);
    }
    // Reached only through a break. The raw id is turned into its resource name so that the
    // exception names the missing view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
