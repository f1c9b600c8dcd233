/*
 * Shows BiometricAuthFragment as its main screen and is not headless. Its variant is the inherited
 * one resolved through GlobalContext.AUTH_VARIANT_MAPPER, the same mapping LoginActivity applies.
 */
package org.valrivik.plugin.authentication.android;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

public class BiometricAuthActivity extends ValriVikUriActivity {
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        return BiometricAuthFragment.class;
    }

    @Override
    public String getVariant() {
        return GlobalContext.AUTH_VARIANT_MAPPER.resolve(super.getVariant());
    }

    @Override
    protected boolean headless() {
        return false;
    }
}
