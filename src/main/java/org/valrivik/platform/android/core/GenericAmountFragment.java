/*
 * Base screen for entering an amount of money: an amount field, a currency label, a main button,
 * and an optional status line from getStatusView. The button is enabled only while the parsed
 * amount is positive, and the keyboard's Done action clicks it then. Back finishes with
 * RESULT_CANCELED. Subclasses attach the button's click handler and may use formatter and
 * infoText.
 */
package org.valrivik.platform.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import java.text.DecimalFormat;

import org.valrivik.platform.android.R;

/**
 * Generic Fragment to ask for an amount of money; subclasses can override getStatusView and handle the button
 *
 */
public abstract class GenericAmountFragment extends ValriVikFragment {

    protected TextView fieldValue;
    protected DecimalFormat formatter;
    private InputMethodManager inputMethodManager;
    protected MaterialButton button;
    private TextView status;
    protected TextView infoText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the delayed showSoftInput call in onCreateView.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Money formatter from GlobalContext, provided for subclasses.
        formatter = safeFunctionCallOnParent(GlobalContext.class, GlobalContext::getMoneyFormatter);

        // Back ends the screen with RESULT_CANCELED and an empty intent.
        safeCallOnParent(ValriVikActivity.class, c -> c.setBackButtonInterceptor(() -> {
            sendResultAndFinish(Activity.RESULT_CANCELED, new Intent());
            return true;
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sdk_2_amount_container, container, false);

        infoText = v.findViewById(R.id.sdk_2_amount_infos);
        ((TextView) v.findViewById(R.id.sdk_2_amount_currency)).setText(R.string.sdk_currency);
        fieldValue = v.findViewById(R.id.sdk_2_amount_value);
        fieldValue.addTextChangedListener(new TextListener());
        fieldValue.setOnEditorActionListener(new ActionListener());
        fieldValue.requestFocus();
        // Posting 100 ms later gives the focused view time to be attached before the keyboard is
        // requested.
        fieldValue.postDelayed(() -> inputMethodManager.showSoftInput(fieldValue, InputMethodManager.SHOW_IMPLICIT), 100);
        button = v.findViewById(R.id.sdk_2_amount_button);
        // Stays disabled until a positive amount is typed.
        button.setEnabled(false);
        status = v.findViewById(R.id.sdk_2_amount_status);
        status.setVisibility(View.GONE);

        return v;
    }

    /**
     * The "0" prefix lets ".5" parse as 0.5. Empty text gives 0, and unparsable text such as
     * "1.2.3" or "-5" (which becomes "0-5") also gives 0.
     */
    protected final double getAmount(CharSequence s) {
        if (s.length() > 0) {
            try {
                return Double.parseDouble("0" + s.toString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * The default null hides the status line. Subclasses return text for the given amount.
     */
    protected String getStatusView(double amount) {
        return null;
    }

    private class ActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done clicks the button only when it is enabled, so a zero amount is ignored.
            // Returning false otherwise leaves the default handling in place.
            if (actionId == EditorInfo.IME_ACTION_DONE && button.isEnabled()) {
                button.performClick();
                return true;
            }
            return false;
        }
    }

    private class TextListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For "12.5" the button is enabled and the status is shown if getStatusView returns
            // text. For "0" the button is disabled and the status hidden.
            double amount = getAmount(s);
            if (amount > 0) {
                button.setEnabled(true);
                status.setVisibility(View.VISIBLE);
                String text = getStatusView(amount);
                if (text != null) {
                    status.setText(text);
                } else {
                    status.setVisibility(View.GONE);
                }
            } else {
                button.setEnabled(false);
                status.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
