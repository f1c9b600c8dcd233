/*
 * Loads one directory person through the worker and shows them as a pull-to-refresh list of rows,
 * each row a pair of a cell type and a PersonInteraction. onResume and pull-to-refresh call
 * updateDisplay, whose response handler stores the person and thumbnail id, builds the rows with
 * getActions and hands them to the adapter built in onCreateView. The subscriptions are shared
 * state: each new request clears the previous ones, and onPause clears them too. Tapping a row
 * opens its URL and a long press offers copying. The portrait can open a picture download screen
 * whose result is handled in onActivityCreated. Once a person is loaded, a menu item fills the
 * system contact editor.
 */
package org.valrivik.plugin.directory.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.javatuples.Pair;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.SpacerCellDefiner;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.ContextMenuUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.StringGluer;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.directory.R;
import org.valrivik.plugin.directory.thrift.DirectoryPerson;
import org.valrivik.plugin.directory.thrift.DirectoryPersonDetails;
import org.valrivik.plugin.directory.thrift.DirectoryPersonField;
import org.valrivik.plugin.directory.thrift.DirectoryPersonRequest;
import org.valrivik.plugin.directory.thrift.DirectoryPersonResponse;
import org.valrivik.plugin.directory.thrift.DirectoryServiceClient;

import rx.subscriptions.CompositeSubscription;

/**
 * Shows the information of a Directory person.
 */
public class DirectoryPersonFragment extends ValriVikFragment {

    /**
     * Argument key for the person id, read in onCreate only when the DATA_URI argument carries no
     * "id" query parameter.
     */
    static final String
            EXTRAS_PERSON_ID = "EXTRAS_PERSON_ID";

    /**
     * View types stored as the first value of each row pair; setViewTypeMapper in onCreateView
     * returns that value, so each constant selects which cell definer binds the row.
     */
    private static final int
            CELL_TYPE_PERSON_ACTION = 0,
            CELL_TYPE_PERSON_DETAILS = 1,
            CELL_TYPE_LINE_SEPARATOR = 2,
            CELL_TYPE_HEADER = 3,
            CELL_TYPE_SPACER = 99;

    /**
     * Shared by the result handler registered in onActivityCreated and the request started in
     * downloadPicture, so the download screen's result comes back to that handler.
     */
    private static final String DOWNLOADPICTURE_REQUESTID_KEY = "DOWNLOADPICTURE_REQUESTID";

    /**
     * Obtained in onCreate and used in updateDisplay to create the GetPerson call.
     */
    private DirectoryMainWorker worker = null;

    /**
     * Holds the refresh-state and data subscriptions of the current request; cleared at the start
     * of each updateDisplay and in onPause, so a response is never delivered to a paused fragment.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Null until the first response arrives; getOptionsMenuItems adds the add-to-contacts item
     * only when this is set.
     */
    private DirectoryPerson person;
    private String personId = null;
    /**
     * Set from each response and read later, when the details cell is bound and when
     * downloadPicture runs, so both use the latest loaded person's picture.
     */
    private String thumbnailId = null;

    private Picasso picasso;
    /**
     * Display density, cached once so the dp2px conversions in the cell binders need no context
     * lookup.
     */
    private float density;
    /**
     * Comes from the response's hasRealPicture and is set before the adapter is notified, so the
     * details cell's Picasso success callback reads the current value.
     */
    private Boolean enablePictureElevation;

    private RecyclerView recyclerView = null;
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        worker = createOrGetWorker(this, DirectoryMainWorker.class);
        picasso = getPicasso();

        // A deep-link URI with an "id" query parameter takes priority; otherwise the id comes from
        // the plain argument, so both launch styles reach the same personId.
        Uri uri = CastUtils.getParcelable(getArguments(), "DATA_URI", Uri.class);
        if(uri != null && uri.getQueryParameter("id") != null) {
            personId = uri.getQueryParameter("id");
        } else {
            personId = getArguments().getString(EXTRAS_PERSON_ID);
        }

        density = getContext().getResources().getDisplayMetrics().density;

        // Clears the activity title; the person's name is shown in the details cell instead.
        safeCallOnParent(ValriVikActivity.class, ctx -> ctx.setTitle(""));

