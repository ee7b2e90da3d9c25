/*
 * A settings panel for an open EPUB book: it inflates the settings layout, fills the controls from
 * the book's IEpubSetting, and writes the user's changes back to it. The setting is found by
 * looking up contentPath through the application's package manager. Reflowable-only controls are
 * shown only when the book's layout is 0. Each change mutates that setting or the device-wide
 * SettingStore, then goes through applySettingsDelayed, which re-syncs the widgets (guarded by
 * updatingUi) and asks the settings feature to apply after a 500 ms debounce. dismiss runs at most
 * once: it copies the widgets into the setting, saves it through the application and hands control
 * back to the feature.
 */
package com.lanretix.android.lismobookstore.viewer.ReaderKit2;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity;
import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IEpubPackageManager;
import com.draratro.drbd.epubreader2.IEpubSetting;
import com.draratro.drbd.epubreader2.IReaderActivity;
import com.draratro.drbd.epubreader2.IReaderApplication;
import com.draratro.drbd.epubreader2.ISettingsFeature;
import com.draratro.drbd.epubreader2.ISettingsUX;

import viewer.settings.SettingStore;

public class ReaderSettingsFragment extends Fragment implements ISettingsUX, View.OnKeyListener {

    /**
     * Key for the package lookup. It is read from the "content_path" argument in onCreate and
     * stays null when the fragment has no arguments.
     */
    public String contentPath;

    /**
     * Overlay that swallows every touch, since its onTouch returns true. onReady hides it, or
     * onViewCreated hides it when ready is already set, and dismiss shows it again.
     */
    @Nullable
    public View coverView;

    /**
     * Each widget field stays null until bindViews finds a view of the expected type, and every
     * use checks for null. A layout without a given control therefore just skips that setting.
     */
    @Nullable
    public SeekBar brightnessSeekBar;
    @Nullable
    public CheckBox brightnessCheckBox;
    @Nullable
    public Spinner pageTransitionSpinner;
    @Nullable
    public Spinner lineIntervalSpinner;
    @Nullable
    public Spinner backgroundSpinner;
    @Nullable
    public CheckBox pageSeparatorCheckBox;
    @Nullable
    public CheckBox volumeKeyCheckBox;
    @Nullable
    public CheckBox autoStartCheckBox;
    @Nullable
    public CheckBox keepLightingCheckBox;
    @Nullable
    public CheckBox doubleTapZoomCheckBox;

    /**
     * Assigned only for layout 0 when the view is a DotIndicator. The font buttons get listeners
     * only when it is non-null.
     */
    public DotIndicator fontIndicator;

    // Set once the settings feature is ready
    public boolean ready = false;

    /**
     * True while updateUiFromSetting pushes values into widgets. The setChecked, setSelection and
     * setProgress calls fire listeners, and this flag makes them ignore those calls. Without it, a
     * sync would write values back and re-post an apply, and because applySettingsDelayed itself
     * calls updateUiFromSetting, the two would keep feeding each other.
     */
    public boolean updatingUi = false;
    /**
     * Lets the page transition listener drop the first selection it sees outside a UI sync.
     * Nothing sets it back to true, so this happens once per fragment instance.
     */
    public boolean ignoreNextTransition = true;

    /**
     * Debounce window. Each change removes the pending runnable before posting it again, so three
     * font taps within 500 ms produce one applySettings call 500 ms after the last tap.
     */
    public final long applyDelayMillis = 500;
    public final Runnable applyRunnable = new Runnable() {
        @Override
        public void run() {
            // Before onReady has delivered the feature, the post is a no-op and nothing is
            // applied.
            if(settingsFeature != null)
                settingsFeature.applySettings();
        }
    };

