/*
 * Checks each row of BINDINGS in turn. It loads the binding class by name from app.binding, looks
 * up the layout id by name, inflates that layout under a themed context and calls the class's
 * static bind(View) by reflection. It then asserts that every public instance field of the result
 * is non-null. An exception thrown inside bind becomes an AssertionError that names the binding
 * and the layout and keeps the exception as its cause. Rows share only the context and the
 * inflater, and the loop stops at the first failing row, so later rows stay unchecked until that
 * one passes.
 */
package app.binding;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.test.core.app.ApplicationProvider;

import com.lanretix.android.lismobookstore.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every binding of app.binding inflates its layout and finds all of its views: bind() throws when a
 * required view is missing or has another class, and each field, the optional ones too, is set.
 * A plain Application keeps the app's start-up out of this resource check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingsInflateTest {

    /** Binding class and the layout it binds (its own inflate, or the one its callers inflate). */
    private static final String[][] BINDINGS = {
            {"AgreementConsentBinding", "garrano_fragment_new_agreement_consent"},
            {"AnnounceAutoSyncBinding", "garrano_fragment_announce_auto_sync"},
            {"AuthorContentBinding", "view_holder_item_detail_content_autor"},
            {"AutoCreateShelfBinding", "garrano_fragment_auto_create_shelf"},
            {"BookItemViewBinding", "book_item_view"},
            {"BookListItemBinding", "view_title_list_item"},
            {"BookTileBinding", "view_edit_title_title_item"},
            {"BottomMenuBinding", "view_bottom_menu"},
            {"CarrierInfoBinding", "garrano_fragment_kddi_info"},
            {"CategoryItemBinding", "view_holder_category_item"},
            {"CoachMarkViewBinding", "coach_mark_view"},
            {"ConfirmAutoSyncBinding", "garrano_fragment_confirm_auto_sync"},
            {"CreateAutoShelfBinding", "fragment_create_auto_shelf"},
            {"CreateNewShelfBinding", "view_create_new_shelf"},
            {"CreateShelfActivityBinding", "activity_create_shelf"},
            {"DeleteHalfModalBinding", "garrano_fragment_item_detail_delete_half_modal"},
            {"DialogCommonBinding", "garrano_fragment_dialog_common"},
            {"DlStatusItemBinding", "view_holder_dl_status_item"},
            {"DownloadItemBinding", "view_edit_title_list_item"},
            {"DownloadProgressBarBinding", "view_download_progress_bar"},
            {"EditShelfBinding", "view_edit_shelf"},
            {"EditShelfListBinding", "activity_edit_shelf_list"},
            {"ExtraTypeItemBinding", "view_holder_extra_type_item"},
            {"FilterLabelViewBinding", "view_filter_label"},
            {"FilterSettingBinding", "view_filter_setting"},
            {"FilterSettingButtonBinding", "view_filter_setting_button"},
            {"FilterSettingItemBinding", "view_filter_setting_item"},
            {"FragmentTitleDetailBinding", "fragment_title_detail"},
            {"GarranoFragmentInfoBinding", "garrano_fragment_info"},
            {"GarranoLicenseBinding", "garrano_fragment_license"},
            {"GarranoNewCreateShelfBinding", "garrano_fragment_new_create_shelf"},
            {"GarranoNotificationBinding", "garrano_fragment_notification"},
            {"GarranoNotificationSettingBinding", "garrano_fragment_notification_setting"},
            {"GarranoProgressBinding", "garrano_fragment_progress"},
            {"GarranoReadFinishedNonPurchasedBinding", "garrano_fragment_readfinished_non_purchased"},
            {"GarranoTimelineBinding", "garrano_fragment_timeline"},
            {"GlobalMenuBinding", "include_global_menu"},
            {"HalfModalTitleBinding", "include_half_modal_title_view"},
            {"HeaderSearchBinding", "include_header_search"},
            {"HeaderViewBinding", "include_header_view"},
            {"InfoDetailBinding", "garrano_fragment_info_detail"},
            {"InputCategoryBinding", "activity_input_category"},
            {"InputDlStatusBinding", "activity_input_dl_status"},
            {"InputExtraTypeBinding", "activity_input_extra_type"},
            {"InputKeywordBinding", "activity_input_keyword"},
            {"InputReadTypeBinding", "activity_input_read_type"},
            {"InputShelfNameBinding", "activity_input_shelf_name"},
            {"ItemDetailBinding", "fragment_item_detail"},
            {"ItemDetailHalfModalBinding", "fragment_item_detail_half_modal"},
            {"ItemDetailNotSellBinding", "view_item_detail_not_sell"},
            {"ItemDetailUndoneBinding", "view_item_detail_undone"},
            {"ItemListAddWishListBinding", "activity_item_list_add_wish_list"},
            {"ItemTileCellBinding", "view_item_tile_cell"},
            {"IxriVexBinding", "garrano_fragment_near_play_end"},
            {"LaunchDownloadConfirmBinding", "garrano_fragment_launch_download_confirm"},
            {"MessageDialogBinding", "fragment_message_dialog"},
            {"NetworkSettingBinding", "garrano_fragment_setting_network"},
            {"NextVolumeInfoBinding", "view_nextvolume_item_info"},
            {"NextVolumeSectionBinding", "view_holder_nextvolume_list_section"},
            {"NextvolumeItemListBinding", "garrano_fragment_nextvolume_itemlist"},
            {"NotificationInfoListItemBinding", "view_holder_notification_info_list_item"},
            {"NotificationSettingBinding", "activity_notification_setting"},
            {"PasscodeBinding", "fragment_passcode"},
            {"ProgressDialogBinding", "dialog_progress_bar"},
            {"ReadFinishedAbleToReadBinding", "garrano_fragment_readfinished_able_to_read"},
            {"ReadFinishedBinding", "garrano_fragment_read_finished"},
            {"ReadFinishedRecommendBinding", "garrano_fragment_readfinished_recommend"},
            {"ReadFinishedSingleBinding", "garrano_fragment_readfinished_single"},
            {"ReadFinishedUnableToReadBinding", "garrano_fragment_readfinished_unable_to_read"},
            {"ReadTypeItemBinding", "view_holder_read_type_item"},
            {"RecommendContentLargeBinding", "recommend_content_large"},
            {"RecommendContentStandardBinding", "recommend_content_standard"},
            {"RecommendFragmentBinding", "garrano_fragment_recommend"},
            {"RecommendLoginGuidanceBinding", "recommend_login_guidance"},
            {"RecommendNewArrivalBinding", "recommend_new_arrival"},
            {"RecommendSearchCriteriaBinding", "recommend_search_criteria"},
            {"RecommendSettingBinding", "view_holder_setting_recommend"},
            {"SaleInfoBinding", "garrano_fragment_sale_info"},
            {"SavedSearchCriteriaBinding", "garrano_fragment_savedsearchcriteria"},
            {"SavedSearchCriteriaItemBinding", "savedsearchcriteria_item"},
            {"SavedSearchCriteriaNotExistsBinding", "savedsearchcriteria_not_exists"},
            {"SearchCriteriaInputBinding", "garrano_fragment_search_criteria_input"},
            {"SearchFilterUnlimitedBinding", "activity_search_filter_unlimited"},
            {"SearchListFooterBinding", "view_holder_search_list_footer"},
            {"SearchListHeaderBinding", "view_holder_search_list_header"},
            {"SearchListWordBinding", "view_holder_search_list_word"},
            {"SearchResultDescriptionBinding", "view_search_result_list_item_description"},
            {"SearchResultFilterAdditionalBinding", "fragment_search_result_filter_additional"},
            {"SearchResultFilterItemBinding", "view_search_result_list_item_filter"},
            {"SearchResultFilterPriceRangeBinding", "activity_search_result_filter_price_range"},
            {"SearchResultFragmentBinding", "fragment_search_result"},
            {"SearchSuggestBinding", "view_holder_search_suggest"},
            {"SeriesFollowBinding", "garrano_fragment_series_follow"},
            {"SettingAppInfoBinding", "view_holder_setting_app_info"},
            {"SettingDetailBinding", "garrano_fragment_setting_detail"},
            {"SettingDisplayBinding", "view_holder_setting_display"},
            {"SettingDownloadBinding", "view_holder_setting_download"},
            {"SettingFileSaveBinding", "garrano_fragment_setting_file_save"},
            {"SettingFragmentBinding", "garrano_fragment_setting"},
            {"SettingLicenseHolderBinding", "view_holder_setting_license"},
            {"SettingNetworkHolderBinding", "view_holder_setting_network"},
            {"SettingNotifyHolderBinding", "view_holder_setting_notify"},
            {"SettingOtherHolderBinding", "view_holder_setting_other"},
            {"SettingRecommendBinding", "garrano_fragment_setting_recommend"},
            {"ShelfActivityBinding", "activity_shelf"},
            {"ShelfAddBinding", "view_bottom_shelf_add"},
            {"ShelfAddChildBinding", "view_bottom_shelf_add_child"},
            {"ShelfCreateButtonBinding", "shelf_create_button_view"},
            {"ShelfListBinding", "garrano_fragment_shelf_list"},
            {"ShelfSettingHolderBinding", "view_holder_setting_shelf"},
            {"StorageSettingBinding", "view_holder_setting_file_save"},
            {"SuggestKeywordItemBinding", "view_holder_suggest_keyword_item"},
            {"TabLayoutBinding", "view_title_list_section_index"},
            {"ThumbnailHolderBinding", "view_title_tile_item"},
            {"TimelineGroupingHolderBinding", "view_holder_timeline_grouping"},
            {"TimelineItemBinding", "timeline_item"},
            {"TimelineSkeletonBinding", "view_holder_timeline_skeleton"},
            {"TitleListCellBinding", "view_title_list_cell"},
            {"TitleListDescriptionBinding", "view_holder_title_list_description"},
            {"TitleListEditBinding", "book_fragment_title_list_edit"},
            {"TitleListEditTopMenuBinding", "view_holder_title_list_edit_top_menu"},
            {"TitleListFragmentBinding", "book_fragment_title_list"},
            {"TitleListSectionBinding", "view_holder_title_list_section"},
            {"TitleTileCellBinding", "view_title_tile_cell"},
            {"VerticalDottedLineBinding", "vertical_dotted_line"},
            {"VerticalSolidLineBinding", "vertical_solid_line"},
            {"ViewHolderAddWishListTitleDetailBinding", "view_holder_add_wish_list_title_detail"},
            {"ViewItemListCellBinding", "view_item_list_cell"},
            {"ViewSelectOrderBinding", "view_select_order"},
            {"WelcomeBinding", "garrano_fragment_welcome"},
            {"WellaLioBinding", "garrano_fragment_recommend_itemlist"},
            {"WellaLioInfoBinding", "garrano_fragment_recommend_itemlist_info"},
            {"WishItemListSubBinding", "view_wishitem_list_sub"},
            {"WishListButtonsBinding", "view_item_list_add_wish_list_buttons"},
            {"WishitemListBinding", "garrano_fragment_wishitem_list"},
    };

    /**
     * The throws clause lets ClassNotFoundException from forName, NoSuchMethodException from
     * getMethod and IllegalAccessException from Field.get leave the method as test errors, not
     * assertion failures, so a wrong class name or a missing public bind shows up with the
     * reflective exception itself.
     */
    @Test
    public void everyBindingFindsAllItsViewsInItsLayout() throws Exception {
        // Wrapping the application context with R.style.AppTheme makes theme attributes used by
        // the layouts resolve against the app's theme, whatever the plain Application chosen in
        // @Config carries.
        Context context = new ContextThemeWrapper(
                ApplicationProvider.<Application>getApplicationContext(), R.style.AppTheme);
        // One inflater, taken from the themed context, serves every row, so every inflated view
        // gets the same theme.
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each row is {simple class name, layout resource name}; row[0] and row[1] are used in
        // that sense in the loop and in the failure messages.
        for (String[] row : BINDINGS) {
            // The simple name is prefixed with the package, e.g. "WelcomeBinding" becomes
            // app.binding.WelcomeBinding; a misspelt name throws ClassNotFoundException here.
            Class<?> binding = Class.forName("app.binding." + row[0]);
            // getIdentifier returns 0 when the package has no layout of that name; inflating
            // resource 0 then throws Resources.NotFoundException on the next line, so a wrong
            // layout name fails the test there and not inside bind.
            int layout = context.getResources().getIdentifier(row[1], "layout", context.getPackageName());
            // The FrameLayout parent supplies LayoutParams for the root's layout attributes, while
            // attachToRoot false keeps the root unattached, so bind receives the layout's own root
            // view and not the parent.
            View root = inflater.inflate(layout, new FrameLayout(context), false);
            // getMethod finds only a public bind that takes exactly a View, declared or inherited;
            // a bind with another parameter type or lower visibility throws NoSuchMethodException.
            Method bind = binding.getMethod("bind", View.class);
            // Declared outside the try so the field loop below can read the bound instance.
            Object bound;
            try {
                // The null receiver works only because bind is static; for an instance method
                // Method.invoke would throw NullPointerException instead of calling it.
                bound = bind.invoke(null, root);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // Method.invoke wraps whatever bind throws in InvocationTargetException;
                // unwrapping it gives a message such as "WelcomeBinding on layout
                // garrano_fragment_welcome: " followed by the cause's own text, with the cause
                // attached for its stack trace.
                throw new AssertionError(row[0] + " on layout " + row[1] + ": " + e.getCause(), e.getCause());
            }
            // getFields returns public fields only, inherited ones included, so private or
            // package-private fields of a binding are never checked here.
            for (Field field : binding.getFields()) {
                // Static fields belong to the class, not to the instance bind returned, so they
                // say nothing about whether this layout's views were found.
                if (!Modifier.isStatic(field.getModifiers())) {
                    // A primitive field is boxed by Field.get and is never null, so only reference
                    // fields can fail; the message names the binding and the field, e.g.
                    // "ShelfAddBinding." followed by the field's name, which pins down the view
                    // the layout lacks.
                    assertNotNull(row[0] + "." + field.getName(), field.get(bound));
                }
            }
        }
    }
}
