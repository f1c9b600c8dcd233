/*
 * Shows a course's content as a single RecyclerView list. It loads the course sections through the
 * worker, or renders a prebuilt response that handleClick passes in for a folder's contents, or
 * loads a single folder when a deep link names one. Each item becomes a row Triplet tagged with a
 * cell type. In course mode, showSections is the hub: it combines the latest response with the
 * chosen section, the search query and the favorites filter, and each reload, search text change
 * or index build ends in a call to it. Requests and the background index build go into a
 * CompositeSubscription that is cleared on pause, and onResume requests the data again.
 */
package org.valrivik.plugin.moodle.android;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.javatuples.Triplet;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikWebView;
import org.valrivik.platform.android.core.WebViewFragment;
import org.valrivik.platform.android.indexing.TextIndexer;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.SpacerCellDefiner;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.ContextMenuUtils;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.platform.android.utils.FileUtils;
import org.valrivik.platform.android.utils.HtmlUtils;
import org.valrivik.platform.android.utils.IOUtils;
import org.valrivik.platform.android.utils.ObjectUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.cloudprint.android.PrintConfigFragment;
import org.valrivik.plugin.moodle.R;
import org.valrivik.plugin.moodle.thrift.MoodleCourseSection2;
import org.valrivik.plugin.moodle.thrift.MoodleCourseSectionsRequest2;
import org.valrivik.plugin.moodle.thrift.MoodleCourseSectionsResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleFolderResponse;
import org.valrivik.plugin.moodle.thrift.MoodleLabel2;
import org.valrivik.plugin.moodle.thrift.MoodleResource2;
import org.valrivik.plugin.moodle.thrift.MoodleServiceClient;
import org.valrivik.plugin.moodle.thrift.MoodleSimpleIdRequest;
import org.valrivik.plugin.moodle.thrift.MoodleStatusCode2;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

import static org.valrivik.platform.android.utils.CollectionUtils.mapOf;

public class MoodleCourseFragment extends MoodleFragment {

    /**
     * Labels whose HTML is longer than this many characters are handed to the web view screen
     * through a cache file instead of the argument Bundle; see handleLabelClick.
     */
    private static final int HTML_MAX_LENGTH_TO_PASS_BY_BUNDLE = 100000;

    public static final String SHOW_ONLY_FAVORITES_KEY = "SHOW_ONLY_FAVORITES_KEY";
    /**
     * Set by handleClick when it opens a folder: a prebuilt response that is rendered without any
     * request, and with the search bar, favorites toggle, section picker and pull-to-refresh all
     * turned off.
     */
    public static final String ARG_HARDCODED_RESPONSE_KEY = "ARG_HARDCODED_RESPONSE_KEY";
    public static final String ARG_TRACKING_ID_KEY = "ARG_TRACKING_ID_KEY";
    /**
     * Sentinel sectionId of the "all sections" pseudo-entry that showSections puts first in the
     * section picker; selecting it renders every section, with a header between sections.
     */
    private static final String SHOW_ALL_SECTIONS = "SHOW_ALL_SECTIONS";
    /**
     * Request key that ties the print menu entry's startGenericActivityForResult to the result
     * handler registered in onActivityCreated.
     */
    private static final String PRINTFILE_REQUESTID_KEY = "PRINTFILE_REQUESTID";

    private static final String STATE_RECYCLERVIEW_KEY = "RECYCLERVIEW";
    private static final String STATE_SEARCHQUERY_KEY = "STATE_SEARCHQUERY_KEY";

    /**
     * Cell types are stored as the first element of each row Triplet and used directly as
     * RecyclerView view types by setViewTypeMapper, so each value must be distinct and have a
     * matching cell definer.
     */
    private static final int CELL_TYPE_RESOURCE_CARD = 0;
    private static final int CELL_TYPE_SECTION_HEADER = 1;
    private static final int CELL_TYPE_NO_RESULTS_LEFT = 2;
    private static final int CELL_TYPE_CENTER_TEXT_HEADER = 3;
    private static final int CELL_TYPE_LABEL_TEXT = 4;
    private static final int CELL_TYPE_LABEL_HTML = 5;
    private static final int CELL_TYPE_CENTER_TITLE = 6;
    private static final int CELL_TYPE_SEARCH_BAR = 7;
    private static final int CELL_TYPE_SPACER = 99;

    /**
     * Marker subtitle used only in onCreateView to find the toolbar's subtitle TextView by its
     * text; it is cleared right after.
     */
    private static final String TOOLBAR_SUBTITLE_SEARCH_TEXT = "TOOLBAR_SUBTITLE_SEARCH_TEXT";

    private MoodleMainWorker worker = null;
    /**
     * Holds the running request and index-build subscriptions; it is cleared on pause and before
     * each new request, so callbacks from an older request stop once a newer one starts.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private RecyclerView recyclerView = null;
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;
    private InputMethodManager inputMethodManager;
    /**
     * Last course response; showSections reads it and so must not run before the first one
     * arrives.
     */
    private MoodleCourseSectionsResponse2 response;
    private MoodleCourseSectionsResponse2 hardcodedResponse;
    private MaterialToolbar toolbar;
    /**
     * Title of the section at the top of the list in all-sections mode; it is compared on every
     * scroll so the subtitle is rebuilt only when it changes.
     */
    private String firstVisibleSectionTitle = null;
    private String courseId;
    /**
     * Section chosen in showSections; it is null whenever getSelectedSection turns the picker off
     * (favorites, search or prebuilt response).
     */
    private MoodleCourseSection2 selectedSection;
    private boolean showOnlyFavorites;
    private String searchQuery = "";
    /**
     * Non-null once the search bar cell has been bound for the first time; later binds of that
     * cell reuse it instead of attaching new listeners.
     */
    private Subscription searchBarSubscription = null;
    private final TextIndexer<String> indexer = new TextIndexer<>(); // searchable text of resources, keyed by resource ID
    /**
     * Set only from a deep link; when non-null, the screen lists that one folder through
     * updateFolder instead of the course sections.
     */
    private String folderId;
    /**
     * Whether the search field should keep focus and the keyboard; the search bar cell re-requests
     * focus on rebind when this is true, and dragging the list clears it.
     */
    private boolean searchFieldFocused = false;
    private List<MoodleCourseSection2> validSections = null; // sections currently offered for display

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        courseId = arguments.getString("ARG_COURSE_ID_KEY");
        hardcodedResponse = CastUtils.getParcelable(arguments, MoodleCourseFragment.ARG_HARDCODED_RESPONSE_KEY, MoodleCourseSectionsResponse2.class);

        // Reports the view under the tracking id passed by the opener; handleClick passes the
        // folder's tracking id when it opens a folder this way.
        trackViewResource(arguments.getString(MoodleCourseFragment.ARG_TRACKING_ID_KEY));

        // check if a folder is defined in the deep link
        Uri dataUri = CastUtils.getParcelable(arguments, "DATA_URI", Uri.class);
        // Only a link whose last path segment is "showFolder" and which carries an id query
        // parameter switches to folder mode; the id value becomes folderId as is.
        if (dataUri != null && dataUri.getQueryParameter("id") != null && "showFolder".equals(dataUri.getLastPathSegment())) {
            folderId = dataUri.getQueryParameter("id");
        } 

        // Initialize worker
        worker = ValriVikFragment.createOrGetWorker(this, MoodleMainWorker.class);

