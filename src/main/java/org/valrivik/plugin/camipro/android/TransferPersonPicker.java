/*
 * Directory search screen used to choose who receives a transfer. From its arguments it takes the
 * directory id, the variant, the account id and the amount. Picking an entry adds it to history
 * and opens CamiproTransferConfirmationFragment with the person's name, id and thumbnail id,
 * forwarding the amount, account and variant unchanged. A RESULT_OK from the confirmation is
 * passed up to the amount screen, and back returns RESULT_CANCELED.
 */
package org.valrivik.plugin.camipro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.plugin.directory.android.DirectoryGenericFragment;
import org.valrivik.plugin.directory.android.DirectoryMainWorker;
import org.valrivik.plugin.directory.thrift.DirectoryEntry;

@SuppressWarnings("unused")
public class TransferPersonPicker extends DirectoryGenericFragment {

    public static final String ARG_TRANSFER_AMOUNT_KEY = "TRANSFER_AMOUNT";
    public static final String ARG_ACCOUNT_ID_KEY = "ACCOUNT_ID";
    public static final String ARG_SEARCH_DIRECTORY_ID_KEY = "ARG_SEARCH_DIRECTORY_ID";
    public static final String ARG_SEARCH_DIRECTORY_VARIANT_KEY = "ARG_SEARCH_DIRECTORY_VARIANT";
    private static final String TRANSFER_CONFIRMATION_REQUESTID_KEY = "TRANSFER_CONFIRMATION_REQUESTID";

    private String transferAmount;
    private String accountId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        directoryId = getArguments().getString(ARG_SEARCH_DIRECTORY_ID_KEY);
        super.onCreate(savedInstanceState);

        variant = getArguments().getString(ARG_SEARCH_DIRECTORY_VARIANT_KEY);
        // The worker is keyed by "directory" and the variant, the same pair the confirmation uses
        // for the thumbnail URI.
        worker = createOrGetWorker(this, DirectoryMainWorker.class, "directory", variant);
        accountId = getArguments().getString(ARG_ACCOUNT_ID_KEY);
        // Kept as the string it arrived as and forwarded without parsing.
        transferAmount = getArguments().getString(ARG_TRANSFER_AMOUNT_KEY);

        safeCallOnParent(ValriVikActivity.class, activity -> activity.setBackButtonInterceptor(() -> {
            sendResultAndFinish(Activity.RESULT_CANCELED, new Intent());
            return true;
        }));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.setupResultHandler(TRANSFER_CONFIRMATION_REQUESTID_KEY, (resultCode, data, extra) -> {
                if (resultCode.intValue() == Activity.RESULT_OK) {
                    // Passes the success upward so the amount screen also finishes; a cancelled
                    // confirmation leaves the picker open.
                    sendResultAndFinish(Activity.RESULT_OK, new Intent());
                }
            });
        });
    }

    @Override
    protected void handlePersonOnClick(DirectoryEntry entry, Boolean isRecent) {
        // Recent-history picks and search picks are tracked under different event names.
        trackEvent(isRecent ? "PickRecentEntry" : "PickEntry", CollectionUtils.mapOf("entryTitle", entry.title, "dirId", directoryId));
        storage.addToHistory(entry);

        safeCallOnParent(ValriVikActivity.class, activity -> {
            Bundle segueData = new Bundle();
            segueData.putString(CamiproTransferConfirmationFragment.ARG_PERSON_NAME_KEY, entry.title);
            segueData.putString(CamiproTransferConfirmationFragment.ARG_PERSON_ID_KEY, entry.id);
            segueData.putString(CamiproTransferConfirmationFragment.ARG_THUMBNAIL_ID_KEY, entry.thumbnailId);
            segueData.putString(CamiproTransferConfirmationFragment.ARG_TRANSFER_AMOUNT_KEY, transferAmount);
            segueData.putString(CamiproTransferConfirmationFragment.ARG_ACCOUNT_ID_KEY, accountId);
            // Stored under this class's key, whose value matches the literal key the confirmation
            // fragment reads.
            segueData.putString(ARG_SEARCH_DIRECTORY_VARIANT_KEY, variant);

            activity.startGenericActivityForResult(CamiproTransferConfirmationFragment.class, segueData, false, false, TRANSFER_CONFIRMATION_REQUESTID_KEY);
        });
    }
}
