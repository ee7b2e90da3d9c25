/*
 * Binds a small layout made of an image, a checked-state image view and a criteria text view
 * inside a ConstraintLayout root. inflate creates the views from the layout resource and passes
 * the root to bind. bind finds the three children by ID, or throws naming the first one that is
 * missing, and stores them with the root in final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.CheckedImageView;

/** Class binding savedsearchcriteria_not_exists layout */
public final class SavedSearchCriteriaNotExistsBinding implements
        ViewBinding {

    /**
     * The view given to bind, cast to ConstraintLayout and returned unchanged by getRoot.
     */
    @NonNull public final ConstraintLayout root;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.root;
    }

    @NonNull public final ImageView bookNotExists;

    @NonNull public final CheckedImageView checkedImageNotExistsCheck;

    @NonNull public final TextView criteria;


    public SavedSearchCriteriaNotExistsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bookNotExists,
            @NonNull CheckedImageView checkedImageNotExistsCheck, @NonNull TextView criteria) {
        this.root = rootView;
        this.bookNotExists = bookNotExists;
        this.checkedImageNotExistsCheck = checkedImageNotExistsCheck;
        this.criteria = criteria;
    }

    /**
     * id is set before each search so that breaking out on a null result leaves it naming the
     * missing view. Order matters for the message only: if both book_not_exists and criteria are
     * absent, the exception names book_not_exists, because the search stops there.
     */
    @NonNull public static SavedSearchCriteriaNotExistsBinding bind(@NonNull View view) {
        int id;
missingId: {
            id = R.id.book_not_exists;
            ImageView bookNotExists = ViewBindings.findChildViewById(view, id);
            if (bookNotExists == null) {
                break missingId;
            }

            id = R.id.checked_image_not_exists_check;
            CheckedImageView checkedImageNotExistsCheck = ViewBindings.findChildViewById(view, id);
            if (checkedImageNotExistsCheck == null) {
                break missingId;
            }

            id = R.id.criteria;
            TextView criteria = ViewBindings.findChildViewById(view, id);
            if (criteria == null) {
                break missingId;
            }

            // view must be a ConstraintLayout, the root type of this layout, or this cast fails.
            return new SavedSearchCriteriaNotExistsBinding((ConstraintLayout) view, bookNotExists,
                    checkedImageNotExistsCheck, criteria);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static SavedSearchCriteriaNotExistsBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the returned view is the layout root; attaching,
        // when requested, is done by addView and needs a non-null parent.
        View view = inflater.inflate(R.layout.savedsearchcriteria_not_exists, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

}
