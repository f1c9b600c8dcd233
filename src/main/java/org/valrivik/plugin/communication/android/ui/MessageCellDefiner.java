/*
 * Binds a message row from the CommIdentifiableEntry that the producer extracts from each item.
 * The binder runs once per element id listed in setUiElementIds: icon, title, date and sender.
 * Unread messages get bold text, and the title also changes color. The whole row opens the message
 * when tapped.
 */
package org.valrivik.plugin.communication.android.ui;

import android.graphics.Typeface;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.function.Function;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DateFormatUtils;
import org.valrivik.plugin.communication.R;
import org.valrivik.plugin.communication.android.CommunicationMessageFragment;
import org.valrivik.plugin.communication.thrift.CommIdentifiableEntry;
import org.valrivik.plugin.communication.thrift.CommMessageStatus;

public class MessageCellDefiner<T> extends CellDefiner<T> {
	public MessageCellDefiner(ValriVikFragment parent, Function<T, CommIdentifiableEntry> entryProducer) {
		setBaker(Baker.of(R.layout.communication_message_entry));
		setUiElementIds(new int[] {
				R.id.communication_post_icon, R.id.communication_post_title,
				R.id.communication_post_date, R.id.communication_post_sender
		});

		// The producer is applied on each binder call, so each of the four views reads the entry
		// of the item being bound.
		setBinder((id, item, view) -> {
			CommIdentifiableEntry entry = entryProducer.apply(item);
			if (id == R.id.communication_post_icon) {
				ImageView iconView = (ImageView) view;

				if (entry.thumbnailId == null) {
					// Setting the transparent image also clears any thumbnail left by a recycled
					// row.
					iconView.setImageResource(R.drawable.sdk_transparent);
				} else {
					// The layout width serves as both sides, giving a square crop, so the icon
					// needs a fixed pixel width in the layout.
					int width = view.getLayoutParams().width;
					Uri thumbnailUri = parent.buildPicassoRawUri()
							.appendQueryParameter("action", "get_thumbnail")
							.appendQueryParameter("id", entry.thumbnailId)
							.appendQueryParameter("size", "SMALL")
							.build();

					parent.getPicasso().load(thumbnailUri)
							.error(R.drawable.sdk_transparent)
							.placeholder(R.drawable.sdk_transparent)
							.centerCrop()
							.resize(width, width).into(iconView);
				}
			} else if (id == R.id.communication_post_title) {
				TextView titleView = (TextView) view;
				titleView.setText(entry.title);
				// Unread titles use the foreground color and bold; every other status uses the
				// message color and normal weight. Both branches set a value, so recycled rows do
				// not keep the old style.
				titleView.setTextColor(ContextCompat.getColor(parent.getContext(), entry.status == CommMessageStatus.UNREAD ? R.color.foreground_color : R.color.message_text_color));
				titleView.setTypeface(null, entry.status == CommMessageStatus.UNREAD ? Typeface.BOLD : Typeface.NORMAL);
			} else if (id == R.id.communication_post_date) {
				TextView timeView = (TextView) view;
				timeView.setText(DateFormatUtils.formatDateTimeSimple(parent.getContext(), entry.timestamp));
				timeView.setTypeface(null, entry.status == CommMessageStatus.UNREAD ? Typeface.BOLD : Typeface.NORMAL);
			} else if (id == R.id.communication_post_sender) {
				TextView senderView = (TextView) view;
				senderView.setText(entry.subtitle);
				senderView.setTypeface(null, entry.status == CommMessageStatus.UNREAD ? Typeface.BOLD : Typeface.NORMAL);
			}
		});

		setMainCellViewBinder((item, view) -> {
			CommIdentifiableEntry entry = entryProducer.apply(item);
			// The listener captures the entry at bind time, and its status is passed on to
			// openMessage along with the id.
			view.setOnClickListener(v -> {
				parent.trackEvent("OpenMessage", CollectionUtils.mapOf("id", entry.id));
				CommunicationMessageFragment.openMessage(parent, entry.id, entry.status);
			});
		});
	}
}
