/*
 * Shows one Camipro account: a RecyclerView inside a pull-to-refresh layout, with rows built from
 * a single account reply fetched through the worker. onCreate gets the worker, the storage, the
 * banner state and the stored account id, and registers a local broadcast receiver. onCreateView
 * builds one cell definer per cell type and attaches the adapter. onResume, pull-to-refresh, the
 * broadcast, banner dismissal and account selection all call updateDisplay, which requests the
 * account, rebuilds the rows and refreshes the options menu. The reply handler fills accounts,
 * accountId, accountIndexString and the two button lists, and the cell binders and
 * getOptionsMenuItems read them later, so they see no data until a reply arrives.
 */
package org.valrivik.plugin.camipro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.javatuples.Pair;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.LocalBroadcastManager;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikBannerState;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.BannerCellDefiner;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.SpacerCellDefiner;
import org.valrivik.platform.android.utils.ButtonUtils;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.platform.android.utils.Holder;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.platform.android.utils.ViewUtils;
import org.valrivik.plugin.camipro.R;
import org.valrivik.plugin.camipro.thrift.CamiproAccount;
import org.valrivik.plugin.camipro.thrift.CamiproAccountReply;
import org.valrivik.plugin.camipro.thrift.CamiproAccountRequest;
import org.valrivik.plugin.camipro.thrift.CamiproButton;
import org.valrivik.plugin.camipro.thrift.CamiproServiceClient;
import org.valrivik.plugin.camipro.thrift.CamiproTransaction;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

import static org.valrivik.platform.android.utils.CollectionUtils.mapOf;
import static org.valrivik.platform.android.utils.CollectionUtils.treatNullAsEmpty;

/**
 * Main Camipro cards screen.
 */
public class CamiproBalanceFragment extends ValriVikFragment {

    /**
     * Every row is a Pair whose first value is one of these codes, and the view type mapper routes
     * the row to the matching definer. Type 0 is served by the adapter's default definer, which is
     * passed to its constructor, not by a registration per type.
     */
    private static final int CELL_TYPE_AMOUNT = 0;
    private static final int CELL_TYPE_TRANSACTION = 1;
    private static final int CELL_TYPE_HEADER = 2;
    private static final int CELL_TYPE_BUTTONS = 3;
    private static final int CELL_TYPE_NO_RESULT = 4;
    private static final int CELL_TYPE_BANNER = 5;
    private static final int CELL_TYPE_SPACER = 99;

