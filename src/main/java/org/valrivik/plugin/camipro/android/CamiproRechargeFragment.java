/*
 * Loads the account's balance and lets the user enter an amount to recharge it. onCreate reads an
 * optional accountId from the DATA_URI argument's query. onResume fetches the account with the
 * cache invalidated. The reply reveals the hidden amount view, stores the balance and wires the
 * button to send a recharge request through the parent activity. The handler registered under
 * RECHARGE_REQUESTID_KEY opens any redirect URL and then finishes the activity.
 */
package org.valrivik.plugin.camipro.android;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import org.valrivik.plugin.camipro.thrift.CamiproRechargeReply;
import org.valrivik.plugin.camipro.thrift.CamiproRechargeRequest;
import org.valrivik.plugin.camipro.thrift.CamiproServiceClient;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class CamiproRechargeFragment extends GenericAmountFragment {


	private static final String RECHARGE_REQUESTID_KEY = "RECHARGE_REQUESTID";

	private ColorfulSwipeRefreshLayout pullRefreshLayout;

	private CamiproWorker worker = null;
	private final CompositeSubscription subscriptions = new CompositeSubscription();

	private double cardBalance;
	/**
	 * Stays null when the URI or its accountId parameter is missing, and is then sent as null in
	 * both requests.
	 */
	private String accountId;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = CastUtils.getParcelable(getArguments(), "DATA_URI", Uri.class);

		String maybeAccountId;
		// The assignment inside the condition reads the query parameter once and keeps it only if
		// present.
		if(uri!=null && (maybeAccountId = uri.getQueryParameter("accountId"))!=null){
			this.accountId = maybeAccountId;
		}


		worker = createOrGetWorker(this, CamiproWorker.class);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		safeCallOnParent(ValriVikActivity.class, a -> a.setupGenericCallHandler(RECHARGE_REQUESTID_KEY, new GenericCallHandler<CamiproRechargeReply>() {
			@Override
			public void onResponse(Bundle resultBundle, CamiproRechargeReply data) {

				// The activity finishes whether or not a redirect URL came back.
				if (data.redirectUrl!=null) {
					a.openUrl(data.redirectUrl);
				}

				a.finish();
			}
		}));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		safeCallOnParent(ValriVikActivity.class, a -> a.getSupportActionBar().setTitle(R.string.camipro_recharge));


		// Hidden until the first account reply makes it visible.
		view.setVisibility(View.GONE);

		pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());

		pullRefreshLayout.addView(view);
		// The refresh layout only serves as a progress indicator for the load; the pull gesture is
		// disabled.
		pullRefreshLayout.setEnabled(false);

		return pullRefreshLayout;
	}

	@Override
	protected String provideScreenName() {
		return "/camipro/recharge";
	}


	@Override
	public String getStatusView(final double currentAmount)
	{
		// Previews the balance after recharge: a balance of 20.0 and an entered 15.5 shows 35.5,
		// formatted, with the currency string.
		return getString(R.string.camipro_recharge_status, formatter.format(cardBalance+currentAmount), getString(R.string.sdk_currency));
	}

	private void updateDisplay () {
		subscriptions.clear();


		final CamiproAccountRequest req =
				new CamiproAccountRequest.Builder()
						.accountId(accountId).build();

		final ObservableThriftCall<CamiproAccountReply> call = worker.methodCall(CamiproServiceClient.GetCamiproAccountCall.class, req);
		final RequestObserver<CamiproAccountReply> o = new RequestObserver<CamiproAccountReply>() {
			@Override
			public void onErrorRetry() {
				updateDisplay();
			}

			@Override
			public void onEmit(CamiproAccountReply data) {
				Timber.v("resp: %s", data);

				// Child 0 is the amount view added in onCreateView.
				pullRefreshLayout.getChildAt(0).setVisibility(View.VISIBLE);

				// Stored before the button is wired so getStatusView previews against the fetched
				// balance.
				cardBalance	= data.balance;

				// Replaced on each reply; the amount is read from the field at click time, not
				// when the listener is set.
				button.setOnClickListener((l) -> {
					double a = getAmount(fieldValue.getText());
					trackEvent("Recharge", CollectionUtils.mapOf("amount", formatter.format(a)));
					CamiproRechargeRequest req2 =
							new CamiproRechargeRequest.Builder()
									.accountId(accountId)
									.amount(a)
									.build();

					final Bundle bundle = new Bundle();
					bundle.putBoolean("PREVENT_CANCEL", true);

					safeCallOnParent(ValriVikActivity.class, a2 -> a2.performGenericCall(CamiproWorker.class, CamiproServiceClient.RechargeCamiproAccountCall.class, req2, RECHARGE_REQUESTID_KEY, bundle));
				});

				button.setText(getString(R.string.camipro_recharge));

				infoText.setText(getString(R.string.camipro_recharge_infos, formatter.format(cardBalance), getString(R.string.sdk_currency)));

			}
		};

		// Always invalidated so each resume shows the current balance.
		call.invalidateCache();
		subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
		subscriptions.add(call.subscribeToData(o));
	}

	@Override
	public void onResume() {
		super.onResume();
		updateDisplay();
	}

	@Override
	public void onPause() {
		super.onPause();
		pullRefreshLayout.setRefreshing(false);
		// Clearing stops a pending load from touching the views after pause.
		subscriptions.clear();
	}


}
