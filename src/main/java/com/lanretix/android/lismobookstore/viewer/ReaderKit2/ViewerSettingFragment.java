/*
 * Shows a reader settings panel that binds a brightness seek bar, a page-transition spinner and
 * several checkboxes to the IEpubSetting of the book at contentPath and to values kept in
 * SettingStore. newInstance packs the arguments, onCreate reads them back, and onViewCreated
 * fetches the setting once and hands it to setupViews, whose listeners keep that instance. Most
 * listeners do nothing while suppressListeners is true. Closing through the OK button, the close
 * button, a background tap, the back key or onPause goes through dismiss, which does its work only
 * once per instance. It notifies and saves the setting, asks ReaderJSActivity to hide the panel
 * and shows the cover view again.
 */
package com.lanretix.android.lismobookstore.viewer.ReaderKit2;

import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanretix.android.lismobookstore.GarranoApplication;
import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity;
import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IEpubSetting;
import com.draratro.drbd.epubreader2.ReaderApplication;

import viewer.settings.SettingStore;

/**
 * onKey consumes back-key presses so that releasing back closes the panel instead of reaching
 * other handlers.
 */
public class ViewerSettingFragment extends Fragment implements View.OnKeyListener {

    /**
     * Filled from the "content_path" argument in onCreate and used as the key for looking up the
     * book's package.
     */
    public String contentPath;
    /**
     * When true the page-transition group is hidden, since paging effects are not offered for
     * scrolled contents.
     */
    public boolean scrolledContents = false;
    /**
     * Guard for dismiss: set on the first call and never reset here, so later calls return without
     * saving again.
     */
    public boolean dismissed = false;
    /**
     * Checked at the start of most listeners; while true, control changes are not written to the
     * setting or the store.
     */
    public boolean suppressListeners = false;
    /**
     * Stays null when the layout has no SeekBar under the brightness id; the brightness code
     * checks for that.
     */
    public @Nullable SeekBar brightnessBar;
    /**
     * Assigned in onViewCreated and hidden once the fragment is created; dismiss makes it visible
     * again.
     */
    public @Nullable View coverView;
    /**
     * Value of the OMF spinner option; onItemSelected treats any negative option value as the OMF
     * mode.
     */
    public final int unsetValue = -2;
    /**
     * Set in onCreate so onViewCreated knows to hide the cover as soon as it finds it.
     */
    public boolean created = false;

    /**
     * The argument keys here must match the ones onCreate reads, or contentPath stays null and no
     * package is found.
     */
    public static ViewerSettingFragment newInstance(String contentPath, boolean scrolledContents) {
        ViewerSettingFragment viewerSettingFragment = new ViewerSettingFragment();
        Bundle args = new Bundle();
        args.putString("content_path", contentPath);
        args.putBoolean("is_scrolled_contents", scrolledContents);
        viewerSettingFragment.setArguments(args);
        return viewerSettingFragment;
    }

    /**
     * Returns null without an activity, otherwise whatever the package manager holds for
     * contentPath, which callers also null-check.
     */
    private IEpubPackage findEpubPackage() {
        ReaderApplication rka = getGarranoApplication();
        if (rka != null) {
            return rka.getEpubPackageManager().getEpubPackage(contentPath);
        }
        return null;
    }

    /**
     * Each call turns magnify and quick zoom on as a side effect, so every lookup reapplies them.
     * Returns null with no activity or package.
     */
    private @Nullable IEpubSetting getEpubSetting() {
        GarranoApplication bpa = getGarranoApplication();
        if (bpa != null) {
            IEpubPackage epackage = findEpubPackage();
            if (epackage != null) {
                IEpubSetting epubSetting = epackage.getSetting();
                epubSetting.enableMagnify(true);
                epubSetting.enableQuickZoom(true);
                return epubSetting;
            }
        }
        return null;
    }

    /**
     * The setting is passed to the application even when the lookup returned null.
     */
    private void saveSetting(){
        IEpubSetting epubSetting = getEpubSetting();
        GarranoApplication bpa = getGarranoApplication();
        if (bpa != null) {
            bpa.saveSetting(epubSetting);
        }
    }

