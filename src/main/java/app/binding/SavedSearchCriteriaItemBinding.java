/*
 * Binds the saved-search-criteria item layout: a RelativeLayout root holding title areas, a
 * criteria text, a CheckedImageView, two arrow images, list sections and a nested RecyclerView.
 * inflate builds the tree and passes it to bind. bind looks up eleven children by ID in
 * declaration order and builds the binding only when every one of them resolves. The first absent
 * ID ends the search and is reported by resource name in a NullPointerException. The binding holds
 * references only; reading or changing view state is left to whoever holds it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.CheckedImageView;

public final class SavedSearchCriteriaItemBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextView beginnerTitle;

    @NonNull
    public final CheckedImageView checkedImageExistsCheck;

    @NonNull
    public final TextView criteria;

    @NonNull
    public final ImageView imageActionArrow;

    @NonNull
    public final ImageView imageActionArrowSkeleton;

    @NonNull
    public final ConstraintLayout savedSearchCriteriaList;

    /**
     * Both each section and its clone counterpart are required, so bind fails if either ID is
     * absent, and a layout variant that drops one of them cannot be bound.
     */
    @NonNull
    public final ConstraintLayout savedSearchCriteriaListClone;

    @NonNull
    public final LinearLayout savedSearchCriteriaListNone;

    @NonNull
    public final ConstraintLayout titleArea;

    @NonNull
    public final ConstraintLayout titleAreaClone;

    @NonNull
    public final RecyclerView viewRecyclerSub;

    public SavedSearchCriteriaItemBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView beginnerTitle, @NonNull CheckedImageView checkedImageExistsCheck,
            @NonNull TextView criteria, @NonNull ImageView imageActionArrow,
            @NonNull ImageView imageActionArrowSkeleton,
            @NonNull ConstraintLayout savedSearchCriteriaList,
            @NonNull ConstraintLayout savedSearchCriteriaListClone,
            @NonNull LinearLayout savedSearchCriteriaListNone,
            @NonNull ConstraintLayout titleArea, @NonNull ConstraintLayout titleAreaClone,
            @NonNull RecyclerView viewRecyclerSub) {
        this.rootView = rootView;
        this.beginnerTitle = beginnerTitle;
        this.checkedImageExistsCheck = checkedImageExistsCheck;
        this.criteria = criteria;
        this.imageActionArrow = imageActionArrow;
        this.imageActionArrowSkeleton = imageActionArrowSkeleton;
        this.savedSearchCriteriaList = savedSearchCriteriaList;
        this.savedSearchCriteriaListClone = savedSearchCriteriaListClone;
        this.savedSearchCriteriaListNone = savedSearchCriteriaListNone;
        this.titleArea = titleArea;
        this.titleAreaClone = titleAreaClone;
        this.viewRecyclerSub = viewRecyclerSub;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SavedSearchCriteriaItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters while attach stays false, so the inflater returns
        // the item root itself; addView below attaches it only on request.
        View root = inflater.inflate(R.layout.savedsearchcriteria_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SavedSearchCriteriaItemBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // id always holds the ID being searched for. For example, if criteria is absent,
        // beginner_title and checked_image_exists_check have already resolved, id holds criteria's
        // ID at the break, and that name goes into the message.
        missingId: {
            id = R.id.beginner_title;
            TextView beginnerTitle = ViewBindings.findChildViewById(rootView, id);
            if (beginnerTitle == null) {
                break missingId;
            }

            id = R.id.checked_image_exists_check;
            // The generic lookup returns its result cast to the declared type, so a view of
            // another class carrying this ID fails with ClassCastException at this assignment
            // rather than with the missing-view message.
            CheckedImageView checkedImageExistsCheck = ViewBindings.findChildViewById(rootView, id);
            if (checkedImageExistsCheck == null) {
                break missingId;
            }

            id = R.id.criteria;
            TextView criteria = ViewBindings.findChildViewById(rootView, id);
            if (criteria == null) {
                break missingId;
            }

            id = R.id.image_action_arrow;
            ImageView imageActionArrow = ViewBindings.findChildViewById(rootView, id);
            if (imageActionArrow == null) {
                break missingId;
            }

            id = R.id.image_action_arrow_skeleton;
            ImageView imageActionArrowSkeleton = ViewBindings.findChildViewById(rootView, id);
            if (imageActionArrowSkeleton == null) {
                break missingId;
            }

            id = R.id.saved_search_criteria_list;
            ConstraintLayout savedSearchCriteriaList = ViewBindings.findChildViewById(rootView, id);
            if (savedSearchCriteriaList == null) {
                break missingId;
            }

            id = R.id.saved_search_criteria_list_clone;
            ConstraintLayout savedSearchCriteriaListClone = ViewBindings.findChildViewById(rootView, id);
            if (savedSearchCriteriaListClone == null) {
                break missingId;
            }

            id = R.id.saved_search_criteria_list_none;
            LinearLayout savedSearchCriteriaListNone = ViewBindings.findChildViewById(rootView, id);
            if (savedSearchCriteriaListNone == null) {
                break missingId;
            }

            id = R.id.title_area;
            ConstraintLayout titleArea = ViewBindings.findChildViewById(rootView, id);
            if (titleArea == null) {
                break missingId;
            }

            id = R.id.title_area_clone;
            ConstraintLayout titleAreaClone = ViewBindings.findChildViewById(rootView, id);
            if (titleAreaClone == null) {
                break missingId;
            }

            id = R.id.view_recycler_sub;
            RecyclerView viewRecyclerSub = ViewBindings.findChildViewById(rootView, id);
            if (viewRecyclerSub == null) {
                break missingId;
            }

            // The root must be a RelativeLayout; any other root type makes this cast throw
            // ClassCastException after all eleven lookups have succeeded.
            return new SavedSearchCriteriaItemBinding((RelativeLayout) rootView, beginnerTitle,
                    checkedImageExistsCheck, criteria, imageActionArrow, imageActionArrowSkeleton,
                    savedSearchCriteriaList, savedSearchCriteriaListClone,
                    savedSearchCriteriaListNone, titleArea, titleAreaClone, viewRecyclerSub);
        }
        // Built from the ID left in id, giving the package:type/entry name of the failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
