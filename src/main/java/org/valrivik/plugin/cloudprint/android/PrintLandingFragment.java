/*
 * Builds the print landing screen in code as a vertical list on the background colour. It has one
 * centred button that opens the print help screen, where a file is picked, and one that opens the
 * print credit account. Tapping either button logs an event named after its target fragment class.
 * It then asks the hosting ValriVikActivity to start a generic activity for that fragment with
 * empty arguments.
 */
package org.valrivik.plugin.cloudprint.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.plugin.cloudprint.R;

/**
 * Landing page when print credit is enabled: one button leads to the help page (where a file is
 * picked to print), one to the print credit account.
 */
public class PrintLandingFragment extends ValriVikFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        safeCallOnParent(ValriVikActivity.class,
                activity -> activity.getSupportActionBar().setTitle(R.string.cloudprint_plugin_title));

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.color.background);
        addButton(inflater, layout, R.string.cloudprint_print_document, PrintHelpFragment.class);
        addButton(inflater, layout, R.string.sdk_account_title, PrintCreditFragment.class);
        return layout;
    }

    private void addButton(LayoutInflater inflater, LinearLayout layout, int title,
                           Class<? extends ValriVikFragment> target) {
        // The cell is inflated without attaching so that the parent's layout params apply, then
        // added explicitly at the end; buttons appear in call order.
        View cell = inflater.inflate(R.layout.cloudprint_2_centered_button, layout, false);
        MaterialButton button = cell.findViewById(R.id.cloudprint_button);
        button.setText(title);
        button.setOnClickListener(v -> {
            // The event name is the target's simple class name, e.g. "PrintCreditFragment".
            trackEvent(target.getSimpleName(), null);
            safeCallOnParent(ValriVikActivity.class,
                    activity -> activity.startGenericActivity(target, new Bundle(), false, false));
        });
        layout.addView(cell);
    }

    @Override
    protected String provideScreenName() {
        return "/cloudprint/landing";
    }
}
