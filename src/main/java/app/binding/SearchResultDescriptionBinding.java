/*
 * Binds the description row of a search-result list item: a LinearLayout root with an icon image
 * and a message text. inflate builds the tree and hands it to bind. bind requires both children
 * and throws a NullPointerException naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class SearchResultDescriptionBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView imageIcon;

    @NonNull
    public final TextView textMessage;

    public SearchResultDescriptionBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView imageIcon, @NonNull TextView textMessage) {
        this.rootView = rootView;
        this.imageIcon = imageIcon;
        this.textMessage = textMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchResultDescriptionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent gives layout parameters while attach stays false, so the returned view is the
        // row root; the add to the parent is done below only when asked.
        View root = inflater.inflate(R.layout.view_search_result_list_item_description, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchResultDescriptionBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // If image_icon is missing, text_message is never looked up, and only image_icon appears
        // in the message.
        missingId: {
            id = R.id.image_icon;
            ImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageIcon == null) {
                break missingId;
            }

            id = R.id.text_message;
            TextView textMessage = ViewBindings.findChildViewById(rootView, id);
            if (textMessage == null) {
                break missingId;
            }

            // A root that is not a LinearLayout fails this cast with ClassCastException, even
            // though both children were found.
            return new SearchResultDescriptionBinding((LinearLayout) rootView, imageIcon,
                    textMessage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
