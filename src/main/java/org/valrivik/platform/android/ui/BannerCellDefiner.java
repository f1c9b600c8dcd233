/*
 * Sets up a CellDefiner for a banner layout. The text view gets its text from the given function,
 * and the close button is shown only when a dismiss callback exists. The whole cell responds to
 * clicks only when a click callback exists.
 */
package org.valrivik.platform.android.ui;

import android.view.View;
import android.widget.TextView;

import java.util.function.Consumer;
import java.util.function.Function;

import org.valrivik.platform.android.R;

public class BannerCellDefiner<T> extends CellDefiner<T> {

    public BannerCellDefiner(Function<T, CharSequence> getText, Consumer<T> onClick, Consumer<T> onDismiss) {
        super();
        setBaker(Baker.of(R.layout.sdk_2_banner));
        setUiElementIds(new int[] { R.id.sdk_2_banner_text, R.id.sdk_2_banner_close_button});
        setBinder((id, element, view) -> {
            if (id == R.id.sdk_2_banner_text) {
                ((TextView) view).setText(getText.apply(element));
            } else if (id == R.id.sdk_2_banner_close_button) {
                // A null onDismiss hides the button, so the click listener set next is never
                // triggered with a null callback.
                view.setVisibility(onDismiss == null ? View.GONE : View.VISIBLE);
                view.setOnClickListener(v -> onDismiss.accept(element));
            }
        });
        setMainCellViewBinder(((element, view) -> {
            if (onClick != null) {
                // With a null onClick no listener is attached, so the cell keeps whatever click
                // handling it already had.
                view.setOnClickListener(v -> onClick.accept(element));
            }
        }));
    }

}
