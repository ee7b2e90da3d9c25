/*
 * Binds the view_holder_setting_network layout, a ConstraintLayout holding a TextView and a
 * RadioButton, to final fields. inflate creates the root with parent-derived layout parameters,
 * adds it to parent only if asked, and passes it to bind, which throws a NullPointerException
 * naming the first missing view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class SettingNetworkHolderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView networkText;

  @NonNull
  public final RadioButton radioButton;

  public SettingNetworkHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView networkText, @NonNull RadioButton radioButton) {
    this.rootView = rootView;
    this.networkText = networkText;
    this.radioButton = radioButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingNetworkHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done separately below, so parent may be null whenever attachToParent is false.
    View root = inflater.inflate(R.layout.view_holder_setting_network, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingNetworkHolderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.network_text;
      TextView networkText = ViewBindings.findChildViewById(rootView, id);
      if (networkText == null) {
        break missingId;
      }

      // Checked after network_text, so if both views are absent the message names network_text.
      id = R.id.radio_button;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      return new SettingNetworkHolderBinding((ConstraintLayout) rootView, networkText, radioButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
