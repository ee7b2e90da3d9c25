/*
 * Holds typed references to the views of the agreement-consent layout, whose root is a
 * LinearLayout. inflate creates the layout unattached, adds it to the parent only when asked, and
 * then passes it to bind. bind looks up each child by resource ID and builds the binding, or
 * throws a NullPointerException naming the first required ID it cannot find. Every field but
 * updateText must be present; updateText may be null.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.LinkTextView;

public final class AgreementConsentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View agreementContentLayout;

  @NonNull
  public final TextView appVersionText;

  @NonNull
  public final Button consentButton;

  @NonNull
  public final Guideline guideLine;

  @NonNull
  public final ImageView introductionImage;

  @NonNull
  public final Button notConsentButton;

  @NonNull
  public final LinkTextView termsOfUseLinkText;

  /**
   * The one view bind does not require: it stays null when the inflated layout has no view with
   * this ID, so callers must check it before use.
   */
  @Nullable
  public final TextView updateText;

  public AgreementConsentBinding(@NonNull LinearLayout rootView,
      @NonNull View agreementContentLayout, @NonNull TextView appVersionText,
      @NonNull Button consentButton, @NonNull Guideline guideLine,
      @NonNull ImageView introductionImage, @NonNull Button notConsentButton,
      @NonNull LinkTextView termsOfUseLinkText, @Nullable TextView updateText) {
    this.rootView = rootView;
    this.agreementContentLayout = agreementContentLayout;
    this.appVersionText = appVersionText;
    this.consentButton = consentButton;
    this.guideLine = guideLine;
    this.introductionImage = introductionImage;
    this.notConsentButton = notConsentButton;
    this.termsOfUseLinkText = termsOfUseLinkText;
    this.updateText = updateText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AgreementConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build layout params from it, while false keeps the view
    // detached until the optional addView below.
    View root = inflater.inflate(R.layout.garrano_fragment_new_agreement_consent, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this call throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AgreementConsentBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; the update text is optional.
    int id;
    missingId: {
      // id is reassigned before each lookup, so after a break it still holds the ID of the view
      // that was missing, which the message below needs.
      id = R.id.agreement_content_layout;
      View agreementContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (agreementContentLayout == null) {
        break missingId;
      }

      id = R.id.app_version_text;
      TextView appVersionText = ViewBindings.findChildViewById(rootView, id);
      if (appVersionText == null) {
        break missingId;
      }

      id = R.id.consent_button;
      Button consentButton = ViewBindings.findChildViewById(rootView, id);
      if (consentButton == null) {
        break missingId;
      }

      id = R.id.guide_line;
      Guideline guideLine = ViewBindings.findChildViewById(rootView, id);
      if (guideLine == null) {
        break missingId;
      }

      id = R.id.introduction_image;
      ImageView introductionImage = ViewBindings.findChildViewById(rootView, id);
      if (introductionImage == null) {
        break missingId;
      }

      id = R.id.not_consent_button;
      Button notConsentButton = ViewBindings.findChildViewById(rootView, id);
      if (notConsentButton == null) {
        break missingId;
      }

      id = R.id.terms_of_use_link_text;
      LinkTextView termsOfUseLinkText = ViewBindings.findChildViewById(rootView, id);
      if (termsOfUseLinkText == null) {
        break missingId;
      }

      id = R.id.update_text;
      // No null check here: a missing update text is passed on as null rather than ending the
      // block.
      TextView updateText = ViewBindings.findChildViewById(rootView, id);

      // The cast throws ClassCastException if bind is given a root that is not a LinearLayout.
      return new AgreementConsentBinding((LinearLayout) rootView, agreementContentLayout,
          appVersionText, consentButton, guideLine, introductionImage, notConsentButton,
          termsOfUseLinkText, updateText);
    }
    // Turns the numeric ID into its full resource name so the message says which view was missing,
    // for example the one named for agreement_content_layout when the first lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