        // Needed for getOptionsMenuItems to contribute the add-to-contacts item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The handler is registered under the same key that downloadPicture passes, and it calls
        // openPicture only when the download screen returns RESULT_OK; cancelled or failed
        // downloads do nothing.
        safeCallOnParent(ValriVikActivity.class, ctx -> ctx.setupResultHandler(DOWNLOADPICTURE_REQUESTID_KEY,
                (resultCode, data, extras) -> {
                    if (resultCode == Activity.RESULT_OK) {
                        DirectoryMainWorker.openPicture(getContext());
                    }
                }));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        // Recycler View part
        recyclerView = new RecyclerView(getContext());

        // The recycler is wrapped in the refresh layout, which becomes the fragment's root view; a
        // pull triggers updateDisplay(true) so the cached response is bypassed.
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));
        pullRefreshLayout.addView(recyclerView);

        // The definer passed to the constructor binds the action layout. Its first lambda fills
        // the three listed child views, and its second one sets up click handling for the whole
        // row.
        RecyclerAdapter<Pair<Integer, PersonInteraction>> recyclerAdapter = new RecyclerAdapter<>(
                new CellDefiner<>(
                        Baker.of(R.layout.directory_2_person_action),
                        new int[]{ R.id.directory_2_person_action_icon, R.id.directory_2_person_action_label, R.id.directory_2_person_action_text },
                        (id, item, view) -> {
                            if (id == R.id.directory_2_person_action_icon) {
                                // An icon of -1 means no icon, which only the first field of a
                                // group has; INVISIBLE rather than GONE keeps the icon's space so
                                // texts of later fields line up under the first one.
                                view.setVisibility(item.getValue1().icon == -1 ? View.INVISIBLE : View.VISIBLE);
                                if (item.getValue1().icon != -1) {
                                    ((ImageView)view).setImageResource(item.getValue1().icon);
                                }
                            } else if (id == R.id.directory_2_person_action_label) {
                                // The label view collapses when treatEmptyAsNull gives null, so
                                // rows without a label show only their text.
                                view.setVisibility(StringUtils.treatEmptyAsNull(item.getValue1().label) == null ? View.GONE : View.VISIBLE);
                                ((TextView)view).setText(item.getValue1().label);
                            } else if (id == R.id.directory_2_person_action_text) {
                                ((TextView)view).setText(item.getValue1().text);
                            }
                        }, (item, view) -> {
                    // Rows are recycled, so the listener is set or cleared on every bind; without
                    // the else branch, a row with no URL could keep the listener of an earlier
                    // row.
                    if (item.getValue1().url != null) {
                        view.setOnClickListener((v) -> {
                            // Sends the row's tracking name, such as "Call" or "SendEmail" from
                            // getActions, with the field value before opening the URL.
                            trackEvent(item.getValue1().tracking, CollectionUtils.mapOf(
                                    "fieldValue", item.getValue1().text
                            ));
                            safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(item.getValue1().url));
                        });
                    }
                    else {
                        view.setOnClickListener(null);
                    }
                })
        );
        // Every action row, with or without a URL, gets a long-press menu for copying its text;
        // returning true consumes the long press.
        recyclerAdapter.setLongClickListenerForType(CELL_TYPE_PERSON_ACTION, (item, view) -> {
            trackEvent("LongPress", CollectionUtils.mapOf(
                    "fieldValue", item.getValue1().text
            ));
            showContextMenu(view, item.getValue1());
            return true;
        });
        // The details row carries the full name in text and the title and organization line in
        // label, as built in onEmit.
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_PERSON_DETAILS, new CellDefiner<>(
                Baker.of(R.layout.directory_2_person_details),
                new int[]{ R.id.directory_2_person_details_name, R.id.directory_2_person_details_affiliation },
                (id, item, view) -> {
                    if (id == R.id.directory_2_person_details_name) {
                        ((TextView)view).setText(item.getValue1().text);
                    }
                    else if (id == R.id.directory_2_person_details_affiliation) {
                        ((TextView)view).setText(item.getValue1().label);
                    }
                }, (item, view) -> {

                    CardView card = view.findViewById(R.id.directory_2_person_details_picture_card);
                    ImageView picture = view.findViewById(R.id.directory_2_person_details_picture);

                    // dynamic size
                    int currentSize = picture.getLayoutParams().width;

                    // Each bind first resets the card to the placeholder look, with no elevation,
                    // a shrunken picture and a 4dp bottom padding, and disables it, so a recycled
                    // view does not keep a previous person's picture state while loading.
                    setPlaceHolderSettings(card, picture, DisplayUtils.dp2px(density, 4));
                    card.setEnabled(false);

                    // Builds the Picasso request URI from the current thumbnailId and asks for the
                    // LARGE size; buildPicassoRawUri supplies the base.
                    Uri URI = buildPicassoRawUri()
                            .appendQueryParameter("action", "get_thumbnail")
                            .appendQueryParameter("id", thumbnailId)
                            .appendQueryParameter("size", "LARGE")
                            .build();

                    // On a load error, Picasso shows the generic person drawable and the onError
                    // callback below also recolors the card.
                    picasso.load(URI)
                            .error(R.drawable.sdk_person)
                            .centerCrop()
                            .resize(currentSize, currentSize)
                            .into(picture, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // set for real picture
                                    setPictureSettings(card, picture);

                                    // Only people flagged with a real picture get a raised,
                                    // clickable card that opens the picture download; others keep
                                    // the flat, disabled card.
                                    if (enablePictureElevation) {
                                        card.setEnabled(true);
                                        card.setCardElevation(DisplayUtils.dp2px(density, 5));
                                        card.setOnClickListener((v) -> downloadPicture(item.getValue1()));
                                    }
                                }

                                // The placeholder card gets a color derived from the full name, so
                                // the same name always gets the same color, and the card is made
                                // inert again.
                                @Override
                                public void onError(Exception e) {
                                    // placeholder colored from the person's name
                                    card.setCardBackgroundColor(getCardColor(item.getValue1().text));
                                    card.setEnabled(false);
                                    card.setCardElevation(0);
                                    card.setOnClickListener(null);
                                }
                            });
                }
        ));
        // Separators are indented 30dp from the left, so they start after the icon column instead
        // of spanning the full width.
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_LINE_SEPARATOR, new CellDefiner<>(
                Baker.of(R.layout.sdk_line_separator),
                (item, view) -> {
                    RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams) view.getLayoutParams());
                    params.setMargins(DisplayUtils.dp2px(density, 30), 0, 0, 0);
                }
        ));
        // Headers mark the groups of unknown detail types; the text is the detail type string that
        // getActions put into the row.
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_HEADER, new CellDefiner<>(
                Baker.of(R.layout.sdk_2_std_recycler_header),
                (item, view) -> {
                    int p1 = DisplayUtils.dp2px(density, 6);

                    RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams) view.getLayoutParams());
                    // With 6dp as p1, the margins are 37dp left, 6dp top and right, and 2dp
                    // bottom; the padding is zeroed so only these margins position the header
                    // text.
                    params.setMargins(DisplayUtils.dp2px(density, 37), p1, p1, DisplayUtils.dp2px(density, 2));

                    view.setPadding(0, 0, 0, 0);
                    ((TextView)view).setText(item.getValue1().text);
                }
        ));
        // Spacer rows carry a null PersonInteraction, so this definer must not read the item's
        // second value.
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_SPACER, new SpacerCellDefiner<>(getContext(), v -> 7));
        // Dispatches each row by the cell-type constant stored as the first value of its pair.
        recyclerAdapter.setViewTypeMapper(item -> item.getValue0());

        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Restores the scroll position that onSaveInstanceState stored under the same key, so the
        // list returns to where it was after recreation.
        if(savedInstanceState != null){
            final Parcelable parcelable = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
        }

        return pullRefreshLayout;
    }

    /**
     * Detaching the adapter and removing child views drops the list's references to the bound rows
     * when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // resource cleaning
        if (recyclerView != null){
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the layout manager's state (scroll position); the rows themselves are fetched
        // again in onResume.
        outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, allowing the call to serve a cached response; only a
        // pull-to-refresh forces a fresh fetch.
        updateDisplay(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner before dropping the subscriptions, since the working-state
        // subscription that would turn it off is being cleared.
        pullRefreshLayout.setRefreshing(false);
        subscriptions.clear();
    }

    @Override
    protected String provideScreenName() {
        return "/directory/person";
    }

    /**
     * personId can be null when neither the URI nor the arguments supplied one.
     */
    @Override
    protected Map<String, String> provideScreenParams() {
        return CollectionUtils.mapOf(
                "personId", personId
        );
    }

    /**
     * Starts or restarts the person request. invalidateCache is true only from pull-to-refresh;
     * error retries pass false.
     */
    private void updateDisplay(boolean invalidateCache) {
        // Cancels any earlier request's subscriptions first, so two overlapping responses cannot
        // both update the list.
        subscriptions.clear();

        DirectoryPersonRequest request = new DirectoryPersonRequest.Builder().id(personId).build();
        ObservableThriftCall<DirectoryPersonResponse> call = worker.methodCall(DirectoryServiceClient.GetPersonCall.class, request);

        // Data handler for the call; on error, a retry reruns this method without invalidating the
        // cache.
        RequestObserver<DirectoryPersonResponse> observeOn = new RequestObserver<DirectoryPersonResponse>() {
            @Override
            public void onErrorRetry() {
                updateDisplay(false);
            }

            @Override
            public void onEmit(DirectoryPersonResponse response) {

                // The person is stored first and then the menu is invalidated, because
                // getOptionsMenuItems checks this field when the menu is rebuilt.
                person = response.person;

                safeCallOnParent(ValriVikActivity.class, ValriVikActivity::invalidateOptionsMenu);

                thumbnailId = response.person.thumbnailId;

                // getActions returns a LinkedList, so inserting the details row at index 0 is
                // cheap; the final order is the details row, the grouped action rows, then one
                // trailing spacer.
                List<Pair<Integer, PersonInteraction>> items = getActions(response.person.details);
                items.add(0, new Pair<>(CELL_TYPE_PERSON_DETAILS, new PersonInteraction(
                        -1, getSecondLine(response.person), getFullName(response.person), null, null
                )));

                // Must be set before notifyDataSetChanged, which leads to binding the details cell
                // whose Picasso callback reads this flag.
                enablePictureElevation = response.person.hasRealPicture;

                items.add(new Pair<>(CELL_TYPE_SPACER, null));

                // The unchecked cast matches the adapter type created in onCreateView, which is
                // the only adapter ever set on this list.
                RecyclerAdapter<Pair<Integer, PersonInteraction>> a = (RecyclerAdapter<Pair<Integer, PersonInteraction>>) recyclerView.getAdapter();
                a.setItems(items);
                a.notifyDataSetChanged();
            }
        };

        // Invalidation happens before subscribing, so the subscription below triggers a fresh
        // fetch rather than reusing the cached response.
        if (invalidateCache) {
            call.invalidateCache();
        }
        // Links the call's working state to the refresh spinner so it shows while the request
        // runs.
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        subscriptions.add(call.subscribeToData(observeOn));
    }

    /**
     * Turns the person's detail groups into list rows. Known types (#JOB, #ADDRESS, #PHONE,
     * #EMAIL, #WEBSITE) go into linkGroups with an icon on their first field and a derived link.
     * Any other type goes into others, keeping only the server's overrideLink. LinkedHashMaps keep
     * the first-seen order of types, and a repeated type replaces the earlier rows while keeping
     * the earlier position.
     */
    private List<Pair<Integer, PersonInteraction>> getActions(List<DirectoryPersonDetails> details) {
        Map<String, List<Pair<Integer, PersonInteraction>>> linkGroups = new LinkedHashMap<>();
        Map<String, List<Pair<Integer, PersonInteraction>>> others = new LinkedHashMap<>();

        for (DirectoryPersonDetails detail : details) {
            switch (detail.type) {
                case "#JOB": {
                    List<Pair<Integer, PersonInteraction>> items = new LinkedList<>();
                    for (int i = 0; i < detail.fields.size(); ++i) {
                        DirectoryPersonField field = detail.fields.get(i);
                        // Job rows only link when the server gives an overrideLink; with none, the
                        // row's URL is null and it is not clickable.
                        items.add(new Pair<>(CELL_TYPE_PERSON_ACTION, new PersonInteraction(
                                i == 0 ? R.drawable.sdk_job : -1,
                                field.label, field.value, field.overrideLink, "ViewUnit"
                        )));
                    }
                    linkGroups.put(detail.type, items);
                    break;
                }
                case "#ADDRESS": {
                    List<Pair<Integer, PersonInteraction>> items = new LinkedList<>();
                    for (int i = 0; i < detail.fields.size(); ++i) {
                        DirectoryPersonField field = detail.fields.get(i);
                        // Without an override, an address opens a geo query built from the encoded
                        // field value, so spaces and commas in the address stay valid in the URI.
                        items.add(new Pair<>(CELL_TYPE_PERSON_ACTION, new PersonInteraction(
                                i == 0 ? R.drawable.sdk_map_marker : -1,
                                field.label, field.value,
                                field.overrideLink != null ? field.overrideLink : "geo:?q=" + Uri.encode(field.value),
                                "ViewOffice"
                        )));
                    }
                    linkGroups.put(detail.type, items);
                    break;
                }
                case "#PHONE": {
                    List<Pair<Integer, PersonInteraction>> items = new LinkedList<>();
                    for (int i = 0; i < detail.fields.size(); ++i) {
                        DirectoryPersonField field = detail.fields.get(i);
                        // Without an override, the raw value goes after "tel:", so a value of 021
                        // 555 gives "tel:021 555".
                        items.add(new Pair<>(CELL_TYPE_PERSON_ACTION, new PersonInteraction(
                                i == 0 ? R.drawable.sdk_phone_call : -1,
                                field.label, field.value,
                                field.overrideLink != null ? field.overrideLink : "tel:" + field.value,
                                "Call"
                        )));
                    }
                    linkGroups.put(detail.type, items);
                    break;
                }
                case "#EMAIL": {
                    List<Pair<Integer, PersonInteraction>> items = new LinkedList<>();
                    for (int i = 0; i < detail.fields.size(); ++i) {
                        DirectoryPersonField field = detail.fields.get(i);
                        items.add(new Pair<>(CELL_TYPE_PERSON_ACTION, new PersonInteraction(
                                i == 0 ? R.drawable.sdk_email_black : -1,
                                field.label, field.value,
                                field.overrideLink != null ? field.overrideLink : "mailto:" + field.value,
                                "SendEmail"
                        )));
                    }
                    linkGroups.put(detail.type, items);
                    break;
                }
                case "#WEBSITE": {
                    List<Pair<Integer, PersonInteraction>> items = new LinkedList<>();
                    for (int i = 0; i < detail.fields.size(); ++i) {
                        DirectoryPersonField field = detail.fields.get(i);
                        String url = field.value.toLowerCase().startsWith("http") ? field.value : "http://" + field.value;
                        items.add(new Pair<>(CELL_TYPE_PERSON_ACTION, new PersonInteraction(
                                i == 0 ? R.drawable.sdk_link : -1,
                                field.label, field.value,
                                field.overrideLink != null ? field.overrideLink : url, "ViewWebsite"
                        )));
                    }
                    linkGroups.put(detail.type, items);
                    break;
                }
                default: {
                    List<Pair<Integer, PersonInteraction>> items = new LinkedList<>();
                    // Unknown types carry no icon and link only through overrideLink; their type
                    // string later becomes the header text.
                    for (DirectoryPersonField field : detail.fields) {
                        items.add(new Pair<>(CELL_TYPE_PERSON_ACTION, new PersonInteraction(
                                -1, field.label, field.value,
                                field.overrideLink, "FollowLink"
                        )));
                    }
                    others.put(detail.type, items);
                    break;
                }
            }
        }

        // Known groups come first, each preceded by a separator. Each unknown group then gets a
        // separator and a header. For one #PHONE field and one unknown "Skills" field, the rows
        // are separator, phone, separator, header "Skills", field.
        List<Pair<Integer, PersonInteraction>> result = new LinkedList<>();
        for (Map.Entry<String, List<Pair<Integer, PersonInteraction>>> linkGroup : linkGroups.entrySet()) {
            // The separator row uses the empty PersonInteraction because the separator definer
            // reads nothing from it.
            result.add(new Pair<>(CELL_TYPE_LINE_SEPARATOR, new PersonInteraction()));
            result.addAll(linkGroup.getValue());
        }
        for (Map.Entry<String, List<Pair<Integer, PersonInteraction>>> other : others.entrySet()) {
            result.add(new Pair<>(CELL_TYPE_LINE_SEPARATOR, new PersonInteraction()));
            result.add(new Pair<>(CELL_TYPE_HEADER, new PersonInteraction(-1, null, other.getKey(), null, null)));
            result.addAll(other.getValue());
        }

        return result;
    }

    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        // Starts from the base class's items and appends the add-to-contacts item only once a
        // person has loaded; onEmit invalidates the menu so this runs again after the response.
        List<Consumer<MenuItem>> menuItems = super.getOptionsMenuItems();


        if (person != null) {
            menuItems.add((item) -> {
                item.setIcon(R.drawable.sdk_add_contact);
                item.setTitle(R.string.directory_add_to_contacts);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // Tracks the full name and then opens the contact editor with the currently stored
                // person.
                item.setOnMenuItemClickListener((mi) -> {
                    trackEvent("CreateNewContact", CollectionUtils.mapOf(
                            "personName", getFullName(person)
                    ));
                    importContact(person);
                    return true;
                });
            });
        }

        return menuItems;
    }

    /**
     * Builds a two-entry popup for a long-pressed row: a disabled entry showing the row's text as
     * a title, then a copy entry.
     */
    private void showContextMenu(View launcher, PersonInteraction action) {
        List<Consumer<MenuItem>> menuItems = new ArrayList<>();
        menuItems.add((item) -> {
            item.setTitle(action.text);
            item.setEnabled(false);
        });
        menuItems.add((item) -> {
            item.setTitle(getString(R.string.sdk_copy_to_clipboard));
            // The copy icon is tinted with the foreground color so it matches the theme.
            item.setIcon(ThemeUtils.tintDrawable(getContext(), R.drawable.sdk_copy, ContextCompat.getColor(getContext(), R.color.foreground_color)));
            item.setOnMenuItemClickListener((mi) -> {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the row's text, not its label or URL, under the clip label
                // "ValriVik", then confirms with a short toast.
                ClipData c = ClipData.newPlainText("ValriVik", action.text);
                clipboard.setPrimaryClip(c);
                Toast.makeText(getContext(), getString(R.string.sdk_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                return true;
            });
        });
        ContextMenuUtils.showContextMenu(launcher, menuItems);
    }

    /**
     * Opens the picture download screen for the current thumbnailId; when it finishes with
     * RESULT_OK, the handler from onActivityCreated opens the picture.
     */
    private void downloadPicture(PersonInteraction item) {
        trackEvent("ShowPictureLarge", CollectionUtils.mapOf(
                "personName", item.text
        ));

        Bundle bd = new Bundle();
        bd.putString("THUMBNAIL_ID", thumbnailId);

        // The request key passed here must match the one registered in onActivityCreated, or the
        // result is not routed back to that handler.
        safeCallOnParent(ValriVikActivity.class, activity -> activity.startGenericActivityForResult(
                DirectoryPictureDownloadFragment.class,
                bd,
                true,
                true,
                DOWNLOADPICTURE_REQUESTID_KEY
        ));
    }

    /**
     * Opens the system contact editor prefilled with the person's details.
     */
    private void importContact(DirectoryPerson person) {
        // Collects one ContentValues data row for each field of the five known detail types;
        // fields of any other type are not exported.
        ArrayList<ContentValues> data = new ArrayList<>();

        for (DirectoryPersonDetails detail : person.details) {
            switch (detail.type) {
                // Every postal, phone, email and website row uses TYPE_CUSTOM with the field's
                // label, so the server's label wording appears in the contact.
                case "#ADDRESS":
                    for (DirectoryPersonField field : detail.fields) {
                        ContentValues row = new ContentValues();
                        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                        row.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM);
                        row.put(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, field.label);
                        row.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, field.value);
                        data.add(row);
                    }
                    break;
                case "#PHONE":
                    for (DirectoryPersonField field : detail.fields) {
                        ContentValues row = new ContentValues();
                        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                        row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                        row.put(ContactsContract.CommonDataKinds.Phone.LABEL, field.label);
                        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, field.value);
                        data.add(row);
                    }
                    break;
                case "#EMAIL":
                    for (DirectoryPersonField field : detail.fields) {
                        ContentValues row = new ContentValues();
                        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                        row.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);
                        row.put(ContactsContract.CommonDataKinds.Email.LABEL, field.label);
                        row.put(ContactsContract.CommonDataKinds.Email.ADDRESS, field.value);
                        data.add(row);
                    }
                    break;
                // Organization rows have no TYPE or LABEL; the field label becomes the job title
                // and the value becomes the company.
                case "#JOB":
                    for (DirectoryPersonField field : detail.fields) {
                        ContentValues row = new ContentValues();
                        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                        row.put(ContactsContract.CommonDataKinds.Organization.TITLE, field.label);
                        row.put(ContactsContract.CommonDataKinds.Organization.COMPANY, field.value);
                        data.add(row);
                    }
                    break;
                case "#WEBSITE":
                    for (DirectoryPersonField field : detail.fields) {
                        ContentValues row = new ContentValues();
                        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                        row.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM);
                        row.put(ContactsContract.CommonDataKinds.Website.LABEL, field.label);
                        row.put(ContactsContract.CommonDataKinds.Website.URL, field.value);
                        data.add(row);
                    }
                    break;
            }
        }

        // ACTION_INSERT on the contacts URI opens the system editor prefilled, so the user
        // confirms before anything is saved.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        // The name, organization and title from the person record are passed as extras in addition
        // to the per-field rows above.
        intent.putExtra(ContactsContract.Intents.Insert.NAME, getFullName(person));
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, person.organization);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, person.title);

        safeCallOnParent(ValriVikActivity.class, activity -> activity.startActivity(intent));
    }

    /**
     * Undoes setPlaceHolderSettings for a loaded picture: full scale, no padding, and a white card
     * behind it.
     */
    static void setPictureSettings(CardView card, ImageView picture) {
        card.setCardBackgroundColor(Color.WHITE);
        picture.setScaleX(1.0f);
        picture.setScaleY(1.0f);
        picture.setPadding(0, 0, 0, 0);
    }

    /**
     * Shrinks the picture to 60 percent and pads its bottom, so the generic person drawable sits
     * smaller inside the card.
     */
    static void setPlaceHolderSettings(CardView card, ImageView picture, int placeholderPaddingBottom) {
        card.setCardElevation(0);
        picture.setScaleX(0.6f);
        picture.setScaleY(0.6f);
        picture.setPadding(0, 0, 0, placeholderPaddingBottom);
    }

    /**
     * OR-ing with 0xff808080 forces full opacity and sets the top bit of each color channel, so
     * every channel is at least 128 and the color stays light. A hash of 0 gives 0xff808080, a mid
     * grey; a null name gives black.
     */
    static int getCardColor(String info) {
        if (info != null) {
            return info.hashCode() | 0xff808080;
        }
        else {
            return Color.BLACK;
        }
    }

    /**
     * Joins the first and last names with a space, skipping empty parts; a person with only a
     * first name gets just that name.
     */
    static String getFullName(DirectoryPerson person) {
        StringGluer sg = new StringGluer();
        sg.addIfNotEmpty(person.firstName);
        sg.addIfNotEmpty(person.lastName);
        return sg.getIfNotEmpty(" ");
    }

    /**
     * Joins the title and organization with a spaced bullet; the result is used as the subtitle in
     * the details row.
     */
    static String getSecondLine(DirectoryPerson person) {
        StringGluer sg = new StringGluer();
        sg.addIfNotEmpty(person.title);
        sg.addIfNotEmpty(person.organization);
        return sg.getIfNotEmpty(" \u2022 ");
    }

    //################################################//
    //  regrouping of all items available for an action

    private static final class PersonInteraction {

        /**
         * -1 means no icon; the action binder then hides the icon view but keeps its space.
         */
        int icon;
        String label;
        String text;
        /**
         * Null means the row is not clickable; the action binder clears any click listener.
         */
        String url;
        /**
         * Event name sent with the field value when the row is tapped.
         */
        String tracking;

        /**
         * Empty interaction for rows whose binder reads nothing, such as separators.
         */
        PersonInteraction() {
            this(-1, null, null, null, null);
        }

        PersonInteraction(int icon, String label, String text, String url, String tracking) {
            this.icon = icon;
            this.label = label;
            this.text = text;
            this.url = url;
            this.tracking = tracking;
        }
    }
}
