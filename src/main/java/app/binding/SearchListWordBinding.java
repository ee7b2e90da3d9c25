/*
 * Binds the search-list word row layout: a ConstraintLayout root with the search word text, a
 * search mark icon, a separator line and a delete image with a FrameLayout container. inflate
 * creates the row and passes it to bind. bind resolves five children by ID in a fixed order and
 * builds the binding only when all of them are present. The first missing child is reported by
 * resource name in a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class SearchListWordBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView deleteButton;

    /**
     * The container and the delete image are looked up separately, each across the whole subtree
     * under the root, so nesting one inside the other is not what makes the lookup succeed.
     */
    @NonNull
    public final FrameLayout deleteButtonContainer;

    @NonNull
    public final ImageView searchMarkIcon;

    /**
     * Typed as plain View, so a widget of any class carrying this ID satisfies the lookup.
     */
    @NonNull
    public final View separateLine;

    @NonNull
    public final TextView textSearchWord;

    public SearchListWordBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView deleteButton,
            @NonNull FrameLayout deleteButtonContainer, @NonNull ImageView searchMarkIcon,
            @NonNull View separateLine, @NonNull TextView textSearchWord) {
        this.rootView = rootView;
        this.deleteButton = deleteButton;
        this.deleteButtonContainer = deleteButtonContainer;
        this.searchMarkIcon = searchMarkIcon;
        this.separateLine = separateLine;
        this.textSearchWord = textSearchWord;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchListWordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attach false, the inflater uses the parent only for layout parameters and returns
        // the row root; addView attaches it afterwards when asked.
        View root = inflater.inflate(R.layout.view_holder_search_list_word, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchListWordBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // Lookups run in field order. If separate_line is missing, for example, three lookups have
        // already succeeded, id holds separate_line's ID, and the last lookup is skipped.
        missingId: {
            id = R.id.delete_button;
            ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            id = R.id.delete_button_container;
            FrameLayout deleteButtonContainer = ViewBindings.findChildViewById(rootView, id);
            if (deleteButtonContainer == null) {
                break missingId;
            }

            id = R.id.search_mark_icon;
            ImageView searchMarkIcon = ViewBindings.findChildViewById(rootView, id);
            if (searchMarkIcon == null) {
                break missingId;
            }

            id = R.id.separate_line;
            View separateLine = ViewBindings.findChildViewById(rootView, id);
            if (separateLine == null) {
                break missingId;
            }

            id = R.id.text_search_word;
            TextView textSearchWord = ViewBindings.findChildViewById(rootView, id);
            if (textSearchWord == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new SearchListWordBinding((ConstraintLayout) rootView, deleteButton,
                    deleteButtonContainer, searchMarkIcon, separateLine, textSearchWord);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
