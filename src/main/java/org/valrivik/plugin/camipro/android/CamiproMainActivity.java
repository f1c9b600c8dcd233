package org.valrivik.plugin.camipro.android;

import android.net.Uri;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

/**
 * Main activity for the Camipro Plugin. The URI's endpoint picks the screen: cards, recharge and
 * transfer (these two with accountId); any other opens the balance.
 */
public class CamiproMainActivity extends ValriVikUriActivity {
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        Uri dataUri = getIntent().getData();
        String endpoint = dataUri == null ? null : dataUri.getLastPathSegment();
        if ("cards".equals(endpoint))
            return CamiproCardsFragment.class;
        if ("recharge".equals(endpoint))
            return CamiproRechargeFragment.class;
        if ("transfer".equals(endpoint))
            return CamiproTransferFragment.class;
        return CamiproBalanceFragment.class;
    }

    /**
     * The screens set their titles in the generic toolbar.
     */
    @Override
    protected boolean headless() {
        return false;
    }
}