    @Override
    public void onReady(ISettingsFeature settings) {
        // The feature is stored before ready is set and the cover is hidden, so an apply that
        // fires afterwards can reach it.
        this.settingsFeature = settings;
        this.ready = true;

        if (coverView != null) {
            // Views may only be touched on the main thread. When this callback arrives on another
            // thread, the hide is posted to the cover's queue. If the view doesn't exist yet,
            // onViewCreated checks ready and hides the cover itself.
            if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                coverView.setVisibility(View.GONE);
            } else {
                coverView.post(new Runnable() {
                    @Override
                    public void run() {
                        coverView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    public static ReaderSettingsFragment newInstance(String contentPath) {
        // The path goes into the arguments Bundle rather than a field, so it survives the fragment
        // being recreated. onCreate reads it back under the same key.
        final ReaderSettingsFragment fragment = new ReaderSettingsFragment();
        final Bundle args = new Bundle();
        args.putString("content_path" , contentPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    private IReaderApplication getApplication() {
        // Casts the application context. That cast throws if the application does not implement
        // IReaderApplication. While the fragment is detached there is no activity, so this returns
        // null.
        if(getActivity() != null)
            return (IReaderApplication) getActivity().getApplicationContext();
        else
            return null;
    }

    private IEpubPackage findEpubPackage() {
        // Follows application, then package manager, then package, and returns null as soon as any
        // link is missing.
        IReaderApplication application = getApplication();
        if(application == null) return null;

        IEpubPackageManager packageManager = application.getEpubPackageManager();
        if(packageManager == null) return null;

        return packageManager.getEpubPackage(contentPath);
    }

    @Nullable
    private IEpubSetting getEpubSetting() {
        IEpubPackage epubPackage = findEpubPackage();
        if (epubPackage == null)
            return null;
        else
            return epubPackage.getSetting();
    }

    private int getLayout() {
        IEpubPackage epubPackage = findEpubPackage();
        // With no package this returns 0, so a missing book takes the layout-0 (reflowable)
        // branches everywhere. The code treats 1 as fixed layout (see isFixed).
        if (epubPackage == null)
            return 0;
        else
            return epubPackage.getLayout();
    }

    public void saveAndFinish() {
        // Unlike dismiss, this does not copy the widgets into the setting first, does not set
        // finished and does not show the cover. It saves whatever the setting object already
        // holds.
        persistSetting();

        ISettingsFeature sf = settingsFeature;
        if (sf != null) {
            sf.finishSettings(this);
        }
    }

    /**
     * Save setting without removing setting GUI.
     */
    public final void persistSetting() {
        // A null setting (no package found) is passed to saveSetting as is.
        IEpubSetting setting = this.getEpubSetting();
        if (this.getApplication() != null)
            this.getApplication().saveSetting(setting);
    }

    public final void updateUiFromSetting(@Nullable IEpubSetting setting) {
        // Syncs the widgets from the setting and also normalises the setting's page transition
        // fields as it goes. With a null setting only the flag is toggled.
        updatingUi = true;

        if (setting != null) {
            if (brightnessCheckBox != null && brightnessSeekBar != null) {
                // The system-default state comes from the device-wide SettingStore, not from the
                // book setting, and a missing context counts as system default. Otherwise progress
                // is max times brightness: with max 100 and brightness 0.37, progress becomes 37.
                if (getContext() == null || SettingStore.isSystemNode(getContext())) {
                    // when checked system default
                    brightnessCheckBox.setChecked(true);
                    brightnessSeekBar.setEnabled(false);
                } else {
                    brightnessCheckBox.setChecked(false);
                    //in case of restoring values
                    float p = setting.getScreenBrightness();
                    brightnessSeekBar.setProgress((int) (brightnessSeekBar.getMax() * p));
                }
            }

            if (pageTransitionSpinner != null) {
                // The fixed-layout spinner order is none, slide, OMF. With OMF on, the spinner
                // shows index 2 and option mode 1 is forced. Otherwise only slide (1) is kept, and
                // every other value, including peel (2), which the fixed list doesn't offer, is
                // rewritten to 0. A fixed book stored with transition 2 thus ends up at 0.
                if (getLayout() == 1) {
                    if (setting.getOmfView()) {
                        setting.setOmfView(true);
                        setting.setOmfOptionMode(1);
                        pageTransitionSpinner.setSelection(2);
                    } else {
                        setting.setOmfView(false);
                        int pageTransition = setting.getPageTransition();
                        switch (pageTransition) {
                            case 1:
                                pageTransitionSpinner.setSelection(1);
                                setting.setPageTransition(1);
                                break;
                            case 2:
                            case 0:
                            default:
                                // Any other value falls back to no transition
                                pageTransitionSpinner.setSelection(0);
                                setting.setPageTransition(0);
                                break;
                        }
                    }
                } else {
                    // OMF view is only offered for layout 1
                    if (setting.getOmfView()) {
                        // OMF is cleared and the spinner is set to none, but the stored page
                        // transition is left as it was.
                        setting.setOmfView(false);
                        pageTransitionSpinner.setSelection(0);
                    } else {
                        // The reflow spinner order is none, slide, peel, so values 0 to 2 map
                        // straight to indices. Anything else becomes 0.
                        int pageTransition = setting.getPageTransition();
                        switch (pageTransition) {
                            case 1:
                                pageTransitionSpinner.setSelection(1);
                                setting.setPageTransition(1);
                                break;
                            case 2:
                                pageTransitionSpinner.setSelection(2);
                                setting.setPageTransition(2);
                                break;
                            case 0:
                            default:
                                // Any other value falls back to no transition
                                pageTransitionSpinner.setSelection(0);
                                setting.setPageTransition(0);
                                break;
                        }
                    }
                }
            }

            if (getLayout() == 0) {
                // Required settings for reflowable EPUB

                if (lineIntervalSpinner != null) {
                    // The adapter is matched by option value rather than by position, and the cast
                    // relies on bindViews having installed a SpinnerOptionAdapter. If no option
                    // has the stored value, the current selection stays.
                    SpinnerOptionAdapter adapter = (SpinnerOptionAdapter) lineIntervalSpinner.getAdapter();
                    int itemCount = adapter.getCount();
                    for (int i = 0; i < itemCount; i++) {
                        SpinnerOptionAdapter.SpinnerOption option = (SpinnerOptionAdapter.SpinnerOption) adapter.getItem(i);
                        if (option != null && option.value == setting.getLineHeight()) {
                            lineIntervalSpinner.setSelection(i);
                            break;
                        }
                    }
                }
                if (backgroundSpinner != null) {
                    SpinnerOptionAdapter adapter = (SpinnerOptionAdapter) backgroundSpinner.getAdapter();
                    int itemCount = adapter.getCount();
                    for (int i = 0; i < itemCount; i++) {
                        SpinnerOptionAdapter.SpinnerOption option = (SpinnerOptionAdapter.SpinnerOption) adapter.getItem(i);
                        if (option != null && option.value == setting.getBackground()) {
                            backgroundSpinner.setSelection(i);
                            break;
                        }
                    }
                }
                if (pageSeparatorCheckBox != null) {
                    // The page separator state is stored in the setting's node flag.
                    pageSeparatorCheckBox.setChecked(setting.getNode());
                }

            }

            if (volumeKeyCheckBox != null) {
                volumeKeyCheckBox.setChecked(setting.getTurnByVolumeKey());
            }
            if (doubleTapZoomCheckBox != null) {
                // Double-tap zoom lives only in SettingStore, not in the book setting. A missing
                // context shows it as checked.
                final boolean enabled = (getContext() == null || SettingStore.isDoubleTapEnabled(getContext()));
                doubleTapZoomCheckBox.setChecked(enabled);
            }

            // Uses the same condition bindViews uses to show the lighting group: below Android M,
            // or when the app may write system settings. Otherwise the checkbox is left alone.
            if(keepLightingCheckBox != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    (getContext() != null && Settings.System.canWrite(getContext()))))
                keepLightingCheckBox.setChecked(getContext() == null || SettingStore.isDisplayLightingKeep(getContext()));

            if (autoStartCheckBox != null) {
                autoStartCheckBox.setChecked(setting.enableAutoStart());
            }
        }
        // Cleared only after every widget is set, so listeners handle user changes again.
        updatingUi = false;
    }

    /**
     * Finds each control, seeds it and installs its listeners. The listeners capture this setting
     * parameter and mutate that object directly. When it is null, most controls display but record
     * nothing, and some are not bound at all.
     */
    public final void bindViews(@NonNull View layout, @Nullable final IEpubSetting setting) {

        View seekBarBrightness = layout.findViewById(R.id.seekBar_brightness);
        if (seekBarBrightness instanceof SeekBar) {
            brightnessSeekBar = (SeekBar) seekBarBrightness;
            // A max of 100 makes progress a percentage of the 0 to 1 brightness.
            brightnessSeekBar.setMax(100);
            brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (!updatingUi) {
                        // Progress 0 is clamped to 1, so the stored brightness is at least 0.01.
                        progress = (progress <= 0) ? 1 : progress;
                        if (setting != null)
                            setting.setScreenBrightness((float) progress / brightnessSeekBar.getMax());
                        // Brightness goes to the window immediately, bypassing the debounced
                        // apply.
                        updateWindowBrightness();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Do nothing.
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Do nothing.
                }
            });
        }

        View checkboxSystemDefaultBrightness = layout.findViewById(R.id.checkbox_brightness);
        if (checkboxSystemDefaultBrightness instanceof CheckBox) {
            brightnessCheckBox = (CheckBox) checkboxSystemDefaultBrightness;
            // The initial checked state comes from SettingStore. The seekbar is seeded from the
            // setting and stays disabled while system default is on.
            boolean isChecked = SettingStore.isSystemNode(getContext());
            brightnessCheckBox.setChecked(isChecked);

            if (brightnessSeekBar != null && setting != null) {
                float p = setting.getScreenBrightness();
                brightnessSeekBar.setProgress((int) (brightnessSeekBar.getMax() * p));

                brightnessSeekBar.setEnabled(!isChecked);
            }

            brightnessCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!updatingUi) {
                        // enable/disable progress bar
                        if (brightnessSeekBar != null) {
                            // When the box is unchecked, the seekbar is reset to the setting's
                            // stored brightness before being enabled. The choice is then saved
                            // device-wide and the window is updated right away.
                            if (!isChecked && setting != null) {
                                brightnessSeekBar.setProgress((int) (brightnessSeekBar.getMax() * setting.getScreenBrightness()));
                            }
                            brightnessSeekBar.setEnabled(!isChecked);
                        }

                        SettingStore.saveSystemNode(getContext(), isChecked);
                        updateWindowBrightness();
                    }
                }
            });
        }

        // Spinner position equals array index, and updateUiFromSetting relies on this order. Here
        // -2 is not a transition but a marker for OMF view, which the listener and
        // applyUiToSetting turn into transition 1 with OMF on.
        SpinnerOptionAdapter.SpinnerOption[] fixedPageTransitions = {
                new SpinnerOptionAdapter.SpinnerOption(getContext(), R.string.setting_page_transition_none, 0),
                new SpinnerOptionAdapter.SpinnerOption(getContext(), R.string.setting_page_transition_slide, 1),
                new SpinnerOptionAdapter.SpinnerOption(getContext(), R.string.setting_page_transition_omf_vs, -2)
        };

        // Reflowable books get 0, 1 and 2 directly. Index 2 is peel here, but OMF in the fixed
        // list.
        SpinnerOptionAdapter.SpinnerOption[] reflowPageTransitions = {
                new SpinnerOptionAdapter.SpinnerOption(getContext(), R.string.setting_page_transition_none, 0),
                new SpinnerOptionAdapter.SpinnerOption(getContext(), R.string.setting_page_transition_slide, 1),
                new SpinnerOptionAdapter.SpinnerOption(getContext(), R.string.setting_page_transition_peel, 2)
        };

        View spinnerPageTransition = layout.findViewById(R.id.spinner_page_transition);
        if (spinnerPageTransition instanceof Spinner) {
            // The list is chosen by layout once, at bind time.
            if (getLayout() == 0)
                ((Spinner) spinnerPageTransition).setAdapter(new SpinnerOptionAdapter(getContext(), reflowPageTransitions));
            else
                ((Spinner) spinnerPageTransition).setAdapter(new SpinnerOptionAdapter(getContext(), fixedPageTransitions));

            pageTransitionSpinner = (Spinner) spinnerPageTransition;
            pageTransitionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The updatingUi check comes first, so a UI sync doesn't use up the one
                    // skipped selection.
                    if (!updatingUi) {
                        // Skip the first selection callback
                        if (ignoreNextTransition) {
                            ignoreNextTransition = false;
                            return;
                        }
                        boolean isFixed = getLayout() == 1;
                        // For a fixed book, the setting is written when the chosen value differs
                        // from the stored one or when OMF is currently on. Example: with OMF on,
                        // the stored transition is 1; picking slide (1) matches it, but because
                        // OMF is on the branch still runs and turns OMF off.
                        if (isFixed && setting != null) {
                            if (fixedPageTransitions[position].value != setting.getPageTransition() || setting.getOmfView()) {
                                int effect = fixedPageTransitions[position].value;
                                if (effect >= 0) {
                                    setting.setOmfView(false);
                                    setting.setPageTransition(effect);
                                } else {
                                    // map OMF view effect to page transition effect
                                    setting.setPageTransition(1);
                                    setting.setOmfView(true);
                                    setting.setOmfOptionMode(1);
                                }
                            }
                        } else if (setting != null) {
                            // Every reflow value is non-negative, so any change clears OMF and
                            // stores the effect.
                            if (reflowPageTransitions[position].value != setting.getPageTransition()) {
                                int effect = reflowPageTransitions[position].value;
                                if (effect >= 0) {
                                    setting.setOmfView(false);
                                    setting.setPageTransition(effect);
                                }
                            }
                        }
                        // Runs for every handled selection, even when nothing changed or the
                        // setting is null, then schedules the debounced apply.
                        SettingStore.savePageTurnEffect(getContext(), setting, isFixed);
                        applySettingsDelayed();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });
        }

