package org.valrivik.platform.android.core;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.valrivik.platform.android.utils.CastUtils;

import timber.log.Timber;

/**
 * Shows the fragment whose class and arguments are given in the intent (see
 * ValriVikActivity.startGenericActivity). Unless headless, the fragment is wrapped in a
 * GenericFragment, which adds the toolbar.
 */
public class GenericActivity extends ValriVikActivity {
    public static final String FRAGMENT_CLASS_KEY = "FRAGMENT_CLASS_KEY";
    public static final String FRAGMENT_ARGS_KEY = "FRAGMENT_ARGS_KEY";
    public static final String IS_HEADLESS_KEY = "IS_HEADLESS_KEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment and its arguments.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        Class<?> fragmentClass = CastUtils.getSerializableExtra(intent, FRAGMENT_CLASS_KEY, Class.class);
        Bundle givenArgs = intent.getBundleExtra(FRAGMENT_ARGS_KEY);
        Bundle fragmentArgs = givenArgs == null ? new Bundle() : new Bundle(givenArgs);
        if (!intent.getBooleanExtra(IS_HEADLESS_KEY, false)) {
            fragmentArgs.putSerializable(GenericFragment.SUBFRAGMENT_CLASS_KEY, fragmentClass);
            fragmentClass = GenericFragment.class;
        }
        try {
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            fragment.setArguments(fragmentArgs);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        } catch (InstantiationException | IllegalAccessException e) {
            Timber.e(e, "can't instantiate fragment");
        }
    }
}
