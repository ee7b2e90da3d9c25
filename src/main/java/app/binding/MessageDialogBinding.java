/*
 * Binds the fragment_message_dialog layout, rooted at a LinearLayout, to its title, message,
 * positive, negative, middle and bottom texts, an error code text, a check box, a message
 * container, and a progress bar with its count text. Each inflate overload creates the tree and
 * hands its root to bind. bind resolves all eleven children by id and throws for the first one
 * absent. An instance built through bind therefore has every field non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class MessageDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CheckBox dialogCheckNeverShown;

  @NonNull
  public final TextView dialogErrorCodeText;

  @NonNull
  public final LinearLayout dialogLayoutMessage;

  @NonNull
  public final TextView dialogTextBottom;

  @NonNull
  public final TextView dialogTextMessage;

  @NonNull
  public final TextView dialogTextMiddle;

  @NonNull
  public final TextView dialogTextNegative;

  @NonNull
  public final TextView dialogTextPositive;

  @NonNull
  public final TextView dialogTextTitle;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressCount;

  /**
   * Stores the views as given and checks nothing itself; only bind ensures they are non-null and
   * taken from one tree.
   */
  public MessageDialogBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox dialogCheckNeverShown, @NonNull TextView dialogErrorCodeText,
      @NonNull LinearLayout dialogLayoutMessage, @NonNull TextView dialogTextBottom,
      @NonNull TextView dialogTextMessage, @NonNull TextView dialogTextMiddle,
      @NonNull TextView dialogTextNegative, @NonNull TextView dialogTextPositive,
      @NonNull TextView dialogTextTitle, @NonNull ProgressBar progressBar,
      @NonNull TextView progressCount) {
    this.rootView = rootView;
    this.dialogCheckNeverShown = dialogCheckNeverShown;
    this.dialogErrorCodeText = dialogErrorCodeText;
    this.dialogLayoutMessage = dialogLayoutMessage;
    this.dialogTextBottom = dialogTextBottom;
    this.dialogTextMessage = dialogTextMessage;
    this.dialogTextMiddle = dialogTextMiddle;
    this.dialogTextNegative = dialogTextNegative;
    this.dialogTextPositive = dialogTextPositive;
    this.dialogTextTitle = dialogTextTitle;
    this.progressBar = progressBar;
    this.progressCount = progressCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a root with no parent: no container layout params, and the root is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so parent only shapes the layout params. Attachment happens
    // through addView next, and that call throws a NullPointerException when attachToParent is
    // true and parent is null.
    View root = inflater.inflate(R.layout.fragment_message_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups follow the constructor's parameter order. The first null breaks out with id still
    // holding that view's id, so the views after it are never searched.
    missingId: {
      id = R.id.dialog_check_never_shown;
      // The result is cast to CheckBox at assignment, so a view with this id but of another class
      // fails with a ClassCastException instead of the missing-view message. The same holds for
      // every typed lookup below.
      CheckBox dialogCheckNeverShown = ViewBindings.findChildViewById(rootView, id);
      if (dialogCheckNeverShown == null) {
        break missingId;
      }

      id = R.id.dialog_error_code_text;
      TextView dialogErrorCodeText = ViewBindings.findChildViewById(rootView, id);
      if (dialogErrorCodeText == null) {
        break missingId;
      }

      // dialogLayoutMessage is a container, not a text, yet it is just as required as the texts
      // around it.
      id = R.id.dialog_layout_message;
      LinearLayout dialogLayoutMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogLayoutMessage == null) {
        break missingId;
      }

      id = R.id.dialog_text_bottom;
      TextView dialogTextBottom = ViewBindings.findChildViewById(rootView, id);
      if (dialogTextBottom == null) {
        break missingId;
      }

      id = R.id.dialog_text_message;
      TextView dialogTextMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogTextMessage == null) {
        break missingId;
      }

      id = R.id.dialog_text_middle;
      TextView dialogTextMiddle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTextMiddle == null) {
        break missingId;
      }

      id = R.id.dialog_text_negative;
      TextView dialogTextNegative = ViewBindings.findChildViewById(rootView, id);
      if (dialogTextNegative == null) {
        break missingId;
      }

      id = R.id.dialog_text_positive;
      TextView dialogTextPositive = ViewBindings.findChildViewById(rootView, id);
      if (dialogTextPositive == null) {
        break missingId;
      }

      id = R.id.dialog_text_title;
      TextView dialogTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTextTitle == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_count;
      TextView progressCount = ViewBindings.findChildViewById(rootView, id);
      if (progressCount == null) {
        break missingId;
      }

      // The root is cast only after all eleven children are found; a non-LinearLayout root fails
      // here with a ClassCastException.
      return new MessageDialogBinding((LinearLayout) rootView, dialogCheckNeverShown,
          dialogErrorCodeText, dialogLayoutMessage, dialogTextBottom, dialogTextMessage,
          dialogTextMiddle, dialogTextNegative, dialogTextPositive, dialogTextTitle, progressBar,
          progressCount);
    }
    // getResourceName turns the numeric id into its full name, so the message reads like
    // "<package>:id/dialog_text_title" rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
