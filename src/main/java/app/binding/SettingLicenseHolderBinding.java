/*
 * Binds a settings row made of two license entries, each a ConstraintLayout paired with a
 * TextView. inflate loads view_holder_setting_license and passes the root to bind. bind looks up
 * the four children in order and throws for the first absent one, and the root itself must be a
 * LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 * Handles the view binding for the XML file <br>
 *   view_holder_setting_license.xml
 */
public final class SettingLicenseHolderBinding implements ViewBinding {

  @NonNull
  public final LinearLayout rootView;

  /**
   * The container and the text of each entry are separate fields, so the layout and its label can
   * be reached independently.
   */
  @NonNull
  public final ConstraintLayout openLicenseLayout;

  @NonNull
  public final TextView openLicenseText;

  @NonNull
  public final ConstraintLayout viewerLicenseLayout;

  @NonNull
  public final TextView viewerLicenseText;

  public SettingLicenseHolderBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout openLicenseLayout, @NonNull TextView openLicenseText,
      @NonNull ConstraintLayout viewerLicenseLayout, @NonNull TextView viewerLicenseText) {
    this.rootView = rootView;
    this.openLicenseLayout = openLicenseLayout;
    this.openLicenseText = openLicenseText;
    this.viewerLicenseLayout = viewerLicenseLayout;
    this.viewerLicenseText = viewerLicenseText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingLicenseHolderBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup share one error path. A break leaves id at the id
    // being searched, for example R.id.viewer_license_layout when the first two views were found
    // but that one was not.
    missingId: {
      id = R.id.open_license_layout;
      ConstraintLayout openLicenseLayout = ViewBindings.findChildViewById(rootView, id);
      if (openLicenseLayout == null) {
        break missingId;
      }

      id = R.id.open_license_text;
      TextView openLicenseText = ViewBindings.findChildViewById(rootView, id);
      if (openLicenseText == null) {
        break missingId;
      }

      id = R.id.viewer_license_layout;
      ConstraintLayout viewerLicenseLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewerLicenseLayout == null) {
        break missingId;
      }

      id = R.id.viewer_license_text;
      TextView viewerLicenseText = ViewBindings.findChildViewById(rootView, id);
      if (viewerLicenseText == null) {
        break missingId;
      }

      // The root is cast here only after all four lookups succeed, so a missing view is reported
      // before a wrong root type would be.
      return new SettingLicenseHolderBinding((LinearLayout) rootView, openLicenseLayout,
          openLicenseText, viewerLicenseLayout, viewerLicenseText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SettingLicenseHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Because the view is added by hand, attachToParent
    // set to true with a null parent is not allowed.
    View root = inflater.inflate(R.layout.view_holder_setting_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
