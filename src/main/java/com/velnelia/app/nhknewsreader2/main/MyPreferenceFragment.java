/*
 * Builds the settings screen from two preference XML resources, keeps each general setting's
 * summary in step with its stored value, and raises a flag when a setting that affects article
 * display changes. onCreate adds the general section, then the "others" section only for users who
 * are not subscribed. bindPreferenceSummaryToValue attaches one shared change listener to a
 * preference and calls it once with the stored value, so summaries are filled before any edit.
 * onCreateView registers a SharedPreferences listener that sets PREF_IS_CHANGE_DISPLAY_SETTING to
 * true whenever font size, furigana or dictionary language change.
 */
package com.velnelia.app.nhknewsreader2.main;

import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnelia.app.nhknewsreader2.MyApp;
import com.velnelia.app.nhknewsreader2.R;
import com.velnelia.app.nhknewsreader2.helpers.PreferenceHelper;
import com.velnelia.app.nhknewsreader2.helpers.SubsHelper;
import com.velnelia.app.nhknewsreader2.preference.SeekBarPreference;

public class MyPreferenceFragment extends PreferenceFragment {
    /**
     * Keys into the default SharedPreferences; PREF_IS_CHANGE_DISPLAY_SETTING is the flag this
     * fragment sets through PreferenceHelper.
     */
    public static String PREF_DICTIONARY_LANGUAGE = "pref_dictionary_language";
    public static String PREF_FONT_SIZE = "pref_font_size";
    public static String PREF_OFFLINE_MODE = "pref_offline_mode";
    public static String PREF_SHOW_FURIGANA = "pref_show_furigana";
    public static String PREF_FULL_VERSION = "pref_full_version";
    public static String PREF_IS_CHANGE_DISPLAY_SETTING = "PREF_IS_CHANGE_DISPLAY_SETTING";

    /**
     * Held here, since SharedPreferences keeps its listeners only weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener displaySettingListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // addPreferencesFromResource appends to the current hierarchy, so the general section
        // always appears above the optional others section.
        loadGeneralPreference();
        loadOtherPreference();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Runs on each onCreateView, so the field holds the most recently registered listener;
        // keys are matched case-insensitively.
        prefs.registerOnSharedPreferenceChangeListener(displaySettingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if(PREF_FONT_SIZE.equalsIgnoreCase(key)
                        || PREF_SHOW_FURIGANA.equalsIgnoreCase(key)
                        || PREF_DICTIONARY_LANGUAGE.equalsIgnoreCase(key)){
                    // The listener lives on the shared preferences, not the view, so it can fire
                    // while the fragment is detached and getActivity() would return null.
                    if(isAdded()) {
                        PreferenceHelper.setBooleanPreference(getActivity(), PREF_IS_CHANGE_DISPLAY_SETTING, true);
                    }
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void loadOtherPreference() {
        if (!MyApp.isSubscribe()) {
            addPreferencesFromResource(R.xml.pref_others);
            // Assumes pref_others declares a preference with this key; otherwise pref is null and
            // the next line throws.
            Preference pref = findPreference(PREF_FULL_VERSION);
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    if (preference.getKey().equals(PREF_FULL_VERSION)) {
                        // Each click builds a fresh SubsHelper and keeps it in the public field;
                        // returning false leaves the click unconsumed for normal handling.
                        subsHelper = new SubsHelper();
                        subsHelper.initialize(getActivity(), true);
                    }
                    return false;
                }
            });
        }
    }

    protected void loadGeneralPreference() {
        addPreferencesFromResource(R.xml.pref_general);

        bindPreferenceSummaryToValue(findPreference(PREF_DICTIONARY_LANGUAGE));
        bindPreferenceSummaryToValue(findPreference(PREF_FONT_SIZE));
        bindPreferenceSummaryToValue(findPreference(PREF_SHOW_FURIGANA));
    }

    /**
     * Shared by every bound preference. A ListPreference shows the entry label at the value's
     * index, or no summary when the value is not listed. A ringtone shows its title, and an empty
     * value leaves the summary untouched. Offline mode shows one of three strings chosen by
     * enabled state and value, and anything else shows the raw value. Returning true lets the new
     * value be stored.
     */
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // value must be non-null; boxed values become text, e.g. Boolean true becomes "true".
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);

                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

            } else if (preference instanceof RingtonePreference) {
                if (!TextUtils.isEmpty(stringValue)) {
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            preference.getContext(), Uri.parse(stringValue));

                    if (ringtone == null) {
                        preference.setSummary(null);
                    } else {
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);

                    }
                }

            }else if (PREF_OFFLINE_MODE.equalsIgnoreCase(preference.getKey())){
                if (preference.isEnabled()){
                    // Boolean.valueOf(String) is true only for "true" ignoring case, so any other
                    // text picks the false description.
                    if (!Boolean.valueOf(stringValue)){
                        stringValue = getString(R.string.pref_description_offline_mode_false);
                    } else {
                        stringValue = getString(R.string.pref_description_offline_mode_true);
                    }
                } else {
                    stringValue = getString(R.string.pref_description_offline_mode);
                }
                preference.setSummary(stringValue);
            } else {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    private void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        Object value;
        // The getter must match the stored type, since SharedPreferences throws ClassCastException
        // when a key holds a different type. Missing values default to the seek bar's default,
        // false, or "" respectively.
        if (preference instanceof SeekBarPreference){
            value = PreferenceManager
                    .getDefaultSharedPreferences(preference.getContext())
                    .getInt(preference.getKey(), ((SeekBarPreference) preference).getDefault());
        } else if (PREF_OFFLINE_MODE.equalsIgnoreCase(preference.getKey())
                || PREF_SHOW_FURIGANA.equalsIgnoreCase(preference.getKey())){
            value = PreferenceManager
                    .getDefaultSharedPreferences(preference.getContext())
                    .getBoolean(preference.getKey(), false);
        } else {
            value = PreferenceManager
                    .getDefaultSharedPreferences(preference.getContext())
                    .getString(preference.getKey(), "");
        }

        // A direct call only refreshes the summary; nothing is written back to preferences.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, value);
    }

    public SubsHelper subsHelper;
}
