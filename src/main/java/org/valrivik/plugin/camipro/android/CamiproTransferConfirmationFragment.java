/*
 * Shows a summary of one credit transfer (recipient picture, name and formatted amount) and sends
 * it when the user taps send. onCreate reads every transfer detail from the fragment arguments, so
 * those arguments must be present; onCreateView fills the layout from the resulting fields.
 * transfer() builds a request from those fields and the optional message, then hands it to the
 * parent activity as a generic call tagged TRANSFER_REQUEST_ID. The handler registered under that
 * id in onActivityCreated receives the reply and either finishes with RESULT_OK or shows an error.
 * A back press finishes with RESULT_CANCELED.
 */
package org.valrivik.plugin.camipro.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.ui.PCSnackBar;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.plugin.camipro.R;
import org.valrivik.plugin.camipro.thrift.CamiproServiceClient;
import org.valrivik.plugin.camipro.thrift.CamiproStatus;
import org.valrivik.plugin.camipro.thrift.CamiproTransferReply;
import org.valrivik.plugin.camipro.thrift.CamiproTransferRequest;

import timber.log.Timber;

@SuppressWarnings("unused")
public class CamiproTransferConfirmationFragment extends ValriVikFragment {

    // Required Arguments
    public static final String ARG_PERSON_ID_KEY = "PERSON_ID";
    public static final String ARG_THUMBNAIL_ID_KEY = "THUMBNAIL_ID";
    public static final String ARG_PERSON_NAME_KEY = "PERSON_NAME";
    /**
     * The amount travels as a string and is parsed with Double.parseDouble in onCreate, so a
     * missing or non-numeric value throws there.
     */
    public static final String ARG_TRANSFER_AMOUNT_KEY = "TRANSFER_AMOUNT";
    public static final String ARG_ACCOUNT_ID_KEY = "ACCOUNT_ID";

    /**
     * Ties the call started in transfer() to the reply handler set up in onActivityCreated; both
     * must use this same id.
     */
    public static final String TRANSFER_REQUEST_ID = "TRANSFER_REQUEST_ID";

    private DecimalFormat formatter;
    private Picasso picasso;

    private double transferAmount;
    private String sourceAccountId;
    private String dstPersonId;
    private String dstPersonThumbId;
    private String dstFullName;
    /**
     * Read with the literal key "ARG_SEARCH_DIRECTORY_VARIANT", the same string
     * TransferPersonPicker uses when it forwards the variant; it selects where the thumbnail is
     * fetched from.
     */
    private String directoryVariant;

    private EditText messageView;

    /**
     * Screen density, kept for converting the placeholder's 2 dp bottom padding to pixels.
     */
    private float density;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The formatter comes from the parent context and is used only to render transferAmount in
        // onCreateView.
        formatter = safeFunctionCallOnParent(GlobalContext.class, context -> context.getMoneyFormatter());

        picasso = getPicasso();

        density = getContext().getResources().getDisplayMetrics().density;

        sourceAccountId = getArguments().getString(ARG_ACCOUNT_ID_KEY);
        // Example: the argument "12.5" becomes 12.5 here and is sent as is in the request.
        transferAmount = Double.parseDouble(getArguments().getString(ARG_TRANSFER_AMOUNT_KEY));

        dstPersonId = getArguments().getString(ARG_PERSON_ID_KEY);
        dstPersonThumbId = getArguments().getString(ARG_THUMBNAIL_ID_KEY);
        dstFullName = getArguments().getString(ARG_PERSON_NAME_KEY);
        directoryVariant = getArguments().getString("ARG_SEARCH_DIRECTORY_VARIANT");

        // Back is turned into a RESULT_CANCELED finish; the picker that opened this screen only
        // reacts to RESULT_OK, so it stays open for another choice.
        safeCallOnParent(ValriVikActivity.class, activity -> activity.setBackButtonInterceptor(() -> {
            sendResultAndFinish(Activity.RESULT_CANCELED, new Intent());
            return true;
        }));

