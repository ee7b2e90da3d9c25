/*
 * Binds a LinearLayout root for a notify setting row. It keeps references to four ConstraintLayout
 * sections and the arrows, texts and Switch controls inside the layout. inflate builds the layout
 * from its resource and always passes the root to bind. bind fills fourteen child references in a
 * fixed order, each through one lookup. If any lookup returns null, bind stops there and throws,
 * so a returned binding has all fourteen fields set. The fields are final and set once in the
 * constructor, so the binding never changes which views it points to after creation.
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

/**
 * ViewBinding for the view_holder_setting_notify layout.
 */
public final class SettingNotifyHolderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView changeSettingArrow;

  @NonNull
  public final ConstraintLayout changeSettingLayout;

  @NonNull
  public final TextView changeSettingText;

  @NonNull
  public final ImageView editSeriesArrow;

  @NonNull
  public final ConstraintLayout editSeriesLayout;

  @NonNull
  public final TextView editSeriesText;

  /**
   * Typed as Switch although the field name ends in Button. A view found at this id must be a
   * Switch for the field to hold it.
   */
  @NonNull
  public final Switch nextVolumeNotifyButton;

  @NonNull
  public final TextView nextVolumeNotifyInfoText;

  @NonNull
  public final ConstraintLayout nextVolumeNotifyLayout;

  @NonNull
  public final TextView nextVolumeNotifyText;

  /**
   * Also a Switch, matching nextVolumeNotifyButton, so both rows expose a checked state through
   * the same type.
   */
  @NonNull
  public final Switch storeNotifyButton;

  @NonNull
  public final TextView storeNotifyInfoText;

  @NonNull
  public final ConstraintLayout storeNotifyLayout;

  @NonNull
  public final TextView storeNotifyText;

  public SettingNotifyHolderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView changeSettingArrow, @NonNull ConstraintLayout changeSettingLayout,
      @NonNull TextView changeSettingText, @NonNull ImageView editSeriesArrow,
      @NonNull ConstraintLayout editSeriesLayout, @NonNull TextView editSeriesText,
      @NonNull Switch nextVolumeNotifyButton, @NonNull TextView nextVolumeNotifyInfoText,
      @NonNull ConstraintLayout nextVolumeNotifyLayout, @NonNull TextView nextVolumeNotifyText,
      @NonNull Switch storeNotifyButton, @NonNull TextView storeNotifyInfoText,
      @NonNull ConstraintLayout storeNotifyLayout, @NonNull TextView storeNotifyText) {
    this.rootView = rootView;
    this.changeSettingArrow = changeSettingArrow;
    this.changeSettingLayout = changeSettingLayout;
    this.changeSettingText = changeSettingText;
    this.editSeriesArrow = editSeriesArrow;
    this.editSeriesLayout = editSeriesLayout;
    this.editSeriesText = editSeriesText;
    this.nextVolumeNotifyButton = nextVolumeNotifyButton;
    this.nextVolumeNotifyInfoText = nextVolumeNotifyInfoText;
    this.nextVolumeNotifyLayout = nextVolumeNotifyLayout;
    this.nextVolumeNotifyText = nextVolumeNotifyText;
    this.storeNotifyButton = storeNotifyButton;
    this.storeNotifyInfoText = storeNotifyInfoText;
    this.storeNotifyLayout = storeNotifyLayout;
    this.storeNotifyText = storeNotifyText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingNotifyHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the row root, which bind casts to
    // LinearLayout. The parent still provides layout params. When attachToParent is true, parent
    // must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.view_holder_setting_notify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingNotifyHolderBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup below follows the same steps: store the id, look it up, and break on null.
    // Whichever lookup fails first decides the id reported after the block.
    missingId: {
      // The order of these lookups sets which view is reported when several are missing. For
      // example, if both arrows were absent, the change_setting_arrow id would be named, because
      // it is checked first.
      id = R.id.change_setting_arrow;
      ImageView changeSettingArrow = ViewBindings.findChildViewById(rootView, id);
      if (changeSettingArrow == null) {
        break missingId;
      }

      id = R.id.change_setting_layout;
      ConstraintLayout changeSettingLayout = ViewBindings.findChildViewById(rootView, id);
      if (changeSettingLayout == null) {
        break missingId;
      }

      id = R.id.change_setting_text;
      TextView changeSettingText = ViewBindings.findChildViewById(rootView, id);
      if (changeSettingText == null) {
        break missingId;
      }

      id = R.id.edit_series_arrow;
      ImageView editSeriesArrow = ViewBindings.findChildViewById(rootView, id);
      if (editSeriesArrow == null) {
        break missingId;
      }

      id = R.id.edit_series_layout;
      ConstraintLayout editSeriesLayout = ViewBindings.findChildViewById(rootView, id);
      if (editSeriesLayout == null) {
        break missingId;
      }

      id = R.id.edit_series_text;
      TextView editSeriesText = ViewBindings.findChildViewById(rootView, id);
      if (editSeriesText == null) {
        break missingId;
      }

      // The lookup result is assigned to a Switch variable, so the view at this id must be a
      // Switch for this step to work.
      id = R.id.next_volume_notify_button;
      Switch nextVolumeNotifyButton = ViewBindings.findChildViewById(rootView, id);
      if (nextVolumeNotifyButton == null) {
        break missingId;
      }

      id = R.id.next_volume_notify_info_text;
      TextView nextVolumeNotifyInfoText = ViewBindings.findChildViewById(rootView, id);
      if (nextVolumeNotifyInfoText == null) {
        break missingId;
      }

      id = R.id.next_volume_notify_layout;
      ConstraintLayout nextVolumeNotifyLayout = ViewBindings.findChildViewById(rootView, id);
      if (nextVolumeNotifyLayout == null) {
        break missingId;
      }

      id = R.id.next_volume_notify_text;
      TextView nextVolumeNotifyText = ViewBindings.findChildViewById(rootView, id);
      if (nextVolumeNotifyText == null) {
        break missingId;
      }

      id = R.id.store_notify_button;
      Switch storeNotifyButton = ViewBindings.findChildViewById(rootView, id);
      if (storeNotifyButton == null) {
        break missingId;
      }

      id = R.id.store_notify_info_text;
      TextView storeNotifyInfoText = ViewBindings.findChildViewById(rootView, id);
      if (storeNotifyInfoText == null) {
        break missingId;
      }

      // The four ConstraintLayout lookups are checked like the other children. A missing section
      // layout fails the whole bind, just as a missing text or switch does.
      id = R.id.store_notify_layout;
      ConstraintLayout storeNotifyLayout = ViewBindings.findChildViewById(rootView, id);
      if (storeNotifyLayout == null) {
        break missingId;
      }

      id = R.id.store_notify_text;
      TextView storeNotifyText = ViewBindings.findChildViewById(rootView, id);
      if (storeNotifyText == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeeded. The constructor arguments must stay in
      // the same order as its parameters, because several neighbours share a type and a swap would
      // still compile. The cast throws ClassCastException if the root is not a LinearLayout.
      return new SettingNotifyHolderBinding((LinearLayout) rootView, changeSettingArrow,
          changeSettingLayout, changeSettingText, editSeriesArrow, editSeriesLayout, editSeriesText,
          nextVolumeNotifyButton, nextVolumeNotifyInfoText, nextVolumeNotifyLayout,
          nextVolumeNotifyText, storeNotifyButton, storeNotifyInfoText, storeNotifyLayout,
          storeNotifyText);
    }
    // Reached only through a break. getResourceName converts the failing integer id into a
    // readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
