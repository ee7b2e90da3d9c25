/*
 * Gives typed access to the six views of the garrano_fragment_dialog_common layout below its
 * LinearLayout root: the title, the message text and its container, the error code, and the
 * negative and positive button texts. inflate builds the layout, optionally adds it to a parent,
 * and hands the root to bind. bind looks up each child by id in a fixed order, then either builds
 * the binding or throws a NullPointerException naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 * Every field is final and set once in the constructor, which checks nothing; bind is the path
 * that verifies each view exists.
 */
public final class DialogCommonBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView dialogErrorCodeText;

  @NonNull
  public final LinearLayout dialogLayoutMessage;

  @NonNull
  public final TextView dialogTextMessage;

  @NonNull
  public final TextView dialogTextNegative;

  @NonNull
  public final TextView dialogTextPositive;

  @NonNull
  public final TextView dialogTextTitle;

  public DialogCommonBinding(@NonNull LinearLayout rootView, @NonNull TextView dialogErrorCodeText,
      @NonNull LinearLayout dialogLayoutMessage, @NonNull TextView dialogTextMessage,
      @NonNull TextView dialogTextNegative, @NonNull TextView dialogTextPositive,
      @NonNull TextView dialogTextTitle) {
    this.rootView = rootView;
    this.dialogErrorCodeText = dialogErrorCodeText;
    this.dialogLayoutMessage = dialogLayoutMessage;
    this.dialogTextMessage = dialogTextMessage;
    this.dialogTextNegative = dialogTextNegative;
    this.dialogTextPositive = dialogTextPositive;
    this.dialogTextTitle = dialogTextTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in id.
    int id;
    // For example, if dialog_layout_message is absent, the break skips the remaining four lookups
    // and the return, so the error names dialog_layout_message even when later views are missing
    // too.
    missingId: {
      id = R.id.dialog_error_code_text;
      TextView dialogErrorCodeText = ViewBindings.findChildViewById(rootView, id);
      if (dialogErrorCodeText == null) {
        break missingId;
      }

      id = R.id.dialog_layout_message;
      LinearLayout dialogLayoutMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogLayoutMessage == null) {
        break missingId;
      }

      id = R.id.dialog_text_message;
      TextView dialogTextMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogTextMessage == null) {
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

      // The cast needs the layout's root to be a LinearLayout; a root of any other type throws
      // ClassCastException here.
      return new DialogCommonBinding((LinearLayout) rootView, dialogErrorCodeText,
          dialogLayoutMessage, dialogTextMessage, dialogTextNegative, dialogTextPositive,
          dialogTextTitle);
    }
    // getResourceName turns the integer id into its full package:type/entry name, ending in id/
    // and the view's name, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout root rather than the
    // parent, and that root is the view bind must receive; attaching happens separately below.
    View root = inflater.inflate(R.layout.garrano_fragment_dialog_common, parent, false);
    // attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