        // Resizes the window when the keyboard opens, so the message field and the send button
        // stay reachable while typing.
        safeCallOnParent(ValriVikActivity.class, activity -> activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        safeCallOnParent(ValriVikActivity.class, activity -> {
            // Registered per activity under TRANSFER_REQUEST_ID; only replies to calls started
            // with that id reach this handler.
            activity.setupGenericCallHandler(TRANSFER_REQUEST_ID, new ValriVikFragment.GenericCallHandler<CamiproTransferReply>() {
                @Override
                public void onResponse(final Bundle bundle, final CamiproTransferReply reply) {
                    View rootView = getView();
                    // The reply can arrive after the view is gone; in that case nothing is shown
                    // and the problem is only logged.
                    if (rootView != null) {
                        if (reply.status == CamiproStatus.OK) {
                            PCSnackBar.make(
                                    getContext(),
                                    rootView,
                                    R.string.sdk_done,
                                    BaseTransientBottomBar.LENGTH_SHORT
                            ).show();
                            // The 910 ms delay lets the "done" snackbar show before finishing.
                            // RESULT_OK is then passed on by the picker, and the amount screen
                            // finishes as well, closing the whole flow.
                            rootView.postDelayed(
                                    () -> sendResultAndFinish(
                                            Activity.RESULT_OK,
                                            new Intent()
                                    ),
                                    910L
                            );
                        } else {
                            // A server-supplied message is shown as it is; without one, a generic
                            // retry snackbar is shown instead.
                            if (reply.errorMessage != null) {
                                showLegitimateErrorSnackBar(reply.errorMessage);
                            } else {
                                showErrorRetrySnackBar(null);
                            }
                        }
                    } else {
                        Timber.e(new RuntimeException("Could not get a root view in CamiproTransferConfirmationFragment"));
                    }
                }
            });
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        safeCallOnParent(ValriVikActivity.class, activity -> activity.getSupportActionBar().setTitle(R.string.camipro_transfer_confirmation));
        View root = inflater.inflate(R.layout.camipro_2_transfer_summary, container, false);

        setPicture(root);

        TextView currencyText = (TextView) root.findViewById(R.id.camipro_2_transfer_amount_currency);
        currencyText.setText(getString(R.string.sdk_currency));

        TextView amountText = (TextView) root.findViewById(R.id.camipro_2_transfer_amount);
        amountText.setText(formatter.format(transferAmount));

        TextView fullNameText = (TextView) root.findViewById(R.id.camipro_2_transfer_fullname);
        fullNameText.setText(dstFullName);

        messageView = root.findViewById(R.id.camipro_2_transfer_message);
        messageView.setOnClickListener(view -> trackEvent("SetMessage", null));
        // Turning off horizontal scrolling and lifting the line limit lets a long message wrap
        // across lines instead of scrolling sideways.
        messageView.setHorizontallyScrolling(false);
        messageView.setMaxLines(Integer.MAX_VALUE);

        MaterialButton sendButton = root.findViewById(R.id.camipro_2_transfer_send);
        sendButton.setOnClickListener(view -> transfer());

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String provideScreenName() {
        return "/camipro/transfer/confirmation";
    }

    private void transfer() {
        // The amount is logged as a string concatenation, e.g. 12.5 becomes "12.5".
        trackEvent("Send", CollectionUtils.mapOf("amount", "" + this.transferAmount));
        safeCallOnParent(ValriVikActivity.class, activity -> {
            String message = messageView.getText().toString();
            // An empty message is sent as null, so an untouched field adds no message to the
            // transfer.
            CamiproTransferRequest request = new CamiproTransferRequest.Builder()
                    .accountId(sourceAccountId)
                    .personId(dstPersonId)
                    .amount(transferAmount)
                    .message(message.isEmpty() ? null : message)
                    .build();
            Bundle killerAppInfos = new Bundle();
            // The extras bundle carries PREVENT_CANCEL set to true and is passed to
            // performGenericCall together with the request id.
            killerAppInfos.putBoolean("PREVENT_CANCEL", true);
            activity.performGenericCall(CamiproWorker.class, CamiproServiceClient.TransferCamiproCreditsCall.class, request, TRANSFER_REQUEST_ID, killerAppInfos);
        });
    }

    private void setPicture(View root) {
        final CardView pictureCard = root.findViewById(R.id.camipro_2_transfer_picture_card);
        final ImageView picture = root.findViewById(R.id.camipro_2_transfer_picture);
        // The layout's width is used as both resize dimensions, so it must be a fixed pixel size
        // for the square crop.
        final int defaultPictureSize = picture.getLayoutParams().width;

        // The placeholder look is set before loading and is undone only when the real picture
        // arrives.
        setPlaceHolderSettings(picture);

        // Example: the thumbnail query asks the "directory" service, in the given variant, for
        // action get_thumbnail, this id and size LARGE.
        final Uri uri = buildPicassoRawUri("directory", directoryVariant)
                .appendQueryParameter("action", "get_thumbnail")
                .appendQueryParameter("id", dstPersonThumbId)
                .appendQueryParameter("size", "LARGE")
                .build();
        picasso
                .load(uri)
                .placeholder(R.drawable.sdk_person)
                .error(R.drawable.sdk_person)
                .centerCrop()
                .resize(defaultPictureSize, defaultPictureSize)
                .into(picture, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Only a loaded thumbnail gets full scale, no padding and a white card; on
                        // error the default person icon keeps the reduced placeholder look.
                        setPictureSettings(pictureCard, picture);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    private void setPictureSettings(CardView pictureCard, ImageView picture) {
        pictureCard.setCardBackgroundColor(Color.WHITE);
        picture.setScaleX(1);
        picture.setScaleY(1);
        picture.setPadding(0, 0, 0, 0);
    }

    private void setPlaceHolderSettings(ImageView picture) {
        picture.setScaleX(0.6f);
        picture.setScaleY(0.6f);
        // Shrinks the default icon to 60% and adds 2 dp of bottom padding, converted to pixels
        // with the stored density.
        picture.setPadding(0, 0, 0, DisplayUtils.dp2px(density, 2));
    }
}
