package org.valrivik.plugin.authentication.android;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

/**
 * Asks for the second-factor code, opened by ValriVikActivity.openSecondFactorDialog.
 */
public class SecondFactorActivity extends ValriVikUriActivity {
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        return SecondFactorFragment.class;
    }

    @Override
    public String getVariant() {
        // Same variant mapping as LoginActivity, so the code is stored for the variant that logs
        // in.
        return GlobalContext.AUTH_VARIANT_MAPPER.resolve(super.getVariant());
    }

    @Override
    protected boolean headless() {
        // SecondFactorFragment sets the action bar title, so it needs the toolbar of
        // GenericFragment.
        return false;
    }
}
