package org.valrivik.plugin.communication.android;

import android.net.Uri;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

/**
 * Main activity for the Communication Plugin. The URI's last path segment picks the screen:
 * compose (a draft's id), group (a group's id), search (or a q parameter), message (or any other
 * URI with an id); any other URI opens the tabs (folder, or viewSubscriptions for the groups).
 * The screens set their titles in the generic toolbar, so none is headless.
 */
public class CommunicationMainActivity extends ValriVikUriActivity {
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        Uri dataUri = getIntent().getData();
        String endpoint = dataUri == null ? null : dataUri.getLastPathSegment();
        if ("compose".equals(endpoint))
            return CommunicationComposeFragment.class;
        if ("group".equals(endpoint))
            return CommunicationGroupFragment.class;
        if ("search".equals(endpoint) || (dataUri != null && dataUri.getQueryParameter("q") != null))
            return CommunicationSearchMessagesFragment.class;
        if ("message".equals(endpoint) || (dataUri != null && dataUri.getQueryParameter("id") != null))
            return CommunicationMessageFragment.class;
        return CommunicationMainFragment.class;
    }

    @Override
    protected boolean headless() {
        return false;
    }
}
