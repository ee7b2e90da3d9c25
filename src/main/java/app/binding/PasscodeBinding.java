/*
 * Wraps a passcode entry layout: ten digit keys, a delete key, four input indicator images, a
 * close icon, a forget-code text, an icon area, a title and a description. Both inflate overloads
 * create a fresh root from the layout and hand it to bind. bind looks up all twenty children in a
 * fixed order and requires every one. It returns a holder of final fields or throws, naming the
 * first absent id. The root must be a LinearLayout, because bind casts it to one after all lookups
 * succeed.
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

/**
 * A view binding class for the layout {@link R.layout#fragment_passcode}.
 */
public final class PasscodeBinding implements ViewBinding {
    /**
     * Set from the root that bind casts to LinearLayout, so getRoot returns that same instance
     * with its concrete type.
     */
    @NonNull
    public final LinearLayout rootView;

    /**
     * Typed as TextView, not Button, so bind accepts any TextView under this id, and callers get
     * only TextView methods on it.
     */
    @NonNull
    public final TextView buttonForgetCode;

    /**
     * One separate field per digit key, from 0 through 9, each bound from its own id. No array
     * exists, so code that treats the keys alike has to name all ten fields.
     */
    @NonNull
    public final Button buttonNumber0;

    @NonNull
    public final Button buttonNumber1;

    @NonNull
    public final Button buttonNumber2;

    @NonNull
    public final Button buttonNumber3;

    @NonNull
    public final Button buttonNumber4;

    @NonNull
    public final Button buttonNumber5;

    @NonNull
    public final Button buttonNumber6;

    @NonNull
    public final Button buttonNumber7;

    @NonNull
    public final Button buttonNumber8;

    @NonNull
    public final Button buttonNumber9;

    /**
     * Bound as a Button like the digit keys, but from its own id, so it is looked up after
     * button_number9.
     */
    @NonNull
    public final Button buttonNumberDel;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final LinearLayout iconArea;

    /**
     * First of four indicator images, each bound from its own id (image_view_input_1 through
     * image_view_input_4). All four are required.
     */
    @NonNull
    public final ImageView imageViewInput1;

    @NonNull
    public final ImageView imageViewInput2;

    @NonNull
    public final ImageView imageViewInput3;

    @NonNull
    public final ImageView imageViewInput4;

    @NonNull
    public final TextView textViewDescription;

    @NonNull
    public final TextView textViewTitle;

