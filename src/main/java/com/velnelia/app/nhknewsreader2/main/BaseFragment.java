/*
 * Fragment base that records the attached activity as a weak reference for subclasses and gives
 * them a refreshFragment hook that does nothing by default.
 */
package com.velnelia.app.nhknewsreader2.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Base fragment class that keeps a weak reference to its activity. Subclasses
 * can override <code>refreshFragment</code> to reload their content.
 */
public class BaseFragment extends Fragment {

    // TAG
    public static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Set on each attach. It is null before the first attach, and the activity it points to can be
     * collected after it is destroyed.
     */
    protected WeakReference<Activity> mActivityWeakReference;

    public WeakReference<Activity> getActivityWeakReference() {
        return mActivityWeakReference;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivityWeakReference = new WeakReference<Activity>(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reloads the fragment; does nothing by default.
     */
    public void refreshFragment() {

    }
}