        if (getLayout() == 0) {
            // Required settings for reflowable EPUB

            int[] FONT_SIZE = SettingStore.getFontSizeCandidates();
            // Controls below exist only for layout 0.
            View fontIndicatorView = layout.findViewById(R.id.font_indicator);
            if (fontIndicatorView instanceof DotIndicator) {
                fontIndicator = (DotIndicator) fontIndicatorView;

                // One dot per font size candidate. The selection is the first candidate not
                // smaller than the stored ratio: with candidates 80, 100, 120 and ratio 110, index
                // 2 is selected. A ratio above every candidate leaves the indicator's own default,
                // and the scan assumes the candidates ascend.
                int fontSizes = FONT_SIZE.length;
                fontIndicator.setCounts(fontSizes);
                if (setting != null) {
                    int fontRatio = setting.getFontRatio();
                    for (int i = 0; i < FONT_SIZE.length; i++) {
                        if (fontRatio <= FONT_SIZE[i]) {
                            fontIndicator.setSelectedPosition(i);
                            break;
                        }
                    }
                }
            }

            View decreaseFontSize = layout.findViewById(R.id.decrease_font_size);
            if (fontIndicator != null && decreaseFontSize instanceof Button) {
                decreaseFontSize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops at index 0. The setting stores the candidate value, not the index.
                        int position = fontIndicator.getSelectedPosition();
                        if (position > 0) {
                            position--;
                            fontIndicator.setSelectedPosition(position);
                            if (setting != null)
                                setting.setFontRatio(FONT_SIZE[position]);
                            applySettingsDelayed();
                        }
                    }
                });
            }

            View increaseFontSize = layout.findViewById(R.id.increase_font_size);
            if (fontIndicator != null && increaseFontSize instanceof Button) {
                increaseFontSize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops at the last index, so position never runs past the candidate
                        // array.
                        int position = fontIndicator.getSelectedPosition() + 1;
                        if (position < FONT_SIZE.length) {
                            fontIndicator.setSelectedPosition(position);
                            if (setting != null)
                                setting.setFontRatio(FONT_SIZE[position]);
                            applySettingsDelayed();
                        }
                    }
                });
            }

            View spinnerLineInterval = layout.findViewById(R.id.spinner_line_interval);
            if (spinnerLineInterval instanceof Spinner) {
                final SpinnerOptionAdapter.SpinnerOption[] lineIntervals = new SpinnerOptionAdapter.SpinnerOption[]{
                        new SpinnerOptionAdapter.SpinnerOption(getContext(), R.string.setting_line_interval_normal, 0),
                        new SpinnerOptionAdapter.SpinnerOption(getContext(), R.string.setting_line_interval_big, 1),
                };
                ((Spinner) spinnerLineInterval).setAdapter(new SpinnerOptionAdapter(getContext(), lineIntervals));
                // Initial selection comes from the stored line height. Values other than 0 and 1
                // leave the spinner's default.
                lineIntervalSpinner = (Spinner) spinnerLineInterval;
                if (setting != null) {
                    switch (setting.getLineHeight()) {
                        case 0:
                            lineIntervalSpinner.setSelection(0);
                            break;
                        case 1:
                            lineIntervalSpinner.setSelection(1);
                            break;
                    }
                }
                lineIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Comparing with the stored value keeps selections that change nothing,
                        // such as a re-selection of the current item, from scheduling an apply.
                        if (!updatingUi && setting != null && lineIntervals[position].value != setting.getLineHeight()) {
                            setting.setLineHeight(lineIntervals[position].value);
                            applySettingsDelayed();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Do nothing.
                    }
                });
            }

            View spinnerBackground = layout.findViewById(R.id.spinner_background);
            if (spinnerBackground instanceof Spinner) {
                final SpinnerOptionAdapter.SpinnerOption[] backgrounds = new SpinnerOptionAdapter.SpinnerOption[]{
                        new SpinnerOptionAdapter.SpinnerOption(getContext(), R.string.setting_background_day, 0),
                        new SpinnerOptionAdapter.SpinnerOption(getContext(), R.string.setting_background_night, 1),
                        new SpinnerOptionAdapter.SpinnerOption(getContext(), R.string.setting_background_paper, 2),
                };
                ((Spinner) spinnerBackground).setAdapter(new SpinnerOptionAdapter(getContext(), backgrounds));
                backgroundSpinner = (Spinner) spinnerBackground;
                // Stored values other than 0, 1 and 2 leave the spinner's default selection.
                if (setting != null) {
                    switch (setting.getBackground()) {
                        case 0:
                            backgroundSpinner.setSelection(0);
                            break;
                        case 1:
                            backgroundSpinner.setSelection(1);
                            break;
                        case 2:
                            backgroundSpinner.setSelection(2);
                            break;
                    }
                }
                ((Spinner) spinnerBackground).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The same unchanged-value guard as the line interval spinner.
                        if (!updatingUi && setting != null && backgrounds[position].value != setting.getBackground()) {
                            setting.setBackground(backgrounds[position].value);
                            applySettingsDelayed();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Do nothing.
                    }
                });
            }

            View checkboxPageSeparator = layout.findViewById(R.id.checkbox_use_page_separation_line);
            // Bound only with a non-null setting, because the listener dereferences it.
            if (checkboxPageSeparator instanceof CheckBox && setting != null) {
                pageSeparatorCheckBox = (CheckBox) checkboxPageSeparator;
                pageSeparatorCheckBox.setChecked(setting.getNode());
                pageSeparatorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!updatingUi) {
                            setting.setNode(isChecked);
                            applySettingsDelayed();
                        }
                    }
                });
            }

        } else {
            // Hide settings for reflowable EPUB
            View settingFontSize = layout.findViewById(R.id.group_settings_font_size);
            // These four groups are hidden whenever the layout is not 0.
            if (settingFontSize != null)
                settingFontSize.setVisibility(View.GONE);

            View settingLineSpace = layout.findViewById(R.id.group_settings_line_interval);
            if (settingLineSpace != null)
                settingLineSpace.setVisibility(View.GONE);

            View settingBackground = layout.findViewById(R.id.group_background);
            if (settingBackground != null)
                settingBackground.setVisibility(View.GONE);

            View settingPageSeparateLine = layout.findViewById(R.id.group_settings_nodo);
            if (settingPageSeparateLine != null)
                settingPageSeparateLine.setVisibility(View.GONE);

        }

        View checkboxPageTurnByVolumeKeys = layout.findViewById(R.id.checkbox_page_turn_by_volume_keys);
        // Bound only with a non-null setting, for the same reason as the page separator.
        if (checkboxPageTurnByVolumeKeys instanceof CheckBox && setting != null) {
            volumeKeyCheckBox = (CheckBox) checkboxPageTurnByVolumeKeys;
            volumeKeyCheckBox.setChecked(setting.getTurnByVolumeKey());
            volumeKeyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!updatingUi) {
                        setting.setTurnByVolumeKey(isChecked);
                        applySettingsDelayed();
                    }
                }
            });
        }

        View checkboxDoubleTap = layout.findViewById(R.id.checkbox_enable_doubletap_zoom);
        if (checkboxDoubleTap instanceof CheckBox) {
            doubleTapZoomCheckBox = (CheckBox) checkboxDoubleTap;
            // Saved straight to SettingStore with no apply scheduled, because the book setting has
            // no field for it.
            final boolean enabled = (getContext() == null || SettingStore.isDoubleTapEnabled(getContext()));
            doubleTapZoomCheckBox.setChecked(enabled);
            doubleTapZoomCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!updatingUi && getContext() != null) {
                        SettingStore.saveDoubleTap(getContext(), isChecked);
                    }
                }
            });
        }

        View groupDisplayLightingKeep = layout.findViewById(R.id.group_settings_display_lighting_keep);
        if (groupDisplayLightingKeep instanceof LinearLayout) {
            // On Android M and later, the group is hidden unless the app may write system
            // settings, and a missing context also hides it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (getContext() == null || !Settings.System.canWrite(getContext())))
                groupDisplayLightingKeep.setVisibility(View.GONE);
            else {
                groupDisplayLightingKeep.setVisibility(View.VISIBLE);
                View checkboxDisplayLightingKeep = layout.findViewById(R.id.checkbox_display_lighting_keep);
                if(checkboxDisplayLightingKeep instanceof CheckBox) {
                    keepLightingCheckBox = (CheckBox) checkboxDisplayLightingKeep;
                    final boolean keep = (getContext() == null || SettingStore.isDisplayLightingKeep(getContext()));
                    keepLightingCheckBox.setChecked(keep);
                    keepLightingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!updatingUi) {
                                // The choice is saved and applied only when the host is a
                                // ReaderJSActivity. Under another host the box toggles without
                                // effect.
                                FragmentActivity activity = getActivity();
                                if (activity instanceof ReaderJSActivity) {
                                    SettingStore.saveLightingKeep(activity, isChecked);
                                    ((ReaderJSActivity)activity).setDisplayLightingKeep();
                                }
                            }
                        }
                    });
                }
            }
        }

        View checkboxMediaAutoStart = layout.findViewById(R.id.checkbox_media_autostart);
        if (checkboxMediaAutoStart instanceof CheckBox && setting != null) {
            autoStartCheckBox = (CheckBox) checkboxMediaAutoStart;
            autoStartCheckBox.setChecked(setting.enableAutoStart());
            autoStartCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // There is no updatingUi check here, so a UI sync writes the value it just
                    // read back. No apply is scheduled.
                    setting.setEnableAutoStart(isChecked);
                }
            });
        }

        View okButton = layout.findViewById(R.id.ok);
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal copies the widgets into the setting, saves it and finishes the
                    // panel.
                    dismiss();
                }
            });
        }
    }

    public final void updateWindowBrightness() {
        if(getActivity() != null) {
            // A screenBrightness of -1 tells the window to follow the system brightness. Otherwise
            // the book's value is applied and also saved to SettingStore.
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            if (SettingStore.isSystemNode(getActivity()) || getEpubSetting() == null) {
                params.screenBrightness = -1;  // use system default
            } else {
                // getEpubSetting repeats the package lookup, so the value read here is whatever
                // the package returns at this moment.
                params.screenBrightness = getEpubSetting().getScreenBrightness();
                SettingStore.saveBrightness(getActivity(), params.screenBrightness);
            }
            getActivity().getWindow().setAttributes(params);
        }
    }

    @Nullable
    public ISettingsFeature settingsFeature;

    public final void applySettingsDelayed() {
        // The UI re-syncs first, which also normalises the setting, before the apply is scheduled.
        updateUiFromSetting(getEpubSetting());

        if(getActivity() != null) {
            // The decor view's handler runs the runnable on the main thread. Removing it before
            // posting restarts the 500 ms window on every change.
            Handler handler = getActivity().getWindow().getDecorView().getHandler();
            handler.removeCallbacks(applyRunnable);
            handler.postDelayed(applyRunnable, applyDelayMillis);
        }
    }

    /**
     * Once set, this stays true for the life of the fragment, so dismiss does its work only once.
     */
    public boolean finished = false;

    /**
     * Remove setting GUI.
     */
    private void dismiss() {
        // Reached from OK, the close button, a tap on the root view, the back key being released
        // and onPause. The order matters: widgets go into the setting before it is saved, and the
        // feature is told to finish only after saving.
        if (!finished) {
            finished = true;
            IEpubSetting setting = this.getEpubSetting();
            applyUiToSetting(setting);
            if (this.getApplication() != null) {
                this.getApplication().saveSetting(setting);
            }

            ISettingsFeature sf = settingsFeature;
            if (sf != null) {
                sf.finishSettings(this);
            }

            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies the widgets into the setting. Brightness is progress over max with progress at least
     * 1: 45 gives 0.45, and 0 gives 0.01. It is written even while system default is checked.
     */
    public final void applyUiToSetting(@Nullable IEpubSetting setting) {
        if (setting != null) {
            if (brightnessCheckBox != null && brightnessSeekBar != null)
                setting.setScreenBrightness((float) Math.max(1, brightnessSeekBar.getProgress()) / brightnessSeekBar.getMax());

            if (pageTransitionSpinner != null) {
                // A negative value (the OMF marker -2) is stored as transition 1. The OMF flag
                // itself is not changed here.
                SpinnerOptionAdapter.SpinnerOption option = (SpinnerOptionAdapter.SpinnerOption) pageTransitionSpinner.getSelectedItem();
                setting.setPageTransition(option.value >= 0 ? option.value : 1);
            }

            // Reflow-only values are copied only for layout 0, matching where bindViews created
            // those widgets.
            if (getLayout() == 0) {
                // Required settings for reflowable EPUB

                if (lineIntervalSpinner != null) {
                    SpinnerOptionAdapter.SpinnerOption option = (SpinnerOptionAdapter.SpinnerOption) lineIntervalSpinner.getSelectedItem();
                    setting.setLineHeight(option.value);
                }

                if (backgroundSpinner != null) {
                    SpinnerOptionAdapter.SpinnerOption option = (SpinnerOptionAdapter.SpinnerOption) backgroundSpinner.getSelectedItem();
                    setting.setBackground(option.value);
                }

                if (pageSeparatorCheckBox != null) {
                    setting.setNode(pageSeparatorCheckBox.isChecked());
                }

            }

            if (volumeKeyCheckBox != null) {
                setting.setTurnByVolumeKey(volumeKeyCheckBox.isChecked());
            }

            if (autoStartCheckBox != null) {
                setting.setEnableAutoStart(autoStartCheckBox.isChecked());
            }

        }
    }
    @Override
    public void onCompleted() {
        // The exit path is chosen in order. A target fragment gets RESULT_CANCELED. Otherwise an
        // IReaderActivity host hides the settings. Otherwise the fragment removes itself, and
        // commitAllowingStateLoss lets that removal happen even after the host has saved its
        // state.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof IReaderActivity) {
                ((IReaderActivity) activity).showSettings(false);
            } else {
                FragmentManager manager = getFragmentManager();
                if (manager != null) {
                    manager.beginTransaction().remove(ReaderSettingsFragment.this).commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, contentPath stays null and every package lookup uses null.
        if(getArguments() != null) {
            contentPath = getArguments().getString("content_path");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.viewer_settingview_layout, container, false);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back is consumed on both down and up so nothing else handles it. Dismissal happens only
        // on up, once per press. All other keys pass through.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                break;
            case KeyEvent.ACTION_UP:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onPause() {
        // Pausing saves and finishes the panel. Since finished stays true, a later pause or back
        // press does nothing more.
        super.onPause();
        dismiss();
    }

    @Override
    public void onResume() {
        // Re-syncs the widgets in case the setting changed while the fragment was not in front.
        super.onResume();
        updateUiFromSetting(getEpubSetting());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindViews runs before updateUiFromSetting, so the widget fields exist when the sync
        // runs.
        IEpubSetting setting = getEpubSetting();
        bindViews(view, setting);
        updateUiFromSetting(setting);

        View rootView = view.findViewById(R.id.setting_root_view);
        if (rootView != null) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        View closeButton = view.findViewById(R.id.setting_btn_close);
        if(closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // The cover is looked up after binding. If onReady already ran while the view did not
        // exist, ready is set and the cover is hidden here instead.
        coverView = view.findViewById(R.id.cover);
        if(coverView != null) {
            coverView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            if(ready)
                coverView.setVisibility(View.GONE);
        }
    }
}
