/*
 * Asks for a second-factor code and hands it back to the caller without calling the server itself.
 * It reads the parent activity's variant and the username stored for it to fill the subtitle. The
 * OK button or the keyboard's Done action stores the code in GlobalContext under that variant and
 * finishes with RESULT_OK, while back finishes with RESULT_CANCELED.
 */
package org.valrivik.plugin.authentication.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;

public class SecondFactorFragment extends ValriVikFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk_2_second_factor, container, false);

        // Empties the action bar title while this screen is shown.
        safeCallOnParent(ValriVikActivity.class,
                activity -> activity.getSupportActionBar().setTitle(""));

        final EditText editText = view.findViewById(R.id.sdk_2_2fa_edittext);
        TextView subtitle = view.findViewById(R.id.sdk_2_2fa_subtitle);
        MaterialButton okButton = view.findViewById(R.id.sdk_2_2fa_ok);

        // The variant is read first because the username lookup and the stored code are both keyed
        // by it.
        final String variant = safeFunctionCallOnParent(ValriVikActivity.class,
                ValriVikActivity::getVariant);
        final String username = safeFunctionCallOnParent(GlobalContext.class,
                gc -> gc.getUsername(variant));

        subtitle.setText(getString(R.string.sdk_auth_2fa_subtitle, username));

        okButton.setOnClickListener(v -> confirmSecondFactor(variant, editText.getText().toString()));

        // Only Done submits. Other keyboard actions return false and keep their default behaviour.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                confirmSecondFactor(variant, editText.getText().toString());
                return true;
            } else {
                return false;
            }
        });

        // Back ends this screen with RESULT_CANCELED, so no code is stored.
        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.setBackButtonInterceptor(() -> {
                sendResultAndFinish(Activity.RESULT_CANCELED, new Intent());
                return true;
            });
        });

        return view;
    }

    /**
     * The code is stored before the activity finishes, so it is already in GlobalContext when the
     * caller handles RESULT_OK.
     */
    private void confirmSecondFactor(String variant, String secondFactor) {
        trackEvent("SecondFactorOk", null);
        safeCallOnParent(GlobalContext.class,
                context -> context.setSecondFactor(variant, secondFactor));
        sendResultAndFinish(Activity.RESULT_OK, new Intent());
    }
}
