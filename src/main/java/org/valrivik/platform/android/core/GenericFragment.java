/*
 * Hosts a fragment, whose class is named in the arguments, inside a layout with a toolbar. The
 * toolbar becomes the parent activity's action bar with a back button. On first creation, the
 * class is instantiated through its no-argument constructor, given this fragment's own argument
 * bundle, and added to the body container.
 */
package org.valrivik.platform.android.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.appbar.MaterialToolbar;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.utils.CastUtils;

import timber.log.Timber;

public class GenericFragment extends ValriVikFragment {
    // Arguments
    public static final String SUBFRAGMENT_CLASS_KEY = "SUBFRAGMENT_CLASS_KEY";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sdk_generic_activity, container, false);

        MaterialToolbar toolbar = root.findViewById(R.id.sdk_toolbar);
        safeCallOnParent(ValriVikActivity.class, valriVikActivity -> {
            valriVikActivity.setSupportActionBar(toolbar);

            valriVikActivity.setupBackButton(toolbar);
        });

        Bundle arguments = getArguments();
        // Skipped when savedInstanceState is present, because the child fragment manager restores
        // the child it already holds, and adding it again would duplicate it.
        if (arguments != null && savedInstanceState == null) {
            Class<?> subfragmentClass = CastUtils.getSerializable(arguments, SUBFRAGMENT_CLASS_KEY, Class.class);

            Object fragment = null;
            if (subfragmentClass != null) {
                // A class without an accessible no-argument constructor lands in one of the
                // catches, is logged, and no child is added.
                try {
                    fragment = subfragmentClass.newInstance();
                } catch (java.lang.InstantiationException e) {
                    Timber.e(e, "can't instantiate fragment");
                } catch (IllegalAccessException e) {
                    Timber.e(e, "can't instantiate fragment, yo!");
                }
            }

            // Classes that are not ValriVikFragment subclasses are ignored.
            if (fragment != null && fragment instanceof ValriVikFragment) {
                ValriVikFragment valriVikFragment = (ValriVikFragment) fragment;

                valriVikFragment.setArguments(arguments);

                getChildFragmentManager()
                        .beginTransaction()
                        .add(R.id.sdk_generic_body, valriVikFragment)
                        .commit();
            }
        }

        return root;
    }
}
