/*
 * Shows the print account in one recycler list inside a pull-to-refresh wrapper: the balance, an
 * optional recharge button and the transaction history. Every row is a pair of a cell type and a
 * PrintAccountTransaction, and rows that are not real transactions carry their text in a dummy
 * transaction's title. Each balance fetch through the worker rebuilds the whole list. A fetch runs
 * on resume, on a pull, on an error retry, after the recharge screen returns OK, and on a
 * refreshAccount broadcast while resumed. The last fetched balances are kept in fields and handed
 * to the recharge screen.
 */
package org.valrivik.plugin.cloudprint.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.javatuples.Pair;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.LocalBroadcastManager;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.MathUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.plugin.cloudprint.R;
import org.valrivik.plugin.cloudprint.thrift.CloudPrintServiceClient;
import org.valrivik.plugin.cloudprint.thrift.PrintAccountBalanceResponse;
import org.valrivik.plugin.cloudprint.thrift.PrintAccountTransaction;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class PrintCreditFragment extends ValriVikFragment {
    /**
     * Row kinds, returned by the adapter's view type mapper from the pair's first value;
     * updateDisplay sets the order of the rows.
     */
    private static final int CELL_TYPE_PRINT_AMOUNT = 0;
    private static final int CELL_TYPE_CENTERED_BUTTON = 1;
    private static final int CELL_TYPE_HEADER = 2;
    private static final int CELL_TYPE_TRANSACTION_CARD = 3;
    private static final int CELL_TYPE_NO_TRANSACTIONS = 4;

    /**
     * Links the result handler registered in onActivityCreated to the
     * startGenericActivityForResult call made by the recharge button.
     */
    private static final String RECHARGE_FRAGMENT_REQUESTID_KEY = "RECHARGE_FRAGMENT_REQUESTID";

    private RecyclerView recyclerView;
    private PrintWorker worker = null;
    private ColorfulSwipeRefreshLayout pullRefreshLayout;
    
    private DecimalFormat formatter;

    /**
     * Copied from the latest balance response; both stay zero until the first response arrives.
     */
    private double printBalance;
    private double personalBalance;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver accountRefreshReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        worker = createOrGetWorker(this, PrintWorker.class);
        formatter = safeFunctionCallOnParent(GlobalContext.class, r -> r.getMoneyFormatter());

        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        // Registered here and unregistered in onDestroy, so it listens for the fragment's whole
        // life, not only while it is visible.
        accountRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (PrintCreditFragment.this.isResumed()) {
                    updateDisplay(true);
                } else {
                    // Refresh the cache for when we get back and avoid wasting a call
                    // TODO Invalidate the cache only when a refresh/action is performed in the app
                    //      since there might be outside changes
                    ((ObservableThriftCall<?>) PrintCreditFragment.this.worker.methodCall(CloudPrintServiceClient.GetAccountBalanceCall.class, null)).invalidateCache();
                }
            }
        };
        broadcastManager.registerReceiver(accountRefreshReceiver, intentFilterForSilentUri("refreshAccount"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only RESULT_OK triggers a forced refresh; a cancelled recharge leaves the shown balance
        // as it is.
        safeCallOnParent(ValriVikActivity.class, p -> p.setupResultHandler(RECHARGE_FRAGMENT_REQUESTID_KEY, (resCode, resIntent, req) -> {
            if (resCode == Activity.RESULT_OK) {
                updateDisplay(true);
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // recyclerView is created only in onCreateView, so it can still be null here if no view
        // was made.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }

        broadcastManager.unregisterReceiver(accountRefreshReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getContext());

        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(recyclerView);
        pullRefreshLayout.setOnRefreshListener(() -> {
            updateDisplay(true);
        });

        // Amount row: the value view shows the balance and the second view shows the title as its
        // label. In credit mode a whole amount prints without decimals, so 12.0 shows as 12, while
        // 12.5 goes through the money formatter.
        CellDefiner<Pair<Integer,PrintAccountTransaction>> amountDef =
                new CellDefiner<>(Baker.of(R.layout.cloudprint_2_amount), new int[]{R.id.cloudprint_amount_value, R.id.camipro_amount_chf}, (vId, item, v) -> {
            if (vId == R.id.cloudprint_amount_value) {
                // TODO: for now, credits balances should always be integers
                ((TextView) v).setText(isCreditMode() && MathUtils.isWhole(item.getValue1().amount) ? "" + item.getValue1().amount.intValue() : formatter.format(item.getValue1().amount));
            } else if (vId == R.id.camipro_amount_chf) {
                ((TextView) v).setText(item.getValue1().title);
            }
        });

        // CELL_TYPE_PRINT_AMOUNT is never passed to setCellDefinerForType; the amount definer is
        // only given here, to the constructor.
        RecyclerAdapter<Pair<Integer,PrintAccountTransaction>> adapter = new RecyclerAdapter<>(amountDef);

        safeCallOnParent(ValriVikActivity.class, p -> p.getSupportActionBar().setTitle(R.string.cloudprint_plugin_title));

        CellDefiner<Pair<Integer,PrintAccountTransaction>> recharge = new CellDefiner<>(Baker.of(R.layout.cloudprint_2_centered_button), (item, builtView) -> {
            MaterialButton button = builtView.findViewById(R.id.cloudprint_button);
            button.setText(getString(R.string.cloudprint_recharge_camipro));
            // The balance fields are read when the button is clicked, not when the cell is bound,
            // so the recharge screen gets the values from the latest response.
            button.setOnClickListener(buttonView -> {
                trackEvent("Recharge", null);

                Bundle rechargeArgs = new Bundle();
                rechargeArgs.putDouble("PERSONAL_ACCOUNT_BALANCE", personalBalance);
                rechargeArgs.putDouble("PRINT_ACCOUNT_BALANCE", printBalance);
                safeCallOnParent(ValriVikActivity.class, p -> {
                    // The title of the button cell carries the override URL, if any
                    if (!item.getValue1().title.isEmpty()) {
                        p.openUrl(item.getValue1().title);
                    } else {
                        // With no override URL, opens PrintRechargeFragment for a result tagged
                        // with RECHARGE_FRAGMENT_REQUESTID_KEY, so the handler from
                        // onActivityCreated can refresh the list.
                        p.startGenericActivityForResult(PrintRechargeFragment.class, rechargeArgs, true, true, RECHARGE_FRAGMENT_REQUESTID_KEY);
                    }                });
            });
        });
        adapter.setCellDefinerForType(CELL_TYPE_CENTERED_BUTTON, recharge);

        CellDefiner<Pair<Integer,PrintAccountTransaction>> header = new CellDefiner<>(Baker.of(R.layout.sdk_2_std_recycler_header), (item, tv) -> {
            ((TextView) tv).setText(item.getValue1().title);
        });
        adapter.setCellDefinerForType(CELL_TYPE_HEADER, header);

        CellDefiner<Pair<Integer,PrintAccountTransaction>> card = new CellDefiner<>(
                Baker.of(R.layout.cloudprint_2_transaction_card),
                new int[] {R.id.cloudprint_item_title, R.id.cloudprint_item_subtitle, R.id.cloudprint_item_amount},
                (vId, item, v) -> {
            if (vId == R.id.cloudprint_item_title) {
                ((TextView)v).setText(item.getValue1().title);
            } else if (vId == R.id.cloudprint_item_subtitle) {
                // Only real transactions reach this cell, and a null subtitle hides the view;
                // dummy rows never use this cell.
                v.setVisibility(item.getValue1().subtitle == null ? View.GONE : View.VISIBLE);
                ((TextView)v).setText(item.getValue1().subtitle);
            } else if (vId == R.id.cloudprint_item_amount) {
                // TODO: for now, credits balances should always be integers
                String a = isCreditMode() && MathUtils.isWhole(item.getValue1().amount) ? "" + item.getValue1().amount.intValue() : formatter.format(item.getValue1().amount);
                TextView t = (TextView) v;
                // A positive amount gets green text and a plus sign, while zero and negative
                // amounts keep the primary text colour and get no added sign. In credit mode 5.0
                // shows as +5, and -2.5 shows the formatter's output.
                t.setTextColor(ContextCompat.getColor(getContext(), item.getValue1().amount > 0 ? R.color.positive_number_green_color : R.color.primary_text_light));
                t.setText(item.getValue1().amount <= 0. ? a : "+" + a);
            }
        });
        adapter.setCellDefinerForType(CELL_TYPE_TRANSACTION_CARD, card);

        CellDefiner<Pair<Integer,PrintAccountTransaction>> noTransaction = new CellDefiner<>(Baker.of(R.layout.sdk_2_no_results_left), (item, tv) -> {
            ((TextView) tv).setText(item.getValue1().title);
        });
        adapter.setCellDefinerForType(CELL_TYPE_NO_TRANSACTIONS, noTransaction);

        // The cell type of each item is the pair's first value, so each row's integer must be one
        // of the CELL_TYPE constants.
        adapter.setViewTypeMapper((item) -> {
            return item.getValue0();
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Restores the scroll state that onSaveInstanceState saved under the same key.
        if (savedInstanceState != null) {
            Parcelable saved = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(saved);
        }

        return pullRefreshLayout;
    }

    /**
     * Credit mode is on when the string lookup for print_credit_currency_ratio yields non-null;
     * the value itself is not used.
     */
    private boolean isCreditMode() {
        return getString("print_credit_currency_ratio") != null;
    }

    @Override
    protected String provideScreenName() {
        return "/cloudprint/account";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the spinner by hand, because the next line drops the subscriptions that track the
        // fetch.
        pullRefreshLayout.setRefreshing(false);
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateDisplay(false);
    }

    /**
     * Clears old subscriptions first, so only the newest fetch's observer can replace the list.
     */
    private void updateDisplay(boolean forced) {
        subscriptions.clear();

        ObservableThriftCall<PrintAccountBalanceResponse> obs = worker.methodCall(CloudPrintServiceClient.GetAccountBalanceCall.class, null);
        RequestObserver<PrintAccountBalanceResponse> ob = new RequestObserver<PrintAccountBalanceResponse>() {
            @Override
            public void onErrorRetry() {
                updateDisplay(false);
            }

            @Override
            public void onEmit(PrintAccountBalanceResponse resp) {
                Timber.v("resp: " + resp);

                // Kept for the recharge button, which reads these fields when clicked.
                PrintCreditFragment.this.personalBalance = resp.personalBalance;
                PrintCreditFragment.this.printBalance = resp.printBalance;

                List<Pair<Integer, PrintAccountTransaction>> items = new LinkedList<>();

                String title = getString(isCreditMode() ? R.string.cloudprint_credit : R.string.sdk_currency);
                items.add(new Pair(CELL_TYPE_PRINT_AMOUNT, buildDummyTransaction(title, resp.printBalance)));
                // Boolean.parseBoolean gives true only for the text true, in any case, so a
                // missing or different value hides the recharge button.
                if (Boolean.parseBoolean(getString("enable_print_account_recharge"))) {
                    // A null override URL becomes an empty title, which the button treats as a
                    // request to open the recharge screen.
                    items.add(new Pair<>(CELL_TYPE_CENTERED_BUTTON, buildDummyTransaction(StringUtils.treatNullAsEmpty(resp.rechargeButtonOverrideUrl), 0)));
                }
                items.add(new Pair(CELL_TYPE_HEADER, buildDummyTransaction(getString(R.string.cloudprint_transaction_history_title), 0)));
                for (PrintAccountTransaction pat: resp.transactions) {
                    items.add(new Pair(CELL_TYPE_TRANSACTION_CARD, pat));
                }
                // With no transactions, a single placeholder row follows the header instead.
                if (resp.transactions.isEmpty()) {
                    items.add(new Pair(CELL_TYPE_NO_TRANSACTIONS, buildDummyTransaction(getString(R.string.cloudprint_no_transaction_history), 0)));
                }

                // The whole list is replaced and redrawn on each response rather than diffed.
                RecyclerAdapter<Pair<Integer,PrintAccountTransaction>> adapter = (RecyclerAdapter<Pair<Integer,PrintAccountTransaction>>) PrintCreditFragment.this.recyclerView.getAdapter();
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        };
        // Cache invalidation comes before both subscriptions. forced is true for a pull, a
        // recharge result or a broadcast while resumed, and false on resume and on error retry.
        if (forced) {
            obs.invalidateCache();
        }
        subscriptions.add(obs.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        subscriptions.add(obs.subscribeToData(ob));
    }

    /**
     * Wraps text in a transaction so that non-transaction rows fit the same pair type. Title and
     * subtitle both get the text, only the amount row uses the amount, and the timestamp is zero.
     */
    private PrintAccountTransaction buildDummyTransaction(String text, double amount) {
        return new PrintAccountTransaction.Builder().title(text).subtitle(text).amount(amount).timestamp(0L).build();
    }
}