    /**
     * Stores the twenty-one arguments without validation; bind is the path that guarantees none of
     * them is null.
     */
    public PasscodeBinding(@NonNull LinearLayout rootView, @NonNull TextView buttonForgetCode,
            @NonNull Button buttonNumber0, @NonNull Button buttonNumber1, @NonNull Button buttonNumber2,
            @NonNull Button buttonNumber3, @NonNull Button buttonNumber4, @NonNull Button buttonNumber5,
            @NonNull Button buttonNumber6, @NonNull Button buttonNumber7, @NonNull Button buttonNumber8,
            @NonNull Button buttonNumber9, @NonNull Button buttonNumberDel, @NonNull ImageView closeButton,
            @NonNull LinearLayout iconArea, @NonNull ImageView imageViewInput1, @NonNull ImageView imageViewInput2,
            @NonNull ImageView imageViewInput3, @NonNull ImageView imageViewInput4,
            @NonNull TextView textViewDescription, @NonNull TextView textViewTitle) {
        this.rootView = rootView;
        this.buttonForgetCode = buttonForgetCode;
        this.buttonNumber0 = buttonNumber0;
        this.buttonNumber1 = buttonNumber1;
        this.buttonNumber2 = buttonNumber2;
        this.buttonNumber3 = buttonNumber3;
        this.buttonNumber4 = buttonNumber4;
        this.buttonNumber5 = buttonNumber5;
        this.buttonNumber6 = buttonNumber6;
        this.buttonNumber7 = buttonNumber7;
        this.buttonNumber8 = buttonNumber8;
        this.buttonNumber9 = buttonNumber9;
        this.buttonNumberDel = buttonNumberDel;
        this.closeButton = closeButton;
        this.iconArea = iconArea;
        this.imageViewInput1 = imageViewInput1;
        this.imageViewInput2 = imageViewInput2;
        this.imageViewInput3 = imageViewInput3;
        this.imageViewInput4 = imageViewInput4;
        this.textViewDescription = textViewDescription;
        this.textViewTitle = textViewTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PasscodeBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attach, the root is inflated detached and receives no parent
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PasscodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attach is passed as false so that the explicit addView below is the only step that adds
        // the root to parent.
        View root = inflater.inflate(R.layout.fragment_passcode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Lookups run on the inflated root, not on parent, so the search is confined to this
        // layout's own views.
        return bind(root);
    }

    @NonNull
    public static PasscodeBinding bind(@NonNull View rootView) {
        // id holds the view currently looked up, so a missing one can be named in the error.
        int id;
        // Twenty required lookups follow, in a fixed order. Each records its id before searching
        // and breaks at the first null, so later views are never searched once one is missing.
        missingId: {
            id = R.id.button_forget_code;
            TextView buttonForgetCode = ViewBindings.findChildViewById(rootView, id);
            if (buttonForgetCode == null) {
                break missingId;
            }

            id = R.id.button_number0;
            Button buttonNumber0 = ViewBindings.findChildViewById(rootView, id);
            if (buttonNumber0 == null) {
                break missingId;
            }

            id = R.id.button_number1;
            Button buttonNumber1 = ViewBindings.findChildViewById(rootView, id);
            if (buttonNumber1 == null) {
                break missingId;
            }

            id = R.id.button_number2;
            Button buttonNumber2 = ViewBindings.findChildViewById(rootView, id);
            if (buttonNumber2 == null) {
                break missingId;
            }

            id = R.id.button_number3;
            Button buttonNumber3 = ViewBindings.findChildViewById(rootView, id);
            if (buttonNumber3 == null) {
                break missingId;
            }

            id = R.id.button_number4;
            Button buttonNumber4 = ViewBindings.findChildViewById(rootView, id);
            if (buttonNumber4 == null) {
                break missingId;
            }

            id = R.id.button_number5;
            Button buttonNumber5 = ViewBindings.findChildViewById(rootView, id);
            if (buttonNumber5 == null) {
                break missingId;
            }

            id = R.id.button_number6;
            Button buttonNumber6 = ViewBindings.findChildViewById(rootView, id);
            if (buttonNumber6 == null) {
                break missingId;
            }

            id = R.id.button_number7;
            Button buttonNumber7 = ViewBindings.findChildViewById(rootView, id);
            if (buttonNumber7 == null) {
                break missingId;
            }

            id = R.id.button_number8;
            Button buttonNumber8 = ViewBindings.findChildViewById(rootView, id);
            if (buttonNumber8 == null) {
                break missingId;
            }

            id = R.id.button_number9;
            Button buttonNumber9 = ViewBindings.findChildViewById(rootView, id);
            if (buttonNumber9 == null) {
                break missingId;
            }

            id = R.id.button_number_del;
            Button buttonNumberDel = ViewBindings.findChildViewById(rootView, id);
            if (buttonNumberDel == null) {
                break missingId;
            }

            id = R.id.close_button;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.icon_area;
            LinearLayout iconArea = ViewBindings.findChildViewById(rootView, id);
            if (iconArea == null) {
                break missingId;
            }

            // The four indicators are searched in order 1 to 4, so if several are absent, the
            // lowest-numbered one is reported.
            id = R.id.image_view_input_1;
            ImageView imageViewInput1 = ViewBindings.findChildViewById(rootView, id);
            if (imageViewInput1 == null) {
                break missingId;
            }

            id = R.id.image_view_input_2;
            ImageView imageViewInput2 = ViewBindings.findChildViewById(rootView, id);
            if (imageViewInput2 == null) {
                break missingId;
            }

            id = R.id.image_view_input_3;
            ImageView imageViewInput3 = ViewBindings.findChildViewById(rootView, id);
            if (imageViewInput3 == null) {
                break missingId;
            }

            id = R.id.image_view_input_4;
            ImageView imageViewInput4 = ViewBindings.findChildViewById(rootView, id);
            if (imageViewInput4 == null) {
                break missingId;
            }

            id = R.id.text_view_description;
            TextView textViewDescription = ViewBindings.findChildViewById(rootView, id);
            if (textViewDescription == null) {
                break missingId;
            }

            id = R.id.text_view_title;
            TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewTitle == null) {
                break missingId;
            }

            // Reached only when all twenty lookups succeed. The cast to LinearLayout is the last
            // step that can fail, with a ClassCastException.
            return new PasscodeBinding((LinearLayout) rootView, buttonForgetCode, buttonNumber0, buttonNumber1,
                    buttonNumber2, buttonNumber3, buttonNumber4, buttonNumber5, buttonNumber6, buttonNumber7,
                    buttonNumber8, buttonNumber9, buttonNumberDel, closeButton, iconArea, imageViewInput1,
                    imageViewInput2, imageViewInput3, imageViewInput4, textViewDescription, textViewTitle);
        }
        // Example: if image_view_input_3 and text_view_title are both absent, the search stops at
        // image_view_input_3, and the message reports that name in package:id/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
