/*
 * Hosts a single fragment built from mainFragment() and forwards the launching intent's data URI,
 * extras, action and type as its arguments under the ARG_ keys. When headless() returns true (the
 * default), that class is instantiated directly. Otherwise GenericFragment is created with the
 * real class stored under "SUBFRAGMENT_CLASS_KEY". The variant comes from the intent through
 * ValriVikUtils.
 */
package org.valrivik.platform.android.core;

import android.net.Uri;
import android.os.Bundle;

import org.valrivik.platform.android.utils.ValriVikUtils;

import timber.log.Timber;

/**
 * A ValriVik-stylish activity with a URI in its arguments.
 */
@SuppressWarnings({"unused"})
public abstract class ValriVikUriActivity extends ValriVikActivity {
	public static final String ARG_DATA_URI_KEY = "DATA_URI";
	public static final String ARG_EXTRAS_BUNDLE_KEY = "EXTRAS_BUNDLE";
	public static final String ARG_INTENT_TYPE_KEY = "INTENT_TYPE";
	public static final String ARG_INTENT_ACTION_KEY = "INTENT_ACTION";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		Uri dataUri = getIntent().getData();
		String action = getIntent().getAction();
		String type = getIntent().getType();
		ValriVikFragment createdFragment;
		// Runs only on first creation; after recreation the fragment manager restores the existing
		// fragment, and adding again would duplicate it.
		if (savedInstanceState == null) {
			Class<? extends ValriVikFragment> fragmentClass = mainFragment();
			Bundle fragmentArgs = new Bundle();
			if ( !headless() ) {
				fragmentArgs.putSerializable("SUBFRAGMENT_CLASS_KEY", fragmentClass);
				fragmentClass = GenericFragment.class;
			}
			// newInstance needs a public no-argument constructor. On failure the error is logged
			// and no fragment is added, leaving the content area empty.
			try {
				createdFragment = fragmentClass.newInstance();
			} catch (InstantiationException e) {
				Timber.e(e, "can't instantiate fragment");
				createdFragment = null;
			} catch (IllegalAccessException e) {
				Timber.e(e, "can't instantiate fragment, yo!");
				createdFragment = null;
			}
			// Each value is added only when present, so the fragment must treat every ARG_ key as
			// optional.
			if (createdFragment != null) {
				if (dataUri != null) {
					fragmentArgs.putParcelable(ARG_DATA_URI_KEY, dataUri);
				}
				if (extras != null) {
					fragmentArgs.putBundle(ARG_EXTRAS_BUNDLE_KEY, extras);
				}
				if (action != null) {
					fragmentArgs.putString(ARG_INTENT_ACTION_KEY, action);
				}
				if (type != null) {
					fragmentArgs.putString(ARG_INTENT_TYPE_KEY, type);
				}
				createdFragment.setArguments(fragmentArgs);
				getSupportFragmentManager()
						.beginTransaction()
						.add(android.R.id.content, createdFragment)
						.commit();
			}
		}
	}

	protected abstract Class<? extends ValriVikFragment> mainFragment();

	@Override
	protected String provideVariant() {
		return ValriVikUtils.variantFromUri(this, getIntent());
	}

	protected boolean headless() {
		return true;
	}
}
