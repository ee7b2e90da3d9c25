/*
 * Wraps the view tree of the view_item_list_cell layout in typed, final references to its root
 * ConstraintLayout and 33 required child views. inflate() inflates the layout and passes the root
 * to bind(). bind() looks up every child by id in a fixed order, then casts the root and calls the
 * constructor, which only stores the references. The first child not found stops bind() with a
 * NullPointerException naming its resource. Unlike a lookup, the root cast happens last, so a
 * wrong root type is reported only after all children were found.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.DownloadProgressBarView;
import com.lanretix.android.lismobookstore.scene.component.FrameBorderImageView;
import com.lanretix.android.lismobookstore.scene.component.MaxTwoLinesTextView;
import com.lanretix.android.lismobookstore.scene.recommend.view.EllipsisTextView;

/**
 * ViewItemListCellBinding is the ViewBinding of view_item_list_cell.xml.
 */
public final class ViewItemListCellBinding implements ViewBinding {
    /**
     * The cell's root, the same object handed to bind(). There is no second field for it;
     * getRoot() returns this one.
     */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * dividerView, selectedContent and topMargin are typed as plain View, so only View methods can
     * be called on them without a cast.
     */
    @NonNull
    public final View dividerView;

    @NonNull
    public final TextView arrowPlane;

    @NonNull
    public final TextView authorName;

    @NonNull
    public final LinearLayout balloonLayout;

    @NonNull
    public final TextView balloonOffText;

    @NonNull
    public final TextView balloonRateText;

    /**
     * Although named button, this field is a ConstraintLayout. Methods specific to Button are not
     * available on it.
     */
    @NonNull
    public final ConstraintLayout button;

    @NonNull
    public final ImageView buttonIcon;

    @NonNull
    public final TextView buttonText;

    @NonNull
    public final TextView caution;

    /**
     * description, downloadProgressBar, itemNameTwoLine and thumbnail use the app's own view
     * classes. Their behaviour comes from those classes, not from this binding.
     */
    @NonNull
    public final EllipsisTextView description;

    @NonNull
    public final TextView distribution;

    @NonNull
    public final DownloadProgressBarView downloadProgressBar;

    @NonNull
    public final TextView eventDatetime;

    @NonNull
    public final RelativeLayout iconImageArea;

    /**
     * itemNameOneLine and itemNameTwoLine are both required. bind() fails if either id is absent
     * from the layout.
     */
    @NonNull
    public final TextView itemNameOneLine;

    @NonNull
    public final MaxTwoLinesTextView itemNameTwoLine;

    @NonNull
    public final ConstraintLayout layoutContent;

    @NonNull
    public final LinearLayout layoutItemName;

    @NonNull
    public final TextView leftLabel;

    @NonNull
    public final TextView leftPlane;

    @NonNull
    public final ImageView lockIcon;

    @NonNull
    public final TextView otherAuthor;

    @NonNull
    public final TextView pageCount;

    @NonNull
    public final TextView readingStatus;

    @NonNull
    public final TextView rightLabel;

    @NonNull
    public final TextView rightPlane;

    @NonNull
    public final View selectedContent;

    @NonNull
    public final FrameBorderImageView thumbnail;

    @NonNull
    public final ImageView thumbnailIcon;

    @NonNull
    public final View topMargin;

    @NonNull
    public final TextView topPlane;

    @NonNull
    public final ImageView unreadIcon;

