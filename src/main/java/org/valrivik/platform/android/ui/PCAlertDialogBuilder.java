/*
 * Builds AppCompat alert dialogs that use a fixed dialog theme and give the positive, neutral and
 * negative buttons the accent color.
 */
package org.valrivik.platform.android.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import org.valrivik.platform.android.R;
import org.valrivik.platform.android.utils.ThemeUtils;

public class PCAlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Every dialog from this builder uses ValriVikDialogTheme.
     */
    public PCAlertDialogBuilder(@NonNull Context context) {
        super(context, R.style.ValriVikDialogTheme);
    }

    @Override
    public AlertDialog create() {
        AlertDialog alertDialog = super.create();
        // The buttons do not exist yet right after create, so tinting is put off until the dialog
        // is shown.
        tintButtonsAccent(alertDialog);
        return alertDialog;
    }

    private void tintButtonsAccent(AlertDialog alertDialog) {
        // This replaces any show listener set earlier on the dialog, and a show listener set later
        // by a caller removes the tinting.
        alertDialog.setOnShowListener(dialog -> {
            ThemeUtils.tintTextButtonAccent(getContext(), alertDialog.getButton(DialogInterface.BUTTON_POSITIVE));
            ThemeUtils.tintTextButtonAccent(getContext(), alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL));
            ThemeUtils.tintTextButtonAccent(getContext(), alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        });
    }

}
