/*
 * Picks the first screen of the print plugin. A file shared into the app opens the print settings;
 * otherwise the print credit setting chooses between the landing page and the help page.
 */
package org.valrivik.plugin.cloudprint.android;

import android.content.Intent;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;
import org.valrivik.platform.android.utils.ValriVikUtils;

public class PrintLandingActivity extends ValriVikUriActivity {

    /**
     * Reads enable_print_credit for this plugin and variant. Only a case-insensitive "true"
     * enables it, so a missing value leads to the help page.
     */
    private boolean printCreditEnabled() {
        return Boolean.parseBoolean(getString(ValriVikUtils.pluginIdFromClass(this.getClass()), getVariant(), "enable_print_credit"));
    }

    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        // A file shared to the app opens the print settings with that file.
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            return PrintConfigFragment.class;
        }
        if (printCreditEnabled()){
            return PrintLandingFragment.class;
        } else {
            return PrintHelpFragment.class;
        }
    }

    @Override
    protected boolean headless() {
        return false;
    }
}
