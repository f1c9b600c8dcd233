package org.valrivik.plugin.isacademia.android;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

/**
 * Main activity for the IS-Academia Plugin: the schedule, on the date of the URI's "date"
 * parameter (YYYY-MM-DD) if any.
 */
public class IsaMainActivity extends ValriVikUriActivity {
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        return IsaScheduleMainFragment.class;
    }

    /**
     * The schedule swaps its calendar and list fragments in the body of the generic fragment's
     * toolbar layout.
     */
    @Override
    protected boolean headless() {
        return false;
    }
}
