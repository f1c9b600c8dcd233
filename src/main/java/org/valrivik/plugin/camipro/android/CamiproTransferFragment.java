/*
 * Lets the user enter an amount to send from a Camipro account, then opens a recipient picker. The
 * account id comes from the "accountId" query parameter of the DATA_URI argument. On every resume,
 * updateDisplay refetches the account with its cache invalidated; the content stays hidden until a
 * reply is emitted. Each emitted reply reveals the view, shows the balance and wires the button to
 * open TransferPersonPicker with the amount, the account id and the reply's search directory id
 * and variant. If the picker returns RESULT_OK, this activity finishes too.
 */
package org.valrivik.plugin.camipro.android;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import org.valrivik.platform.android.core.GenericAmountFragment;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.plugin.camipro.R;
import org.valrivik.plugin.camipro.thrift.CamiproAccountReply;
import org.valrivik.plugin.camipro.thrift.CamiproAccountRequest;
import org.valrivik.plugin.camipro.thrift.CamiproServiceClient;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class CamiproTransferFragment extends GenericAmountFragment {

    /**
     * Ties the picker launched from the button to the result handler registered in
     * onActivityCreated.
     */
    private static final String PERSON_PICKER_REQUESTID_KEY = "PERSON_PICKER_REQUESTID";

    //Used by segue
    private String accountId;

    //Subscriptions
    private ColorfulSwipeRefreshLayout pullRefreshLayout;
    /**
     * Obtained in onCreate through createOrGetWorker, and used in updateDisplay to create the
     * account call.
     */
    private CamiproWorker worker = null;
    /**
     * Holds only the current fetch's subscriptions; it is cleared in onPause and at the start of
     * each updateDisplay, so the observers of older fetches stop receiving data.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri segueUri = CastUtils.getParcelable(getArguments(), "DATA_URI", Uri.class);
        // Without the parameter, accountId stays null and the account request is built with a null
        // id.
        if (segueUri != null && segueUri.getQueryParameter("accountId") != null) {
            this.accountId = segueUri.getQueryParameter("accountId");
        }

        worker = ValriVikFragment.createOrGetWorker(this, CamiproWorker.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.setupResultHandler(PERSON_PICKER_REQUESTID_KEY, (resultCode, data, extra) -> {
                // Only a completed transfer closes this screen; a cancelled pick returns the user
                // here to change the amount.
                if (resultCode.intValue() == Activity.RESULT_OK) {
                    activity.finish();
                }
            });
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.getSupportActionBar().setTitle(R.string.camipro_send);
        });

        // Hidden until onEmit makes it visible, so no amount form is shown before the account data
        // is known.
        rootView.setVisibility(View.GONE);
        // The refresh layout exists only to show the working-state spinner; pull-to-refresh is
        // disabled.
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(rootView);
        pullRefreshLayout.setEnabled(false);
        return pullRefreshLayout;
    }

    @Override
    protected String provideScreenName() {
        return "/camipro/transfer";
    }

    private void updateDisplay() {
        // Drops the previous fetch's subscriptions so that a retry or resume does not leave two
        // observers active.
        subscriptions.clear();

        final CamiproAccountRequest request = new CamiproAccountRequest.Builder()
                .accountId(accountId)
                .build();
        final ObservableThriftCall<CamiproAccountReply> call = (ObservableThriftCall<CamiproAccountReply>) worker.methodCall(CamiproServiceClient.GetCamiproAccountCall.class, request);
        final ValriVikFragment.RequestObserver<CamiproAccountReply> observer = new ValriVikFragment.RequestObserver<CamiproAccountReply>() {
            @Override
            public void onErrorRetry() {
                // Retry reruns the whole fetch, including cache invalidation and new
                // subscriptions.
                updateDisplay();
            }

            @Override
            public void onEmit(CamiproAccountReply reply) {
                Timber.v("resp: %s", reply);
                // Child 0 is the root view that onCreateView placed inside the refresh layout.
                pullRefreshLayout.getChildAt(0).setVisibility(View.VISIBLE);

                // This can run more than once per fetch, because the worker's cache mode is
                // EMIT_TWICE; each run replaces the listener so it uses the latest reply's
                // directory.
                button.setOnClickListener(v -> {
                    safeCallOnParent(ValriVikActivity.class, activity -> {
                        // The amount is read when the button is clicked, so later edits count. It
                        // is sent as "" + value, e.g. 5.0 becomes "5.0", which the confirmation
                        // screen parses back.
                        double tmpValue = getAmount(fieldValue.getText());
                        trackEvent("ChooseRecipient", CollectionUtils.mapOf("amount", formatter.format(tmpValue)));
                        Bundle segueData = new Bundle();
                        segueData.putString(TransferPersonPicker.ARG_TRANSFER_AMOUNT_KEY, "" + tmpValue);
                        segueData.putString(TransferPersonPicker.ARG_ACCOUNT_ID_KEY, accountId);
                        segueData.putString(TransferPersonPicker.ARG_SEARCH_DIRECTORY_ID_KEY, reply.transferRecipientSearchDirectoryId);
                        segueData.putString(TransferPersonPicker.ARG_SEARCH_DIRECTORY_VARIANT_KEY, reply.transferRecipientSearchDirectoryVariant);
                        activity.startGenericActivityForResult(TransferPersonPicker.class, segueData, true, false, PERSON_PICKER_REQUESTID_KEY);
                    });
                });
                button.setText(getString(R.string.camipro_transfer_destination));

                infoText.setText(getString(R.string.camipro_transfer_infos, formatter.format(reply.balance), getString(R.string.sdk_currency)));
            }
        };

        // Clear cache to make sure we get fresh data
        call.invalidateCache();
        // Ties the call's working state to the spinner of pullRefreshLayout.
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        subscriptions.add(call.subscribeToData(observer));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDisplay();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner explicitly, since clearing the subscriptions mid-fetch would otherwise
        // leave it running.
        pullRefreshLayout.setRefreshing(false);
        subscriptions.clear();
    }
}