        // Setup fragment
        setHasOptionsMenu(true);
        // Only the query is restored here; favorites mode and scroll position are restored in
        // onCreateView.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString(STATE_SEARCHQUERY_KEY);
        }
        inputMethodManager = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        safeCallOnParent(ValriVikActivity.class, activity -> {

            // Runs when MoodleFilePrintFragment, started with this key from the file menu's print
            // entry, finishes; on RESULT_OK with a non-zero file id and a file name, the print
            // configuration screen is opened with both.
            activity.setupResultHandler(PRINTFILE_REQUESTID_KEY, (resultCode, unused, resultIntent) -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Open the print configuration
                    long fileId = resultIntent.getLongExtra("FILE_PRINT_ID", 0);
                    String fileName = resultIntent.getStringExtra("FILE_NAME");
                    if (fileId != 0 && fileName != null) {
                        Bundle args = new Bundle();
                        args.putLong("FILE_ID", fileId);
                        args.putString("FILE_NAME", fileName);
                        activity.startGenericActivity(PrintConfigFragment.class, args, false, false);
                    }
                }
            });

        });
    }

    /**
     * Detaches the adapter and views from the list. The search bar subscription is not part of
     * subscriptions and so is not cleared on pause; it is ended here.
     */
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
        if (searchBarSubscription != null) {
            searchBarSubscription.unsubscribe();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk_generic_activity, container, false);

        // Initialize toolbar
        toolbar = view.findViewById(R.id.sdk_toolbar);
        toolbar.setTitle("");

        // Find the subtitle text view through a temporary marker subtitle and make it ellipsize in the middle
        toolbar.setSubtitle(TOOLBAR_SUBTITLE_SEARCH_TEXT);
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                if (textView.getText().equals(TOOLBAR_SUBTITLE_SEARCH_TEXT)) {
                    textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                }
            }
        }
        toolbar.setSubtitle("");

        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.setSupportActionBar(toolbar);
            activity.setupBackButton(toolbar);
        });


        toolbar.setSubtitleTextColor(ThemeUtils.getThemeAccentColor(getContext()));

        // Initialize recycler view
        recyclerView = new RecyclerView(getContext());
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(recyclerView);

        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));
        FrameLayout bodyLayout = view.findViewById(R.id.sdk_generic_body);
        bodyLayout.removeAllViews();
        bodyLayout.addView(pullRefreshLayout);

        // A prebuilt response has no request to repeat, so pulling is disabled.
        if (hardcodedResponse != null) {
            pullRefreshLayout.setEnabled(false);
        }

        // Each row is a Triplet of (cell type, resource, section). The definer passed to the
        // constructor binds the resource card children by id, and the other cell types get their
        // own definers below.
        RecyclerAdapter<Triplet<Integer, MoodleResource2, MoodleCourseSection2>> adapter = new RecyclerAdapter<>(
                new CellDefiner<>(
                        Baker.of(R.layout.moodle_2_resource_card), new int[]{
                        R.id.moodle_2_resource_title,
                        R.id.moodle_2_resource_subtitle,
                        R.id.moodle_2_resource_folder_count,
                        R.id.moodle_2_resource_thumbnail,
                        R.id.moodle_2_resource_menu,
                        R.id.moodle_2_resource_downloaded,
                        R.id.moodle_2_resource_favorite},
                        (viewType, triplet, view1) -> {
                            MoodleResource2 resource = triplet.getValue1();

                            // Hidden resources are drawn at 40% opacity; this binder runs once per
                            // listed child id, so every child of the card gets the same alpha.
                            view1.setAlpha(Boolean.TRUE.equals(resource.hidden) ? 0.4f : 1f);

                            if (viewType == R.id.moodle_2_resource_title) {
                                ((TextView) view1).setText(getMoodleResourceName(resource));
                            } else if (viewType == R.id.moodle_2_resource_subtitle) {
                                // The section here is the per-row one built in showSections: its
                                // title is the real section title and its sectionId holds the
                                // folder path. For example, a file in Labs › Week1 of section Week
                                // 3 reads "Week 3 › Labs › Week1". Folder-mode rows carry no
                                // section, so the text is null.
                                MoodleCourseSection2 section = triplet.getValue2();
                                String sectionTitleWithId = section != null
                                        ? section.title + (!section.sectionId.isEmpty() ? " › " + section.sectionId : "")
                                        : null;
                                ((TextView) view1).setText(sectionTitleWithId);
                                // The section line is only shown when rows from several sections
                                // and folders are mixed together, which happens in favorites and
                                // search modes.
                                view1.setVisibility(showOnlyFavorites || !searchQuery.isEmpty() ? View.VISIBLE : View.GONE);
                            } else if (viewType == R.id.moodle_2_resource_folder_count) {
                                ((TextView) view1).setText((resource.folder == null || Boolean.parseBoolean(getString("hide_folder_count")) ? "" : Integer.toString(resource.folder.resources.size())));
                            } else if (viewType == R.id.moodle_2_resource_thumbnail) {
                                getMoodleResourceThumb(resource, (ImageView) view1);
                            } else if (viewType == R.id.moodle_2_resource_downloaded) {
                                // The badge shows when the worker finds a local copy of the file
                                // for this course; the rebind after updateDisplay refreshes it.
                                view1.setVisibility(MoodleMainWorker.isDownloaded(getContext(), triplet.getValue1().file, courseId) ? View.VISIBLE : View.INVISIBLE);
                            } else if (viewType == R.id.moodle_2_resource_favorite) {
                                // Favorites are stored by the id from getMoodleResourceId.
                                view1.setVisibility(storage.getFavorites().contains(getMoodleResourceId(resource)) ? View.VISIBLE : View.INVISIBLE);
                            } else if (viewType == R.id.moodle_2_resource_menu) {
                                // The menu is built at bind time, so entries such as share and
                                // delete reflect the file state when the card was last bound.
                                List<Consumer<MenuItem>> menuItems = buildContextMenu(resource);
                                view1.setVisibility(!menuItems.isEmpty() ? View.VISIBLE : View.GONE);
                                // Tapping the three-dots button shows the same menu as a long
                                // press on the card.
                                view1.setOnClickListener(unused -> {
                                    trackEvent("ThreeDots", mapOf("name", getMoodleResourceName(resource)));
                                    ContextMenuUtils.showContextMenu(view1, menuItems);
                                });
                            }
                        },
                        triplet -> handleClick(triplet.getValue1())
                ));
        // Returning false when there is no menu leaves the long press unconsumed.
        adapter.setLongClickListenerForType(CELL_TYPE_RESOURCE_CARD, (triplet, view1) -> {
                    List<Consumer<MenuItem>> menuItems = buildContextMenu(triplet.getValue1());
                    if (menuItems.isEmpty()) {
                        return false;
                    } else {
                        trackEvent("LongPress", mapOf("name", getMoodleResourceName(triplet.getValue1())));
                        ContextMenuUtils.showContextMenu(view1, menuItems);
                        return true;
                    }
                });
        // In all-sections mode, showSections inserts this row before every section except the
        // first; a null title collapses the row.
        adapter.setCellDefinerForType(CELL_TYPE_SECTION_HEADER, new CellDefiner<>(Baker.of(R.layout.moodle_2_section_header),
                        (triplet, view1) -> {
                            MoodleCourseSection2 section = triplet.getValue2();
                            boolean hasHiddenResource = Boolean.TRUE.equals(section.hidden);
                            String sectionTitle = getSectionTitle(section);
                            ((TextView) view1).setAlpha(hasHiddenResource ? 0.4f : 1f);
                            view1.setVisibility(sectionTitle == null ? View.GONE : View.VISIBLE);
                            ((TextView) view1).setText(sectionTitle);
                        }));
        // Used only by updateFolder for an empty folder; the message text travels in the section's
        // title.
        adapter.setCellDefinerForType(CELL_TYPE_NO_RESULTS_LEFT, new CellDefiner<>(Baker.of(R.layout.sdk_2_no_results_left),
                        (triplet, view1) -> ((TextView) view1).setText(triplet.getValue2().title)));
        // Shows the favorites-mode hint text that showSections appends after the resources.
        adapter.setCellDefinerForType(CELL_TYPE_CENTER_TEXT_HEADER, new CellDefiner<>(Baker.of(R.layout.moodle_2_center_text_header),
                        (triplet, view1) -> ((TextView) view1).setText(triplet.getValue2().title)));

        adapter.setCellDefinerForType(CELL_TYPE_LABEL_TEXT, new CellDefiner<>(Baker.of(R.layout.moodle_2_empty_label), new int[]{
                        R.id.moodle_2_label_title},
                        (viewType, triplet, view1) -> {

                            MoodleResource2 resource = triplet.getValue1();
                            view1.setAlpha(Boolean.TRUE.equals(resource.hidden) ? 0.4f : 1f);

                            String title = getMoodleResourceName(resource);
                            ((TextView) view1).setText(title);
                        }));

        // Spacer rows pad the top and bottom of the folder list; the size lambda returns 7 for
        // every row.
        adapter.setCellDefinerForType(CELL_TYPE_SPACER, new SpacerCellDefiner<>(getContext(), t -> 7));
            
        // A new web view is created on every bind and swapped into the wrapper, whose previous
        // view is removed first, because the cells are recycled.
        adapter.setCellDefinerForType(CELL_TYPE_LABEL_HTML, new CellDefiner<>(Baker.of(R.layout.moodle_2_label_webview),
                        (triplet, view1) -> {

                            final FloatingActionButton btn = view1.findViewById(R.id.moodle_label_webview_expand);
                            btn.setColorFilter(ThemeUtils.getThemeAccentColor(getContext()));
                            final ImageView gradiant = view1.findViewById(R.id.moodle_label_webview_gradiant);
                            MoodleResource2 resource = triplet.getValue1();

                            // The expand button opens the full label in the web view screen; the
                            // button and the gradient together mark a label that was cut at the
                            // collapsed height.
                            btn.setOnClickListener(resource.label == null ? null : v -> handleLabelClick(resource.label));

                            view1.setAlpha(Boolean.TRUE.equals(resource.hidden) ? 0.4f : 1f);

                            String html = resource.label != null ? resource.label.html : "";

                            // Setup webview and wrappers
                            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                            // Labels are capped at half the screen height; taller content is cut
                            // and offers the expand button.
                            final int collapsedHeight = metrics.heightPixels / 2;
                            final WebView webView = new ValriVikWebView(this, null, true, isDark);
                            final LinearLayout webviewWrapper = view1.findViewById(R.id.moodle_label_webview_layout);
                            webviewWrapper.removeAllViews();
                            webviewWrapper.addView(webView);

                            // The label HTML is wrapped by HtmlUtils.htmlWrapper and loaded as
                            // UTF-8 text/html with a fixed base URL, so relative links resolve
                            // against that base.
                            webView.loadDataWithBaseURL("https://backend.example/", HtmlUtils.htmlWrapper(getContext(), html, "", false), "text/html", "UTF-8", null);

                            // reuse the height stored for this content and screen width
                            final int widthPixels = metrics.widthPixels; 
                            // Heights are cached per content and screen width, because the same
                            // HTML wraps to a different height at another width. For HTML with
                            // hash 12345 on a 1080 px wide screen, the key is "12345_1080".
                            final String heightKey = html.hashCode() + "_" + widthPixels;
                            final int currentHeight = storage.getWebViewHeightForKey(heightKey);
                            // Applying the stored height as the minimum before the page renders
                            // keeps the row from jumping on rebind; the button and gradient use
                            // the same cached value until a new height is measured.
                            webviewWrapper.setMinimumHeight(currentHeight);
                            btn.setVisibility(currentHeight == collapsedHeight ? View.VISIBLE : View.GONE);

                            gradiant.setVisibility(currentHeight == collapsedHeight ? View.VISIBLE : View.GONE);

                            // Each new picture reports the rendered height, and a zero measure is
                            // skipped. On a 2000 px tall screen the cap is 1000, so content
                            // measuring 1400 is cut to 1000 and shows the expand button, while
                            // content measuring 600 stays at 600 without it.
                            webView.setPictureListener((unusedView, picture) -> {
                                // Set webview height to its measured height, capped at the collapsed height.
                                int desiredHeight = webView.getMeasuredHeight();
                                if (desiredHeight != 0) {
                                    desiredHeight = Math.min(desiredHeight, collapsedHeight);
                                    webView.setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            desiredHeight)); // need to use LinearLayout Params instead of LayoutParams.
                                    webviewWrapper.setMinimumHeight(desiredHeight);
                                    btn.setVisibility(desiredHeight == collapsedHeight ? View.VISIBLE : View.GONE);
                                    gradiant.setVisibility(desiredHeight == collapsedHeight ? View.VISIBLE : View.GONE);
                                    // Storing the final height lets the next bind of this label
                                    // start at the right size.
                                    storage.setWebViewHeightForKey(heightKey, desiredHeight);
                                }
                            });
                        }));
        // Bound to the empty-list placeholder from showSections: the heading comes from the
        // section's sectionId and the optional line below it from its title. The button is always
        // hidden.
        adapter.setCellDefinerForType(CELL_TYPE_CENTER_TITLE, new CellDefiner<>(Baker.of(R.layout.sdk_2_center_title_with_buttons),
                        new int[]{R.id.sdk_title, R.id.sdk_text, R.id.sdk_button}, (viewType, triplet, view1) -> {
                    if (viewType == R.id.sdk_title) {
                        ((TextView) view1).setText(triplet.getValue2().sectionId);
                    } else if (viewType == R.id.sdk_text) {
                        view1.setVisibility(triplet.getValue2().title != null ? View.VISIBLE : View.GONE);
                        ((TextView) view1).setText(triplet.getValue2().title);
                    } else if (viewType == R.id.sdk_button) {
                        view1.setVisibility(View.GONE);
                    }
                }));
        adapter.setCellDefinerForType(CELL_TYPE_SEARCH_BAR, new CellDefiner<>(Baker.of(R.layout.sdk_search_bar),
                        (triplet, view1) -> {
                            EditText searchBarInputText = view1.findViewById(R.id.sdk_search_bar_input_text);
                            searchBarInputText.setHint(R.string.moodle_string_no_search_course);
                            searchBarInputText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

                            ImageView resetButton = view1.findViewById(R.id.sdk_search_bar_reset_button);

                            // All listeners and the text subscription are attached only on the
                            // first bind; later binds of the recycled cell only restore focus if
                            // the field had it.
                            if (searchBarSubscription == null) {
                                searchBarInputText.setText(searchQuery);
                                // The field starts out unfocusable so that showing or rebinding
                                // the list does not bring up the keyboard; focusListener makes it
                                // focusable on a tap.
                                searchBarInputText.setFocusable(false); // don't summon the keyboard
                                searchBarInputText.setFocusableInTouchMode(false);

                                // reset listener
                                View.OnClickListener resetListener = (View v1) -> {
                                    searchBarInputText.setFocusable(false); // avoid summoning the keyboard again
                                    searchBarInputText.setFocusableInTouchMode(false);
                                    searchFieldFocused = false;
                                    inputMethodManager.hideSoftInputFromWindow(searchBarInputText.getWindowToken(), 0);
                                    if (v1 != null) {
                                        searchBarInputText.setText("");
                                        trackEvent("ResetSearch", null);
                                    }
                                };

                                // click listener
                                View.OnClickListener focusListener = (View v1) -> {
                                    searchBarInputText.setFocusable(true);
                                    searchBarInputText.setFocusableInTouchMode(true);
                                    searchBarInputText.requestFocus();
                                    searchFieldFocused = true;
                                    inputMethodManager.showSoftInput(searchBarInputText, InputMethodManager.SHOW_IMPLICIT);
                                    trackEvent("Search", null);
                                };

                                resetButton.setOnClickListener(resetListener);
                                searchBarInputText.setOnClickListener(focusListener);
                                view1.setOnClickListener(focusListener);
                                // The keyboard's search key only closes the keyboard; results
                                // already follow the typed text.
                                searchBarInputText.setOnEditorActionListener((v1, actionId, event1) -> {
                                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                        resetListener.onClick(null);
                                        return true;
                                    }
                                    return false;
                                });
                                // Text changes are debounced by 400 ms, so typing "exam" quickly
                                // yields one query instead of four, and they are delivered on the
                                // main thread, where the observer rebuilds the list.
                                searchBarSubscription = RxTextView.textChangeEvents(searchBarInputText)
                                        .debounce(400, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(createSearchBarObserver(on -> resetButton.setVisibility(on ? View.VISIBLE : View.GONE)));

                            } else if (searchFieldFocused) {
                                searchBarInputText.requestFocus();
                            }
                        }));
        adapter.setViewTypeMapper(triplet -> triplet.getValue0());

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // User started dragging
                if (newState == 1 && searchFieldFocused) {
                    searchFieldFocused = false;
                    inputMethodManager.hideSoftInputFromWindow(rv.getWindowToken(), 0);
                    Window window = safeFunctionCallOnParent(ValriVikActivity.class, Activity::getWindow);
                    if (window != null) {
                        View currentFocus = window.getCurrentFocus();
                        if (currentFocus != null) {
                            currentFocus.setFocusable(false);
                            currentFocus.setFocusableInTouchMode(false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // This only has an effect in all-sections mode, where the section of the top row
                // drives the toolbar subtitle.
                String sectionTitle = getSectionTitle(getFirstVisibleSectionInShowAll());
                if (sectionTitle != null && !sectionTitle.equals(firstVisibleSectionTitle)) {
                    firstVisibleSectionTitle = sectionTitle;
                    setToolbarSubtitle();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Favorites mode is restored here rather than in onCreate; the scroll restore is posted to
        // run after the current pass.
        if (savedInstanceState != null) {
            showOnlyFavorites = savedInstanceState.getBoolean(SHOW_ONLY_FAVORITES_KEY, false);
            Parcelable linearLayoutManagerState = CastUtils.getParcelable(savedInstanceState, STATE_RECYCLERVIEW_KEY, Parcelable.class);
            recyclerView.post(() -> recyclerView.getLayoutManager().onRestoreInstanceState(linearLayoutManagerState));
        }

        return view;
    }

    /**
     * Each debounced text event marks the field as focused, stores the query, shows the reset
     * button only for non-empty text and rebuilds the list. Matching uses the index as it stands
     * at that moment.
     */
    private Observer<TextViewTextChangeEvent> createSearchBarObserver(Consumer<Boolean> on) {
        return new Observer<TextViewTextChangeEvent>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e, "the search bar observer encountered an error");
            }

            @Override
            public void onNext(TextViewTextChangeEvent event) {
                searchFieldFocused = true;
                searchQuery = event.text().toString();
                on.accept(searchQuery.length() > 0);
                showSections();
            }

        };
    }

    /**
     * Rebuilds the whole index from the current response on the computation scheduler, holding the
     * indexer's lock while it does so, then calls showSections on the main thread so that an
     * active query is matched against the new index. The subscription joins subscriptions, so a
     * pause or a new request cancels it.
     */
    private void buildSearchIndex() {
        Observable<Object> observable = Observable.create((Subscriber<? super Object> subscriber) -> {
            synchronized (indexer) {
                // Clearing first keeps ids from a previous response from matching.
                indexer.clear();
                response.sections.forEach(section -> addResourcesToIndex(section.resources));
            }
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
        Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onCompleted() {
                showSections();
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e, "failed to build index");
            }

            @Override
            public void onNext(Object item) {
                // Nothing
            }
        };
        subscriptions.add(observable.subscribe(observer));
    }

    private void showSections() {

        // A LinkedList is used because the search bar is inserted at position 0 at the end.
        List<Triplet<Integer, MoodleResource2, MoodleCourseSection2>> items = new LinkedList<>();

        Set<String> favorites = storage.getFavorites();
        // Ids of resources whose searchable text matches the query; the filter below falls back to
        // other rules when this is null.
        Set<String> matchingResourceIds = indexer.query(searchQuery);
        // Sections with no resources are dropped up front; if none remain, noResultsLeft turns off
        // both the picker and the search bar.
        boolean noResultsLeft = (validSections = response.sections.stream().filter(section -> !section.resources.isEmpty()).collect(Collectors.toList())).isEmpty();
        // Two pseudo-entries are prepended for the picker: the all-sections entry at index 0 and a
        // separator line at index 1. Neither has resources, so if they stay in validSections the
        // loop below skips them.
        validSections.add(0, new MoodleCourseSection2.Builder().title(getString(R.string.moodle_string_all_sections)).sectionId(SHOW_ALL_SECTIONS).resources(Collections.emptyList()).build());
        validSections.add(1, new MoodleCourseSection2.Builder().title(DialogUtils.LINE_SEPARATOR).sectionId("").resources(Collections.emptyList()).build());
        // getSelectedSection returns the stored choice, otherwise the first current section,
        // otherwise index 0, which is the all-sections entry.
        selectedSection = getSelectedSection(validSections);
        // Whether any section is current right now; used below when the user picks all sections.
        // The pseudo-entries have no dates and never count.
        boolean preferredSectionIdHasResources = validSections.stream().anyMatch(this::isCurrent);


        if (selectedSection != null && !noResultsLeft) {
            // Each picker entry is colored: blue for the current section (faded if it is hidden),
            // gray for a hidden section, and the foreground color otherwise.
            List<CharSequence> choiceSwiftUIStyle = validSections.stream().map(s -> {

                String title = StringUtils.treatNullAsEmpty(getSectionTitle(s));
                SpannableString spannableString = new SpannableString(title);

                boolean isCurrent = isCurrent(s);
                boolean isHidden = Boolean.TRUE.equals(s.hidden);

                int color;

                if (isCurrent && isHidden) {
                    color = R.color.system_blue_faded;
                } else if (isCurrent) {
                    color = R.color.system_blue;
                } else if (isHidden) {
                    color = R.color.alert_popup_gray;
                } else {
                    color = R.color.foreground_color;
                }

                spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), color, null)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                return spannableString;

            }).collect(Collectors.toList());
            // validSections is reassigned below, so the dialog captures the full picker list in a
            // final local.
            final List<MoodleCourseSection2> finalValidSections = validSections;
            toolbar.setOnClickListener(v -> {
                Consumer<MoodleCourseSection2> setPreferredSectionIdForCourse = section -> {
                    boolean isShowAllSections = section.sectionId.equals(SHOW_ALL_SECTIONS);

                    // Tracking leaves out the section id and title when all sections were picked.
                    trackEvent(isShowAllSections ? "SelectAllSections" : "SelectSection", mapOf("courseId", courseId, "sectionId", isShowAllSections ? null : section.sectionId, "sectionTitle", isShowAllSections ? null : section.title));

                    // Select the "Show all sections" view if none of the sections are current
                    String newPreferredSectionId = (!isShowAllSections || preferredSectionIdHasResources) && !isCurrent(section) ? section.sectionId : null;
                    storage.setPreferredSectionIdForCourseId(courseId, newPreferredSectionId);
                    recyclerView.scrollToPosition(0);
                    updateDisplay(false);
                };
                // The dialog shows the colored titles, marks the current selection and passes the
                // picked section to the consumer above.
                DialogUtils.showSingleChoiceDialogNS(getContext(), getString(R.string.moodle_string_sections), null, selectedSection, setPreferredSectionIdForCourse, finalValidSections, choiceSwiftUIStyle);

            });
            // Keeps only the sections to render: the pseudo-entries go, as does any section with
            // an empty id, and unless all sections are selected only the chosen section stays.
            validSections = validSections.stream().filter(section -> !section.sectionId.isEmpty() && !section.sectionId.equals(SHOW_ALL_SECTIONS) && (selectedSection.sectionId.equals(section.sectionId) || selectedSection.sectionId.equals(SHOW_ALL_SECTIONS))).collect(Collectors.toList());
        } else {
            // There is no picker when getSelectedSection turned it off or when no section has
            // resources.
            toolbar.setOnClickListener(null);
        }


        for (MoodleCourseSection2 section : validSections) {


            // Maps each resource id taken out of a folder to its folder path within this section;
            // it is read when each row's section is built below.
            Map<String, String> folderResourceIdToSectionIdBuffer = new HashMap<>();
            Stream<MoodleResource2> stream = section.resources.stream();
            // In favorites and search modes, folders are opened up so their files can match on
            // their own; otherwise a folder stays a single card.
            if (showOnlyFavorites || !searchQuery.isEmpty()) {
                stream = flatMapFolderResources(stream, folderResourceIdToSectionIdBuffer, null);
            }
            // A non-empty query with an index result takes precedence over favorites, so a search
            // in favorites mode shows every match, favorite or not. With a non-empty query but a
            // null index result, the favorites filter applies if it is on, and otherwise
            // everything passes.
            stream = stream.filter(r -> {
                if (!searchQuery.isEmpty() && matchingResourceIds != null) {
                    return matchingResourceIds.contains(getMoodleResourceId(r));
                } else if (showOnlyFavorites) {
                    return favorites.contains(getMoodleResourceId(r));
                }
                return true;
            });
            List<MoodleResource2> resources = stream.collect(Collectors.toList());

            // Sections left empty by the filters get neither a header nor rows.
            if (resources.isEmpty()) {
                continue;
            }

            // In all-sections mode, a header precedes every section except the first; the first
            // section's title appears in the toolbar subtitle instead.
            if (selectedSection != null && SHOW_ALL_SECTIONS.equals(selectedSection.sectionId) && !items.isEmpty()) {
                items.add(new Triplet<>(CELL_TYPE_SECTION_HEADER, null, section));
            }

            for (MoodleResource2 r : resources) {

                int cellType;
                // Labels render as inline label cells only when not searching; in search results
                // they appear as ordinary cards. A label with HTML gets the web view cell, and one
                // without HTML gets the plain text cell.
                if (r.label != null && searchQuery.isEmpty()) {
                    if (r.label.html != null) {
                        cellType = CELL_TYPE_LABEL_HTML;
                    } else {
                        cellType = CELL_TYPE_LABEL_TEXT;
                    }
                } else {
                    cellType = CELL_TYPE_RESOURCE_CARD;
                }
                // Each row carries a new section holding the section title and, when the resource
                // was taken out of a folder, the folder path as sectionId (empty otherwise); the
                // resource card subtitle combines the two.
                items.add(new Triplet<>(cellType, r,
                        new MoodleCourseSection2.Builder()
                                .title(getSectionTitle(section))
                                .sectionId(StringUtils.treatNullAsEmpty(folderResourceIdToSectionIdBuffer.get(getMoodleResourceId(r))))
                                .resources(Collections.emptyList())
                                .build()));
            }
        }

        // Empty-list placeholder: the heading, held in sectionId, reads no match found while
        // searching, the no-favorites title in favorites mode, or no resources otherwise. Only
        // favorites mode adds a subtitle.
        if (items.isEmpty()) {
            items.add(new Triplet<>(CELL_TYPE_CENTER_TITLE,
                    null,
                    new MoodleCourseSection2.Builder()
                            .title(
                                    !searchQuery.isEmpty() ?
                                            null :
                                            showOnlyFavorites ?
                                                    getString(R.string.moodle_string_no_favorite_subtitle) :
                                                    null)
                            .sectionId(
                                    !searchQuery.isEmpty() ?
                                            getString(R.string.sdk_no_match_found) :
                                            showOnlyFavorites ?
                                                    getString(R.string.moodle_string_no_favorite_title) :
                                                    getString(R.string.moodle_section_no_resources))
                            .resources(Collections.emptyList())
                            .build()));
        } else if (hardcodedResponse == null && showOnlyFavorites) {
            // In favorites mode, a hint row is appended after the resources.
            items.add(new Triplet<>(CELL_TYPE_CENTER_TEXT_HEADER,
                    null,
                    new MoodleCourseSection2.Builder()
                            .title(getString(R.string.moodle_string_show_favorite_only_text))
                            .sectionId("")
                            .resources(Collections.emptyList())
                            .build()));
        }

        // The search bar is the first row whenever a fetched course has sections with resources.
        // Its section is validSections.get(0), which in all-sections mode is the first rendered
        // section, so the subtitle can name that section while the search bar is the top visible
        // row.
        if (hardcodedResponse == null && !noResultsLeft) {
            items.add(0, new Triplet<>(CELL_TYPE_SEARCH_BAR, null, noResultsLeft ? null : validSections.get(0)));
        }

        // Refreshes the options menu so the favorites toggle follows the new validSections and
        // query.
        safeCallOnParent(ValriVikActivity.class, ValriVikActivity::invalidateOptionsMenu);

        // The adapter's rows are replaced wholesale by the new list.
        RecyclerAdapter<Triplet<Integer, MoodleResource2, MoodleCourseSection2>> uncheckedAdapter = (RecyclerAdapter<Triplet<Integer, MoodleResource2, MoodleCourseSection2>>) recyclerView.getAdapter();
        uncheckedAdapter.setItems(items);
        uncheckedAdapter.notifyDataSetChanged();

        // Recomputes the top section for the subtitle; it is null unless all sections are
        // selected.
        firstVisibleSectionTitle = getSectionTitle(getFirstVisibleSectionInShowAll());
        setToolbarSubtitle();
    }

    /**
     * Recurses into folders so that files inside them are searchable under their own ids. Entries
     * without searchable text or without an id are skipped, and that includes any folder entry
     * whose id resolves to null.
     */
    private void addResourcesToIndex(List<MoodleResource2> resources) {
        for (MoodleResource2 resource : resources) {
            if (resource.searchable != null && getMoodleResourceId(resource) != null) {
                indexer.addToIndex(resource.searchable, getMoodleResourceId(resource));
            }
            if (resource.folder != null) {
                addResourcesToIndex(resource.folder.resources);
            }
        }
    }

    /**
     * Saves the scroll position, favorites mode and query; onCreate and onCreateView read them
     * back.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelable(STATE_RECYCLERVIEW_KEY, recyclerView.getLayoutManager().onSaveInstanceState());
        bundle.putBoolean(SHOW_ONLY_FAVORITES_KEY, showOnlyFavorites);
        bundle.putString(STATE_SEARCHQUERY_KEY, searchQuery);
    }

    /**
     * clear unsubscribes the running request and index build while keeping the
     * CompositeSubscription usable for the reload in onResume.
     */
    public void onPause() {
        super.onPause();
        subscriptions.clear();
    }

    /**
     * Every resume reloads, which also rebuilds the list after returning from a file, folder or
     * print screen.
     */
    public void onResume() {
        super.onResume();
        updateDisplay(false);
    }

    /**
     * Loads the deep-linked folder and renders its children as a flat list between two spacer
     * rows; this mode uses no search, section picker or favorites.
     */
    private void updateFolder(boolean invalidateCache) {
        // Cancels the previous request so only the latest response renders.
        subscriptions.clear();

        MoodleSimpleIdRequest request = new MoodleSimpleIdRequest.Builder().id(folderId).build();
        ObservableThriftCall<MoodleFolderResponse> observableCall = worker.methodCall(MoodleServiceClient.GetMoodleFolderCall.class, request);

        RequestObserver<MoodleFolderResponse> responseObserver = new RequestObserver<MoodleFolderResponse>() {
            @Override
            public void onErrorRetry() {
                // A retry repeats the whole display update, which in this mode is this folder
                // request again.
                updateDisplay(false);
            }

            @Override
            public void onEmit(MoodleFolderResponse response) {

                List<Triplet<Integer, MoodleResource2, MoodleCourseSection2>> items = new LinkedList<>();

                // The folder response supplies its own toolbar title.
                toolbar.setTitle(response.topBarTitle);

                items.add(new Triplet<>(CELL_TYPE_SPACER, null, null));

                List<MoodleResource2> moodleResources = CollectionUtils.treatNullAsEmpty(response.children);

                for (MoodleResource2 resource : moodleResources) {
                    // A label without HTML becomes a text cell; everything else, including labels
                    // with HTML, becomes a resource card, so folders never show the inline web
                    // view.
                    int cellType = resource.label != null && resource.label.html == null ? CELL_TYPE_LABEL_TEXT : CELL_TYPE_RESOURCE_CARD;
                    items.add(new Triplet<>(cellType, resource, null));
                }

                // An empty folder shows a single message row; the message is passed as the section
                // title, which the no-results cell displays.
                if (moodleResources.isEmpty()) {
                    String messageText = getString(R.string.moodle_section_no_resources);
                    items.add(new Triplet<>(CELL_TYPE_NO_RESULTS_LEFT,
                            null,
                            new MoodleCourseSection2.Builder()
                                    .resources(new ArrayList<>())
                                    .title(messageText)
                                    .sectionId("-1")
                                    .details("50")
                                    .build()));
                }

                items.add(new Triplet<>(CELL_TYPE_SPACER, null, null));
                safeCallOnParent(ValriVikActivity.class, ValriVikActivity::invalidateOptionsMenu);
                @SuppressWarnings("unchecked") RecyclerAdapter<Triplet<Integer, MoodleResource2, MoodleCourseSection2>> uncheckedAdapter = (RecyclerAdapter<Triplet<Integer, MoodleResource2, MoodleCourseSection2>>) recyclerView.getAdapter();
                uncheckedAdapter.setItems(items);
                uncheckedAdapter.notifyDataSetChanged();

            }
        };

        // The working state drives the pull-to-refresh spinner; the cache is invalidated only on a
        // pull, before the data subscription is made.
        subscriptions.add(observableCall.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        if (invalidateCache) {
            observableCall.invalidateCache();
        }
        subscriptions.add(observableCall.subscribeToData(responseObserver));
    }


    private void updateCourses(boolean invalidateCache) {
        subscriptions.clear();

        MoodleCourseSectionsRequest2 request = new MoodleCourseSectionsRequest2.Builder().courseId(courseId).build();
        ObservableThriftCall<MoodleCourseSectionsResponse2> observableCall = worker.methodCall(MoodleServiceClient.GetSectionsCall.class, request);

        RequestObserver<MoodleCourseSectionsResponse2> responseObserver = new RequestObserver<MoodleCourseSectionsResponse2>() {
            @Override
            public void onErrorRetry() {
                updateDisplay(false);
            }

            @Override
            public void onEmit(MoodleCourseSectionsResponse2 response) {

                // The response is stored before showSections, which reads it. The first render
                // uses the current index, and buildSearchIndex renders again once the index
                // matches this response.
                toolbar.setTitle(response.courseTitle);
                MoodleCourseFragment.this.response = response;
                showSections();
                buildSearchIndex();
            }

        };

        // A prebuilt folder response is rendered synchronously, with no request, spinner or cache.
        if (hardcodedResponse != null) {
            responseObserver.onEmit(hardcodedResponse);
        } else {
            subscriptions.add(observableCall.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
            if (invalidateCache) {
                observableCall.invalidateCache();
            }
            subscriptions.add(observableCall.subscribeToData(responseObserver));
        }
    }

    /**
     * Replaces every folder with its contents, recursively, and records in buffer each nested
     * resource's folder path joined with " › ". For folder Labs holding folder Week1 holding
     * a.pdf, a.pdf's id is recorded as "Labs › Week1". Folders themselves do not appear in the
     * output.
     */
    private Stream<MoodleResource2> flatMapFolderResources(Stream<MoodleResource2> stream, Map<String, String> buffer, String prefix) {
        return stream.flatMap(resource -> {
            if (resource.folder != null) {
                String folderName = resource.folder.name;
                String fullFolderName = (prefix != null ? prefix + " › " : "") + folderName;
                // The filter keeps every element and is there only for its side effect. It runs
                // lazily, when the caller collects the stream, so the buffer is complete only
                // after that.
                Stream<MoodleResource2> subStream = resource.folder.resources.stream().filter(r -> {
                    String id = getMoodleResourceId(r);
                    if (id != null) {
                        buffer.put(id, fullFolderName);
                    }
                    return true;
                });
                // Recursion passes the current path so that nested folders extend it.
                return flatMapFolderResources(subStream, buffer, fullFolderName);
            } else {
                return Stream.of(resource);
            }
        });
    }

    /**
     * Returns null in favorites, search and prebuilt modes, which turns off both the picker and
     * the section headers.
     */
    private MoodleCourseSection2 getSelectedSection(List<MoodleCourseSection2> sections) {

        if (showOnlyFavorites || hardcodedResponse != null || !searchQuery.isEmpty()) {
            return null;
        }

        String preferredSectionId = storage.getPreferredSectionIdForCourseId(courseId);
        List<MoodleCourseSection2> preferredSections = sections.stream().filter(section -> {
            if (preferredSectionId != null) {
                return section.sectionId.equals(preferredSectionId);
            } else {
                return isCurrent(section);
            }
        }).collect(Collectors.toList());
        // When a stored id matches nothing, or there is no stored id and no current section, falls
        // back to the first entry, which from showSections is the all-sections entry.
        return !preferredSections.isEmpty() ? preferredSections.get(0) : sections.get(0);

    }


    /**
     * A section titled Week 3 gives "Week 3 ▼", with the arrow at 85% size. In all-sections mode
     * the text comes from the all-sections subtitle string filled with the top section's title.
     * There is no subtitle when nothing is selected, or when all sections are selected and no top
     * section is known yet.
     */
    private void setToolbarSubtitle() {
        if (selectedSection == null || (selectedSection.sectionId.equals(SHOW_ALL_SECTIONS) && firstVisibleSectionTitle == null)) {
            toolbar.setSubtitle(null);
        } else {
            String subtitle = selectedSection.sectionId.equals(SHOW_ALL_SECTIONS) ? getString(R.string.moodle_string_all_sections_subtitle, firstVisibleSectionTitle) : getSectionTitle(selectedSection);
            String text = subtitle + " " + '▼';
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new RelativeSizeSpan(0.85f), text.length() - 1, text.length(), 0);
            toolbar.setSubtitle(spannableString);
        }
    }

    /**
     * Reads the section of the first visible row, clamping a -1 position to 0 and a position past
     * the end to the last row; a list of one row or none yields null. Resource rows carry a copy
     * holding their section's title, so any row gives the right title.
     */
    private MoodleCourseSection2 getFirstVisibleSectionInShowAll() {
        if (selectedSection != null && SHOW_ALL_SECTIONS.equals(selectedSection.sectionId)) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int index = Math.max(layoutManager.findFirstVisibleItemPosition(), 0);
            RecyclerAdapter<Triplet<Integer, MoodleResource2, MoodleCourseSection2>> adapter = (RecyclerAdapter<Triplet<Integer, MoodleResource2, MoodleCourseSection2>>) recyclerView.getAdapter();
            if (adapter.getItemCount() > 1) {
                Triplet<Integer, MoodleResource2, MoodleCourseSection2> triplet = adapter.getItems().get(Math.min(index, adapter.getItemCount() - 1));
                return triplet.getValue2(); // Section
            }
        }
        return null;
    }

    /**
     * Every reload goes through here, whether from a pull, resume, retry, favorites toggle,
     * section pick or file deletion.
     */
    private void updateDisplay(boolean invalidateCache) {

        if (folderId != null) {
            updateFolder(invalidateCache);
        } else {
            updateCourses(invalidateCache);
        }
    }

    /**
     * Prebuilt folder screens and deep-linked folders share the folder screen name.
     */
    protected String provideScreenName() {
        return hardcodedResponse == null && folderId == null ? "/moodle/sections" : "/moodle/sections/folder";
    }

    protected Map<String, String> provideScreenParams() {
        // The name parameter is filled only for a prebuilt response, from its course title.
        return mapOf("courseId", courseId, "name", ObjectUtils.ifNotNull(() -> hardcodedResponse, r -> r.courseTitle), "folderId", folderId);
    }

    /**
     * Identity used for favorites, the search index and folder-path lookup, tried in order: file
     * URL, link URL, "forum-" plus the forum id, then, for labels, the hash of their searchable
     * text. Two labels with the same searchable text share an id. Anything with none of these gets
     * null and can be neither favorited nor indexed.
     */
    private String getMoodleResourceId(MoodleResource2 resource) {
        return resource.file != null ? resource.file.url
                : resource.url != null ? resource.url.url
                : resource.forum != null ? "forum-" + resource.forum.forumId
                : resource.label != null && resource.searchable != null ? "" + resource.searchable.hashCode()
                : null;
    }

    /**
     * Tried in the order file, folder, link, forum, assignment, label; null when none is set.
     */
    private String getMoodleResourceName(MoodleResource2 resource) {
        return resource.file != null ? resource.file.name
                : resource.folder != null ? resource.folder.name
                : resource.url != null ? resource.url.name
                : resource.forum != null ? resource.forum.name
                : resource.assignment != null ? resource.assignment.name
                : resource.label != null ? resource.label.name
                : null;
    }

    /**
     * Picks the icon by resource kind, checking folder first and file last. A file chooses by its
     * lowercased extension: pdf directly, then the extension lists from string resources in the
     * order shown, falling back to the generic file icon.
     */
    private void getMoodleResourceThumb(MoodleResource2 resource, ImageView imageView) {
        if (resource.folder != null) {
            imageView.setImageResource(R.drawable.sdk_folder);
        } else if (resource.url != null) {
            imageView.setImageResource(R.drawable.sdk_link);
        } else if (resource.forum != null) {
            imageView.setImageResource(R.drawable.moodle_forum_empty);
        } else if (resource.assignment != null) {
            imageView.setImageResource(R.drawable.moodle_assignment);
        } else if (resource.label != null) {
            imageView.setImageResource(R.drawable.sdk_info);
        } else if (resource.file != null) {
            String extension = resource.file.extension.toLowerCase();
            if (extension.equals("pdf")) {
                imageView.setImageResource(R.drawable.moodle_file_pdf);
            } else if (extensionFoundInSet(R.string.moodle_html_extensions, extension)) {
                imageView.setImageResource(R.drawable.moodle_web);
            } else if (extensionFoundInSet(R.string.moodle_audio_extensions, extension)) {
                imageView.setImageResource(R.drawable.moodle_file_audio);
            } else if (extensionFoundInSet(R.string.moodle_video_extensions, extension)) {
                imageView.setImageResource(R.drawable.moodle_file_video);
            } else if (extensionFoundInSet(R.string.moodle_excel_extensions, extension)) {
                imageView.setImageResource(R.drawable.moodle_file_excel);
            } else if (extensionFoundInSet(R.string.moodle_word_extensions, extension)) {
                imageView.setImageResource(R.drawable.moodle_file_word);
            } else if (extensionFoundInSet(R.string.moodle_powerpoint_extensions, extension)) {
                imageView.setImageResource(R.drawable.moodle_file_powerpoint);
            } else if (extensionFoundInSet(R.string.moodle_image_extensions, extension)) {
                imageView.setImageResource(R.drawable.moodle_file_image);
            } else if (extensionFoundInSet(R.string.moodle_zip_extensions, extension)) {
                imageView.setImageResource(R.drawable.moodle_zip_box);
            } else {
                imageView.setImageResource(R.drawable.sdk_file);
            }
        } else {
            imageView.setImageResource(R.drawable.sdk_file);
        }
    }
    /**
     * The string resource is a semicolon-separated list matched case-insensitively, so with
     * "mp3;WAV" the extension "wav" matches. The set is rebuilt on every call.
     */
    private boolean extensionFoundInSet(int extensionSetResId, String extension) {
        Set<String> extensions = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        extensions.addAll(Arrays.asList(getString(extensionSetResId).split(";")));
        return extensions.contains(extension);
    }

    /**
     * Prefers the explicit title; otherwise it formats both dates as day and month name in the
     * device locale, showing the end as the day before endDate. For example, a start of 1 March
     * 00:00 and an end of 8 March 00:00 give "01 March - 07 March". Without a title and both
     * dates, it returns null.
     */
    private String getSectionTitle(MoodleCourseSection2 section) {
        if (section == null) {
            return null;
        }
        if (section.title != null) {
            return section.title;
        } else if (section.startDate != null && section.endDate != null) {
            DateFormat format = new SimpleDateFormat("dd MMMM", getResources().getConfiguration().locale);

            String startDateStr = format.format(new Date(section.startDate));
            // 1000 * 60 * 60 * 24 is one day in milliseconds and fits in an int; the subtraction
            // from endDate is done in long.
            String endDateStr = format.format(new Date(section.endDate - 1000 * 60 * 60 * 24));

            return startDateStr + " - " + endDateStr;
        } else {
            return null;
        }
    }

    /**
     * Both ends count as current. A section missing either date is never current, and that
     * includes the picker's pseudo-entries.
     */
    private boolean isCurrent(MoodleCourseSection2 section) {
        if (section.startDate == null || section.endDate == null) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        return currentTime >= section.startDate && currentTime <= section.endDate;
    }

    /**
     * Opens a resource by kind, checking file, folder, link and forum in that order. Only when
     * none of these is set are assignment and label checked, and a resource with both an
     * assignment and a label opens both.
     */
    private void handleClick(MoodleResource2 resource) {
        if (resource.file != null) {
            checkFileStaleDownloadAndOpen(resource.file, courseId);
        } else if (resource.folder != null) {
            trackEvent("OpenFolder", mapOf("name", resource.folder.name));
            // An override URL is opened through openUrl instead of listing the folder.
            if (resource.folder.overrideUrl != null) {
                safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(resource.folder.overrideUrl));
                trackViewResource(resource.folder.trackingId);
            } else {
                // The folder's contents are wrapped as a one-section course response and passed to
                // a new instance of this fragment, which renders it without a request; the folder
                // name becomes that screen's toolbar title.
                List<MoodleCourseSection2> hardcodedSections = Collections.singletonList(
                        new MoodleCourseSection2.Builder()
                                .title(null)
                                .sectionId("-1")
                                .resources(resource.folder.resources)
                                .build());
                MoodleCourseSectionsResponse2 hardcodedResponse = new MoodleCourseSectionsResponse2.Builder()
                        .statusCode(MoodleStatusCode2.OK)
                        .sections(hardcodedSections)
                        .courseTitle(resource.folder.name).build();
                Bundle args = new Bundle();
                args.putString("ARG_COURSE_ID_KEY", courseId);
                args.putString(ARG_TRACKING_ID_KEY, resource.folder.trackingId);
                args.putParcelable(ARG_HARDCODED_RESPONSE_KEY, hardcodedResponse);
                safeCallOnParent(ValriVikActivity.class, a -> a.startGenericActivity(MoodleCourseFragment.class, args, true, false));
            }
        } else if (resource.url != null) {
            trackEvent("OpenLink", mapOf("name", resource.url.name));
            safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(resource.url.url));
            trackViewResource(resource.url.trackingId);
        } else if (resource.forum != null) {
            trackEvent("OpenForum", mapOf("name", resource.forum.name));
            Bundle args = new Bundle();
            args.putString("ARG_COURSE_ID_KEY", courseId);
            args.putParcelable("EXTRAS_KEY_MOODLE_FORUM", resource.forum);
            safeCallOnParent(ValriVikActivity.class, a -> a.startGenericActivity(MoodleForumDiscussionFragment.class, args, false, false));
        } else {
            if (resource.assignment != null) {
                trackEvent("OpenAssignment", mapOf("name", resource.assignment.name));
                Bundle args = new Bundle();
                args.putString("ARG_COURSE_ID_KEY", courseId);
                args.putParcelable("ARG_ASSIGMENT_KEY", resource.assignment);
                safeCallOnParent(ValriVikActivity.class, a -> a.startGenericActivity(MoodleAssignmentDetailsFragment.class, args, false, false));
            }
            if (resource.label != null) {
                handleLabelClick(resource.label);
            }
        }
    }

    private void handleLabelClick(MoodleLabel2 label) {
        trackEvent("OpenLabel", mapOf("name", label.name));
        Bundle args = new Bundle();
        // HTML longer than 100,000 characters is written to the external cache under moodle/html,
        // named by its hash, and passed as a path with a delete flag; shorter HTML goes into the
        // Bundle directly. Equal HTML maps to the same file name.
        if (StringUtils.treatNullAsEmpty(label.html).length() > HTML_MAX_LENGTH_TO_PASS_BY_BUNDLE) {
            String folderPath = ((GlobalContext) getContext().getApplicationContext()).getExternalCacheDirIfPossible().getAbsolutePath() + "/moodle/html";
            File dir = new File(folderPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String filePath = folderPath + "/" + label.html.hashCode() + ".html";
            args.putString("ARG_BODY_FILE_KEY", filePath);
            args.putBoolean("ARG_DELETE_FILE_KEY", true);
            try {
                IOUtils.safeWriteToFile(filePath, new ByteArrayInputStream(label.html.getBytes(StandardCharsets.UTF_8)));
            } catch (IOException e) {
                Timber.e(e, "Couldn't write html file " + label.html.length());
                showErrorRetrySnackBar(() -> handleLabelClick(label));
                return;
            }
        } else {
            args.putString("ARG_BODY_HTML_KEY", label.html);
        }
        // The label name becomes the web view screen's title, and zooming is allowed.
        args.putString("ARG_APPBAR_TITLE_KEY", label.name);
        args.putBoolean("ARG_ALLOW_ZOOM_KEY", true);
        safeCallOnParent(ValriVikActivity.class, a -> a.startGenericActivity(WebViewFragment.class, args, false, false));
    }

    /**
     * Each entry is a Consumer that sets up a MenuItem when the menu is shown; an empty list hides
     * the card's menu button and leaves the long press unconsumed.
     */
    private List<Consumer<MenuItem>> buildContextMenu(MoodleResource2 resource) {
        List<Consumer<MenuItem>> items = new ArrayList<>();


        // Add to favorites
        if (resource.label == null && getMoodleResourceId(resource) != null && folderId == null) {
            // Favorites are offered for non-label resources that have an id, outside folder mode.
            // The favorite state is read when the menu is shown, so the title and icon switch
            // between add and remove.
            items.add(menuItem -> {
                boolean isFavorite = storage.getFavorites().contains(getMoodleResourceId(resource));
                menuItem.setTitle(isFavorite ? R.string.moodle_string_remove_favorite : R.string.moodle_string_add_favorite);
                menuItem.setIcon(ThemeUtils.tintDrawable(getContext(), isFavorite ? R.drawable.sdk_star_outline : R.drawable.sdk_star, ContextCompat.getColor(getContext(), R.color.foreground_color)));
                menuItem.setOnMenuItemClickListener($ -> {
                    trackEvent(isFavorite ? "UnmarkFavorite" : "MarkFavorite", mapOf("name", getMoodleResourceName(resource)));
                    if (isFavorite) {
                        storage.removeFromFavorites(getMoodleResourceId(resource));
                    } else {
                        storage.addToFavorites(getMoodleResourceId(resource));
                    }
                    updateDisplay(false);
                    return true;
                });
            });
        }

        if (resource.file != null) {

            if (Boolean.TRUE.equals(resource.file.isPrintable)) {

                // Print
                items.add(menuItem -> {
                    menuItem.setTitle(getString(R.string.moodle_filemenu_print));
                    menuItem.setIcon(ThemeUtils.tintDrawable(getContext(), R.drawable.sdk_printer, ContextCompat.getColor(getContext(), R.color.foreground_color)));
                    // Started for a result under PRINTFILE_REQUESTID_KEY, so the handler from
                    // onActivityCreated continues to the print configuration.
                    menuItem.setOnMenuItemClickListener($ -> {
                        trackEvent("Print", mapOf("name", resource.file.name));
                        Bundle args = new Bundle();
                        args.putParcelable("FILE", resource.file);
                        safeCallOnParent(ValriVikActivity.class, a -> a.startGenericActivityForResult(MoodleFilePrintFragment.class, args, true, true, PRINTFILE_REQUESTID_KEY));
                        return true;
                    });
                });
            }

            // The insights entry appears only when the file has an insights URL, which it opens
            // through openUrl.
            if (resource.file.insightsUrl != null) {

                // Insights
                items.add(menuItem -> {
                    menuItem.setTitle(getString(R.string.moodle_filemenu_insight));
                    menuItem.setIcon(ThemeUtils.tintDrawable(getContext(), R.drawable.sdk_sparkles, ContextCompat.getColor(getContext(), R.color.foreground_color)));
                    menuItem.setOnMenuItemClickListener($ -> {
                        trackEvent("ViewInsights", mapOf("name", resource.file.name));
                        safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(resource.file.insightsUrl));
                        return true;
                    });
                });

            }

            // Share and delete appear only when the worker's local path for this file exists at
            // the moment the menu is built.
            File downloadedFile = new File(MoodleMainWorker.getLocalPath(getContext(), resource.file, courseId, false));
            if (downloadedFile.exists()) {

                // Share
                items.add(menuItem -> {
                    menuItem.setTitle(getString(R.string.moodle_filemenu_share));
                    menuItem.setIcon(ThemeUtils.tintDrawable(getContext(), R.drawable.sdk_share, ContextCompat.getColor(getContext(), R.color.foreground_color)));
                    menuItem.setOnMenuItemClickListener($ -> {
                        trackEvent("Share", mapOf("name", resource.file.name));
                        safeCallOnParent(ValriVikActivity.class, a -> FileUtils.shareFile(a, downloadedFile, ".moodle_files_provider", null));
                        return true;
                    });
                });

                // Delete
                items.add(menuItem -> {
                    SpannableString title = new SpannableString(getString(R.string.moodle_filemenu_delete));
                    // The title and icon are tinted red to mark the destructive entry.
                    title.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    menuItem.setTitle(title);
                    menuItem.setIcon(ThemeUtils.tintDrawable(getContext(), R.drawable.sdk_delete, Color.RED));
                    menuItem.setOnMenuItemClickListener($ -> {
                        trackEvent("Delete", mapOf("name", resource.file.name));
                        // After deleting, the reload rebinds the cards so the downloaded badge and
                        // this menu are updated.
                        downloadedFile.delete();
                        updateDisplay(false);
                        return true;
                    });
                });
            }
        }

        return items;
    }

    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        // Appends to the entries from the base class.
        List<Consumer<MenuItem>> items = super.getOptionsMenuItems();

        // The favorites toggle needs the sections shown (validSections is null until the first
        // showSections), no hardcoded response and no active search.
        if (!CollectionUtils.treatNullAsEmpty(validSections).isEmpty() && hardcodedResponse == null && searchQuery.isEmpty()) {
            // Favorites
            items.add(menuItem -> {
                // The icon and title show the current mode. A tap flips it and reloads; in
                // favorites mode getSelectedSection returns null, so the section picker and
                // headers are off.
                menuItem.setIcon(showOnlyFavorites ? R.drawable.moodle_favorite : R.drawable.moodle_favorite_outline);
                menuItem.setTitle(showOnlyFavorites ? R.string.moodle_string_show_all : R.string.moodle_string_show_favorite);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setOnMenuItemClickListener($ -> {
                    trackEvent(showOnlyFavorites ? "ShowAll" : "ShowFavorite", null);
                    showOnlyFavorites = !showOnlyFavorites;
                    updateDisplay(false);
                    return true;
                });
            });
        }

        return items;
    }

}
