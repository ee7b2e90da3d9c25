/*
 * Gathers the LinearLayout root of the view_holder_setting_shelf layout and fourteen children
 * found by id, among them switches, image views, text views, a button and a progress bar. inflate
 * builds the tree and passes it to bind. bind checks the ids in declaration order and throws a
 * NullPointerException naming the first absent one. Otherwise it casts the root and hands
 * everything to the constructor. A returned binding therefore holds every view, and its final
 * fields keep pointing at the same instances.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class ShelfSettingHolderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView lastSyncText;

  /**
   * Typed as the framework Switch, so the view under shelf_lock_button must be a Switch or a
   * subclass, or the lookup's cast fails.
   */
  @NonNull
  public final Switch shelfLockButton;

  @NonNull
  public final ImageView shelfLockIcon;

  @NonNull
  public final ConstraintLayout shelfLockLayout;

  @NonNull
  public final ImageView shelfLockPassCodeArrow;

  @NonNull
  public final ConstraintLayout shelfLockPassCodeChangeLayout;

  @NonNull
  public final TextView shelfLockPassCodeText;

  @NonNull
  public final TextView shelfLockText;

  @NonNull
  public final ConstraintLayout shelfSyncLayout;

  @NonNull
  public final Switch syncButton;

  @NonNull
  public final ImageView syncIcon;

  @NonNull
  public final Button syncManualButton;

  @NonNull
  public final ProgressBar syncProgress;

  @NonNull
  public final TextView syncText;

  /**
   * Assigns the fifteen arguments unchecked; only bind ensures none of them is null.
   */
  public ShelfSettingHolderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView lastSyncText, @NonNull Switch shelfLockButton,
      @NonNull ImageView shelfLockIcon, @NonNull ConstraintLayout shelfLockLayout,
      @NonNull ImageView shelfLockPassCodeArrow,
      @NonNull ConstraintLayout shelfLockPassCodeChangeLayout,
      @NonNull TextView shelfLockPassCodeText, @NonNull TextView shelfLockText,
      @NonNull ConstraintLayout shelfSyncLayout, @NonNull Switch syncButton,
      @NonNull ImageView syncIcon, @NonNull Button syncManualButton,
      @NonNull ProgressBar syncProgress, @NonNull TextView syncText) {
    this.rootView = rootView;
    this.lastSyncText = lastSyncText;
    this.shelfLockButton = shelfLockButton;
    this.shelfLockIcon = shelfLockIcon;
    this.shelfLockLayout = shelfLockLayout;
    this.shelfLockPassCodeArrow = shelfLockPassCodeArrow;
    this.shelfLockPassCodeChangeLayout = shelfLockPassCodeChangeLayout;
    this.shelfLockPassCodeText = shelfLockPassCodeText;
    this.shelfLockText = shelfLockText;
    this.shelfSyncLayout = shelfSyncLayout;
    this.syncButton = syncButton;
    this.syncIcon = syncIcon;
    this.syncManualButton = syncManualButton;
    this.syncProgress = syncProgress;
    this.syncText = syncText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root passed to bind, typed as LinearLayout because bind cast it to that.
    return rootView;
  }

  /**
   * Only the three-argument form exists; with attachToParent true the parent must be non-null,
   * since addView is called on it directly.
   */
  @NonNull
  public static ShelfSettingHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only for layout params; attachToRoot false makes inflate
    // return the layout's own root, which is what bind must receive, and attaching is left to
    // addView below.
    View root = inflater.inflate(R.layout.view_holder_setting_shelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShelfSettingHolderBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    // id is reassigned before each lookup, so a break leaves it on the absent view; e.g. if
    // sync_button and sync_text are both gone, sync_button is reported because it comes first.
    missingId: {
      id = R.id.last_sync_text;
      TextView lastSyncText = ViewBindings.findChildViewById(rootView, id);
      if (lastSyncText == null) {
        break missingId;
      }

      id = R.id.shelf_lock_button;
      // The generic lookup's result is cast to Switch here; a different class under this id throws
      // ClassCastException before the null check runs.
      Switch shelfLockButton = ViewBindings.findChildViewById(rootView, id);
      if (shelfLockButton == null) {
        break missingId;
      }

      id = R.id.shelf_lock_icon;
      ImageView shelfLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (shelfLockIcon == null) {
        break missingId;
      }

      id = R.id.shelf_lock_layout;
      ConstraintLayout shelfLockLayout = ViewBindings.findChildViewById(rootView, id);
      if (shelfLockLayout == null) {
        break missingId;
      }

      id = R.id.shelf_lock_pass_code_arrow;
      ImageView shelfLockPassCodeArrow = ViewBindings.findChildViewById(rootView, id);
      if (shelfLockPassCodeArrow == null) {
        break missingId;
      }

      id = R.id.shelf_lock_pass_code_change_layout;
      ConstraintLayout shelfLockPassCodeChangeLayout = ViewBindings.findChildViewById(rootView, id);
      if (shelfLockPassCodeChangeLayout == null) {
        break missingId;
      }

      id = R.id.shelf_lock_pass_code_text;
      TextView shelfLockPassCodeText = ViewBindings.findChildViewById(rootView, id);
      if (shelfLockPassCodeText == null) {
        break missingId;
      }

      id = R.id.shelf_lock_text;
      TextView shelfLockText = ViewBindings.findChildViewById(rootView, id);
      if (shelfLockText == null) {
        break missingId;
      }

      id = R.id.shelf_sync_layout;
      ConstraintLayout shelfSyncLayout = ViewBindings.findChildViewById(rootView, id);
      if (shelfSyncLayout == null) {
        break missingId;
      }

      id = R.id.sync_button;
      Switch syncButton = ViewBindings.findChildViewById(rootView, id);
      if (syncButton == null) {
        break missingId;
      }

      id = R.id.sync_icon;
      ImageView syncIcon = ViewBindings.findChildViewById(rootView, id);
      if (syncIcon == null) {
        break missingId;
      }

      id = R.id.sync_manual_button;
      Button syncManualButton = ViewBindings.findChildViewById(rootView, id);
      if (syncManualButton == null) {
        break missingId;
      }

      id = R.id.sync_progress;
      ProgressBar syncProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncProgress == null) {
        break missingId;
      }

      id = R.id.sync_text;
      TextView syncText = ViewBindings.findChildViewById(rootView, id);
      if (syncText == null) {
        break missingId;
      }

      // The cast comes last: a root that is not a LinearLayout fails with ClassCastException only
      // after all fourteen lookups succeed.
      return new ShelfSettingHolderBinding((LinearLayout) rootView, lastSyncText, shelfLockButton,
          shelfLockIcon, shelfLockLayout, shelfLockPassCodeArrow, shelfLockPassCodeChangeLayout,
          shelfLockPassCodeText, shelfLockText, shelfSyncLayout, syncButton, syncIcon,
          syncManualButton, syncProgress, syncText);
    }
    // Turns the integer id into package:type/entry form, e.g. an absent last_sync_text gives a
    // message ending in id/last_sync_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