    /**
     * Each control is bound only if its id resolves to the expected widget type; absent views are
     * skipped. The listeners capture epubSetting, so they keep changing the instance fetched when
     * the view was created.
     */
    private void setupViews(@NonNull View view, @Nullable final IEpubSetting epubSetting) {
        View brightnessBar = view.findViewById(R.id.seekBar_brightness);
        if (brightnessBar instanceof SeekBar) {
            this.brightnessBar = (SeekBar)brightnessBar;
            // A maximum of 100 maps progress directly to hundredths of full brightness.
            this.brightnessBar.setMax(100);
            this.brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (!suppressListeners) {
                        // Raising 0 to 1 keeps stored brightness at 0.01 or more, so the screen is
                        // never set fully dark by the bar.
                        if (progress <= 0) {
                            // 明るさの最低値は 1
                            progress = 1;
                        }
                        if (epubSetting != null) {
                            // Example: progress 45 with max 100 gives 0.45.
                            float bright = (float)progress / (float)ViewerSettingFragment.this.brightnessBar.getMax();
                            epubSetting.setScreenBrightness(bright);
                        }
                        // applyBrightness rereads the store and setting, so the window follows the
                        // new value unless system brightness is selected.
                        applyBrightness();
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }
        View systemNodeCheckBox = view.findViewById(R.id.checkbox_brightness);
        if (systemNodeCheckBox instanceof CheckBox) {
            CheckBox checkBox = (CheckBox)systemNodeCheckBox;
            // The bar is enabled only while the system-brightness box is unchecked.
            boolean systembright = SettingStore.isSystemNode(getContext());
            checkBox.setChecked(systembright);
            if (this.brightnessBar != null && epubSetting != null) {
                float brightness = epubSetting.getScreenBrightness();
                // Example: stored brightness 0.3 gives progress 30; the int cast truncates any
                // fraction.
                this.brightnessBar.setProgress((int)(this.brightnessBar.getMax() * brightness));
                this.brightnessBar.setEnabled(!systembright);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (!suppressListeners) {
                        // 端末輝度設定
                        if (ViewerSettingFragment.this.brightnessBar != null) {
                            if (!isChecked && epubSetting != null) {
                                // On leaving system mode the bar is re-synced to the book's stored
                                // value before it is enabled.
                                ViewerSettingFragment.this.brightnessBar.setProgress((int)(ViewerSettingFragment.this.brightnessBar.getMax() * epubSetting.getScreenBrightness()));
                            }
                            ViewerSettingFragment.this.brightnessBar.setEnabled(!isChecked);
                        }
                        // 端末輝度を使うかどうかをローカル保存
                        SettingStore.saveSystemNode(getContext(), isChecked);
                        applyBrightness();
                    }
                }
            });
        }


