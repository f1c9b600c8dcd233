/*
 * A WebView tied to a ValriVikFragment's lifecycle. It registers a destroy task on the fragment,
 * picks a ValriVikWebViewClient for link handling, and can become transparent and non-focusable.
 * It applies forced dark only where both dark features are supported, and enables JavaScript and
 * file access.
 */
package org.valrivik.platform.android.core;

import android.net.Uri;
import android.webkit.WebView;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import java.util.function.Function;

import org.valrivik.platform.android.ui.PCTextView;

@SuppressWarnings("unused")
public class ValriVikWebView extends WebView {

	/**
	 * Create WebView
	 * @param shouldOverrideUrlHandler: the urlHandler to use or null to use the default one
	 */
	public ValriVikWebView(ValriVikFragment context, Function<Uri, Boolean> shouldOverrideUrlHandler, boolean makeTransparent, boolean forceDark) {
		super(context.getContext());
		// Loading a blank page when the fragment is destroyed stops the current page.
		context.addOnDestroyTask(() -> loadUrl("about:blank"));
		// Null selects the client built from the fragment; otherwise the given function decides
		// each URL override.
		if (shouldOverrideUrlHandler == null) {
			setWebViewClient(new ValriVikWebViewClient(context));
		} else {
			setWebViewClient(new ValriVikWebViewClient(shouldOverrideUrlHandler));
		}
		if (makeTransparent) {
			setFocusable(false);
			setFocusableInTouchMode(false);
			setBackgroundColor(0);
		}
		// Both FORCE_DARK and FORCE_DARK_STRATEGY must be supported, since both settings are
		// applied. The strategy limits darkening to the page's own dark theme.
		if (forceDark && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK) && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
			WebSettingsCompat.setForceDark(getSettings(), WebSettingsCompat.FORCE_DARK_ON);
			WebSettingsCompat.setForceDarkStrategy(getSettings(), WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
		}
		getSettings().setAllowFileAccess(true);
		getSettings().setJavaScriptEnabled(true);

		new PCTextView(getContext());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
