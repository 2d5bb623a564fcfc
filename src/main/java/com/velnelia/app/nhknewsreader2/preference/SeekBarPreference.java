/*
 * Integer preference set with a seek bar that runs from 0 to 40 in the preference row's widget
 * area. The framework reads android:defaultValue through onGetDefaultValue, which also records it
 * for getDefault. onSetInitialValue then picks the persisted value or the default, and onBindView
 * shows it and listens for changes. Only moves made by the user that the change listener accepts
 * update the value and persist it.
 */
package com.velnelia.app.nhknewsreader2.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.velnelia.app.nhknewsreader2.R;

/**
 * A preference that persists an int chosen on a seek bar. Each move asks the change listener and
 * then persists the value.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private static final int MAX_VALUE = 40;

    private int mDefault;
    private int mValue;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_seekbar);
    }

    /**
     * android:defaultValue.
     */
    public int getDefault() {
        return mDefault;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing value reads as 0; it is kept so that getDefault and the fallback for the
        // persisted value can use it.
        mDefault = a.getInt(index, 0);
        return mDefault;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the recorded default is used if nothing has been persisted yet.
        mValue = restorePersistedValue ? getPersistedInt(mDefault) : (Integer) defaultValue;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = view.findViewById(R.id.seekbar);
        // The SeekBar itself clamps any progress outside 0 to 40.
        seekBar.setMax(MAX_VALUE);
        seekBar.setProgress(mValue);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code, such as setProgress in onBindView, arrive with fromUser false and
        // are ignored; a listener that returns false leaves the persisted value unchanged.
        if (fromUser && callChangeListener(progress)) {
            mValue = progress;
            persistInt(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
