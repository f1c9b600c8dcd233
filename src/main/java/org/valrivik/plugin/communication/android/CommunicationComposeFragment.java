/*
 * Provides an editor screen for a draft message. It loads the draft by message id from the
 * communication service, then keeps the user's edits in a GetDraftResponseState attached to the
 * returned response wrapper. Five fixed cells (from, to, subject, message, attachments) are
 * rendered in a RecyclerView, and their binders both read from and write to that shared state.
 * Recipient search goes through a directory worker that is created only once the draft has loaded.
 * Saving turns the state into a save request sent through the hosting activity, flagged as send,
 * close or delete; the activity finishes when the reply is OK. Files are picked with a content
 * chooser, uploaded by a separate upload fragment, and added to the state when that fragment
 * returns its result.
 */
package org.valrivik.plugin.communication.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.io.ServerResponseWrapper;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.FileUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.communication.R;
import org.valrivik.plugin.communication.android.utils.GetDraftResponseState;
import org.valrivik.plugin.communication.thrift.CommAttachment;
import org.valrivik.plugin.communication.thrift.CommGetMessageReply;
import org.valrivik.plugin.communication.thrift.CommGetMessageRequest;
import org.valrivik.plugin.communication.thrift.CommSaveMessageRequest;
import org.valrivik.plugin.communication.thrift.CommStatusCode;
import org.valrivik.plugin.communication.thrift.CommStatusReply;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient;
import org.valrivik.plugin.directory.android.DirectoryMainWorker;
import org.valrivik.plugin.directory.thrift.DirectoryEntry;
import org.valrivik.plugin.directory.thrift.DirectorySearchRequest2;
import org.valrivik.plugin.directory.thrift.DirectorySearchResponse2;
import org.valrivik.plugin.directory.thrift.DirectoryServiceClient;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class CommunicationComposeFragment extends ValriVikFragment {

    /**
     * These constants are both the adapter's item values and its view types, because the view type
     * mapper set in onCreateView is the identity function.
     */
    private final static int CELL_TYPE_FROM = 1;
    private final static int CELL_TYPE_TO = 2;
    private final static int CELL_TYPE_SUBJECT = 3;
    private final static int CELL_TYPE_MESSAGE = 4;
    private final static int CELL_TYPE_ATTACHMENT = 5;

    /**
     * These request ids link the handlers registered in onActivityCreated to the calls started in
     * saveMessage, the attach menu item and uploadFile, so each id must match on both sides.
     */
    private final static String SAVE_DRAFT_REQUEST_ID = "SAVE_DRAFT_REQUEST_ID";
    private final static String PICK_FILE_REQUEST_ID = "PICK_FILE_REQUEST_ID";
    private final static String UPLOAD_FILE_REQUEST_ID = "UPLOAD_FILE_REQUEST_ID";

    /**
     * onCreate reads this argument key, but an "id" query parameter on a DATA_URI argument takes
     * precedence over it.
     */
    private final static String ARG_MESSAGE_ID = "MESSAGE_ID";

    private CommunicationMainWorker worker = null;
    private DirectoryMainWorker directoryWorker = null;

    /**
     * Searches and draft loads use separate subscription groups, so starting a new search cancels
     * only earlier searches and a reload cancels only earlier loads; onPause clears both.
     */
    private CompositeSubscription directorySearchSubscriptions = new CompositeSubscription();
    private CompositeSubscription getDraftSubscriptions = new CompositeSubscription();

    private RecyclerView recyclerView = null;
    private ColorfulSwipeRefreshLayout pullRefreshLayout;
    private DirectoryAdapter addresseeSearchAdapter;
    private ChipGroup addresseesChipGroup;
    private String messageId;
    /**
     * This stays null until the first draft reply arrives. The cell binders, saveMessage and the
     * back interceptor all read it, and its state object holds every edit the user makes.
     */
    private ServerResponseWrapper<CommGetMessageReply, GetDraftResponseState> responseWrapper;

    /**
     * Starts the generic activity that hosts this fragment, passing the message id under
     * ARG_MESSAGE_ID for onCreate to read.
     */
    public static void openEditor(ValriVikFragment fragment, String messageId) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_MESSAGE_ID, messageId);
        fragment.safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.startGenericActivity(CommunicationComposeFragment.class, bundle, false, false);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // messageId stays null if neither the argument nor the URI query parameter supplies it.
        messageId = args.getString(ARG_MESSAGE_ID);
        Uri dataUri = CastUtils.getParcelable(args, "DATA_URI", Uri.class);
        if (dataUri != null) {
            String queryId = dataUri.getQueryParameter("id");
            if (queryId != null) {
                messageId = queryId;
            }
        }
        worker = createOrGetWorker(this, CommunicationMainWorker.class);

        // trap back pressed to back up all changes
        safeCallOnParent(ValriVikActivity.class, activity -> {
            // Until the draft has loaded, the interceptor returns false so the normal back
            // behaviour runs. After that it consumes the press and saves with CLOSE; the screen
            // only closes later, when the SAVE_DRAFT handler sees an OK status.
            activity.setBackButtonInterceptor(() -> {
                if (responseWrapper == null) {
                    return false;
                } else {
                    saveMessage(MessageAction.CLOSE);
                    return true;
                }
            });
        });
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getContext());
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        // Swipe gestures are disabled; the layout serves only as a loading indicator, wired to the
        // draft call in updateDisplay.
        pullRefreshLayout.setEnabled(false);
        pullRefreshLayout.addView(recyclerView);

        RecyclerAdapter adapter = new RecyclerAdapter();

        // From
        {
            // Every binder dereferences responseWrapper; this holds because the items are set in
            // updateDisplay's onNext only after responseWrapper has been assigned.
            CellDefiner<Integer> definer = new CellDefiner<>(Baker.of(R.layout.communication_compose_from), (type, view) -> {
                TextView textView = view.findViewById(R.id.communication_compose_from);
                textView.setText(responseWrapper.getWrappedResponse().senderId);
            });
            adapter.setCellDefinerForType(CELL_TYPE_FROM, definer);
        }

        // Subject
        {
            CellDefiner<Integer> definer = new CellDefiner<>(Baker.of(R.layout.communication_compose_subject), (type, view) -> {
                TextInputEditText input = view.findViewById(R.id.communication_compose_subject);
                // setText runs before the watcher check. On the first bind it fills the field
                // without any listener attached; on later rebinds the existing watcher fires and
                // writes the same value back to the state.
                input.setText(responseWrapper.getState().getSubject());
                // The tag marks that a watcher is already attached, so rebinding a recycled view
                // does not stack a second watcher that would write to the state twice.
                if (input.getTag() == null) {
                    TextWatcher listener = createListener(s -> {
                        responseWrapper.getState().setSubject(s);
                    });
                    input.setTag(listener);
                    input.addTextChangedListener(listener);
                }
            });
            adapter.setCellDefinerForType(CELL_TYPE_SUBJECT, definer);
        }

        // Message
        {
            CellDefiner<Integer> definer = new CellDefiner<>(Baker.of(R.layout.communication_compose_message), (type, view) -> {
                TextInputEditText input = view.findViewById(R.id.communication_compose_message);
                input.setText(responseWrapper.getState().getBody());
                if (input.getTag() == null) {
                    TextWatcher textListener = createListener(s -> responseWrapper.getState().setBody(s));
                    input.setTag(textListener);
                    input.addTextChangedListener(textListener);
                }
            });
            adapter.setCellDefinerForType(CELL_TYPE_MESSAGE, definer);
        }

        // To
        {
            CellDefiner<Integer> definer = new CellDefiner<>(Baker.of(R.layout.communication_compose_to), (type, view) -> {
                ProgressBar progressBar = view.findViewById(R.id.communication_compose_progress_bar);
                // The field is reassigned on every bind, and the chips are rebuilt from the
                // state's directory entries. The chip group therefore always mirrors that list,
                // and saveMessage and search filtering read from it.
                addresseesChipGroup = view.findViewById(R.id.communication_compose_chip_group);
                addresseesChipGroup.removeAllViews();
                for (DirectoryEntry directoryEntry: responseWrapper.getState().getDirectoryEntries()) {
                    addresseesChipGroup.addView(new DirectoryChip(getContext(), directoryEntry));
                }
                // A fresh suggestion adapter is created on every bind. searchForAddressee and the
                // suggestion click use the field, so results always go to the adapter of the most
                // recently bound view.
                addresseeSearchAdapter = new DirectoryAdapter(getContext(), new ArrayList<>());
                MaterialAutoCompleteTextView editText = view.findViewById(R.id.communication_compose_search);
                ThemeUtils.tintTextViewAccent(getContext(), editText);
                editText.setText(responseWrapper.getState().getAddresseeSearchQuery());
                editText.setAdapter(addresseeSearchAdapter);
                if (editText.getTag() == null) {
                    TextWatcher textListener = createListener(s -> {
                        responseWrapper.getState().setAddresseeSearchQuery(s);
                        // An empty query starts no search, so the last results stay in the
                        // suggestion adapter.
                        if(!s.isEmpty()) {
                            searchForAddressee(progressBar);
                        }
                    });
                    editText.setTag(textListener);
                    editText.addTextChangedListener(textListener);
                }
            });
            adapter.setCellDefinerForType(CELL_TYPE_TO, definer);
        }

        // Attachments
        {
            // This cell builds a FlexboxLayout in code with wrapping rows and rebuilds its
            // children from the state's attachments on each bind.
            CellDefiner<Integer> definer = new CellDefiner<>(parent -> new FlexboxLayout(getContext()), (type, view) -> {
                FlexboxLayout layout = (FlexboxLayout) view;
                layout.setFlexWrap(FlexWrap.WRAP);
                layout.removeAllViews();
                for (CommAttachment attachment: responseWrapper.getState().getAttachments()) {
                    LinearLayout file = (LinearLayout) getLayoutInflater().inflate(R.layout.sdk_2_file_layout, null);
                    ((TextView)file.findViewById(R.id.sdk_2_file_name)).setText(attachment.name);
                    file.findViewById(R.id.sdk_2_file_remove).setOnClickListener(v -> {
                        trackEvent("RemoveFile", CollectionUtils.mapOf("messageId", messageId));
                        // The attachment is removed from the state first, and the whole list is
                        // then rebound so the attachment cell redraws from the updated state.
                        responseWrapper.getState().getAttachments().remove(attachment);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    });
                    file.setOnClickListener(v -> {
                        String variant = safeFunctionCallOnParent(ValriVikActivity.class, activity -> {
                            return activity.getVariant();
                        });
                        // The download link is a platform URI for the "communication" plugin and
                        // the activity's variant, calling fileOverRaw with action
                        // download_attachment and the attachment id; the activity then opens it.
                        Map<String, String> params = new HashMap<>();
                        params.put("action", "download_attachment");
                        params.put("id", attachment.id);
                        safeCallOnParent(ValriVikActivity.class, activity -> {
                            String url = ClientUriUtils.createPlatformUri(getContext(), "communication", variant, "fileOverRaw", params);
                            activity.openUrl(url);
                        });
                    });
                    layout.addView(file);
                }
            });
            adapter.setCellDefinerForType(CELL_TYPE_ATTACHMENT, definer);
        }

        // This identity mapper makes each Integer item its own view type, for example CELL_TYPE_TO
        // (2) selects the To definer.
        adapter.setViewTypeMapper((Function<Integer, Integer>) type -> type);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        safeCallOnParent(ValriVikActivity.class, activity -> activity.getSupportActionBar().setTitle(""));
        return pullRefreshLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        safeCallOnParent(ValriVikActivity.class, activity -> {
            // The call to save the draft
            activity.setupGenericCallHandler(SAVE_DRAFT_REQUEST_ID, new GenericCallHandler<CommStatusReply>() {
                @Override
                public void onResponse(Bundle resultData, CommStatusReply receivedObject) {
                    if (receivedObject.status == CommStatusCode.OK) {
                        activity.finish();
                    } else {
                        if (receivedObject.errorMessage != null) {
                            showLegitimateErrorSnackBar(receivedObject.errorMessage);
                        } else {
                            showErrorRetrySnackBar(null);
                        }
                    }
                }
            });

            // The call to select a file
            activity.setupResultHandler(PICK_FILE_REQUEST_ID, (resultCode, requestIntent, data) -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The MIME type, taken from the file attributes with null treated as empty, is
                    // used only for the tracking event; the upload itself receives just the URI.
                    String mimeType = StringUtils.treatNullAsEmpty(FileUtils.getFileAttributes(getContext(), data.getData()).getValue2());
                    trackEvent("UploadFile", CollectionUtils.mapOf("messageId", messageId, "mimeType", mimeType));
                    uploadFile(data.getData());
                }
            });

            // The call to upload a file
            activity.setupResultHandler(UPLOAD_FILE_REQUEST_ID, (resultCode, requestIntent, data) -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The retry counter starts at 0 because this result can arrive before the
                    // resumed screen has reloaded the draft and set responseWrapper again.
                    onFileUploaded(CastUtils.getParcelableExtra(data, "ATTACHMENT_EXTRA", CommAttachment.class), 0);
                }
            });
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The draft is reloaded on every resume. When the returned wrapper already carries a state
        // it is reused, otherwise a fresh state is built from the reply.
        updateDisplay();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing cancels any in-flight search or draft load while the screen is paused.
        directorySearchSubscriptions.clear();
        getDraftSubscriptions.clear();
    }

    /**
     * For when the user types into the "Recipients / To" tab.
     * Starts a search with the current value of the field.
     */
    private void searchForAddressee(ProgressBar loadingIndicator) {
        // The directory worker is created only in the draft load's onNext, so a search typed
        // before the first load is dropped.
        if (directoryWorker == null) {
            return;
        }
        // Earlier searches are cancelled so that only the latest query's response fills the
        // suggestion adapter.
        directorySearchSubscriptions.clear();
        DirectorySearchRequest2 request = new DirectorySearchRequest2.Builder()
                .directoryId(responseWrapper.getWrappedResponse().addresseeSearchDirectoryId)
                .query(responseWrapper.getState().getAddresseeSearchQuery())
                .build();
        ObservableThriftCall<DirectorySearchResponse2> send = directoryWorker.methodCall(DirectoryServiceClient.SearchGenericDirectoryCall.class, request);
        RequestObserver<DirectorySearchResponse2> sendObserver = new RequestObserver<DirectorySearchResponse2>() {
            @Override
            public void onErrorRetry() {
                searchForAddressee(loadingIndicator);
            }

            @Override
            public void onEmit(DirectorySearchResponse2 response) {
                // The suggestions are replaced with the server results, and entries already shown
                // as chips are then removed. Removal relies on DirectoryEntry equality, so a
                // selected recipient is not offered again.
                addresseeSearchAdapter.clear();
                addresseeSearchAdapter.addAll(response.results);
                for (int i = 0; i < addresseesChipGroup.getChildCount(); i++) {
                    addresseeSearchAdapter.remove(((DirectoryChip)addresseesChipGroup.getChildAt(i)).directoryEntry);
                }
                addresseeSearchAdapter.notifyDataSetChanged();
            }
        };
        // The progress bar of the To cell follows the call's working state.
        directorySearchSubscriptions.add(send.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(loadingIndicator)));
        directorySearchSubscriptions.add(send.subscribeToData(sendObserver));
    }

    /**
     * Get the draft data and display it.
     */
    private void updateDisplay() {
        // Any earlier load is cancelled so that two replies cannot overwrite responseWrapper in an
        // unpredictable order.
        getDraftSubscriptions.clear();
        CommGetMessageRequest request = new CommGetMessageRequest.Builder()
                .messageId(messageId)
                .build();
        ObservableThriftCall<CommGetMessageReply> send = worker.methodCall(CommunicationServiceClient.GetMessageCall.class, request);
        RequestObserver<CommGetMessageReply> sendObserver = new RequestObserver<CommGetMessageReply>() {
            @Override
            public void onErrorRetry() {
                updateDisplay();
            }

            @Override
            public void onNext(ServerResponseWrapper<CommGetMessageReply, ?> response) {
                super.onNext(response);
                RecyclerAdapter recyclerAdapter = ((RecyclerAdapter) recyclerView.getAdapter());
                // This cast gives the wrapper a typed state, because the state slot carries the
                // form edits between reloads.
                responseWrapper = (ServerResponseWrapper<CommGetMessageReply, GetDraftResponseState>) response;
                if (responseWrapper.getState() == null) {
                    responseWrapper.setState(new GetDraftResponseState(responseWrapper.getWrappedResponse()));
                }
                // The directory worker is created for the variant named in the reply;
                // searchForAddressee needs it and returns early until it exists.
                directoryWorker = createOrGetWorker(CommunicationComposeFragment.this, DirectoryMainWorker.class, "directory", responseWrapper.getWrappedResponse().addresseeSearchDirectoryVariant);
                // The cells always appear in this fixed order: from, to, subject, message,
                // attachments.
                List<Integer> items = new ArrayList<>();
                items.add(CELL_TYPE_FROM);
                items.add(CELL_TYPE_TO);
                items.add(CELL_TYPE_SUBJECT);
                items.add(CELL_TYPE_MESSAGE);
                items.add(CELL_TYPE_ATTACHMENT);
                recyclerAdapter.setItems(items);
                recyclerAdapter.notifyDataSetChanged();
                // The options menu is rebuilt once the draft has loaded.
                safeCallOnParent(ValriVikActivity.class, activity -> activity.invalidateOptionsMenu());
            }
        };
        getDraftSubscriptions.add(send.subscribeToData(sendObserver));
        getDraftSubscriptions.add(send.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
    }

    /**
     * Save the draft
     * @param action The action to run as side-effect of the saving.
     */
    private void saveMessage(final MessageAction action) {
        safeCallOnParent(ValriVikActivity.class, activity -> {
            // Any draft load in flight is cancelled so that it cannot replace responseWrapper
            // while the save request is being built from it.
            getDraftSubscriptions.clear();
            // Recipients are read from the chips of the bound To cell rather than from the state
            // list. The Set collapses duplicate ids, so two chips for id "a" send a single "a".
            Set<String> addresseesIds = new HashSet<>();
            for (int i = 0; i < addresseesChipGroup.getChildCount(); i++) {
                addresseesIds.add(((DirectoryChip)addresseesChipGroup.getChildAt(i)).directoryEntry.id);
            }
            final GetDraftResponseState formData = responseWrapper.getState();
            final CommSaveMessageRequest.Builder builder = new CommSaveMessageRequest.Builder()
                    .messageId(messageId)
                    .language(responseWrapper.getWrappedResponse().language)
                    .title(formData.getSubject())
                    .body(formData.getBody().replace("\n", "<br>"))
                    .recipients(addresseesIds)
                    .attachmentIds(formData.getAttachments().stream().map(obj -> obj.id).collect(Collectors.toList()));
            // Each action sets exactly one flag on the request; the same SAVE_DRAFT handler
            // finishes the activity on an OK reply whichever action was taken.
            switch (action) {
                case SEND:
                    builder.sendMessage(true);
                    break;
                case CLOSE:
                    builder.closedDraft(true);
                    break;
                case DELETE:
                    builder.deleteMessage(true);
                    break;
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean("PREVENT_CANCEL", true);
            activity.performGenericCall(CommunicationMainWorker.class, CommunicationServiceClient.SaveMessageCall.class, builder.build(), SAVE_DRAFT_REQUEST_ID, bundle);
        });
    }

    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        List<Consumer<MenuItem>> items = new ArrayList<>();
        // The attach item is added only when the "enable_attachments" string parses as true.
        // Boolean.parseBoolean accepts only "true" in any case, and null or any other text gives
        // false.
        if (Boolean.parseBoolean(getString("enable_attachments"))) {
            items.add(menuItem -> {
                menuItem.setIcon(R.drawable.sdk_attachement);
                menuItem.setTitle(R.string.communication_attach_file);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setOnMenuItemClickListener(item -> {
                    Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                    // The chooser accepts any MIME type; its result comes back to the PICK_FILE
                    // handler registered in onActivityCreated.
                    chooseFile.setType("*/*");
                    safeCallOnParent(ValriVikActivity.class, activity -> {
                        activity.startActivityForResult(chooseFile, PICK_FILE_REQUEST_ID);
                    });
                    return true;
                });
            });
        }
        // The menu order is: attach (when enabled), then the superclass items, then send, then
        // delete.
        items.addAll(super.getOptionsMenuItems());
        items.add(menuItem -> {
            menuItem.setIcon(R.drawable.sdk_send);
            menuItem.setTitle(R.string.sdk_send);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setOnMenuItemClickListener(item -> {
                trackEvent("SendDraft", CollectionUtils.mapOf("messageId", messageId));
                saveMessage(MessageAction.SEND);
                return true;
            });
        });
        items.add(menuItem -> {
            menuItem.setTitle(R.string.communication_delete_draft);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menuItem.setOnMenuItemClickListener(item -> {
                trackEvent("DeleteDraft", CollectionUtils.mapOf("messageId", messageId));
                saveMessage(MessageAction.DELETE);
                return true;
            });
        });
        return items;
    }

    @Override
    protected String provideScreenName() {
        return "/communication/compose";
    }

    @Override
    protected Map<String, String> provideScreenParams() {
        return CollectionUtils.mapOf("messageId", messageId);
    }

    private enum MessageAction {
        SEND, DELETE, CLOSE
    }

    /**
     * Only onTextChanged forwards text, passing the field's full content after the change. For
     * example, typing "b" after "a" passes "ab", which the consumer stores in the state.
     */
    private TextWatcher createListener(Consumer<String> onTextChanged) {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                onTextChanged.accept(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }

    /**
     * Each chip carries its directory entry so that saveMessage and the search filter can read the
     * entry back. Its close icon removes the entry from both the state list and the chip group.
     */
    private class DirectoryChip extends Chip {
        public final DirectoryEntry directoryEntry;

        public DirectoryChip(Context context, DirectoryEntry directoryEntry) {
            super(context);
            this.directoryEntry = directoryEntry;
            setText(directoryEntry.title);
            setCloseIconVisible(true);
            setEllipsize(TextUtils.TruncateAt.END);
            setOnCloseIconClickListener(v -> {
                responseWrapper.getState().getDirectoryEntries().remove(directoryEntry);
                trackEvent("RemovedAddress", CollectionUtils.mapOf("addressId", directoryEntry.id));
                addresseesChipGroup.removeView(this);
            });
        }
    }

    /**
     * The adapter is backed by the list passed to the constructor, which ArrayAdapter's clear,
     * addAll and remove modify. Its filter returns that list unchanged, because the server has
     * already matched the query.
     */
    private class DirectoryAdapter extends ArrayAdapter<DirectoryEntry> implements Filterable {

        List<DirectoryEntry> directoryEntries;
        Context context;

        public DirectoryAdapter(@NonNull Context context, List<DirectoryEntry> objects) {
            super(context, R.layout.communication_message_entry, objects);
            this.directoryEntries = objects;
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused when offered; every field is set again below so that no old
            // entry's data remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.communication_message_entry, parent, false);
            }
            DirectoryEntry thisEntry = getItem(position);
            ((TextView)convertView.findViewById(R.id.communication_post_title)).setText(thisEntry.title);
            ((TextView)convertView.findViewById(R.id.communication_post_sender)).setText(thisEntry.subtitle);
            convertView.findViewById(R.id.communication_post_date).setVisibility(View.GONE);
            // Selecting a suggestion adds it to the state and to the chip group, then removes it
            // from the suggestions so it cannot be picked twice from the same list.
            convertView.setOnClickListener(v -> {
                trackEvent("SelectedAddress", CollectionUtils.mapOf("addressId", thisEntry.id));
                responseWrapper.getState().getDirectoryEntries().add(thisEntry);
                addresseesChipGroup.addView(new DirectoryChip(getContext(), thisEntry));
                addresseeSearchAdapter.remove(thisEntry);
                addresseeSearchAdapter.notifyDataSetChanged();
            });
            return convertView;
        }

        @NonNull
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A non-empty result refreshes the dropdown; an empty one invalidates the
                    // adapter.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // The constraint is ignored, so the dropdown shows every entry the last search
                    // returned, whatever text is typed.
                    filterResults.values = directoryEntries;
                    filterResults.count = directoryEntries.size();
                    return filterResults;
                }
            };
        }
    }

    /**
     * The upload fragment receives the message id and file URI; its result comes back under
     * UPLOAD_FILE_REQUEST_ID and is handled by onFileUploaded.
     */
    private void uploadFile(Uri fileUri) {
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE_ID_KEY", messageId);
        bundle.putParcelable("FILE_URI_KEY", fileUri);
        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.startGenericActivityForResult(CommunicationFileUploadFragment.class, bundle, true, true, UPLOAD_FILE_REQUEST_ID);
        });
    }

    /**
     * When the draft or the list is not ready yet, this logs and retries itself every 100 ms on
     * the main looper, with i counting attempts (the third retry logs "#2"). Once both are set, it
     * adds the attachment to the state and rebinds the list.
     */
    private void onFileUploaded(CommAttachment attachment, int i) {
        if (responseWrapper == null || recyclerView == null) {
            Timber.e(new RuntimeException("We had to wait #" + i));
            new Handler(Looper.getMainLooper()).postDelayed(() -> onFileUploaded(attachment, i + 1), 100);
        } else {
            responseWrapper.getState().getAttachments().add(attachment);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

}
