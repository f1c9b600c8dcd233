/*
 * Holds the display state of one toggle setting row: title, optional subtitle, optional Picasso
 * thumbnail request, checked flag and change listener, all set through chainable setters. It also
 * builds a CellDefiner that binds such a holder into one layout that contains both a switch and a
 * radio button. The binder shows the control chosen by the radio flag and hides the other. It
 * restores the checked state without firing the stored listener.
 */
package org.valrivik.platform.android.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.RequestCreator;

import java.util.function.Function;

import org.valrivik.platform.android.R;

public class BooleanSettingHolder {

    private String title;
    private String subtitle;
    private RequestCreator thumbnailRequest;
    private boolean checked;
    private CompoundButton.OnCheckedChangeListener onCheckedChange;

    public BooleanSettingHolder setTitle(String title) {
        this.title = title;
        return this;
    }

    private String getTitle() {
        return title;
    }

    public BooleanSettingHolder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    private String getSubtitle() {
        return subtitle;
    }


    public BooleanSettingHolder setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    private boolean getChecked() {
        return checked;
    }

    public BooleanSettingHolder setThumbnailRequest(RequestCreator thumbnailRequest) {
        this.thumbnailRequest = thumbnailRequest;
        return this;
    }

    private RequestCreator getThumbnailRequest() {
        return thumbnailRequest;
    }

    public BooleanSettingHolder setOnCheckedChange(CompoundButton.OnCheckedChangeListener onCheckedChange) {
        this.onCheckedChange = onCheckedChange;
        return this;
    }

    private CompoundButton.OnCheckedChangeListener getOnCheckedChange() {
        return onCheckedChange;
    }

    /**
     * getElement maps each list element to its holder. Passing true for radio selects the radio
     * button and false selects the switch, both inside the same inflated layout.
     */
    public static <T> CellDefiner<T> getCellDefiner(Function<T, BooleanSettingHolder> getElement, boolean radio) {
        return new CellDefiner<>(
                Baker.of(R.layout.sdk_2_settings_switch_and_radio),
                (element, view) -> {
                    final BooleanSettingHolder setting = getElement.apply(element);
                    TextView title = view.findViewById(R.id.sdk_2_settings_switch_title);
                    TextView subtitle = view.findViewById(R.id.sdk_2_settings_switch_subtitle);
                    ImageView picture = view.findViewById(R.id.sdk_2_settings_thumbnail);
                    // Picasso loads the thumbnail into the image view asynchronously; when there
                    // is no request, the next line hides the view.
                    if (setting.getThumbnailRequest() != null) setting.thumbnailRequest.into(picture);
                    picture.setVisibility(setting.thumbnailRequest == null ? View.GONE : View.VISIBLE);
                    final CompoundButton button = view.findViewById(radio ? R.id.sdk_2_settings_radio : R.id.sdk_2_settings_switch);
                    button.setVisibility(View.VISIBLE);
                    // Both controls sit in one layout, so the unused one is hidden on every bind.
                    view.findViewById(radio ? R.id.sdk_2_settings_switch : R.id.sdk_2_settings_radio).setVisibility(View.GONE);
                    title.setText(setting.getTitle());
                    final String subtitleText = setting.getSubtitle();
                    // Only a null subtitle hides the line; an empty string still leaves it
                    // visible.
                    subtitle.setVisibility(subtitleText == null ? View.GONE : View.VISIBLE);
                    subtitle.setText(subtitleText);
                    // The listener is removed before setChecked so that restoring the stored value
                    // does not call onCheckedChange as if the user had toggled it.
                    button.setOnCheckedChangeListener(null);
                    button.setChecked(setting.getChecked());
                    // The listener is reattached in a posted runnable, so it returns only after
                    // the current message, and check changes made during this bind stay silent.
                    view.post(() -> button.setOnCheckedChangeListener(setting.getOnCheckedChange()));
                    // Tapping anywhere on the row flips the control, which then fires the
                    // reattached listener.
                    view.setOnClickListener(v -> button.setChecked(!button.isChecked()));
                }
        );
    }
}
