/*
 * Shows a message and an optional title taken from the fragment arguments, with one button that
 * calls goBack.
 */
package org.valrivik.platform.android.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import org.valrivik.platform.android.R;

/**
 * Fragment to show a nice alert message to the user
 */
public class AlertMessageFragment extends ValriVikFragment {

    /**
     * Argument keys: the title is optional, and the message is always read.
     */
    public static final String ALERT_TITLE_ARG = "ALERT_TITLE";
    public static final String ALERT_MESSAGE_ARG = "ALERT_MESSAGE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sdk_2_alert_message, container, false);

        MaterialButton button = v.findViewById(R.id.sdk_2_alert_button_1);
        TextView text = v.findViewById(R.id.sdk_2_alert_text);
        TextView title = v.findViewById(R.id.sdk_2_alert_title);

        button.setOnClickListener(v1 -> goBack());
        // getArguments() is dereferenced without a check, so the fragment must be created with
        // arguments.
        text.setText(getArguments().getString(ALERT_MESSAGE_ARG));
        // Without a title argument the title view keeps the layout's own visibility; it is made
        // visible only when a title is given.
        if (getArguments().getString(ALERT_TITLE_ARG) != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(getArguments().getString(ALERT_TITLE_ARG));
        }
        return v;
    }
}
