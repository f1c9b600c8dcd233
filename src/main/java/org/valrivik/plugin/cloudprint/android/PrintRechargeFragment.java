/*
 * Lets the user transfer an amount from the personal account to the print account, on a generic
 * amount screen whose button, field, info text and formatter come from the superclass. Both
 * balances arrive as arguments. The button asks for confirmation, then sends a transfer request
 * through the parent activity, and the handler registered under the same request key reacts to the
 * reply. When print_credit_currency_ratio is configured, the amount is multiplied by it for both
 * the request and the status preview, which then shows credits instead of currency.
 */
package org.valrivik.plugin.cloudprint.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import org.valrivik.platform.android.core.GenericAmountFragment;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.ui.PCAlertDialogBuilder;
import org.valrivik.platform.android.ui.PCSnackBar;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.MathUtils;
import org.valrivik.plugin.cloudprint.R;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintServiceClient;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintStatusCode;
import org.valrivik.plugin.cloudprint.thrift.PrintAccountTransferRequest;
import org.valrivik.plugin.cloudprint.thrift.PrintAccountTransferResponse;

public class PrintRechargeFragment extends GenericAmountFragment {

    public static final String ARG_PERSONAL_ACCOUNT_BALANCE_KEY = "PERSONAL_ACCOUNT_BALANCE";
    public static final String ARG_PRINT_ACCOUNT_BALANCE_KEY = "PRINT_ACCOUNT_BALANCE";

    /**
     * Read from the arguments in onCreate; a missing key yields 0.0.
     */
    private double personalBalance;
    private double printBalance;

    /**
     * Passed both to performGenericCall and to setupGenericCallHandler, which is how the transfer
     * reply reaches the handler below.
     */
    private static final String RECHARGE_REQUESTID_KEY = "RECHARGE_REQUESTID";

    @MainThread
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        personalBalance = getArguments().getDouble(ARG_PERSONAL_ACCOUNT_BALANCE_KEY);
        printBalance = getArguments().getDouble(ARG_PRINT_ACCOUNT_BALANCE_KEY);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        safeCallOnParent(ValriVikActivity.class, activity ->
                activity.setupGenericCallHandler(RECHARGE_REQUESTID_KEY,
                        new ValriVikFragment.GenericCallHandler<PrintAccountTransferResponse>() {
                            @Override
                            public void onResponse(Bundle metadata, PrintAccountTransferResponse response) {
                                // On OK, a done snackbar shows and the screen finishes with
                                // RESULT_OK. Other codes show the server's message when there is
                                // one, otherwise a generic error snackbar given no retry callback.
                                if (response.statusCode == CloudPrintStatusCode.OK) {
                                    PCSnackBar.make(
                                            getContext(),
                                            button,
                                            R.string.sdk_done,
                                            -1).show();

                                    // The 900 ms delay keeps the snackbar visible briefly before
                                    // the screen closes.
                                    button.postDelayed(() -> sendResultAndFinish(Activity.RESULT_OK, new Intent()), 900);
                                } else {
                                    if (response.errorMessage != null) {
                                        showLegitimateErrorSnackBar(response.errorMessage);
                                    } else {
                                        showErrorRetrySnackBar(null);
                                    }
                                }
                            }
                        }));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        //On appuie sur bouton => Alert dialog pour confirmer transfer puis check si ok et fini
        button.setOnClickListener(v -> {
            // The amount is read once per click and captured by the dialog callbacks, so edits
            // made while the dialog is open don't change what is sent.
            final double amount = getAmount(fieldValue.getText());
            trackEvent("RechargeAction", CollectionUtils.mapOf("amount", formatter.format(amount)));

            final AlertDialog.Builder alertbox = new PCAlertDialogBuilder(getContext());

            alertbox.setMessage(getString(R.string.cloudprint_recharge_confirmation, formatter.format(amount), getString(R.string.sdk_currency), getString("personal_account")));
            alertbox.setPositiveButton(R.string.cloudprint_recharge_transfer, (dialog, which) -> {
                trackEvent("Recharge", CollectionUtils.mapOf("amount", formatter.format(amount)));

                // Example: amount 5 with ratio 10 requests 50; with no ratio configured, 5 is sent
                // as is.
                Integer ratio = getRatio();
                final PrintAccountTransferRequest req = new PrintAccountTransferRequest.Builder()
                        .amount(ratio != null ? amount * ratio : amount).build();

                Bundle b = new Bundle();
                b.putBoolean("PREVENT_CANCEL", true);

                safeCallOnParent(ValriVikActivity.class, activity->
                        activity.performGenericCall(PrintWorker.class, CloudPrintServiceClient.RechargeAccountCall.class, req, RECHARGE_REQUESTID_KEY, b));
            });

            alertbox.setNegativeButton(R.string.sdk_cancel, (arg0, arg1) -> arg0.dismiss());
            alertbox.show();
        });

        button.setText(getString(R.string.cloudprint_recharge_transfer));

        infoText.setText(getString(R.string.cloudprint_recharge_infos,
                getString("personal_account"),
                formatter.format(personalBalance),
                getString(R.string.sdk_currency),
                getString("print_account")));

        return view;
    }

    @Override
    protected String provideScreenName() {
        return "/cloudprint/account/recharge";
    }

    /**
     * Returns null when the config value is absent. Otherwise it is parsed as an integer, so a
     * non-numeric value throws NumberFormatException.
     */
    private Integer getRatio() {
        String ratio = getString("print_credit_currency_ratio");
        if (ratio == null)
            return null;
        return Integer.parseInt(ratio);
    }

    /**
     * Previews the print balance after the transfer. Example: balance 20, amount 1.5, ratio 10
     * gives 35, printed as "35" credits when isWhole accepts it; amount 1.55 gives 35.5, which
     * goes through the formatter; with no ratio the total is 21.5, always formatted and shown in
     * currency.
     */
    @Override
    public String getStatusView(double amount) {
        Integer ratio = getRatio();
        double temp = printBalance + (ratio != null ? amount * ratio : amount);
        return getString(R.string.cloudprint_recharge_status,
                getString("print_account"), ratio != null && MathUtils.isWhole(temp) ? "" + (int)((double)temp) : formatter.format(temp),
                ratio != null ? getString(R.string.cloudprint_credit) : getString(R.string.sdk_currency));
    }
}