    private CamiproWorker worker = null;
    private ColorfulSwipeRefreshLayout pullRefreshLayout;
    private CamiproStorage storage;
    private PushNotifBanner banner = null;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Starts empty so getOptionsMenuItems works before any reply. Each reply replaces it with the
     * reply's account list, or with an empty list when that list is null.
     */
    private List<CamiproAccount> accounts = new ArrayList<>();
    /**
     * Sent with every request and replaced by the account id the server returns. It is persisted
     * only when it changes.
     */
    private String accountId;
    /**
     * Position of accountId in accounts, as a decimal string, or null when it is not there. It is
     * only passed as an analytics attribute.
     */
    private String accountIndexString;
    private DecimalFormat formatter;
    private RecyclerView recyclerView;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver refreshReceiver;
    /**
     * Reply buttons are split by showOnMainScreen. On-screen ones are drawn in the buttons cell,
     * and the others become overflow menu items.
     */
    private final List<CamiproButton> onScreenCamiproButtons = new ArrayList<>();
    private final List<CamiproButton> offScreenCamiproButtons = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        worker = createOrGetWorker(this, CamiproWorker.class);
        storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), CamiproStorage.class);
        banner = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), PushNotifBanner.class);
        // Restores the last viewed account so the first request asks for it.
        accountId = storage.getCurrentAccountId();

        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Refreshes only while resumed. A paused fragment fetches again in onResume
                // anyway.
                if (isResumed()) updateDisplay();
            }
        };
        // Paired with the unregister call in onDestroy.
        broadcastManager.registerReceiver(refreshReceiver, intentFilterForSilentUri("refreshBalance"));

        // Money formatter shared by the amount cell and the transaction cells.
        formatter = safeFunctionCallOnParent(GlobalContext.class, GlobalContext::getMoneyFormatter);

        // Needed for the items built in getOptionsMenuItems to be shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(refreshReceiver);

        if (recyclerView != null) {
            // Detaching the adapter and its views drops the cell binders, whose lambdas hold
            // references to this fragment.
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
                            ) {
        // The title stays blank until a reply sets it to the account name or the fallback title.
        safeCallOnParent(ValriVikActivity.class,
                activity -> activity.getSupportActionBar().setTitle(""));

        recyclerView = new RecyclerView(getContext());
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(this.getContext());
        pullRefreshLayout.addView(recyclerView);
        pullRefreshLayout.setOnRefreshListener(() -> {
            trackEvent("Refresh", mapOf("accountIndex", accountIndexString));
            updateDisplay();
        });


        // The amount row reuses CamiproTransaction fields, as filled in onEmit: amount holds the
        // balance, detailsUrl the statistics URL and subtitle the notification settings URL. Each
        // icon is hidden when its URL is null, because a click would have nothing to open.
        CellDefiner<Pair<Integer, CamiproTransaction>> amountCellDefiner = new CellDefiner<>(
                Baker.of(R.layout.camipro_2_amount),
                new int[]{
                        R.id.camipro_amount_value,
                        R.id.camipro_2_notifications,
                        R.id.camipro_2_statistics,
                        R.id.camipro_amount_currency
                },
                (id, item, view) -> {
                    if (id == R.id.camipro_amount_value) {
                        TextView txt = ((TextView) view);
                        txt.setText(formatter.format(item.getValue1().amount));

                    } else if (id == R.id.camipro_amount_currency) {
                        TextView txt = (TextView) view;
                        txt.setText(getString(R.string.sdk_currency));

                    } else if (id == R.id.camipro_2_notifications) {
                        final String subtitle = item.getValue1().subtitle;
                        view.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
                        view.setOnClickListener(v -> {
                            trackEvent("Settings", mapOf("accountIndex", accountIndexString));
                            safeCallOnParent(ValriVikActivity.class,
                                    activity -> activity.openUrl(subtitle));
                        });
                        ThemeUtils.accentTintImage(getContext(), (ImageView) view);
                    } else if (id == R.id.camipro_2_statistics) {
                        final String url = item.getValue1().detailsUrl;
                        view.setVisibility(url == null ? View.GONE : View.VISIBLE);
                        view.setOnClickListener(v -> {
                            trackEvent("Stats", mapOf("accountIndex", accountIndexString));
                            safeCallOnParent(ValriVikActivity.class,
                                    activity -> activity.openUrl(url));
                        });
                        ThemeUtils.accentTintImage(getContext(), (ImageView) view);
                    }
                });

        CellDefiner<Pair<Integer, CamiproTransaction>> transactionCellDefiner =
                new CellDefiner<>(Baker.of(R.layout.camipro_2_transaction),
                        new int[]{
                                R.id.camipro_item_title,
                                R.id.camipro_item_subtitle,
                                R.id.camipro_item_amount
                        },
                        (id, item, view) -> {

                            // Transaction rows show the transaction's own title, subtitle and
                            // amount. The subtitle view is hidden when it is null.
                            if (id == R.id.camipro_item_title) {
                                ((TextView) view).setText(item.getValue1().title);

                            } else if (id == R.id.camipro_item_subtitle) {
                                view.setVisibility(item.getValue1().subtitle == null ? View.GONE : View.VISIBLE);
                                ((TextView) view).setText(item.getValue1().subtitle);

                            } else if (id == R.id.camipro_item_amount) {
                                // Positive amounts are green with a "+" prefix. Zero and negative
                                // amounts keep the formatter's output as it is. For example, 5.0
                                // shows as "+" followed by the formatted 5, and -3.0 shows the
                                // formatted -3 in the primary text color.
                                String amountString = formatter.format(item.getValue1().amount);
                                ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), item.getValue1().amount > 0 ?
                                        R.color.positive_number_green_color : R.color.primary_text_light));
                                ((TextView) view).setText(item.getValue1().amount <= 0 ? amountString : "+" + amountString);

                            }

                        }, (item, view) -> {
                    // Binds the whole row. Because rows are recycled, the else branch must clear a
                    // click listener and foreground left from an earlier binding of a row that had
                    // a URL.
                    if (item.getValue1().detailsUrl != null) {
                        ViewUtils.setForegroundCompat(view, ThemeUtils.getSelectableItemBackground(this.getContext()));
                        view.setOnClickListener(_view -> {
                            trackEvent("ShowTransactionDetails", mapOf("accountIndex", accountIndexString));
                            safeCallOnParent(ValriVikActivity.class,
                                    activity -> activity.openUrl(item.getValue1().detailsUrl));
                        });
                    } else {
                        view.setOnClickListener(null);
                        ViewUtils.setForegroundCompat(view, null);
                    }

                });

        CellDefiner<Pair<Integer, CamiproTransaction>> headerCellDefiner =
                new CellDefiner<>(Baker.of(R.layout.sdk_2_std_recycler_header),
                        (item, view) -> {
                            ((TextView) view).setText(R.string.camipro_transactions_history);
                        });

        // The buttons row carries a null payload. It is drawn from onScreenCamiproButtons as that
        // list stood when the row is bound.
        CellDefiner<Pair<Integer, CamiproTransaction>> buttonsDefiner =
                new CellDefiner<>(Baker.of(R.layout.camipro_buttons_layout),
                        (item, view) -> {
                            final LinearLayout buttonsContainer = (LinearLayout) view;
                            // The cell can be rebound after each refresh, and without clearing
                            // first, buttons from earlier bindings would pile up.
                            buttonsContainer.removeAllViews();
                            LinearLayout row = null;
                            for (final CamiproButton button : onScreenCamiproButtons) {
                                // The icon name is looked up as a drawable in this package, and a
                                // null icon is treated as an empty name.
                                int iconId = getResources().getIdentifier(StringUtils.treatNullAsEmpty(button.icon),
                                        "drawable", getContext().getPackageName());

                                MaterialButton materialButton =
                                        ButtonUtils.createButton(getContext(), -1, ThemeUtils.getThemeAccentColor(getContext()),
                                                button.title, false, 0, iconId, -1, 5, 0);
                                materialButton.setOnClickListener((__) -> {
                                    trackEvent("CamiproButtonClicked", mapOf("text", button.title,
                                            "url", button.url, "accountIndex", accountIndexString));
                                    safeCallOnParent(ValriVikActivity.class,
                                            activity -> activity.openUrl(button.url));
                                });

                                // Two buttons per row
                                if (row == null || row.getChildCount() == 2) {
                                    row = new LinearLayout(getContext());
                                    row.setGravity(Gravity.CENTER);
                                    buttonsContainer.addView(row);
                                }
                                row.addView(materialButton);
                            }
                        });

        CellDefiner<Pair<Integer, CamiproTransaction>> noResultsDefiner =
                new CellDefiner<>(Baker.of(R.layout.sdk_2_no_results),
                        (item, view) -> {
                            ((TextView) view).setText(R.string.camipro_no_recent_transactions);
                        });

        // A banner row takes its text from title and opens detailsUrl when clicked. On dismissal
        // it hides the banner tag stored in subtitle and then fetches again, so the banner drops
        // out of the rebuilt list.
        CellDefiner<Pair<Integer, CamiproTransaction>> bannerDefiner = new BannerCellDefiner<>(
                (bannerItem) -> bannerItem.getValue1().title,
                (bannerItem) -> safeCallOnParent(ValriVikActivity.class,
                        activity -> activity.openUrl(bannerItem.getValue1().detailsUrl)),
                (bannerItem) -> {
                    banner.hideBanner(bannerItem.getValue1().subtitle);
                    updateDisplay();
                });

        // Supplies 7 for every spacer row.
        SpacerCellDefiner<Pair<Integer, CamiproTransaction>> spacerDefiner = new SpacerCellDefiner<>(getContext(), (item) -> 7);

        // The amount definer serves type 0. Every other type is registered below.
        RecyclerAdapter<Pair<Integer, CamiproTransaction>> recyclerAdapter = new RecyclerAdapter<>(amountCellDefiner);
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_TRANSACTION, transactionCellDefiner);
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_HEADER, headerCellDefiner);
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_BUTTONS, buttonsDefiner);
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_NO_RESULT, noResultsDefiner);
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_BANNER, bannerDefiner);
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_SPACER, spacerDefiner);
        // Each row's first Pair value picks its definer.
        recyclerAdapter.setViewTypeMapper(item -> item.getValue0());

        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Restores the scroll position saved in onSaveInstanceState under the same key.
        if (savedInstanceState != null) {
            Parcelable savedRecyclerLayoutState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
        }

        return pullRefreshLayout;
    }

    @Override
    protected String provideScreenName() {
        return "/camipro";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreateView.
        outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the spinner and drops in-flight subscriptions so a late reply cannot update a
        // paused screen. onResume fetches again.
        pullRefreshLayout.setRefreshing(false);
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDisplay();
    }

    private void updateDisplay() {
        // Clears earlier subscriptions so that a retry, refresh or account switch never leaves two
        // requests writing to the list.
        subscriptions.clear();

        CamiproAccountRequest req = new CamiproAccountRequest.Builder()
                .accountId(accountId)
                .build();

        final ObservableThriftCall<CamiproAccountReply> observable =
                worker.methodCall(CamiproServiceClient.GetCamiproAccountCall.class, req);

        // On an error retry, the whole update runs again, including a new request.
        RequestObserver<CamiproAccountReply> observer = new RequestObserver<CamiproAccountReply>() {

            @Override
            public void onErrorRetry() {
                updateDisplay();
            }

            @Override
            public void onEmit(CamiproAccountReply resp) {
                Timber.v("resp: %s", resp);
                final List<Pair<Integer, CamiproTransaction>> items = new LinkedList<>();

                // Banners are offered only when the reply has a notification settings URL, because
                // that URL is what a banner opens. Each tag is looked up as a string resource for
                // the text and stored in subtitle so that dismissal can hide it.
                if (resp.notifSettingsButtonUrl != null) {
                    for (final String bannerTag : banner.getBannersToDisplay()) {
                        final int bannerKey = getResources().getIdentifier(bannerTag, "string", getContext().getPackageName());
                        final String bannerString = getString(bannerKey);
                        items.add(new Pair<>(
                                CELL_TYPE_BANNER,
                                new CamiproTransaction.Builder()
                                        .detailsUrl(resp.notifSettingsButtonUrl)
                                        .title(bannerString)
                                        .subtitle(bannerTag)
                                        .amount(0.0)
                                        .build()
                        ));
                    }
                }

                // Adopts the server's account id when none was stored or the stored one differs.
                // Storage is written only on a change.
                if (accountId == null || !accountId.equals(resp.accountId)) {
                    accountId = resp.accountId;
                    storage.saveCurrentAccountId(accountId);
                }

                // Both button lists are rebuilt from scratch on every reply so that buttons from
                // an earlier account do not remain.
                accounts = treatNullAsEmpty(resp.allAccounts);
                onScreenCamiproButtons.clear();
                offScreenCamiproButtons.clear();
                for (CamiproButton b : treatNullAsEmpty(resp.buttons)) {
                    // Only an explicit true puts a button on screen. A null showOnMainScreen sends
                    // it to the overflow menu.
                    if (Boolean.TRUE.equals(b.showOnMainScreen)) {
                        onScreenCamiproButtons.add(b);
                    } else {
                        offScreenCamiproButtons.add(b);
                    }
                }

                // Reset first so a stale index is not kept when the account is missing. For
                // example, account ids [A, B, C] with accountId B give "1".
                accountIndexString = null;
                for (int i = 0; i < accounts.size(); ++i) {
                    if (accounts.get(i).id.equals(accountId)) {
                        accountIndexString = "" + i;
                        break;
                    }
                }

                // The account is null when accountId is not in the list, which makes the title
                // fall back to camipro_fallback_title.
                final CamiproAccount account = accountIndexString != null ?
                        accounts.get(Integer.parseInt(accountIndexString)) : null;

                safeCallOnParent(ValriVikActivity.class, activity ->
                        activity.getSupportActionBar().setTitle(account == null ?
                                getString(R.string.camipro_fallback_title) : account.name));

                // Packs the reply into the CamiproTransaction shape that the amount definer reads:
                // balance becomes amount, the statistics URL becomes detailsUrl and the
                // notification settings URL becomes subtitle.
                items.add(new Pair<>(
                        CELL_TYPE_AMOUNT,
                        new CamiproTransaction.Builder()
                                .title("")
                                .amount(resp.balance)
                                .detailsUrl(resp.statsButtonUrl)
                                .subtitle(resp.notifSettingsButtonUrl)
                                .build()
                ));

                // The buttons and header rows need no payload, and their definers ignore the item.
                items.add(new Pair<>(CELL_TYPE_BUTTONS, null));
                items.add(new Pair<>(CELL_TYPE_HEADER, null));

                for (final CamiproTransaction r : treatNullAsEmpty(resp.transactions)) {
                    items.add(new Pair<>(CELL_TYPE_TRANSACTION, r));
                }

                // The "no recent transactions" row is added only when the transaction list is null
                // or empty.
                if (treatNullAsEmpty(resp.transactions).isEmpty()) {
                    items.add(new Pair<>(CELL_TYPE_NO_RESULT, null));
                }

                // A spacer always ends the list.
                items.add(new Pair<>(CELL_TYPE_SPACER, null));

                RecyclerAdapter adapter = (RecyclerAdapter) recyclerView.getAdapter();
                // Replaces every row and redraws the whole list. No diffing is done.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

                // The menu depends on accounts and offScreenCamiproButtons, which were just
                // replaced, so it is rebuilt.
                safeCallOnParent(ValriVikActivity.class, ValriVikActivity::invalidateOptionsMenu);
            }
        };

        observable.invalidateCache();
        // The call's working state drives the pull-to-refresh spinner.
        subscriptions.add(observable.subscribeToWorkingStateChange(
                ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        subscriptions.add(observable.subscribeToData(observer));
    }

    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {

        List<Consumer<MenuItem>> superItems = super.getOptionsMenuItems();

        // The account picker appears only when there is more than one account to switch between.
        if (accounts.size() > 1) {
            /* Account selection popup. */
            superItems.add(
                    item -> {
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        item.setTitle(R.string.camipro_account_selection);
                        item.setIcon(R.drawable.sdk_person);
                        item.setOnMenuItemClickListener(_item -> {
                            trackEvent("ShowAccountsList", mapOf("accountIndex", accountIndexString));
                            // The selection callback is built before the dialog exists, so it
                            // reaches the dialog through this holder to dismiss it.
                            final Holder<AlertDialog> holder = new Holder<>();

                            holder.value = DialogUtils.createDialog(getContext(),
                                    builder -> {
                                        /* Toolbar as dialog title. */
                                        MaterialToolbar dialogTitle = new MaterialToolbar(getContext());
                                        dialogTitle.setTitle(R.string.camipro_account_selection);
                                        builder.setCustomTitle(dialogTitle);
                                    },
                                    accounts,
                                    new CellDefiner<>(Baker.of(R.layout.camipro_2_account),
                                            new int[]{R.id.camipro_2_account_name, R.id.camipro_2_account_picture_card},
                                            (id, account, view) -> {
                                                if (id == R.id.camipro_2_account_name) {
                                                    TextView txt = (TextView) view;
                                                    // The current account is shown in bold.
                                                    txt.setTypeface(account.id.equals(accountId) ?
                                                            Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                                                    txt.setText(account.name);
                                                } else if (id == R.id.camipro_2_account_picture_card) {
                                                    CardView cv = (CardView) view;
                                                    // The thumbnail color comes from the account id, so
                                                    // each account keeps the same color.
                                                    cv.setCardBackgroundColor(getLayerThumbTint(account.id));
                                                }
                                            },
                                            account -> {
                                                // Selecting an account persists it, makes it
                                                // current, closes the dialog and fetches its data.
                                                trackEvent("ViewAccount", mapOf("accountIndex", accountIndexString));
                                                storage.saveCurrentAccountId(account.id);
                                                accountId = account.id;
                                                holder.value.dismiss();
                                                updateDisplay();
                                            }));
                            holder.value.show();
                            return true;
                        });
                    }
            );
        }

        /* Add items for the custom buttons we've got to offer. */
        for (final CamiproButton btn : offScreenCamiproButtons) {
            // Off-screen buttons become overflow items that are never shown as actions. Each opens
            // its button's URL.
            superItems.add(item -> {
                int iconId = getResources().getIdentifier(StringUtils.treatNullAsEmpty(btn.icon),
                        "drawable", getContext().getPackageName());
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                item.setTitle(btn.title);
                item.setIcon(iconId);
                item.setOnMenuItemClickListener(_item -> {
                    trackEvent("CamiproButtonClicked", mapOf("text", btn.title, "url", btn.url,
                            "accountIndex", accountIndexString));
                    safeCallOnParent(ValriVikActivity.class, activity -> activity.openUrl(btn.url));
                    return true;
                });
            });
        }

        return superItems;
    }

    /**
     * ORing with 0xff808080 keeps alpha at 0xff and forces the top bit of each color channel, so
     * each channel lies in 128 to 255 whatever the sign of the hash. For example, hash 0x00123456
     * gives 0xff92b4d6. A null id gives opaque black.
     */
    private static int getLayerThumbTint(String accountId) {
        int color = 0xff000000;
        if (accountId != null) {
            color = 0xff808080;
            color |= accountId.hashCode();
        }
        return color;
    }

    /**
     * Declares the one banner tag used here. onEmit also looks up the tag as the name of a string
     * resource for the banner text.
     */
    static public class PushNotifBanner extends ValriVikBannerState {

        @Override
        protected void provideBanners(Map<String, Integer> notUsed) {
            notUsed.put("camipro_banner_transfer_notif", 0);
        }

    }
}
