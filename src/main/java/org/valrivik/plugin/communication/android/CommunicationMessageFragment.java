/*
 * Shows one message thread as rows in a RecyclerView wrapped in a swipe-refresh layout, built from
 * the GetMessageResponseState held in mResponseWrapper. onResume calls getMessageInfo, which
 * fetches the thread through the worker; the first response builds the rows with
 * rebuildRecyclerItems. Binding a progress-bar row starts fetchMessageBody, and when that download
 * emits, the list is rebuilt so the blob file now on disk shows as a body row. Header taps change
 * expand and collapse flags stored on each MessageWrapper. Menu actions send a status change whose
 * reply, handled by the handler registered in onActivityCreated, refreshes the folder and leaves
 * the screen; onPause clears both subscription sets.
 */
package org.valrivik.plugin.communication.android;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.valrivik.platform.android.core.GenericCallFragment;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikWebView;
import org.valrivik.platform.android.io.ObservableRawCall;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.io.ServerResponseWrapper;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.RecyclerViewMarginDecorator;
import org.valrivik.platform.android.utils.ButtonUtils;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.HtmlUtils;
import org.valrivik.platform.android.utils.IOUtils;
import org.valrivik.platform.android.utils.LocalDateUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.platform.android.utils.TrackingProgressOption;
import org.valrivik.plugin.communication.R;
import org.valrivik.plugin.communication.android.io.DownloadMessageCall;
import org.valrivik.plugin.communication.android.utils.GetMessageResponseState;
import org.valrivik.plugin.communication.thrift.CommButtonStyle;
import org.valrivik.plugin.communication.thrift.CommEntryIdRequest;
import org.valrivik.plugin.communication.thrift.CommMessageFolder;
import org.valrivik.plugin.communication.thrift.CommMessagePropertiesRequest;
import org.valrivik.plugin.communication.thrift.CommMessageReply;
import org.valrivik.plugin.communication.thrift.CommMessageStatus;
import org.valrivik.plugin.communication.thrift.CommStatusReply;
import org.valrivik.plugin.communication.thrift.CommTappableText;
import org.valrivik.plugin.communication.thrift.CommThumbnailStyle;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class CommunicationMessageFragment extends ValriVikFragment {

    /**
     * View-type ids that setViewTypeMapper reads from RecyclerItem.cellType. The header binder is
     * the one passed to the RecyclerAdapter constructor; the other types are registered with
     * setCellDefinerForType.
     */
    private static final int CELL_TYPE_MESSAGE_HEADER = 0;
    private static final int CELL_TYPE_MESSAGE_BODY = 1;
    private static final int CELL_TYPE_MESSAGE_INFO = 2;
    private static final int CELL_TYPE_PROGRESS_BAR = 3;
    private static final int CELL_TYPE_MESSAGE_BUTTONS = 4;
    private static final int CELL_TYPE_MESSAGE_TITLE = 5;
    private static final int CELL_TYPE_SEPARATOR = 6;

    /**
     * Argument keys written by openMessage and read back in onCreate.
     */
    private static final String ARG_MESSAGE_ID = "MESSAGE_ID";
    private static final String ARG_WAS_READ = "WAS_READ";

    /**
     * Links the performGenericCall in changeMessageStatus to the reply handler registered under
     * the same key in onActivityCreated.
     */
    private static final String REQUEST_KEY_CHANGE_STATUS = "CHANGE_STATUS";

    private CommunicationMainWorker mWorker;
    /**
     * Kept apart from the body set so that starting a new body download clears only the previous
     * download, and refetching the info clears only the previous info request; onPause clears
     * both.
     */
    private final CompositeSubscription mMessageInfoSubscriptions = new CompositeSubscription();
    private final CompositeSubscription mMessageBodySubscriptions = new CompositeSubscription();
    /**
     * Filled in onCreate, where the "id" query parameter of a DATA_URI argument wins over the
     * ARG_MESSAGE_ID argument.
     */
    private String mMessageId = null;
    /**
     * False when the message was unread on opening; then the first response also fires a folder
     * refresh.
     */
    private boolean mWasRead = false;

    private Picasso mPicasso;

    /**
     * Latest thread response, with its state holding the per-message collapsed and info-expanded
     * flags the cells read and toggle. Stays null until the first onNext, so getOptionsMenuItems
     * checks it before use.
     */
    private ServerResponseWrapper<CommMessageReply, GetMessageResponseState> mResponseWrapper;

    private ColorfulSwipeRefreshLayout mPullRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Plain-text snippets keyed by body blob id, filled by getAndCacheMessageSnippet only after a
     * successful read.
     */
    private HashMap<String, String> mBlobIdMessageSnippetMap = new HashMap<>();

    /**
     * One list row. messageWrapper is set for header, info, body and progress rows, buttons only
     * for button rows, and title only for the title row; separators carry nothing.
     */
    private static class RecyclerItem {
        public final int cellType;
        public GetMessageResponseState.MessageWrapper messageWrapper;
        public List<CommTappableText> buttons;
        public String title;

        public RecyclerItem(int cellType, GetMessageResponseState.MessageWrapper messageWrapper, List<CommTappableText> buttons, String title) {
            this.cellType = cellType;
            this.messageWrapper = messageWrapper;
            this.buttons = buttons;
            this.title = title;
        }

        public RecyclerItem(int cellType, GetMessageResponseState.MessageWrapper messageWrapper, List<CommTappableText> buttons) {
            this(cellType, messageWrapper, buttons, null);
        }
    }

    /**
     * Starts this fragment in a generic activity. A READ status stores WAS_READ true, and any
     * other status, null included, stores false.
     */
    public static void openMessage(ValriVikFragment fragment, String messageId, CommMessageStatus status) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE_ID, messageId);
        args.putBoolean(ARG_WAS_READ, status == CommMessageStatus.READ);

        fragment.safeCallOnParent(ValriVikActivity.class, a -> a.startGenericActivity(CommunicationMessageFragment.class, args, false, false));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The worker is created or reused through ValriVikFragment, and every server call in this
        // class goes through it.
        mWorker = ValriVikFragment.createOrGetWorker(this, CommunicationMainWorker.class);

        mPicasso = getPicasso();

        Bundle b = getArguments();
        // A deep-link URI, when present, supplies the message id ahead of the plain argument read
        // below.
        Uri dataUri = CastUtils.getParcelable(b, "DATA_URI", Uri.class);
        if (dataUri != null && dataUri.getQueryParameter("id") != null) {
            mMessageId = dataUri.getQueryParameter("id");
        }
        mWasRead = b.getBoolean(ARG_WAS_READ, false);
        if (mMessageId == null) {
            mMessageId = b.getString(ARG_MESSAGE_ID);
        }

        // Enables the options menu so getOptionsMenuItems is used, and clears the activity title
        // because the thread title is shown as the first row.
        setHasOptionsMenu(true);
        safeCallOnParent(ValriVikActivity.class, a -> a.setTitle(""));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are built in code rather than inflated, and the swipe layout returned below is the
        // fragment's root.
        mRecyclerView = new RecyclerView(getContext());

        // Adds a 5 dp margin around rows through the margin decorator.
        RecyclerViewMarginDecorator decoration = new RecyclerViewMarginDecorator(DisplayUtils.dp2px(getContext().getResources().getDisplayMetrics().density, 5));
        mRecyclerView.addItemDecoration(decoration);

        mPullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        mPullRefreshLayout.addView(mRecyclerView);
        // Pulling is disabled. The layout still receives the info call's working-state changes
        // through the glue attached in getMessageInfo.
        mPullRefreshLayout.setEnabled(false);

        RecyclerAdapter<RecyclerItem> recyclerAdapter = new RecyclerAdapter<>(
                new CellDefiner<>(Baker.of(R.layout.communication_message_header), (item, cell) -> {

                    ImageView expandCollapseView = cell.findViewById(R.id.communication_toggle_expand);
                    // The arrow shows the info-expanded state and turns INVISIBLE, which keeps its
                    // space, while the message is collapsed.
                    expandCollapseView.setImageResource(item.messageWrapper.messageInfoExpanded ? R.drawable.sdk_expand_less : R.drawable.sdk_expand_more);
                    expandCollapseView.setVisibility(item.messageWrapper.messageCollapsed ? View.INVISIBLE : View.VISIBLE);
                    RelativeLayout expandReceiverView = cell.findViewById(R.id.communication_subtitle_wrapper);
                    expandReceiverView.setOnClickListener(v -> expandReceiver(item.messageWrapper, expandCollapseView, cell));
                    // Collapsed messages can't open the info row, and their subtitle line shows a
                    // body snippet in place of the subtitle.
                    expandReceiverView.setClickable(!item.messageWrapper.messageCollapsed);
                    ((TextView) cell.findViewById(R.id.communication_subtitle)).setText(
                            item.messageWrapper.messageCollapsed ?
                                    getAndCacheMessageSnippet(item.messageWrapper.messageDetails.bodyBlobId) :
                                    item.messageWrapper.messageDetails.subtitle
                    );
                    // Toggling collapse adds or removes the info, body and button rows at once, so
                    // the whole list is rebuilt.
                    cell.findViewById(R.id.communication_message_wrapper).setOnClickListener(v -> {
                        item.messageWrapper.messageCollapsed = !item.messageWrapper.messageCollapsed;
                        trackEvent(item.messageWrapper.messageCollapsed ? "CollapseMessage" : "ExpandMessage", null);
                        rebuildRecyclerItems();
                    });



                    ((TextView) cell.findViewById(R.id.communication_message_sender)).setText(item.messageWrapper.messageDetails.sender.text);
                    ((TextView) cell.findViewById(R.id.communication_relative_time)).setText(
                            DateUtils.getRelativeTimeSpanString(item.messageWrapper.messageDetails.timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                                    DateUtils.FORMAT_ABBREV_MONTH
                            )
                    );

                    // Thumbnail view and its card wrapper; the card gives the image its rounded
                    // corners.
                    ImageView thumbnail = cell.findViewById(R.id.communication_message_thumbnail);
                    CardView thumbnailWrapper = cell.findViewById(R.id.communication_message_thumbnail_card);
                    // Corner radius is 25 dp for CIRCLE and 5 dp for any other style; NONE hides
                    // the card completely on the next line.
                    thumbnailWrapper.setRadius(DisplayUtils.dp2px(getContext().getResources().getDisplayMetrics().density,
                            (item.messageWrapper.messageDetails.thumbnailStyle == CommThumbnailStyle.CIRCLE ? 25 : 5)
                    ));
                    thumbnailWrapper.setVisibility(item.messageWrapper.messageDetails.thumbnailStyle == CommThumbnailStyle.NONE ? View.GONE : View.VISIBLE);
                    thumbnailWrapper.setOnClickListener(v -> {
                        trackEvent("ShowSenderFromThumbnail", CollectionUtils.mapOf("text", item.messageWrapper.messageDetails.sender.text));
                        safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(item.messageWrapper.messageDetails.sender.url));
                    });
                    // Cells are recycled, so each branch resets background, tint and padding, or
                    // the values from the previous binding would stay. A remote image is loaded
                    // only when an id exists and the style isn't NONE; otherwise the group icon is
                    // shown on a light gray background with 8 dp padding.
                    if (item.messageWrapper.messageDetails.thumbnailId != null && item.messageWrapper.messageDetails.thumbnailStyle != CommThumbnailStyle.NONE) {
                        thumbnail.setBackgroundColor(Color.TRANSPARENT);
                        ThemeUtils.setImageTintFromResource(getContext(), thumbnail, 0);
                        thumbnail.setPadding(0, 0, 0, 0);
                        // Uses the layout width as both sides of the square resize, so it relies
                        // on the layout giving the view a fixed width.
                        int size = thumbnail.getLayoutParams().width;
                        // Builds the thumbnail request on the Picasso raw URI: action
                        // get_thumbnail, the thumbnail id, and size SMALL.
                        Uri uri = buildPicassoRawUri()
                                .appendQueryParameter("action", "get_thumbnail")
                                .appendQueryParameter("id", item.messageWrapper.messageDetails.thumbnailId)
                                .appendQueryParameter("size", "SMALL")
                                .build();
                        // Both placeholder and error are transparent, so a failed load leaves an
                        // empty card rather than a broken image.
                        mPicasso
                                .load(uri)
                                .error(R.drawable.sdk_transparent)
                                .placeholder(R.drawable.sdk_transparent)
                                .centerCrop()
                                .resize(size, size)
                                .into(thumbnail);
                    } else {
                        thumbnail.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lighter_gray));
                        ThemeUtils.setImageTintFromResource(getContext(), thumbnail, R.color.foreground_color);
                        int padding = DisplayUtils.dp2px(getContext().getResources().getDisplayMetrics().density, 8);
                        thumbnail.setPadding(padding, padding, padding, padding);
                        thumbnail.setImageResource(R.drawable.sdk_group);
                    }
                }));

        // Body rows are web views created directly, passing this fragment and the isDark flag.
        recyclerAdapter.setCellDefinerForType(
                CELL_TYPE_MESSAGE_BODY,
                new CellDefiner<>(parent -> new ValriVikWebView(this, null, true, isDark), (item, cell) -> {
                    // Reads the downloaded body from disk. rebuildRecyclerItems adds a body row
                    // only when this file exists.
                    String blobPath = CommunicationMainWorker.getMessageBlobPath(getContext(), item.messageWrapper.messageDetails.bodyBlobId, false);
                    // Stays empty if the first read fails, so an empty page is loaded.
                    String blobContent = "";
                    try {
                        blobContent = IOUtils.fromStream(new FileInputStream(blobPath), StandardCharsets.UTF_8);

                        // For edited messages, adds a small gray, end-aligned footer after two
                        // line breaks, with the edit time in MEDIUM localized format using the
                        // app's current locale.
                        if (item.messageWrapper.messageDetails.lastEditTimestamp != null) {
                            Locale locale = ((GlobalContext) getContext().getApplicationContext()).getCurrentLocale();
                            LocalDateTime date = LocalDateUtils.localDateTimeFromEpochMilli(item.messageWrapper.messageDetails.lastEditTimestamp);
                            DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withLocale(locale);

                            blobContent += "<br><br><div style='width: 100%; font-size: 0.8em; color: gray; text-align: end;'>" +
                                    getString(R.string.communication_message_last_edited, formatter.format(date)) +
                                    "</div>";
                        }


                    } catch (IOException e) {
                        // The failure is only logged; the web view below still loads whatever
                        // content was built.
                        Timber.e(e, "Failed to read " + blobPath);
                    }

                    ((WebView) cell).loadDataWithBaseURL("https://backend.example/", HtmlUtils.htmlWrapper(getContext(), blobContent, "", false), "text/html", "UTF-8", null);
                })
        );
        // The info row lists title, sender, addressees and full date, and is shown only while the
        // message's info is expanded.
        recyclerAdapter.setCellDefinerForType(
                CELL_TYPE_MESSAGE_INFO,
                new CellDefiner<>(Baker.of(R.layout.communication_message_info), (item, cell) -> {
                    ((TextView) cell.findViewById(R.id.communication_title_holder)).setText(item.messageWrapper.messageDetails.title);
                    // Hides the per-message title when it equals the thread title already shown in
                    // the title row. mResponseWrapper is non-null here because rows only come from
                    // its state.
                    cell.findViewById(R.id.communication_title_wrapper).setVisibility(item.messageWrapper.messageDetails.title.equals(mResponseWrapper.getState().title) ? View.GONE : View.VISIBLE);


                    // Tapping the sender opens the sender URL through the activity and tracks the
                    // tap with the sender text.
                    TextView senderView = cell.findViewById(R.id.communication_sender_holder);
                    senderView.setText(item.messageWrapper.messageDetails.sender.text);
                    senderView.setOnClickListener(v -> {
                        trackEvent("ShowSenderFromInfo", CollectionUtils.mapOf("text", item.messageWrapper.messageDetails.sender.text));
                        safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(item.messageWrapper.messageDetails.sender.url));
                    });

                    // Cleared before filling because a recycled cell would still hold the previous
                    // message's addressees.
                    LinearLayout addreseesLayout = cell.findViewById(R.id.communication_addressees_holder);
                    addreseesLayout.removeAllViews();
                    for (CommTappableText addressee : item.messageWrapper.messageDetails.addressees) {
                        TextView view = new TextView(getContext());
                        view.setText(addressee.text);
                        view.setOnClickListener(v -> {
                            trackEvent("ShowAddressee", CollectionUtils.mapOf("text", addressee.text));
                            safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(addressee.url));
                        });
                        addreseesLayout.addView(view);
                    }

                    ((TextView) cell.findViewById(R.id.communication_date_holder)).setText(DateFormat.format("EEE, d MMM yyyy HH:mm", item.messageWrapper.messageDetails.timestamp));
                }));
        // Binding a progress row starts the download of that message's body. A rebind restarts it,
        // since fetchMessageBody first clears the previous download.
        recyclerAdapter.setCellDefinerForType(
                CELL_TYPE_PROGRESS_BAR,
                new CellDefiner<>(Baker.of(R.layout.sdk_2_progress_bar), (item, cell) -> fetchMessageBody((ProgressBar) cell, item.messageWrapper.messageDetails.bodyBlobId))
        );
        // Renders a button list as one horizontal row per group from groupSpecialButtons,
        // centered.
        recyclerAdapter.setCellDefinerForType(
                CELL_TYPE_MESSAGE_BUTTONS,
                new CellDefiner<>(Baker.of(R.layout.communication_buttons), (item, cell) -> {
                    // Cleared first because a recycled cell keeps the rows from its previous
                    // binding.
                    LinearLayout layout = (LinearLayout) cell;
                    layout.setGravity(Gravity.CENTER);
                    layout.removeAllViews();
                    for (List<CommTappableText> specialButtons : groupSpecialButtons(item.buttons)) {
                        LinearLayout horizontalButtons = new LinearLayout(getContext());
                        for (CommTappableText specialButton : specialButtons) {
                            MaterialButton button;
                            // Icon buttons choose the drawable by icon. An unknown icon is logged
                            // and skipped by continue, so no button is added for it.
                            if (specialButton.icon != null) {
                                switch (specialButton.icon) {
                                    case REPLY:
                                        button = ButtonUtils.createButton(getContext(), Color.WHITE, ThemeUtils.getThemeAccentColor(getContext()), specialButton.text,
                                                false, 1, R.drawable.sdk_reply, -1,
                                                3, 3
                                        );
                                        break;
                                    case FORWARD:
                                        button = ButtonUtils.createButton(getContext(), Color.WHITE, ThemeUtils.getThemeAccentColor(getContext()), specialButton.text,
                                                false, 1, R.drawable.sdk_forward_curved, -1,
                                                3, 3
                                        );
                                        break;
                                    case REPLY_ALL:
                                        button = ButtonUtils.createButton(getContext(), Color.WHITE, ThemeUtils.getThemeAccentColor(getContext()), specialButton.text,
                                                false, 1, R.drawable.sdk_reply_all, -1,
                                                3, 3
                                        );
                                        break;
                                    case ATTACHMENT:
                                        button = ButtonUtils.createButton(getContext(), Color.WHITE, ThemeUtils.getThemeAccentColor(getContext()), specialButton.text,
                                                false, 1, R.drawable.sdk_attachement, -1,
                                                3, 3
                                        );
                                        break;
                                    default:
                                        Timber.e(new RuntimeException("Unknwon comm button icon"));
                                        continue;
                                }
                            } else {
                                // A null style counts as SECONDARY_ACTION; an unknown style is
                                // logged and skipped like unknown icons.
                                switch ((specialButton.style == null ? CommButtonStyle.SECONDARY_ACTION : specialButton.style)) {
                                    case PRIMARY_ACTION:
                                        button = ButtonUtils.createButton(getContext(), Color.WHITE, ThemeUtils.getThemeAccentColor(getContext()), specialButton.text, true, 1, 3, 3);
                                        break;
                                    case SECONDARY_ACTION:
                                        button = ButtonUtils.createButton(getContext(), ThemeUtils.getThemeAccentColor(getContext()), Color.WHITE, specialButton.text, true, 1, 3, 3);
                                        break;
                                    case WARNING_ACTION:
                                        // Warning buttons use red.
                                        button = ButtonUtils.createButton(getContext(), Color.RED, Color.WHITE, specialButton.text, true, 1, 3, 3);
                                        break;
                                    default:
                                        Timber.e(new RuntimeException("Unknwon comm button style"));
                                        continue;
                                }
                            }
                            // Buttons without a URL get no click listener, so tapping them does
                            // nothing.
                            if (specialButton.url != null) {
                                button.setOnClickListener(v -> {
                                    trackEvent("SpecialButton", CollectionUtils.mapOf("text", specialButton.text));
                                    safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(specialButton.url));
                                });
                            }
                            horizontalButtons.addView(button);
                        }

                        // Only rows with more than one button are checked for truncated labels.
                        // Single buttons keep their text.
                        if (horizontalButtons.getChildCount() > 1) {
                            hideTextIfNeeded(horizontalButtons);
                        }

                        layout.addView(horizontalButtons);
                    }
                })
        );
        // The title row shows the thread title from the state.
        recyclerAdapter.setCellDefinerForType(
                CELL_TYPE_MESSAGE_TITLE,
                new CellDefiner<>(Baker.of(R.layout.communication_message_title), (item, cell) -> {
                    ((TextView) cell.findViewById(R.id.communication_message_title)).setText(item.title);
                })
        );
        // Separator rows need no binding, so only a layout is given.
        recyclerAdapter.setCellDefinerForType(
                CELL_TYPE_SEPARATOR,
                new CellDefiner<>(Baker.of(R.layout.sdk_line_separator))
        );
        // Each item's view type is its cellType, which picks the binder registered above.
        recyclerAdapter.setViewTypeMapper(item -> item.cellType);
        mRecyclerView.setAdapter(recyclerAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter has no rows yet at this point, so the saved scroll state is applied 300 ms
        // later. If the first response takes longer, the restore runs against a shorter list.
        if (savedInstanceState != null) {
            Parcelable state = CastUtils.getParcelable(savedInstanceState, STATE_RECYCLERVIEW_KEY, Parcelable.class);
            mRecyclerView.postDelayed(() -> mRecyclerView.getLayoutManager().onRestoreInstanceState(state), 300);
        }
        return mPullRefreshLayout;
    }

    /**
     * Returns a plain-text preview of a body blob: HTML is turned into text, newlines become
     * spaces, and the result is cut to 1024 characters. For example, a 3000-character text keeps
     * its first 1024. On a read error nothing is cached and null is returned, so the next bind
     * tries again.
     */
    private String getAndCacheMessageSnippet(String storageKey) {
        final String fullMessage = mBlobIdMessageSnippetMap.get(storageKey);
        if (fullMessage == null) {
            String blobPath = CommunicationMainWorker.getMessageBlobPath(getContext(), storageKey, false);

            try {
                String blobContent = IOUtils.fromStream(new FileInputStream(blobPath), StandardCharsets.UTF_8);
                Spanned html = StringUtils.fromHtml(blobContent);
                String messageSnippet = html.toString().replace("\n", " ");
                messageSnippet = messageSnippet.substring(0, Math.min(messageSnippet.length(), 1024));

                mBlobIdMessageSnippetMap.put(storageKey, messageSnippet);
                return messageSnippet;
            } catch (IOException e) {
                Timber.e(e, "Failed to read " + blobPath);
            }
        }

        return fullMessage;
    }

    /**
     * Inserts or removes only the info row, without a full rebuild. Its position is the header's
     * adapter position plus one, which matches rebuildRecyclerItems putting the info row right
     * after its header.
     */
    private void expandReceiver(GetMessageResponseState.MessageWrapper messageWrapper, ImageView view, View host) {

        RecyclerAdapter recyclerAdapter = ((RecyclerAdapter) mRecyclerView.getAdapter());

        int recyclerViewItemPosition = mRecyclerView.getChildAdapterPosition(host) + 1;
        if (messageWrapper.messageInfoExpanded) {
            messageWrapper.messageInfoExpanded = false;
            trackEvent("CollapseInfo", null);
            view.setImageResource(R.drawable.sdk_expand_more);
            recyclerAdapter.onItemDismiss(recyclerViewItemPosition);
        } else {
            messageWrapper.messageInfoExpanded = true;
            trackEvent("ExpandInfo", null);
            view.setImageResource(R.drawable.sdk_expand_less);
            recyclerAdapter.onItemAdd(recyclerViewItemPosition, new RecyclerItem(CELL_TYPE_MESSAGE_INFO, messageWrapper, null));
        }
    }

    /**
     * Saves the layout manager's scroll state for the delayed restore in onCreateView.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_RECYCLERVIEW_KEY, mRecyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On a status-change reply, opens the communication plugin's refreshFolder URI so the
        // folder list reloads, then leaves this message screen.
        safeCallOnParent(ValriVikActivity.class, a -> a.setupGenericCallHandler(REQUEST_KEY_CHANGE_STATUS, new GenericCallHandler<CommStatusReply>() {
            @Override
            public void onResponse(Bundle extras, CommStatusReply response) {
                String url = ClientUriUtils.createPluginUri(a, "communication", null, "refreshFolder", null);
                a.openUrl(url);
                goBack();
            }
        }));
    }

    /**
     * Refetches the thread every time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        getMessageInfo();
    }

    /**
     * Clearing stops callbacks while paused. For the body download, cancelOnUnsubscribe also
     * cancels the request itself.
     */
    @Override
    public void onPause() {
        super.onPause();

        mMessageInfoSubscriptions.clear();
        mMessageBodySubscriptions.clear();
    }

    /**
     * Requests the thread for mMessageId, with the response handled in onNext below.
     */
    private void getMessageInfo() {
        // Drops any earlier info request so only one observer updates mResponseWrapper.
        mMessageInfoSubscriptions.clear();
        CommEntryIdRequest request = new CommEntryIdRequest.Builder()
                .entryId(mMessageId)
                .build();
        ObservableThriftCall<CommMessageReply> call = mWorker.methodCall(CommunicationServiceClient.GetCommMessageCall.class, request);
        RequestObserver<CommMessageReply> observer = new RequestObserver<CommMessageReply>() {

            @Override
            public void onErrorRetry() {
                // A retry issues a new request, which again clears the old subscriptions first.
                getMessageInfo();
            }

            @Override
            public void onNext(ServerResponseWrapper<CommMessageReply, ?> wrappedResponse) {
                super.onNext(wrappedResponse);

                // The previous wrapper is kept so its state can be passed into the constructor of
                // the new state.
                ServerResponseWrapper<CommMessageReply, GetMessageResponseState> oldWrapper = mResponseWrapper;
                mResponseWrapper = (ServerResponseWrapper<CommMessageReply, GetMessageResponseState>) wrappedResponse;

                // A null state marks a wrapper not yet processed, so the state is built only once
                // per response.
                if (mResponseWrapper.getState() == null) {
                    mResponseWrapper.setState(new GetMessageResponseState(mResponseWrapper.getWrappedResponse(), (oldWrapper == null ? null : oldWrapper.getState())));
                    // Only for the first response of a message opened as unread, the folder is
                    // asked to refresh.
                    if (!mWasRead && oldWrapper == null) {
                        safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(ClientUriUtils.createPluginUri(a, "communication", null, "refreshFolder", null)));
                    }
                }


                // Rows are built only on the first response. Later responses, such as after
                // onResume, replace the wrapper, and the rows reflect them at the next rebuild
                // from a collapse toggle or body download.
                if (oldWrapper == null) {
                    rebuildRecyclerItems();
                }

                // The menu depends on the state's folder, so it is rebuilt after every response.
                safeCallOnParent(ValriVikActivity.class, a -> a.invalidateOptionsMenu());
            }
        };

        // Two subscriptions: one for data, and one driving the swipe layout's refresh indicator.
        mMessageInfoSubscriptions.add(call.subscribeToData(observer));
        mMessageInfoSubscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(mPullRefreshLayout)));
    }

    /**
     * Builds the rows in order: title; then for each message a separator (except before the first)
     * and a header; and, if the message isn't collapsed, its info row when expanded, its body or a
     * progress bar, and its buttons; and at the end the thread-level buttons.
     */
    private void rebuildRecyclerItems() {
        GetMessageResponseState state = mResponseWrapper.getState();

        List<RecyclerItem> recyclerItems = new ArrayList<>();
        recyclerItems.add(new RecyclerItem(CELL_TYPE_MESSAGE_TITLE, null, null, state.title));
        boolean firstMessage = true;
        // Limits the list to one progress bar. For two open messages with no body on disk, the
        // result is title, header1, progress, separator, header2, with no body row for the second
        // message until the first download finishes.
        boolean downloadingMessage = false;
        for (GetMessageResponseState.MessageWrapper messageWrapper : state.messages) {
            if (!firstMessage) {
                recyclerItems.add(new RecyclerItem(CELL_TYPE_SEPARATOR, null, null));
            }
            firstMessage = false;
            recyclerItems.add(new RecyclerItem(CELL_TYPE_MESSAGE_HEADER, messageWrapper, null));

            if (!messageWrapper.messageCollapsed) {
                if (messageWrapper.messageInfoExpanded) {
                    recyclerItems.add(new RecyclerItem(CELL_TYPE_MESSAGE_INFO, messageWrapper, null));
                }
                String path = CommunicationMainWorker.getMessageBlobPath(getContext(), messageWrapper.messageDetails.bodyBlobId, false);
                if (new File(path).exists()) {
                    recyclerItems.add(new RecyclerItem(CELL_TYPE_MESSAGE_BODY, messageWrapper, null));
                } else if (!downloadingMessage) {
                    recyclerItems.add(new RecyclerItem(CELL_TYPE_PROGRESS_BAR, messageWrapper, null));
                    downloadingMessage = true;
                }
                if (!CollectionUtils.treatNullAsEmpty(messageWrapper.messageDetails.buttons).isEmpty()) {
                    // Button rows carry only the list, with a null messageWrapper.
                    recyclerItems.add(new RecyclerItem(CELL_TYPE_MESSAGE_BUTTONS, null, messageWrapper.messageDetails.buttons));
                }
            }
        }

        if (!CollectionUtils.treatNullAsEmpty(state.buttons).isEmpty()) {
            recyclerItems.add(new RecyclerItem(CELL_TYPE_MESSAGE_BUTTONS, null, state.buttons));
        }

        RecyclerAdapter recyclerAdapter = ((RecyclerAdapter) mRecyclerView.getAdapter());
        // Replaces all items and redraws everything. Rows are not diffed.
        recyclerAdapter.setItems(recyclerItems);
        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Downloads one message body blob, showing progress on the given bar and rebuilding the list
     * when done.
     */
    private void fetchMessageBody(ProgressBar progressBar, String messageBlobId) {
        // Cancels any running body download, keeping at most one at a time.
        mMessageBodySubscriptions.clear();
        ObservableRawCall call = mWorker.methodCall(DownloadMessageCall.class, messageBlobId);
        RequestObserver<String> observer = new RequestObserver<String>() {
            @Override
            public void onErrorRetry() {
                fetchMessageBody(progressBar, messageBlobId);
            }

            // The emitted value is ignored. After rebuilding, the body file exists, so a body row
            // replaces the bar and the next missing body, if any, gets a progress row.
            @Override
            public void onEmit(String side) {
                rebuildRecyclerItems();
            }
        };
        // Download progress goes to the bar. cancelOnUnsubscribe makes clearing this set cancel
        // the call.
        mMessageBodySubscriptions.add(call.subscribeToWorkingProgressChange(ObservableRawCall.getGlueFor(progressBar), TrackingProgressOption.TRACKING_DOWNLOAD));
        mMessageBodySubscriptions.add(call.subscribeToData(observer));
        mMessageBodySubscriptions.add(call.cancelOnUnsubscribe());
    }

    /**
     * Sends one status and folder update for this message. The reply reaches the
     * REQUEST_KEY_CHANGE_STATUS handler; GenericCallFragment.buildArgs(null, true) supplies the
     * call options.
     */
    private void changeMessageStatus(CommMessageStatus status, CommMessageFolder folder) {
        CommMessagePropertiesRequest request = new CommMessagePropertiesRequest.Builder()
                .messageIds(Collections.singletonList(mMessageId))
                .status(status)
                .folder(folder)
                .build();
        safeCallOnParent(ValriVikActivity.class, a -> a.performGenericCall(CommunicationMainWorker.class, CommunicationServiceClient.UpdateCommMessagePropertiesCall.class, request, REQUEST_KEY_CHANGE_STATUS, GenericCallFragment.buildArgs(null, true)));
    }

    /**
     * Before the first response only the parent's items are returned. After it, actions depend on
     * the folder: INBOX gets mark-unread and archive, ARCHIVE gets mark-unread and unarchive, and
     * other folders get none.
     */
    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        List<Consumer<MenuItem>> menuItems = new ArrayList<>();

        if (mResponseWrapper == null) {
            return super.getOptionsMenuItems();
        }

        GetMessageResponseState state = mResponseWrapper.getState();

        if (state.folder == CommMessageFolder.INBOX || state.folder == CommMessageFolder.ARCHIVE) {
            menuItems.add(item -> {
                item.setIcon(R.drawable.communication_mark_unread);
                item.setTitle(R.string.communication_mark_unread);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setOnMenuItemClickListener(menuItem -> {
                    trackEvent("MarkUnread", null);
                    // Mark-unread keeps the message in its current folder.
                    changeMessageStatus(CommMessageStatus.UNREAD, state.folder);
                    return true;
                });
            });
        }
        if (state.folder == CommMessageFolder.INBOX) {
            menuItems.add(item -> {
                item.setIcon(R.drawable.communication_archive);
                item.setTitle(R.string.communication_archive);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setOnMenuItemClickListener(menuItem -> {
                    trackEvent("Archive", null);
                    // Archiving sets READ and moves the message to ARCHIVE; unarchiving below sets
                    // READ and moves it to INBOX.
                    changeMessageStatus(CommMessageStatus.READ, CommMessageFolder.ARCHIVE);
                    return true;
                });
            });
        }
        if (state.folder == CommMessageFolder.ARCHIVE) {
            menuItems.add(item -> {
                item.setIcon(R.drawable.communication_unarchive);
                item.setTitle(R.string.communication_unarchive);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setOnMenuItemClickListener(menuItem -> {
                    trackEvent("Unarchive", null);
                    changeMessageStatus(CommMessageStatus.READ, CommMessageFolder.INBOX);
                    return true;
                });
            });
        }

        // Parent items are placed after this screen's actions.
        menuItems.addAll(super.getOptionsMenuItems());
        return menuItems;
    }

    @Override
    protected String provideScreenName() {
        return "/communication/message";
    }

    /**
     * The message id is reported as the screen parameter.
     */
    @Override
    protected Map<String, String> provideScreenParams() {
        return CollectionUtils.mapOf("messageId", mMessageId);
    }

    /**
     * Once the row is laid out, if any button's first line is truncated, removes the text from
     * every button in the row and left-pads each one to center its icon. Rows reaching here have
     * two or more buttons, and groupSpecialButtons only forms such rows from icon buttons, so
     * getIcon has an icon. For example, a 600 px row of 3 buttons with a 48 px icon gets 600 / 6 -
     * 24 = 76 px padding.
     */
    private void hideTextIfNeeded(LinearLayout horizontalButtons) {
        // Ellipsis can only be measured once layout has happened, so check on the next pre-draw
        horizontalButtons.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the check runs only for the first pre-draw after binding.
                horizontalButtons.getViewTreeObserver().removeOnPreDrawListener(this);
                boolean doesAnyButtonHaveEllipsized = false;
                for (int i = 0; i < horizontalButtons.getChildCount(); ++i) {
                    MaterialButton button = (MaterialButton) horizontalButtons.getChildAt(i);
                    if (button.getLayout().getEllipsisCount(0) > 0) {
                        doesAnyButtonHaveEllipsized = true;
                    }
                }

                if (doesAnyButtonHaveEllipsized) {
                    for (int i = 0; i < horizontalButtons.getChildCount(); ++i) {
                        MaterialButton button = (MaterialButton) horizontalButtons.getChildAt(i);
                        button.setText("");
                        button.setPadding(horizontalButtons.getWidth() / (horizontalButtons.getChildCount() * 2) - (button.getIcon().getMinimumWidth() / 2), 0, 0, 0);
                        button.setCompoundDrawablesRelativeWithIntrinsicBounds(button.getIcon(), null, null, null);
                    }


                    horizontalButtons.invalidate();
                    // Returning false skips this frame so the row is drawn again with the text
                    // removed, instead of showing truncated labels for one frame.
                    return false;
                }

                return true;
            }
        });
    }


    /**
     * Groups consecutive icon buttons into one row, and places every button without an icon in a
     * row of its own. For example, icon A, icon B, plain C, icon D gives [[A, B], [C], [D]]. A
     * null list gives no rows.
     */
    private List<List<CommTappableText>> groupSpecialButtons(List<CommTappableText> specialButtons) {
        if (specialButtons == null) {
            return Collections.emptyList();
        }
        List<List<CommTappableText>> groups = new ArrayList<>();

        List<CommTappableText> lastList = null;
        for (CommTappableText button : specialButtons) {
            if (button.icon != null && lastList != null && lastList.get(0).icon != null) {
                lastList.add(button);
            } else {
                lastList = new ArrayList<>(Collections.singletonList(button));
                groups.add(lastList);
            }
        }

        return groups;
    }
}
