/*
 * Shows the text of the CommTappableText that the producer extracts from an item. On tap, if the
 * banner has a url, it logs a TapBanner event with that url and asks the parent activity to open
 * it. A banner without a url does nothing when tapped.
 */
package org.valrivik.plugin.communication.android.ui;

import java.util.function.Function;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.ui.BannerCellDefiner;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.plugin.communication.thrift.CommTappableText;

public class CommBannerCellDefiner<T> extends BannerCellDefiner<T> {
	public CommBannerCellDefiner(ValriVikFragment parentFragment, Function<T,CommTappableText> dataProducer) {
		super(e -> dataProducer.apply(e).text, e -> {
			String url = dataProducer.apply(e).url;

			if (url != null) {
				parentFragment.trackEvent("TapBanner", CollectionUtils.mapOf("url", url));
				parentFragment.safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(url));
			}
		}, null);
	}
}
