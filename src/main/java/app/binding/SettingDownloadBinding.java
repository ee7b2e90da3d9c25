/*
 * Binds the view_holder_setting_download layout, whose root is a LinearLayout, to fifteen typed
 * fields: the storage rows and texts, a shelf-move switch, and the network row. inflate creates
 * the layout and hands its root to bind. bind looks up fourteen children by id in a fixed order
 * and throws at the first one that is absent, naming it. The root itself is the fifteenth field
 * and is only cast, never looked up. The constructor is reached only with every view found.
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

public final class SettingDownloadBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView bookSaveStorageArrow;

  @NonNull
  public final TextView bookSaveStorageFreeText;

  @NonNull
  public final ConstraintLayout bookSaveStorageLayout;

  @NonNull
  public final TextView bookSaveStorageText;

  @NonNull
  public final TextView bookSaveText;

  @NonNull
  public final ConstraintLayout downloadBootAppLayout;

  /**
   * This field is typed as the platform Switch, so the view with this id must be that class or a
   * subclass. findChildViewById is generic, and its result is cast at the assignment in bind, so a
   * type mismatch shows up there as ClassCastException.
   */
  @NonNull
  public final Switch moveShelfButton;

  @NonNull
  public final TextView moveShelfInfoText;

  @NonNull
  public final TextView moveShelfText;

  @NonNull
  public final TextView sdCardText;

  @NonNull
  public final LinearLayout storageLayout;

  @NonNull
  public final ImageView useNetworkArrow;

  @NonNull
  public final ConstraintLayout useNetworkLayout;

  @NonNull
  public final TextView useNetworkText;

  public SettingDownloadBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView bookSaveStorageArrow, @NonNull TextView bookSaveStorageFreeText,
      @NonNull ConstraintLayout bookSaveStorageLayout, @NonNull TextView bookSaveStorageText,
      @NonNull TextView bookSaveText, @NonNull ConstraintLayout downloadBootAppLayout,
      @NonNull Switch moveShelfButton, @NonNull TextView moveShelfInfoText,
      @NonNull TextView moveShelfText, @NonNull TextView sdCardText,
      @NonNull LinearLayout storageLayout, @NonNull ImageView useNetworkArrow,
      @NonNull ConstraintLayout useNetworkLayout, @NonNull TextView useNetworkText) {
    this.rootView = rootView;
    this.bookSaveStorageArrow = bookSaveStorageArrow;
    this.bookSaveStorageFreeText = bookSaveStorageFreeText;
    this.bookSaveStorageLayout = bookSaveStorageLayout;
    this.bookSaveStorageText = bookSaveStorageText;
    this.bookSaveText = bookSaveText;
    this.downloadBootAppLayout = downloadBootAppLayout;
    this.moveShelfButton = moveShelfButton;
    this.moveShelfInfoText = moveShelfInfoText;
    this.moveShelfText = moveShelfText;
    this.sdCardText = sdCardText;
    this.storageLayout = storageLayout;
    this.useNetworkArrow = useNetworkArrow;
    this.useNetworkLayout = useNetworkLayout;
    this.useNetworkText = useNetworkText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the root's layout_ attributes become layout
    // params from parent. The inflated root is returned, not parent.
    View root = inflater.inflate(R.layout.view_holder_setting_download, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws with the root already inside parent.
    return bind(root);
  }

  /**
   * A binding is returned only if all fourteen lookups succeed. Views found before a failure are
   * held in locals and dropped, and the view tree itself is left unchanged.
   */
  @NonNull
  public static SettingDownloadBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The block ends in either the return or a break, so the lines after it run only for a missing
    // view.
    missingId: {
      id = R.id.book_save_storage_arrow;
      ImageView bookSaveStorageArrow = ViewBindings.findChildViewById(rootView, id);
      if (bookSaveStorageArrow == null) {
        break missingId;
      }

      id = R.id.book_save_storage_free_text;
      TextView bookSaveStorageFreeText = ViewBindings.findChildViewById(rootView, id);
      if (bookSaveStorageFreeText == null) {
        break missingId;
      }

      id = R.id.book_save_storage_layout;
      ConstraintLayout bookSaveStorageLayout = ViewBindings.findChildViewById(rootView, id);
      if (bookSaveStorageLayout == null) {
        break missingId;
      }

      id = R.id.book_save_storage_text;
      TextView bookSaveStorageText = ViewBindings.findChildViewById(rootView, id);
      if (bookSaveStorageText == null) {
        break missingId;
      }

      id = R.id.book_save_text;
      TextView bookSaveText = ViewBindings.findChildViewById(rootView, id);
      if (bookSaveText == null) {
        break missingId;
      }

      id = R.id.download_boot_app_layout;
      ConstraintLayout downloadBootAppLayout = ViewBindings.findChildViewById(rootView, id);
      if (downloadBootAppLayout == null) {
        break missingId;
      }

      // If a view with this id exists but is not a Switch, this line fails with ClassCastException
      // rather than the missing-view message.
      id = R.id.move_shelf_button;
      Switch moveShelfButton = ViewBindings.findChildViewById(rootView, id);
      if (moveShelfButton == null) {
        break missingId;
      }

      id = R.id.move_shelf_info_text;
      TextView moveShelfInfoText = ViewBindings.findChildViewById(rootView, id);
      if (moveShelfInfoText == null) {
        break missingId;
      }

      id = R.id.move_shelf_text;
      TextView moveShelfText = ViewBindings.findChildViewById(rootView, id);
      if (moveShelfText == null) {
        break missingId;
      }

      id = R.id.sd_card_text;
      TextView sdCardText = ViewBindings.findChildViewById(rootView, id);
      if (sdCardText == null) {
        break missingId;
      }

      id = R.id.storage_layout;
      LinearLayout storageLayout = ViewBindings.findChildViewById(rootView, id);
      if (storageLayout == null) {
        break missingId;
      }

      id = R.id.use_network_arrow;
      ImageView useNetworkArrow = ViewBindings.findChildViewById(rootView, id);
      if (useNetworkArrow == null) {
        break missingId;
      }

      id = R.id.use_network_layout;
      ConstraintLayout useNetworkLayout = ViewBindings.findChildViewById(rootView, id);
      if (useNetworkLayout == null) {
        break missingId;
      }

      // This is the final lookup. Past this check, every child that the constructor needs has been
      // found.
      id = R.id.use_network_text;
      TextView useNetworkText = ViewBindings.findChildViewById(rootView, id);
      if (useNetworkText == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only now, after all fourteen lookups. A ViewGroup root of
      // another type can pass them and then fail here with ClassCastException.
      return new SettingDownloadBinding((LinearLayout) rootView, bookSaveStorageArrow,
          bookSaveStorageFreeText, bookSaveStorageLayout, bookSaveStorageText, bookSaveText,
          downloadBootAppLayout, moveShelfButton, moveShelfInfoText, moveShelfText, sdCardText,
          storageLayout, useNetworkArrow, useNetworkLayout, useNetworkText);
    }
    // Example: if storage_layout is absent, the ten lookups before it succeed. id is left at
    // R.id.storage_layout, and the message ends with a name of the form package:id/storage_layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first absent id in lookup order is named. Any later absent ids go unreported while
    // this one is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
