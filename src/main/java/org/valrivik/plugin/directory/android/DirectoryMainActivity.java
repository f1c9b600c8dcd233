package org.valrivik.plugin.directory.android;

import android.net.Uri;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

/**
 * Main activity for the Directory Plugin. A URI naming a person (id) opens that person's page;
 * any other (with dirId, optional q) opens the search of that directory.
 */
public class DirectoryMainActivity extends ValriVikUriActivity {
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        return isPersonUri() ? DirectoryPersonFragment.class : DirectoryGenericFragment.class;
    }

    /**
     * The search sets its own toolbar; the person page shows its menu in the generic one.
     */
    @Override
    protected boolean headless() {
        return !isPersonUri();
    }

    private boolean isPersonUri() {
        Uri dataUri = getIntent().getData();
        return dataUri != null && dataUri.getQueryParameter("id") != null;
    }
}
