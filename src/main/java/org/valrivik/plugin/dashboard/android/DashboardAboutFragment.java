/*
 * Builds the dashboard's About screen as a web view rather than a layout. It sets the action bar
 * title and joins the app name, the version from the GlobalContext parent, the credits, the
 * contact block, and the support and disclaimer texts into one HTML body. That body is wrapped by
 * HtmlUtils.aboutPageHtmlWrapper and loaded into the view.
 */
package org.valrivik.plugin.dashboard.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikWebView;
import org.valrivik.platform.android.utils.HtmlUtils;
import org.valrivik.platform.android.utils.StringGluer;
import org.valrivik.plugin.dashboard.R;

public class DashboardAboutFragment extends ValriVikFragment
{
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        safeCallOnParent(ValriVikActivity.class, parent -> parent.getSupportActionBar().setTitle(getString(R.string.dashboard_about)));
        final ValriVikWebView webView = new ValriVikWebView(this, null, true, isDark);

        final StringGluer stringGluer = new StringGluer();
        stringGluer.addIfNotEmpty("<h1>" + getString(R.string.app_name) + "</h1>");
        stringGluer.addIfNotEmpty("<p>" + safeFunctionCallOnParent(GlobalContext.class, parent -> parent.getAppVersion()) + "</p>");
        stringGluer.addIfNotEmpty(getString(R.string.dashboard_developed_by));
        stringGluer.addIfNotEmpty(getString(R.string.sdk_contact_and_support_header_html));
        // The contact e-mail HTML carries a $$$PC_SCHEME$$$ placeholder, which is swapped for the
        // pc_scheme string before the piece is added.
        stringGluer.addIfNotEmpty(getString(R.string.sdk_contact_and_support_email_html).replace("$$$PC_SCHEME$$$", getString(R.string.pc_scheme)));
        stringGluer.addIfNotEmpty(getString("about_support_section"));
        stringGluer.addIfNotEmpty(getString("disclaimer"));

        final String noApiDomain = "https://backend.app.example/";
        // The base URL gives any relative links in the generated HTML a root to resolve against,
        // since the content is loaded from a string rather than fetched.
        webView.loadDataWithBaseURL(noApiDomain, HtmlUtils.aboutPageHtmlWrapper(getContext(), stringGluer.getIfNotEmpty("")), "text/html", "UTF-8", null);
        return webView;
    }
}