        View pageTransitionGroup = view.findViewById(R.id.group_settings_page_transition);
        if (pageTransitionGroup instanceof LinearLayout) {
            if (!scrolledContents) {
                pageTransitionGroup.setVisibility(View.VISIBLE);
                // The array index equals the spinner position, so selections 0 to 3 map to none,
                // slide, peel and OMF.
                final SpinnerOptionAdapter.SpinnerOption[] options = new SpinnerOptionAdapter.SpinnerOption[4];
                options[0] = new SpinnerOptionAdapter.SpinnerOption(ViewerSettingFragment.this.getContext(), R.string.setting_page_transition_none, 0);
                options[1] = new SpinnerOptionAdapter.SpinnerOption(ViewerSettingFragment.this.getContext(), R.string.setting_page_transition_slide, 1);
                options[2] = new SpinnerOptionAdapter.SpinnerOption(ViewerSettingFragment.this.getContext(), R.string.setting_page_transition_peel, 2);
                options[3] = new SpinnerOptionAdapter.SpinnerOption(ViewerSettingFragment.this.getContext(), R.string.setting_page_transition_omf_vs, unsetValue);

                View transitionSpinner = view.findViewById(R.id.spinner_page_transition);
                if (transitionSpinner instanceof Spinner && epubSetting != null) {
                    Spinner spinner = (Spinner)transitionSpinner;
                    spinner.setAdapter(new SpinnerOptionAdapter(ViewerSettingFragment.this.getContext(), options));
                    // The OMF flag takes priority over the stored transition value.
                    if (epubSetting.getOmfView()) {
                        // OMF VS
                        spinner.setSelection(3);
                    } else {
                        // スライドorめくりかNONE
                        int transition = epubSetting.getPageTransition();
                        // Any transition value other than 1 or 2 shows the first option.
                        switch (transition) {
                            case 0:
                            default:
                                spinner.setSelection(0);
                                break;
                            case 1:
                                spinner.setSelection(1);
                                break;
                            case 2:
                                spinner.setSelection(2);
                                break;
                        }
                    }

                    // A non-negative value turns OMF off and stores that transition; the negative
                    // OMF value turns OMF on with transition 1 and option mode 1. The result is
                    // then saved through SettingStore.
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            int selectedVal = options[i].value;
                            if(selectedVal >= 0) {
                                epubSetting.setOmfView(false);
                                epubSetting.setPageTransition(selectedVal);
                            } else {
                                epubSetting.setOmfView(true);
                                epubSetting.setPageTransition(1);
                                epubSetting.setOmfOptionMode(1);
                            }
                            SettingStore.savePageTurnEffect(getContext(), epubSetting, true);
                            onSettingsChanged();
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {}
                    });
                }
            } else {
                pageTransitionGroup.setVisibility(View.GONE);
            }
        }

        View turnByVolumeCheckBox = view.findViewById(R.id.checkbox_page_turn_by_volume_keys);
        // Requires a setting, since the checked state and changes go straight to it.
        if (turnByVolumeCheckBox != null && epubSetting != null) {
            if (turnByVolumeCheckBox instanceof CheckBox) {
                CheckBox checkBox = (CheckBox)turnByVolumeCheckBox;
                checkBox.setChecked(epubSetting.getTurnByVolumeKey());

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(!suppressListeners) {
                            epubSetting.setTurnByVolumeKey(b);
                            onSettingsChanged();
                        }
                    }
                });
            }
        }

        // ダブルタップ設定有効化
        View doubleTapEnableCheckBox = view.findViewById(R.id.checkbox_enable_doubletap_zoom);
        if(doubleTapEnableCheckBox instanceof CheckBox){
            CheckBox checkBox = (CheckBox)doubleTapEnableCheckBox;
            // With no context the box is shown checked.
            checkBox.setChecked(getContext() == null || SettingStore.isDoubleTapEnabled(getContext()));

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!suppressListeners && getContext() != null) {
                        SettingStore.saveDoubleTap(getContext(), b);
                    }
                }
            });
        }

        View displayLightingKeep = view.findViewById(R.id.group_settings_display_lighting_keep);
        if(displayLightingKeep instanceof LinearLayout){
            // On API 23 and later the row is shown only if the app may write system settings, and
            // hidden if there is no context; below 23 it is always shown.
            if (Build.VERSION.SDK_INT >= 23 && (ViewerSettingFragment.this.getContext() == null || !Settings.System.canWrite(ViewerSettingFragment.this.getContext()))) {
                // WRITE_SETTINGS 許可が出ていなければ隠す
                displayLightingKeep.setVisibility(View.GONE);
            } else {
                displayLightingKeep.setVisibility(View.VISIBLE);
                View lightingKeepView = view.findViewById(R.id.checkbox_display_lighting_keep);
                if(lightingKeepView instanceof CheckBox){
                    CheckBox checkBox = (CheckBox)lightingKeepView;
                    checkBox.setChecked(getContext() == null || SettingStore.isDisplayLightingKeep(getContext()));

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if (!suppressListeners) {
                                FragmentActivity activity = getActivity();
                                // The choice is saved and applied only when the host is
                                // ReaderJSActivity.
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

        // メディアオート再生
        View mediaAutostartCheckBox = view.findViewById(R.id.checkbox_media_autostart);
        // enableAutoStart() is read here as the current flag to set the box.
        if (mediaAutostartCheckBox instanceof CheckBox && epubSetting != null) {
            CheckBox checkBox = (CheckBox)mediaAutostartCheckBox;
            checkBox.setChecked(epubSetting.enableAutoStart());

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Changes the setting in memory only; it is stored when dismiss saves the
                    // setting.
                    epubSetting.setEnableAutoStart(isChecked);
                }
            });
        }

        // OKボタン
        final View okButton = view.findViewById(R.id.ok);
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        // フォントサイズ設定
        final View fontsizeGroup = view.findViewById(R.id.group_settings_font_size);
        // The font size, line interval, background and nodo groups are hidden in this panel.
        if (fontsizeGroup != null) {
            fontsizeGroup.setVisibility(View.GONE);
        }

        // 行間隔設定
        final View lineintGroup = view.findViewById(R.id.group_settings_line_interval);
        if (lineintGroup != null) {
            lineintGroup.setVisibility(View.GONE);
        }

        // 背景設定
        final View bkgroundGroup = view.findViewById(R.id.group_background);
        if (bkgroundGroup != null) {
            bkgroundGroup.setVisibility(View.GONE);
        }

        final View nodoGroup  = view.findViewById(R.id.group_settings_nodo);
        if(nodoGroup != null) {
            nodoGroup.setVisibility(View.GONE);
        }
    }

    /**
     * A window brightness of -1 lets the window follow the system brightness. Otherwise the book's
     * value is applied and also saved to SettingStore.
     */
    private void applyBrightness() {
        if (getActivity() != null) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            if (SettingStore.isSystemNode(getActivity()) || getEpubSetting() == null) {
                lp.screenBrightness = -1;
            } else {
                lp.screenBrightness = getEpubSetting().getScreenBrightness();
                SettingStore.saveBrightness(getActivity(), lp.screenBrightness);
            }
            getActivity().getWindow().setAttributes(lp);
        }
    }

    private void onSettingsChanged() {

    }

    /**
     * The flag is set first, so a later call from any close path, including onPause after a button
     * press, does nothing.
     */
    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            IEpubSetting epubSetting = getEpubSetting();
            if (epubSetting != null) {
                epubSetting.notifyUpdate();
            }
            GarranoApplication bpa = getGarranoApplication();
            if (bpa != null) {
                bpa.saveSetting(epubSetting);
            }

            FragmentActivity activity = getActivity();
            // Asks the host activity to hide the panel; other hosts get no such call.
            if (activity instanceof ReaderJSActivity) {
                ((ReaderJSActivity)activity).showSettings(false);
            }

            // The cover hidden at creation is shown again once the panel is closed.
            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
            }
        }
    }


    public final @Nullable GarranoApplication getGarranoApplication() {
        // The application context is cast to GarranoApplication. A different application class
        // would throw ClassCastException. With no activity the result is null.
        return getActivity() != null ? (GarranoApplication)getActivity().getApplicationContext() : null;
    }

    /**
     * Reads the arguments from newInstance and hides an already assigned cover.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            contentPath = getArguments().getString("content_path");
            scrolledContents = getArguments().getBoolean("is_scrolled_contents");
        }
        created = true;
        if (coverView != null) {
            // Views must be changed on the main thread, so from any other thread the change is
            // posted to the cover's queue.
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

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.viewer_settingview_layout, container, false);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch(keyEvent.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                }
                break;
            case KeyEvent.ACTION_UP:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dismiss();
                        return true;
                }
                break;
        }
        return false;
    }

    /**
     * Leaving the screen closes the panel, which also saves the setting once.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Public entry point for saving the current setting without closing the panel.
     */
    public void persistSettings() {
        saveSetting();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The setting is fetched once here; the listeners bound in setupViews keep this instance.
        setupViews(view, getEpubSetting());

        // 背景クリックで閉じる
        View backView = view.findViewById(R.id.setting_root_view);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    dismiss();
                }
            });
        }

        // ×ボタン
        View closeButton = view.findViewById(R.id.setting_btn_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        // Touches on the cover are consumed so they do not reach the views beneath it.
        coverView = view.findViewById(R.id.cover);
        if (coverView != null) {
            // カバー上のタッチは下に伝えない
            coverView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            // onCreate runs before onViewCreated, so the cover is normally hidden as soon as it is
            // found.
            if (created) {
                coverView.setVisibility(View.GONE);
            }
        }
    }

}