    /**
     * Parameter order matches the field order and the argument order of the single call in bind().
     * Adding or removing a view means changing the field, the parameter, the assignment and that
     * call together, keeping positions aligned. Several parameters share the type TextView, so a
     * swap still compiles.
     */
    public ViewItemListCellBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull View dividerView,
        @NonNull TextView arrowPlane,
        @NonNull TextView authorName,
        @NonNull LinearLayout balloonLayout,
        @NonNull TextView balloonOffText,
        @NonNull TextView balloonRateText,
        @NonNull ConstraintLayout button,
        @NonNull ImageView buttonIcon,
        @NonNull TextView buttonText,
        @NonNull TextView caution,
        @NonNull EllipsisTextView description,
        @NonNull TextView distribution,
        @NonNull DownloadProgressBarView downloadProgressBar,
        @NonNull TextView eventDatetime,
        @NonNull RelativeLayout iconImageArea,
        @NonNull TextView itemNameOneLine,
        @NonNull MaxTwoLinesTextView itemNameTwoLine,
        @NonNull ConstraintLayout layoutContent,
        @NonNull LinearLayout layoutItemName,
        @NonNull TextView leftLabel,
        @NonNull TextView leftPlane,
        @NonNull ImageView lockIcon,
        @NonNull TextView otherAuthor,
        @NonNull TextView pageCount,
        @NonNull TextView readingStatus,
        @NonNull TextView rightLabel,
        @NonNull TextView rightPlane,
        @NonNull View selectedContent,
        @NonNull FrameBorderImageView thumbnail,
        @NonNull ImageView thumbnailIcon,
        @NonNull View topMargin,
        @NonNull TextView topPlane,
        @NonNull ImageView unreadIcon
    ) {
        // No null or type checks happen here. @NonNull only informs tools, so direct callers are
        // responsible for passing real views.
        this.rootView = rootView;
        this.dividerView = dividerView;
        this.arrowPlane = arrowPlane;
        this.authorName = authorName;
        this.balloonLayout = balloonLayout;
        this.balloonOffText = balloonOffText;
        this.balloonRateText = balloonRateText;
        this.button = button;
        this.buttonIcon = buttonIcon;
        this.buttonText = buttonText;
        this.caution = caution;
        this.description = description;
        this.distribution = distribution;
        this.downloadProgressBar = downloadProgressBar;
        this.eventDatetime = eventDatetime;
        this.iconImageArea = iconImageArea;
        this.itemNameOneLine = itemNameOneLine;
        this.itemNameTwoLine = itemNameTwoLine;
        this.layoutContent = layoutContent;
        this.layoutItemName = layoutItemName;
        this.leftLabel = leftLabel;
        this.leftPlane = leftPlane;
        this.lockIcon = lockIcon;
        this.otherAuthor = otherAuthor;
        this.pageCount = pageCount;
        this.readingStatus = readingStatus;
        this.rightLabel = rightLabel;
        this.rightPlane = rightPlane;
        this.selectedContent = selectedContent;
        this.thumbnail = thumbnail;
        this.thumbnailIcon = thumbnailIcon;
        this.topMargin = topMargin;
        this.topPlane = topPlane;
        this.unreadIcon = unreadIcon;
    }

    /**
     * Narrows the View return type of ViewBinding.getRoot to ConstraintLayout, so callers get the
     * root without casting.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewItemListCellBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Passing the parent with attachToRoot false lets the inflater derive layout params from
        // it without adding the view. Attachment, if any, is done by hand just below.
        View root = inflater.inflate(R.layout.view_item_list_cell, parent, false);
        // Calling with attachToParent true and a null parent throws NullPointerException here,
        // before bind() runs.
        if (attachToParent) {
            parent.addView(root);
        }
        // The root is bound after any attaching. A missing child therefore throws after the view
        // has already been added to parent.
        return bind(root);
    }

    @NonNull
    public static ViewItemListCellBinding bind(@NonNull View rootView) {
        // Looks up every required child; the first missing one is reported by its resource name.
        int id;
        // Every failed lookup breaks out of this labeled block, skipping the return. Control falls
        // to the throw with id set to the view that was not found.
        missingId: {
            // Lookups run with divider_view first, then the item_list_cell ids. Order decides only
            // which id is reported when several are missing. For example, if both caution and
            // lock_icon are absent, the message names caution because it is checked first.
            id = R.id.divider_view;
            // findChildViewById searches the views below rootView but not rootView itself, and
            // returns null when no view has the id.
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = R.id.item_list_cell_arrow_plane;
            TextView arrowPlane = ViewBindings.findChildViewById(rootView, id);
            if (arrowPlane == null) {
                break missingId;
            }

            id = R.id.item_list_cell_author_name;
            TextView authorName = ViewBindings.findChildViewById(rootView, id);
            if (authorName == null) {
                break missingId;
            }

            id = R.id.item_list_cell_balloon_layout;
            LinearLayout balloonLayout = ViewBindings.findChildViewById(rootView, id);
            if (balloonLayout == null) {
                break missingId;
            }

            id = R.id.item_list_cell_balloon_off_text;
            TextView balloonOffText = ViewBindings.findChildViewById(rootView, id);
            if (balloonOffText == null) {
                break missingId;
            }

            id = R.id.item_list_cell_balloon_rate_text;
            TextView balloonRateText = ViewBindings.findChildViewById(rootView, id);
            if (balloonRateText == null) {
                break missingId;
            }

            id = R.id.item_list_cell_button;
            ConstraintLayout button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.item_list_cell_button_icon;
            ImageView buttonIcon = ViewBindings.findChildViewById(rootView, id);
            if (buttonIcon == null) {
                break missingId;
            }

            id = R.id.item_list_cell_button_text;
            TextView buttonText = ViewBindings.findChildViewById(rootView, id);
            if (buttonText == null) {
                break missingId;
            }

            id = R.id.item_list_cell_caution;
            TextView caution = ViewBindings.findChildViewById(rootView, id);
            if (caution == null) {
                break missingId;
            }

            id = R.id.item_list_cell_description;
            EllipsisTextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.item_list_cell_distribution;
            TextView distribution = ViewBindings.findChildViewById(rootView, id);
            if (distribution == null) {
                break missingId;
            }

            id = R.id.item_list_cell_download_progress_bar;
            // The view type comes from the assignment target. A view found under this id but of
            // another class causes ClassCastException at this line rather than a null and the
            // missing-id message.
            DownloadProgressBarView downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (downloadProgressBar == null) {
                break missingId;
            }

            id = R.id.item_list_cell_event_datetime;
            TextView eventDatetime = ViewBindings.findChildViewById(rootView, id);
            if (eventDatetime == null) {
                break missingId;
            }

            id = R.id.item_list_cell_icon_image_area;
            RelativeLayout iconImageArea = ViewBindings.findChildViewById(rootView, id);
            if (iconImageArea == null) {
                break missingId;
            }

            id = R.id.item_list_cell_item_name_one_line;
            TextView itemNameOneLine = ViewBindings.findChildViewById(rootView, id);
            if (itemNameOneLine == null) {
                break missingId;
            }

            id = R.id.item_list_cell_item_name_two_line;
            MaxTwoLinesTextView itemNameTwoLine = ViewBindings.findChildViewById(rootView, id);
            if (itemNameTwoLine == null) {
                break missingId;
            }

            id = R.id.item_list_cell_layout_content;
            ConstraintLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
            if (layoutContent == null) {
                break missingId;
            }

            id = R.id.item_list_cell_layout_item_name;
            LinearLayout layoutItemName = ViewBindings.findChildViewById(rootView, id);
            if (layoutItemName == null) {
                break missingId;
            }

            id = R.id.item_list_cell_left_label;
            TextView leftLabel = ViewBindings.findChildViewById(rootView, id);
            if (leftLabel == null) {
                break missingId;
            }

            id = R.id.item_list_cell_left_plane;
            TextView leftPlane = ViewBindings.findChildViewById(rootView, id);
            if (leftPlane == null) {
                break missingId;
            }

            id = R.id.item_list_cell_lock_icon;
            ImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
            if (lockIcon == null) {
                break missingId;
            }

            id = R.id.item_list_cell_other_author;
            TextView otherAuthor = ViewBindings.findChildViewById(rootView, id);
            if (otherAuthor == null) {
                break missingId;
            }

            id = R.id.item_list_cell_page_count;
            TextView pageCount = ViewBindings.findChildViewById(rootView, id);
            if (pageCount == null) {
                break missingId;
            }

            id = R.id.item_list_cell_reading_status;
            TextView readingStatus = ViewBindings.findChildViewById(rootView, id);
            if (readingStatus == null) {
                break missingId;
            }

            id = R.id.item_list_cell_right_label;
            TextView rightLabel = ViewBindings.findChildViewById(rootView, id);
            if (rightLabel == null) {
                break missingId;
            }

            id = R.id.item_list_cell_right_plane;
            TextView rightPlane = ViewBindings.findChildViewById(rootView, id);
            if (rightPlane == null) {
                break missingId;
            }

            id = R.id.item_list_cell_selected_content;
            View selectedContent = ViewBindings.findChildViewById(rootView, id);
            if (selectedContent == null) {
                break missingId;
            }

            id = R.id.item_list_cell_thumbnail;
            FrameBorderImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            id = R.id.item_list_cell_thumbnail_icon;
            ImageView thumbnailIcon = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailIcon == null) {
                break missingId;
            }

            id = R.id.item_list_cell_top_margin;
            View topMargin = ViewBindings.findChildViewById(rootView, id);
            if (topMargin == null) {
                break missingId;
            }

            id = R.id.item_list_cell_top_plane;
            TextView topPlane = ViewBindings.findChildViewById(rootView, id);
            if (topPlane == null) {
                break missingId;
            }

            id = R.id.item_list_cell_unread_icon;
            ImageView unreadIcon = ViewBindings.findChildViewById(rootView, id);
            if (unreadIcon == null) {
                break missingId;
            }

            // The root is cast only here, after all 33 lookups succeed. A root that is not a
            // ConstraintLayout thus throws ClassCastException instead of the missing-view error.
            return new ViewItemListCellBinding((ConstraintLayout) rootView, dividerView, arrowPlane,
                    authorName, balloonLayout, balloonOffText, balloonRateText, button, buttonIcon,
                    buttonText, caution, description, distribution, downloadProgressBar,
                    eventDatetime, iconImageArea, itemNameOneLine, itemNameTwoLine, layoutContent,
                    layoutItemName, leftLabel, leftPlane, lockIcon, otherAuthor, pageCount,
                    readingStatus, rightLabel, rightPlane, selectedContent, thumbnail,
                    thumbnailIcon, topMargin, topPlane, unreadIcon);
        }
        // Example: with no item_list_cell_unread_icon child, every earlier lookup succeeds and id
        // holds R.id.item_list_cell_unread_icon. The message then ends with
        // <package>:id/item_list_cell_unread_icon.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as NullPointerException carrying the resource name, so a caller
        // that wants to handle this failure must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
