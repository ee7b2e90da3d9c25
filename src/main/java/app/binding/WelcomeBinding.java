/*
 * Binds the welcome layout, whose root is an ObservableScrollView, to typed fields for its button
 * row, introduction image and text, login and use-now buttons, and terms-of-use link. inflate
 * creates the layout unattached, adds it to the parent only when asked, and calls bind. bind looks
 * up six children by ID in a fixed order and throws a NullPointerException naming the first one
 * that is missing. The scroll view is not looked up: it is the root itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.LinkTextView;
import com.lanretix.android.lismobookstore.scene.component.ObservableScrollView;

public final class WelcomeBinding implements ViewBinding {
  @NonNull
  public final ObservableScrollView rootView;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final ImageView introducationImage;

  @NonNull
  public final TextView introducationText;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final LinkTextView termsOfUseLink;

  @NonNull
  public final Button useNowButton;

  /**
   * Holds the same object as rootView; bind passes the root for both.
   */
  @NonNull
  public final ObservableScrollView welcomeScrollView;

  public WelcomeBinding(@NonNull ObservableScrollView rootView,
      @NonNull LinearLayout buttonLayout, @NonNull ImageView introducationImage,
      @NonNull TextView introducationText, @NonNull Button loginButton,
      @NonNull LinkTextView termsOfUseLink, @NonNull Button useNowButton,
      @NonNull ObservableScrollView welcomeScrollView) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.introducationImage = introducationImage;
    this.introducationText = introducationText;
    this.loginButton = loginButton;
    this.termsOfUseLink = termsOfUseLink;
    this.useNowButton = useNowButton;
    this.welcomeScrollView = welcomeScrollView;
  }

  @Override
  @NonNull
  public ObservableScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, while false defers attaching to the addView below.
    View root = inflater.inflate(R.layout.garrano_fragment_welcome, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true makes this call throw a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      // id is reassigned before each lookup, so after a break it names the view that was missing.
      id = R.id.button_layout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.introducation_image;
      ImageView introducationImage = ViewBindings.findChildViewById(rootView, id);
      if (introducationImage == null) {
        break missingId;
      }

      id = R.id.introducation_text;
      TextView introducationText = ViewBindings.findChildViewById(rootView, id);
      if (introducationText == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.terms_of_use_link;
      LinkTextView termsOfUseLink = ViewBindings.findChildViewById(rootView, id);
      if (termsOfUseLink == null) {
        break missingId;
      }

      id = R.id.use_now_button;
      Button useNowButton = ViewBindings.findChildViewById(rootView, id);
      if (useNowButton == null) {
        break missingId;
      }

      // The scroll view is the root itself, so nothing can be missing here and no ID is checked.
      // The cast throws ClassCastException if the root is another type.
      ObservableScrollView welcomeScrollView = (ObservableScrollView) rootView;

      return new WelcomeBinding((ObservableScrollView) rootView, buttonLayout, introducationImage,
          introducationText, loginButton, termsOfUseLink, useNowButton, welcomeScrollView);
    }
    // id still holds the ID whose lookup failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
