/*
 * Shows a map screen that loads a layer tree and a floor list from the map service, draws the
 * items of the chosen layers as clustered markers over per-floor tile and label overlays, and
 * offers text search with a history list. On each resume getConfig fetches the layers. Once the
 * map object is ready, onMapObjectReady configures it, builds the layer maps through
 * setDefaultLayers and processLayer, and starts the search bar. getLayerItems then fills
 * mLayerItems and updateMarkers redraws the markers. Floor changes, layer toggles in the showTree
 * dialogs and search picks all feed back into getLayerItems, updateMarkers or changeFloor, while
 * camera moves start at most one overlay download at a time through onCamMove. Selection, search
 * and layer state lives in fields that are written to and read back from the saved instance state.
 */
package org.valrivik.plugin.map.android;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static java.lang.Boolean.TRUE;
import static org.valrivik.platform.android.utils.BitmapUtils.drawableToBitmap;
import static org.valrivik.platform.android.utils.BitmapUtils.tintImage;
import static org.valrivik.platform.android.utils.CastUtils.getParcelable;
import static org.valrivik.platform.android.utils.CastUtils.getSerializable;
import static org.valrivik.platform.android.utils.CollectionUtils.mapOf;
import static org.valrivik.platform.android.utils.DisplayUtils.dp2px;
import static org.valrivik.platform.android.utils.ObjectUtils.ifNotNull;
import static org.valrivik.platform.android.utils.ValriVikUtils.pluginIdFromClass;
import static org.valrivik.platform.android.utils.StringUtils.treatEmptyAsNull;
import static org.valrivik.platform.android.utils.ThemeUtils.accentTintImage;
import static org.valrivik.platform.android.utils.ThemeUtils.getAccentButtonStateList;
import static org.valrivik.platform.android.utils.ThemeUtils.getThemeAccentColor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.javatuples.Pair;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.LocalBroadcastManager;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableRawCall;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.io.ValriVikHttpClient;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.SpacerCellDefiner;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.platform.android.utils.Holder;
import org.valrivik.platform.android.utils.StringGluer;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.map.R;
import org.valrivik.plugin.map.android.utils.IconsWrapper;
import org.valrivik.plugin.map.android.utils.OverlayWrapper;
import org.valrivik.plugin.map.thrift.MapBBox;
import org.valrivik.plugin.map.thrift.MapBanner;
import org.valrivik.plugin.map.thrift.MapEntry;
import org.valrivik.plugin.map.thrift.MapItem;
import org.valrivik.plugin.map.thrift.MapItemThumbnail;
import org.valrivik.plugin.map.thrift.MapLayer2;
import org.valrivik.plugin.map.thrift.MapLayerItemsRequest2;
import org.valrivik.plugin.map.thrift.MapLayerItemsResponse2;
import org.valrivik.plugin.map.thrift.MapLayersResponse2;
import org.valrivik.plugin.map.thrift.MapSearchRequest3;
import org.valrivik.plugin.map.thrift.MapSearchResponse3;
import org.valrivik.plugin.map.thrift.MapServiceClient;
import org.valrivik.plugin.map.thrift.MapStatusCode;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Needs a ValriVikActivity as its host: onCreate casts getActivity() to it, and the toolbar,
 * permission requests, back interception and link opening all go through safeCallOnParent with
 * that class.
 */
public class MapMainFragment extends ValriVikFragment{
    /**
     * Zoom used when centering on a single point, both for the last known location of a
     * /mylocation URI and for a one-item fit in adaptCamera.
     */
    private static final Integer MAP_ZOOM_LEVEL = 18;
    /**
     * View types stored as the first value of each search-list pair and mapped to cells in
     * createSearchAdapter; MAP_LAYER_ITEM has no definer of its own, so layer results use the
     * adapter's constructor definer.
     */
    private static final int MAP_LAYER_ITEM = 0, MAP_SEARCH_HISTORY = 1, MAP_ITEM_LIST = 2, MAP_SECTION_HEADER = 3, MAP_NO_RESULTS = 4;
    private static final int CELL_TYPE_SPACER = 99;
    /**
     * Id of the synthetic top node built in setDefaultLayers. Its set in selectedSublayersByNode
     * holds every enabled layer id at any depth, which makes it the set most reloads pass to
     * getLayerItems.
     */
    private static final String ROOT = "_root";
    /**
     * Bundle keys for onSaveInstanceState and onCreateView, plus the local broadcast action and
     * extra that toggle the reset button of the root layer dialog; PERMISSION_REQUESTID_KEY links
     * requestPermissions to the handler installed in onActivityCreated.
     */
    private static final String PERMISSION_REQUESTID_KEY = "PERMISSION_REQUESTID", CAMERA_POSITION_KEY = "CAMERA_POSITION_KEY",
            CURRENT_FLOOR_KEY = "CURRENT_FLOOR_KEY", MAP_QUERY_FROM_URI = "MAP_QUERY_FROM_URI",
            QUERY_TEXT_KEY = "QUERY_TEXT_KEY", MAP_ITEM_ID_KEY ="MAP_ITEM_ID_KEY", MAP_SELECTED_LAYERS="SELECTED_LAYERS",
            LAYER_CHANGED_BROADCAST = "org.valrivik.plugin.map.SELECTED_LAYER_BOOLEAN",LAYER_CHANGED_RESET_VISIBILITY_EXTRA="SHOW_RESET",
            MAP_SEARCH_DISPLAYED_KEY = "MAP_SEARCH_DISPLAYED", MAP_SEARCH_QUERY_KEY="SEARCH_MARKERS_KEY",
            MAP_SEARCH_LAYER="MAP_SEARCH_LAYER", MAP_LAYERS_BY_ID_KEY="MAP_LAYERS_BY_ID_KEY", MAP_LAYER_ANCESTORS_BY_ID_KEY="MAP_LAYER_ANCESTORS_BY_ID_KEY",
            MAP_DOWNLOADED_LAYERS_ICON="MAP_DOWNLOADED_LAYERS_ICON", MAP_DEFAULT_LAYERS = "DEFAULT_LAYERS",
            MAP_MARKER_CLICKABLE="MAP_MARKER_CLICKABLE", SEARCH_MODE_KEY="SEARCH_MODE_KEY", CAN_CHANGE_FLOOR= "CAN_CHANGE_FLOOR",
            SELECTED_MARKER_ID= "SELECTED_MARKER_ID", CLEARED_REQUESTED_LAYERS = "CLEARED_REQUESTED_LAYERS";

    /**
     * Shared per activity through GlobalContext; here it serves only as the search history that is
     * read, added to and pruned.
     */
    private MapMainStorage storage;
    private Picasso picasso;
    private MapMainWorker worker;

    /**
     * Bounds last seen by onCamMove; downloadOverlay does nothing while it is null and compares
     * against it after a download to tell whether the camera moved meanwhile.
     */
    private LatLngBounds visibleRegion;
    /**
     * Fits the server's default region to the full display size; built in onMapObjectReady and
     * reused by the center-on-region button.
     */
    private CameraUpdate defaultView;

    private View mainView;
    private FloatingActionButton layerButton;
    private LinearLayout bannerContainer;
    private TextSwitcher floorSelector;
    private EditText searchView;
    private RecyclerView recyclerView;
    private ColorfulSwipeRefreshLayout pullRefreshLayout;
    private SupportMapFragment mapFragment;
    private InputMethodManager inputMethodManager;

    private BroadcastReceiver refreshReceiver;

    /**
     * Label image placed by showLabels over the visible region; replaced on every overlay download
     * and removed on floor changes.
     */
    private GroundOverlay mGroundOverlay;
    /**
     * Tile overlay whose URLs carry the current floor; showCampus replaces it and removeCampus
     * drops it.
     */
    private TileOverlay mCampusOverlay;
    private GoogleMap mMap;
    /**
     * Filled circle bitmap that serves as the base of tinted fallback layer icons and of the
     * number badges drawn for mixed-layer clusters.
     */
    private Bitmap defaultIcon;

    // Caching to avoid reloads if we pop this fragment.
    private CameraPosition cameraPosition;

    /**
     * Current floor key. It stays null until the first config response unless saved state restored
     * it, and a restored value wins over the server's default floor; while null, tiles and
     * overlays are skipped.
     */
    private Integer floor;
    /**
     * Keys of floorsMap in ascending order; positions in this list enable the floor buttons and
     * choose the slide direction in changeFloor.
     */
    private List<Integer> floorsList;
    /**
     * Floor key to display name from the server; a null map hides all floor controls and makes
     * changeFloor ignore every request.
     */
    private Map<Integer, String> floorsMap;
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Each group is cleared on its own so a new request can replace the pending one of its kind.
     * onPause drops the overlay, layer and search groups, while layerIconSubscriptions is cleared
     * only in onDestroy, so icon downloads keep running while paused.
     */
    private final CompositeSubscription overlaySubscriptions = new CompositeSubscription(),
            overlayIconSubscriptions = new CompositeSubscription(),
            searchSubscriptions = new CompositeSubscription(),
            layerSubscriptions = new CompositeSubscription(),
            layerIconSubscriptions= new CompositeSubscription();
    private Subscription searchBarSubscription = null;
    /**
     * displayRecyclerView is the requested state of the search list set by initializeSearch and
     * clearSearchView, and it can differ from the list's real visibility, which is what
     * onSaveInstanceState stores. showLayersOnAllFloors is true unless the
     * hide_layer_items_of_other_floors config string parses as true.
     */
    private boolean displayRecyclerView = false, showLayersOnAllFloors = false;
    /**
     * Both come from server responses, and a null value hides the matching control in
     * displayRecyclerView and getConfig.
     */
    private MapBanner textOverlayButton, banner;
    private DisplayMetrics displayMetrics;

    /**
     * queryFromUri lets a single search hit be selected at once; downloadedLayerIcons makes the
     * icon download run once and survives recreation; searchMode means one search pick is shown
     * alone; clearedRequestedLayer records that the user reset URI layers; canChangeFloor lets
     * updateMarkers still move floor and camera to fit the results.
     */
    private boolean queryFromUri = false,  downloadedLayerIcons= false, searchMode= false, clearedRequestedLayer= false,
            canChangeFloor = true;

    private LocalBroadcastManager broadcastManager;

    /**
     * uriRequestedLayers are layer ids from the launch URI, shown instead of the root selection
     * until reset. serverRequestedLayers are the server's default layers; they are set once from
     * the first config response and must be non-null before processLayer runs.
     */
    private Set<String> uriRequestedLayers=null, serverRequestedLayers=null;

    /**
     * Each marker on the map with the items clustered under it; updateMarkers rebuilds it as a
     * whole and both click listeners look tapped markers up here.
     */
    private Map<Marker, Set<MapItem>> mAllMarkers = new HashMap<>();
    /**
     * Items from the latest layer-items response; updateMarkers filters them by floor unless all
     * floors are shown.
     */
    private Set<MapItem> mLayerItems= new HashSet<>();
    /**
     * Item picked from search; updateMarkers draws it even when it lies on another floor, and
     * adaptCamera zooms to it while it is the selected marker.
     */
    private MapItem mSearchItem = null;
    /**
     * Layer picked from search or the layer dialog; while set, the center-on-region button and
     * onMapObjectReady reload only this layer's id.
     */
    private MapLayer2 mSearchLayer= null;
    private List<MapLayer2> mapLayers = new ArrayList<>();
    private AlertDialog layerSelectorAlertDialog;
    /**
     * selectedMarkerId survives marker rebuilds and recreation and is matched against item ids in
     * updateMarkers; selectedMarker is the live marker that updateMarkers keeps on the map so its
     * info window stays open.
     */
    private String selectedMarkerId = null;
    private Marker selectedMarker = null;

    /**
     * Every layer node by id, the synthetic ROOT included, as filled by processLayer; a size above
     * one therefore means at least one real layer exists, which is the test for showing the layer
     * button.
     */
    private HashMap<String, MapLayer2> layersById = new HashMap<>();
    /**
     * Ancestor ids of each node from ROOT downward; leaf toggles use it to update every enclosing
     * node's set, and getLayerSubtitle turns it into a path.
     */
    private HashMap<String, List<String>> layerAncestorsById = new HashMap<>();
    /**
     * For each node, the ids of its enabled descendants. A leaf toggle adds or removes the leaf in
     * every ancestor's set, so ROOT's set is the whole active selection and each folder's set
     * drives its subtitle count.
     */
    private HashMap<String, Set<String>> selectedSublayersByNode = new HashMap<>();
    /**
     * Same shape as selectedSublayersByNode but built only from the server defaults; the reset
     * button is shown when ROOT's selected set differs from ROOT's set here.
     */
    private HashMap<String, Set<String>> defaultSublayersByNode = new HashMap<>();
    /**
     * Downloaded thumbnails decoded from disk by getLayerThumbnail, keyed by layer id;
     * layerIconsFallback holds tinted circles for layers whose thumbnail is missing or not yet
     * downloaded.
     */
    private final Map<String, Bitmap> layerIcons = new HashMap<>();
    private final Map<String, Bitmap> layerIconsFallback = new HashMap<>();

    /**
     * Text query and item id sent by search; both come from the URI, saved state or the search
     * bar, and updateSearchParam always sets them together.
     */
    private String searchQuery = null;
    private String searchedItemId = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the maps SDK with the latest renderer before the child map fragment asks for
        // its map.
        MapsInitializer.initialize(getContext().getApplicationContext(), MapsInitializer.Renderer.LATEST, null);
        storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), MapMainStorage.class);
        worker = ValriVikFragment.createOrGetWorker(this, MapMainWorker.class);
        picasso = getPicasso();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());

        inputMethodManager = ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        displayMetrics = getResources().getDisplayMetrics();

        // A missing or non-true config string shows layer items of every floor, faded where they
        // are off the current floor.
        showLayersOnAllFloors = !Boolean.parseBoolean(getString("hide_layer_items_of_other_floors"));

        broadcastManager = LocalBroadcastManager.getInstance(getContext());

        // On a refreshLayerItems broadcast a resumed fragment reloads the root selection with
        // invalidation; otherwise it only calls invalidateCache on a call built for the same
        // request, without subscribing, so nothing touches the paused UI.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(selectedSublayersByNode.get(ROOT) != null) {
                    if (isResumed()) {
                        getLayerItems(selectedSublayersByNode.get(ROOT), true);
                    } else {
                        MapLayerItemsRequest2 req = new MapLayerItemsRequest2.Builder().layerIds(CollectionUtils.treatNullAsEmpty(selectedSublayersByNode.get(ROOT))).build();
                        ObservableThriftCall call2 = worker.methodCall(MapServiceClient.GetMapLayerItems2Call.class, req);
                        call2.invalidateCache();
                    }
                }
            }
        };
        // Registered for the fragment's whole life and unregistered in onDestroy.
        broadcastManager.registerReceiver(refreshReceiver, intentFilterForSilentUri("refreshLayerItems"));

        // Only the first matching form of the launch URI is used, in order: /mylocation, q,
        // layerId, layerIds[] and id. For example ...?layerIds[]=a&layerIds[]=b selects layers a
        // and b, while a URI with both q and id keeps only the query.
        Uri data = getParcelable(getArguments(), "DATA_URI", Uri.class);
        if (data != null && data.getPath().equals("/mylocation")) {
            // Without either location permission it asks for both and returns early; the handler
            // set in onActivityCreated centers on the user once one is granted, and until then the
            // camera opens on the default region.
            if (!hasPermission(ACCESS_FINE_LOCATION) && !hasPermission(ACCESS_COARSE_LOCATION)) {
                safeCallOnParent(ValriVikActivity.class, p -> p.requestPermissions(null,
                        new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, PERMISSION_REQUESTID_KEY));
                return;
            }
            Location loc = safeFunctionCallOnParent(GlobalContext.class, GlobalContext::getLastKnownLocation);
            // A null last known location leaves cameraPosition unset, so onMapObjectReady falls
            // back to the default region.
            if (loc != null) {
                cameraPosition = new CameraPosition.Builder().target(
                        new LatLng(loc.getLatitude(), loc.getLongitude()))
                        .zoom(MAP_ZOOM_LEVEL).build();
            }
        } else if (data != null && data.getQueryParameter("q") != null) {
            // do Search!
            searchQuery = data.getQueryParameter("q");
        } else if (data != null && data.getQueryParameter("layerId") != null) {
             uriRequestedLayers= new HashSet<>();
             uriRequestedLayers.add(data.getQueryParameter("layerId"));
        } else if (data != null && !data.getQueryParameters("layerIds[]").isEmpty()) {
            uriRequestedLayers= new HashSet<>();
            uriRequestedLayers.addAll(data.getQueryParameters("layerIds[]"));
        } else if (data != null && data.getQueryParameter("id") != null) {
            searchedItemId = data.getQueryParameter("id");
        }
        // An empty q or id value, as in ?q=, becomes null here and so does not mark the search as
        // coming from the URI.
        searchQuery = treatEmptyAsNull(searchQuery);
        searchedItemId = treatEmptyAsNull(searchedItemId);
        if (searchQuery != null || searchedItemId != null) {
            queryFromUri = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        safeCallOnParent(ValriVikActivity.class, p -> {
            // Either of the two requested permissions being granted is enough to center the camera
            // on the user.
            p.setupPermissionHandler(PERMISSION_REQUESTID_KEY, (requestCode, permissions, grantResults) -> {
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    adaptCameraToMe();
                }
            });
            // While the search list is on screen, back closes the list instead of leaving the
            // fragment.
            p.setBackButtonInterceptor(() -> {
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    clearSearchView();
                    return true;
                }
                return false;
            });
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.map_2_main, container, false);
        // The toolbar lives in this fragment's layout, so the parent activity adopts it as its
        // action bar on every view creation.
        safeCallOnParent(ValriVikActivity.class, p -> {
            MaterialToolbar toolbar = mainView.findViewById(R.id.map_2_top_toolbar);
            p.setSupportActionBar(toolbar);
            p.setupBackButton(toolbar);
            p.getSupportActionBar().setTitle(R.string.map_plugin_title);
        });

        layerButton = mainView.findViewById(R.id.map_2_layers);
        layerButton.setOnClickListener((v) -> {
            trackEvent("ShowLayersList", null);
            showTree();
        });
        // The layer button, banner and search field stay hidden or disabled until the config
        // response and onMapObjectReady decide their state.
        layerButton.setVisibility(View.INVISIBLE);

        bannerContainer = mainView.findViewById(R.id.map_sdk_banner_container);
        bannerContainer.setVisibility(View.INVISIBLE);

        mainView.findViewById(R.id.map_2_bottom_toolbar_container).setVisibility(View.GONE);

        mainView.findViewById(R.id.map_2_searchview_wrapper).setEnabled(false);
        searchView = mainView.findViewById(R.id.map_2_searchview);
        searchView.setEnabled(false);

        floorSelector = mainView.findViewById(R.id.map_2_toolbar_floors);
        // Creates the two text views that the floor switcher alternates between when it animates a
        // floor change.
        floorSelector.setFactory(() -> {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            text.setTextAppearance(R.style.TextAppearance_AppCompat_Widget_ActionBar_Menu);
            text.setTypeface(null, Typeface.BOLD);
            text.setTextColor(getThemeAccentColor(getContext()));
            return text;
        });

        // The search list is built in code and placed inside the layout's list container through a
        // swipe layout.
        recyclerView = new RecyclerView(getContext());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(createSearchAdapter());
        // Touching the list hides the keyboard; returning false leaves scrolling and clicks to the
        // list.
        recyclerView.setOnTouchListener((v, event) -> {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return false;
        });

        // Pulling is disabled; the layout only shows the busy state that search wires to the
        // search call.
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.setEnabled(false);
        pullRefreshLayout.addView(recyclerView);
        ViewGroup suggestionsContainer = mainView.findViewById(R.id.map_2_search_list);
        suggestionsContainer.removeAllViews();
        suggestionsContainer.addView(pullRefreshLayout);

        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_2_main_fragment);
        // A configured map_search string replaces the built-in hint.
        if (getString("map_search") != null) {
            searchView.setHint(getString("map_search"));
        } else {
            searchView.setHint(getString(R.string.map_search));
        }

        // Use previously saved state.
        if (savedInstanceState != null) {
            // Restored values override what onCreate parsed from the URI, such as searchQuery,
            // because onCreate runs again on recreation.
            displayRecyclerView = savedInstanceState.getBoolean(MAP_SEARCH_DISPLAYED_KEY, false);
            searchQuery = savedInstanceState.getString(QUERY_TEXT_KEY);
            searchedItemId= savedInstanceState.getString(MAP_ITEM_ID_KEY);
            selectedSublayersByNode= (HashMap<String, Set<String>>) getSerializable(savedInstanceState, MAP_SELECTED_LAYERS, HashMap.class);
            defaultSublayersByNode= (HashMap<String, Set<String>>) getSerializable(savedInstanceState, MAP_DEFAULT_LAYERS, HashMap.class);
            // A missing key means no floor was known at save time, so the first config response
            // supplies the default floor.
            floor = savedInstanceState.containsKey(CURRENT_FLOOR_KEY) ? savedInstanceState.getInt(CURRENT_FLOOR_KEY) : null;
            cameraPosition = getParcelable(savedInstanceState, CAMERA_POSITION_KEY, CameraPosition.class);
            mSearchItem = getParcelable(savedInstanceState, MAP_SEARCH_QUERY_KEY, MapItem.class);
            mSearchLayer = getParcelable(savedInstanceState, MAP_SEARCH_LAYER, MapLayer2.class);
            queryFromUri = savedInstanceState.getBoolean(MAP_QUERY_FROM_URI);
            layersById= (HashMap<String, MapLayer2>) getSerializable(savedInstanceState, MAP_LAYERS_BY_ID_KEY, HashMap.class);
            layerAncestorsById= (HashMap<String, List<String>>) getSerializable(savedInstanceState, MAP_LAYER_ANCESTORS_BY_ID_KEY, HashMap.class);
            downloadedLayerIcons= savedInstanceState.getBoolean(MAP_DOWNLOADED_LAYERS_ICON);
            searchMode= savedInstanceState.getBoolean(SEARCH_MODE_KEY);
            canChangeFloor= savedInstanceState.getBoolean(CAN_CHANGE_FLOOR);
            selectedMarkerId= savedInstanceState.getString(SELECTED_MARKER_ID);

            // onCreate re-parses URI layers on recreation, so a reset done by the user is replayed
            // here by dropping them again.
            clearedRequestedLayer= savedInstanceState.getBoolean(CLEARED_REQUESTED_LAYERS);
            if(clearedRequestedLayer) {
                uriRequestedLayers = null;
            }
        }
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers: the refresh one from onCreate and the layer-dialog one that
        // showTree keeps in the root view's tag.
        broadcastManager.unregisterReceiver(refreshReceiver);
        layerIconSubscriptions.clear();
        if (mainView != null) {
            if (mainView.getTag() instanceof BroadcastReceiver) {
                broadcastManager.unregisterReceiver((BroadcastReceiver) mainView.getTag());
            }
            ((ViewGroup) mainView).removeAllViews();
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
        // Markers are removed one by one before clearing the map so none is left behind if the map
        // is already gone.
        for (Marker marker : mAllMarkers.keySet()) {
            marker.remove();
        }
        if (mMap != null) {
            mMap.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending layer, config, overlay and search calls are dropped so no response updates a
        // paused screen; onResume's getConfig and the following onMapObjectReady start them again.
        layerSubscriptions.clear();
        overlaySubscriptions.clear();
        overlayIconSubscriptions.clear();
        searchSubscriptions.clear();
        // The text watcher is stopped here and setupSearchBar creates a new one when the map is
        // ready again after resume.
        if (searchBarSubscription != null) {
            searchBarSubscription.unsubscribe();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(QUERY_TEXT_KEY, searchQuery);
        savedInstanceState.putString(MAP_ITEM_ID_KEY, searchedItemId);
        // Saves the list's real visibility rather than displayRecyclerView, so the list reopens
        // only if it was on screen.
        savedInstanceState.putBoolean(MAP_SEARCH_DISPLAYED_KEY, recyclerView.getVisibility() == View.VISIBLE);
        savedInstanceState.putSerializable(MAP_SELECTED_LAYERS, selectedSublayersByNode);
        savedInstanceState.putSerializable(MAP_DEFAULT_LAYERS, defaultSublayersByNode);
        savedInstanceState.putParcelable(MAP_SEARCH_QUERY_KEY, mSearchItem);
        savedInstanceState.putParcelable(MAP_SEARCH_LAYER, mSearchLayer);
        savedInstanceState.putBoolean(CLEARED_REQUESTED_LAYERS, clearedRequestedLayer);
        savedInstanceState.putBoolean(CAN_CHANGE_FLOOR, canChangeFloor);
        savedInstanceState.putString(SELECTED_MARKER_ID, selectedMarkerId);



        if (floor != null) {
            savedInstanceState.putInt(CURRENT_FLOOR_KEY, floor);
        }
        // The live camera is saved only when a map exists; a restored value makes onMapObjectReady
        // skip the default region.
        if (mMap != null) {
            savedInstanceState.putParcelable(CAMERA_POSITION_KEY, mMap.getCameraPosition());
        }
        savedInstanceState.putBoolean(MAP_QUERY_FROM_URI, queryFromUri);
        savedInstanceState.putSerializable(MAP_LAYERS_BY_ID_KEY, layersById);
        savedInstanceState.putSerializable(MAP_LAYER_ANCESTORS_BY_ID_KEY, layerAncestorsById);
        savedInstanceState.putBoolean(MAP_DOWNLOADED_LAYERS_ICON, downloadedLayerIcons);
        savedInstanceState.putBoolean(SEARCH_MODE_KEY, searchMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the layer configuration on every resume, which rebuilds the map wiring through
        // getMapAsync.
        getConfig();
    }

    @Override
    protected String provideScreenName() {
        return "/map";
    }

    /**
     * Wires the search field, its reset button and a debounced text watcher; called from
     * onMapObjectReady each time the map is set up.
     */
    private void setupSearchBar() {
        View searchViewWrapper = mainView.findViewById(R.id.map_2_searchview_wrapper);
        ImageView searchViewResetButton = mainView.findViewById(R.id.map_2_searchview_reset);

        searchViewWrapper.setOnClickListener((v) -> {
            trackEvent("SearchAction", null);
            initializeSearch();
        });

        searchView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                initializeSearch();
            }
        });
        searchView.setOnClickListener((v) -> initializeSearch());
        // The field is locked while a search item or layer is shown, since its text is then that
        // selection's title rather than a query.
        searchView.setEnabled(mSearchItem == null && mSearchLayer==null);

        // Reset leaves search mode, brings back the layer button and banner, clears query and
        // text, and returns the map to the normal layer selection.
        searchViewResetButton.setOnClickListener(v -> {
            trackEvent("ResetSearch", null);
            searchMode = false;
            layerButton.setVisibility(this.layersById.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            bannerContainer.setVisibility(this.banner != null ? View.VISIBLE : View.INVISIBLE);
            searchView.setEnabled(true);

            updateSearchParam(null, null);
            searchView.setText("");
            queryFromUri = false;

            // Items are reloaded only when a search layer or URI layers replaced the root
            // selection; reset after an item search keeps the current layer items.
            if(mSearchLayer!=null || uriRequestedLayers != null) {
                getLayerItems(selectedSublayersByNode.get(ROOT), true);
            }

            // Clearing URI layers is remembered so a saved state and recreation do not bring them
            // back.
            if(uriRequestedLayers != null) {
                uriRequestedLayers= null;
                clearedRequestedLayer = true;
            }
            mSearchLayer = null;
            mSearchItem = null;

        });

        // Events arrive 400 ms after the last keystroke, so typing "caf" quickly yields one event
        // with "caf" instead of three.
        searchBarSubscription = RxTextView.textChangeEvents(searchView).debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(createSearchBarObserver(length -> {
            searchViewResetButton.setVisibility(length ? View.VISIBLE : View.GONE);
            queryFromUri = false;
            if (length) {
                updateSearchParam(searchView.getText().toString(), null);
                // Only a focused field starts a search, so text set by code, as in
                // selectLayerOrItem or setupUriLayers, only stores the query.
                if(searchView.hasFocus()) {
                    search(null);
                }
            } else {
                mSearchItem = null;
                if(this.selectedMarker!=null) {
                    this.selectedMarker.remove();
                    this.selectedMarker = null;
                }
                updateSearchParam(null, null);
                updateMarkers();
                showSearchHistory();
                displayRecyclerView(displayRecyclerView);
            }
        }));

        // The keyboard's search key runs the query at once and closes the keyboard instead of
        // waiting for the debounce.
        searchView.setOnEditorActionListener((v, id, e) -> {
            if (id == EditorInfo.IME_ACTION_SEARCH) {
                searchView.clearFocus();
                searchQuery = searchView.getText().toString();
                search(null);
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                return true;
            }
            return false;
        });
    }

    /**
     * Turns each text change into whether the field is non-empty; an error is only logged, after
     * which no further changes arrive.
     */
    private Observer<TextViewTextChangeEvent> createSearchBarObserver(Consumer<Boolean> callback) {
        return new Observer<TextViewTextChangeEvent>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(new RuntimeException("the search bar observer encountered an error"));
            }

            @Override
            public void onNext(TextViewTextChangeEvent t) {
                String text = t.text().toString();
                callback.accept(text.length() > 0);
            }
        };
    }

    /**
     * Swaps the search list and the map, and recomputes every map control from current state
     * whenever the list is hidden.
     */
    private void displayRecyclerView(boolean display) {
        recyclerView.setVisibility(display ? View.VISIBLE : View.GONE);
        mainView.findViewById(R.id.map_2_main_fragment).setVisibility(display ? View.GONE : View.VISIBLE);
        // The layer button needs at least one real layer besides ROOT and no active search mode.
        layerButton.setVisibility(display || this.layersById.size()<=1 || searchMode ? View.INVISIBLE : View.VISIBLE);
        bannerContainer.setVisibility(display || this.banner == null || searchMode ? View.INVISIBLE : View.VISIBLE);
        mainView.findViewById(R.id.map_2_my_location).setVisibility(display ? View.GONE : View.VISIBLE);
        // The itinerary button needs a searched item that is the selected marker and an installed,
        // enabled maps app.
        mainView.findViewById(R.id.map_2_itinerary).setVisibility(display || mSearchItem == null || selectedMarkerId == null
                || !isGoogleMapsInstalledAndEnabled() ? View.GONE : View.VISIBLE);
        mainView.findViewById(R.id.map_2_bottom_toolbar_container).setVisibility(display ? View.GONE : View.VISIBLE);
        mainView.findViewById(R.id.map_2_overlay_button).setVisibility(display || textOverlayButton == null ? View.GONE : View.VISIBLE);
    }

    private void clearSearchView() {
        searchView.clearFocus();
        displayRecyclerView = false;
        inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        displayRecyclerView(false);
    }

    /**
     * An empty field sets the query to null, which makes search show the history instead of
     * calling the server.
     */
    private void initializeSearch() {
        searchView.requestFocus();
        searchQuery = searchView.getText().length() == 0 ? null : searchView.getText().toString();
        inputMethodManager.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
        displayRecyclerView = true;
        search(null);
    }

    /**
     * Enables the floor arrows from the current floor's position in floorsList and binds them to
     * its neighbors.
     */
    private void setupFloorSelector() {
        // -1 if the current floor is not in the list
        int floorNb = floorsList.indexOf(floor);

        ImageView floorUpButton = mainView.findViewById(R.id.map_2_toolbar_floor_up);
        ImageView floorDownButton = mainView.findViewById(R.id.map_2_toolbar_floor_down);

        // With floorsList [-1, 0, 1, 2] and floor 1, floorNb is 2, so both arrows are enabled and
        // they go to 2 and 0.
        floorUpButton.setEnabled(floorNb < floorsList.size() - 1);
        floorDownButton.setEnabled(floorNb > 0);

        // The listeners capture floorNb, so changeFloor calls this method again after every change
        // to rebind them.
        floorUpButton.setOnClickListener(v -> {
            trackEvent("IncreaseFloor", null);
            changeFloor(floorsList.get(floorNb + 1));
        });
        floorDownButton.setOnClickListener(v -> {
            trackEvent("DecreaseFloor", null);
            changeFloor(floorsList.get(floorNb - 1));
        });
    }

    /**
     * Shows floor controls when floor names exist and a center-on-region button when the server
     * sent a default region.
     */
    private void buildBottomToolbar(final MapBBox defaultRegion) {
        floorSelector.setVisibility(floorsMap != null ? View.VISIBLE : View.GONE);
        ImageView floorUpButton = mainView.findViewById(R.id.map_2_toolbar_floor_up);
        ImageView floorDownButton = mainView.findViewById(R.id.map_2_toolbar_floor_down);
        floorUpButton.setVisibility(floorsMap != null ? View.VISIBLE : View.GONE);
        floorDownButton.setVisibility(floorsMap != null ? View.VISIBLE : View.GONE);

        floorUpButton.setImageTintList(getAccentButtonStateList(getContext()));
        floorDownButton.setImageTintList(getAccentButtonStateList(getContext()));

        if (floorsMap != null) {
            setupFloorSelector();

            floorSelector.setText(floorsMap.get(floor));
            floorSelector.setOnClickListener(v -> {
                trackEvent("ChangeFloorAction", null);
                // Offers every floor with the current one preselected, and passes a comparator
                // that reverses the natural order of floor keys.
                DialogUtils.showSingleChoiceDialog(getContext(),
                        floorsMap, null, null, floor, selectedFloorId -> {
                             trackEvent("ChangeFloor", mapOf("floorKey", floorsMap.get(selectedFloorId)));
                             // A manual floor pick stops updateMarkers from jumping back to the
                             // floor of the search results.
                             this.canChangeFloor= false;
                             changeFloor(selectedFloorId);
                        }, (a, b) -> b.compareTo(a));
            });
        }

        ImageView defaultRegionButton = mainView.findViewById(R.id.map_2_toolbar_defaultRegion);
        defaultRegionButton.setVisibility(defaultRegion != null ? View.VISIBLE : View.GONE);
        defaultRegionButton.setImageTintList(getAccentButtonStateList(getContext()));
        if (defaultRegion != null) {
            TooltipCompat.setTooltipText(defaultRegionButton, defaultRegion.name);
            defaultRegionButton.setContentDescription(defaultRegion.name);
            // Recentering reloads the current selection without invalidation, preferring a search
            // layer, then URI layers, then the root selection, and then animates to the default
            // view.
            defaultRegionButton.setOnClickListener(v -> {
                trackEvent("CenterOnCampus", null);
                canChangeFloor = false;

                if (mSearchLayer != null) {
                    getLayerItems(Collections.singleton(mSearchLayer.id), false);
                } else {
                    getLayerItems(uriRequestedLayers==null?selectedSublayersByNode.get(ROOT) : uriRequestedLayers, false);
                }
                mMap.animateCamera(defaultView);
            });
        }

        // The bottom toolbar starts hidden in onCreateView and appears once it has any floor,
        // region or search item to show.
        if (floorsMap != null || defaultRegion != null || mSearchItem != null) {
            mainView.findViewById(R.id.map_2_bottom_toolbar_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records the camera and its visible bounds, and starts an overlay download only when none is
     * pending; the download's result handler calls this again if the camera or floor changed
     * meanwhile, so rapid moves collapse into one request at a time.
     */
    private void onCamMove() {
        synchronized (MapMainFragment.this) {
            cameraPosition = mMap.getCameraPosition();
            visibleRegion = mMap.getProjection().getVisibleRegion().latLngBounds;
            if (!overlaySubscriptions.hasSubscriptions()) {
                downloadOverlay();
            }
        }
    }

    /**
     * Configures the map once it exists, then restores the camera, builds or reloads the layer
     * selection, builds the bottom toolbar, starts icon downloads and the search bar, and replays
     * a pending query.
     */
    private void onMapObjectReady(final GoogleMap googleMap, MapLayersResponse2 resp) {
        mMap = googleMap;
        mainView.findViewById(R.id.map_2_searchview_wrapper).setVisibility(TRUE.equals(resp.hideSearchBar) ? View.GONE : View.VISIBLE);

        this.defaultIcon= drawableToBitmap(ContextCompat.getDrawable(getContext(), R.drawable.sdk_circle_filled));

        // The map's top padding ends a fixed distance above the layer button's on-screen position,
        // keeping map controls and centering clear of the overlaid search bar.
        int sideTotalSpace = dp2px(displayMetrics.density, 11);  // totally arbitrary
        int sidePadding = dp2px(displayMetrics.density, 2);  // totally arbitrary
        int[] coordinateLayerButton = new int[2];
        layerButton.getLocationOnScreen(coordinateLayerButton);
        int topMargin = coordinateLayerButton[1] - sideTotalSpace;
        mMap.setPadding(sidePadding, topMargin, sidePadding, 0);

        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setTrafficEnabled(false);
        mMap.setBuildingsEnabled(false);
        mMap.setIndoorEnabled(false);
        mMap.setMaxZoomPreference(20.5f);
        // Chooses the dark or light raw map style from the isDark flag.
        mMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                        getActivity(), isDark ? R.raw.style_dark : R.raw.style_light));

        // Builds the whole info window, so getInfoContents is not used, and rebinds the itinerary
        // button to the tapped marker each time a window opens.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker tappedMarker) {
                View infoWindow = getLayoutInflater().inflate(R.layout.map_2_marker, null);

                ((TextView) infoWindow.findViewById(R.id.map_2_marker_title))
                        .setText(tappedMarker.getTitle());
                TextView markerSubtitle = infoWindow.findViewById(R.id.map_2_marker_subtitle);
                String subtitle = tappedMarker.getSnippet();
                markerSubtitle.setText(subtitle);
                markerSubtitle.setVisibility(StringUtils.treatNullAsEmpty(subtitle).isEmpty() ? View.GONE : View.VISIBLE);

                ImageView detailsButton = infoWindow.findViewById(R.id.map_2_marker_info);
                // The details icon appears only on markers tagged as clickable, which
                // updateMarkers gives to single-item markers with a link or details.
                detailsButton.setVisibility(tappedMarker.getTag() != null && tappedMarker.getTag().equals(MAP_MARKER_CLICKABLE) ? View.VISIBLE : View.GONE);
                accentTintImage(getContext(), detailsButton);



                FloatingActionButton itineraryButton = mainView.findViewById(R.id.map_2_itinerary);
                if (isGoogleMapsInstalledAndEnabled()) {
                    itineraryButton.show();
                } else {
                    itineraryButton.hide();
                }
                itineraryButton.setOnClickListener(v -> safeCallOnParent(ValriVikActivity.class, p -> {
                    // Open google app, with direction to this point.
                    trackEvent("ItineraryButton", null);
                    // Builds a navigation URI to the marker's coordinates and limits the intent to
                    // the maps app package.
                    Uri gmmIntentUri = Uri.parse(
                            "google.navigation:q=" + tappedMarker.getPosition().latitude + "," +
                                    tappedMarker.getPosition().longitude + "&mode=w");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    p.startActivity(mapIntent);
                }));

                return infoWindow;
            }

            @Override
            public View getInfoContents(Marker m) {
                return null;
            }
        });

        mMap.setOnInfoWindowCloseListener((marker) -> {
            // Also close floating action button.
            ((FloatingActionButton)mainView.findViewById(R.id.map_2_itinerary)).hide();
        });


        mMap.setOnCameraMoveListener(this::onCamMove);

        // A tap on empty map clears the selection so the next updateMarkers does not reselect or
        // keep the old marker.
        mMap.setOnMapClickListener((l) -> {
            this.selectedMarkerId= null;
            this.selectedMarker= null;
        });
        mMap.setOnMarkerClickListener(m -> {
            synchronized (this) {
                Set<MapItem> items = mAllMarkers.get(m);
                // Only single-item markers change the selection; cluster markers open their info
                // window and are handled on info-window click.
                if (items != null && items.size() == 1) {
                    MapItem item = items.iterator().next();
                    this.selectedMarkerId=item.id;
                    // An item on another floor drops the live marker, because changeFloor rebuilds
                    // markers and selectedMarkerId then reselects the matching marker on the new
                    // floor.
                    if(item.floor!=null && !item.floor.equals(this.floor)) {
                        this.selectedMarker=null;
                    } else {
                        this.selectedMarker= m;
                    }
                    trackEvent("SelectPin", mapOf("mapItemId", item.id, "mapItemTitle", item.title));
                    onItemTap(item);

                }
            }
            // Returning false keeps the map's default marker handling, which shows the info
            // window.
            return false;
        });

        mMap.setOnInfoWindowClickListener(m -> {
            synchronized (this) {
                Set<MapItem> items = mAllMarkers.get(m);
                if (items != null) {
                    // A single item runs its action at once; a cluster first lets the user pick
                    // one item, then switches to its floor and runs its action.
                    if (items.size() == 1) {
                        onItemAction(items.iterator().next());
                    } else {
                        trackEvent("PinShowDropdown", mapOf("titles", items.stream().map(i -> i.title).sorted().collect(Collectors.joining(","))));
                        showMapItemChooser(items, (x) -> {
                            onItemTap(x);
                            onItemAction(x);
                        });
                    }
                }
            }
        });

        // Without a default region the camera is left as it is and no overlay download is started
        // here.
        if (resp.defaultRegion != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(resp.defaultRegion.bottomLatitude, resp.defaultRegion.leftLongitude));
            builder.include(new LatLng(resp.defaultRegion.topLatitude, resp.defaultRegion.rightLongitude));
            // The two corners of the server's box give a bounds fitted to the full display with no
            // padding.
            defaultView = CameraUpdateFactory.newLatLngBounds(builder.build(), displayMetrics.widthPixels, displayMetrics.heightPixels, 0);

            if (mMap != null) {
                // A cached or restored camera wins over the default region.
                if (cameraPosition != null) {
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else {
                    mMap.moveCamera(defaultView);
                }
                // Calling onCamMove directly loads the label overlay for the starting view without
                // waiting for a camera move.
                onCamMove();
            }
        }

        FloatingActionButton adaptCameraToMeButton = mainView.findViewById(R.id.map_2_my_location);
        adaptCameraToMeButton.show();
        adaptCameraToMeButton.setOnClickListener((v) -> adaptCameraToMe());
        // The blue location dot is enabled only when a location permission is already granted.
        if (hasPermission(ACCESS_FINE_LOCATION) || hasPermission(ACCESS_COARSE_LOCATION)) {
            mMap.setMyLocationEnabled(true);
        }

        showCampus();


        // Empty layer maps mean a first setup, so the tree is built from the server defaults.
        // Otherwise URI layers win, and then the search layer or the root selection is reloaded.
        if (selectedSublayersByNode.isEmpty() && defaultSublayersByNode.isEmpty() && layerAncestorsById.isEmpty() && layersById.isEmpty()) {
            setDefaultLayers();
        } else if (uriRequestedLayers != null) {
            setupUriLayers();
        } else {
            getLayerItems(mSearchLayer!=null ? Collections.singleton(mSearchLayer.id):selectedSublayersByNode.get(ROOT), false);
        }

        buildBottomToolbar(resp.defaultRegion);

        startDownloadingIcons();

        setupSearchBar();
        displayRecyclerView(displayRecyclerView);
        // A query or item id from the URI or saved state is searched once the map is wired.
        if(this.searchQuery!= null || this.searchedItemId!=null) {
            if(this.searchQuery!=null) {
                searchView.setText(this.searchQuery);
            }
            search(null);
        }
    }


    /**
     * Lists the items of a cluster sorted by title in a dialog; tapping a row hands that item to
     * the callback.
     */
    private void showMapItemChooser(Set<MapItem> items, Consumer<MapItem> callback) {
        ArrayList<MapItem> itemList = new ArrayList<>(items);
        Collections.sort(itemList, (x1, x2) -> x1.title.compareTo(x2.title));

        DialogUtils.createDialog(getContext(),
                (b) -> {
                    MaterialToolbar tb = new MaterialToolbar(getContext());
                    tb.setTitle(items.size() + " " + getString(R.string.map_results));
                    b.setCustomTitle(tb);
                    b.setPositiveButton(R.string.sdk_ok, (d, w) -> d.dismiss());
                },
                itemList, new CellDefiner<MapItem>(Baker.of(R.layout.map_2_item),
                new int[]{R.id.map_2_item_title, R.id.map_2_item_subtitle},
                (k, t, v) -> {
                    if (k == R.id.map_2_item_title) {
                        ((TextView) v).setText(t.title);
                    } else if (k == R.id.map_2_item_subtitle) {
                        String subtitle = getMapItemSubtitle(t);
                        v.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
                        ((TextView) v).setText(subtitle);
                    }
                }, (t, v) -> v.setOnClickListener((w) -> {
            callback.accept(t);
        }))).show();
    }

    /**
     * Switches to the item's floor if it has one and it differs from the current floor.
     */
    private void onItemTap(final MapItem item) {
        if (item.floor!=null && !item.floor.equals(floor)) {
            changeFloor(item.floor);
        }
    }

    private boolean isClickable(final MapItem item) {
        return item.linkUri != null || item.details != null;
    }

    /**
     * A link takes precedence over details; items with neither do nothing.
     */
    private void onItemAction(final MapItem item) {
        if (item.linkUri != null) {
            trackEvent("PinOpenLink", mapOf("mapItemId", item.id, "mapItemTitle", item.title));
            safeFunctionCallOnParent(ValriVikActivity.class, (p) -> p.openUrl(item.linkUri));
        } else if (item.details != null) {
            trackEvent("PinShowDetails", mapOf("mapItemId", item.id, "mapItemTitle", item.title));
            DialogUtils.alert(getContext(), item.title, item.details, null);
        }
    }

    /**
     * Falls back to the item's floor name when it has no subtitle, and returns null when it has
     * neither.
     */
    private String getMapItemSubtitle(final MapItem item) {
        if (item.subtitle != null) {
            return item.subtitle;
        } else if (item.floor != null) {
            return CollectionUtils.treatNullAsEmpty(floorsMap).get(item.floor);
        }
        return null;
    }

    private void showTree() {
        showTree(ROOT, new ArrayDeque<>());
    }

    /**
     * Opens a dialog listing the children of one layer node. Folders open a deeper dialog and push
     * the current id on the breadcrumb, while the toolbar's back arrow pops it; leaves show an eye
     * toggle and select the layer alone when the row is tapped.
     */
    private void showTree(final String layerId, final Deque<String> breadcrumb) {
        MapLayer2 layer = layersById.get(layerId);
        if (layer == null || isLeaf(layer)) {
            Timber.e(new RuntimeException("You're stupid"));
            return;
        }
        List<MapLayer2> children = layer.children;
        // The holder lets listeners created inside the builder reach the dialog, which exists only
        // after createDialog returns.
        Holder<AlertDialog> dialogHolder = new Holder<>();

        (this.layerSelectorAlertDialog= DialogUtils.createDialog(
                getContext(), (b) -> {
                    b.setPositiveButton(getString(R.string.sdk_ok), (d, w) -> d.dismiss());
                    MaterialToolbar tb = new MaterialToolbar(getContext());
                    tb.setTitle(layer.name);
                    b.setCustomTitle(tb);
                    // The root dialog has an empty breadcrumb and so gets no back arrow.
                    if (!breadcrumb.isEmpty()) {
                        tb.setNavigationContentDescription(R.string.sdk_back);
                        tb.setNavigationIcon(ThemeUtils.tintDrawableWithAccent(getContext(), R.drawable.sdk_back));
                        tb.setNavigationOnClickListener((v) -> {
                            trackEvent("LayerPopupBack", null);
                            dialogHolder.value.dismiss();
                            showTree(breadcrumb.pop(), breadcrumb);
                        });
                    }

                    MenuItem resetButton = tb.getMenu().add("_reset");
                    resetButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    resetButton.setTitle(getString(R.string.sdk_reset));
                    // Reset clears every selection, reopens this dialog and rebuilds all layer
                    // maps from the server defaults through setDefaultLayers.
                    resetButton.setOnMenuItemClickListener((m) -> {
                        trackEvent("ExcludeAllLayers", null);
                        selectedSublayersByNode.clear();
                        dialogHolder.value.dismiss();
                        showTree(layerId, breadcrumb);
                        setDefaultLayers();
                        return true;
                    });
                    // Reset is offered only on the root dialog and only when the root selection
                    // differs from the defaults; leaf toggles then update it through a broadcast.
                    resetButton.setVisible(selectedSublayersByNode.get(ROOT) != null && layerId.equals(ROOT)
                            && !selectedSublayersByNode.get(ROOT).equals(defaultSublayersByNode.get(ROOT)));
                    ThemeUtils.tintMenuItemAccent(getContext(), resetButton);

                    if (layerId.equals(ROOT)) {
                        // At most one layer receiver exists: the one kept in the view's tag is
                        // unregistered before a new one is stored there, and onDestroy unregisters
                        // the last one.
                        BroadcastReceiver brReceiver = (BroadcastReceiver) getView().getTag();
                        if (brReceiver != null) {
                            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(brReceiver);
                        }
                        BroadcastReceiver layerReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                boolean showExtra = intent.getBooleanExtra(LAYER_CHANGED_RESET_VISIBILITY_EXTRA, false);
                                resetButton.setVisible(showExtra);
                            }
                        };
                        getView().setTag(layerReceiver); // Keep for unregistering
                        IntentFilter filter = new IntentFilter(LAYER_CHANGED_BROADCAST);
                        LocalBroadcastManager.getInstance(getContext()).registerReceiver(layerReceiver, filter);
                    }
                },
                children,
                new CellDefiner<MapLayer2>(Baker.of(R.layout.map_2_layer_item), new int[]{
                        R.id.map_2_layer_thumb, R.id.map_2_layer_visible,
                        R.id.map_2_layer_visible_layout, R.id.map_2_layer_title,
                        R.id.map_2_layer_subtitle,}, (k, t, v) -> {
                            if (k == R.id.map_2_layer_title) {
                                ((TextView) v).setText(t.name);
                            } else if (k == R.id.map_2_layer_subtitle) {
                                // A folder shows how many of its descendant layers are enabled;
                                // one shows that layer's name in italics, zero hides the subtitle.
                                Set<String> selectedChildren = CollectionUtils.treatNullAsEmpty(selectedSublayersByNode.get(t.id));
                                int numSelected = selectedChildren.size();
                                v.setVisibility(numSelected != 0 ? View.VISIBLE : View.GONE);
                                if (numSelected == 1) {
                                    Spanned subtitle = StringUtils.fromHtml(getString(R.string.map_enabled_layer, "<i>" + layersById.get(selectedChildren.iterator().next()).name + "</i>"));
                                    ((TextView) v).setText(subtitle);
                                } else {
                                    ((TextView) v).setText(getString(R.string.map_enabled_layers, Integer.toString(numSelected)));
                                }
                            } else if (k == R.id.map_2_layer_thumb) {
                                loadLayerThumbnail(t, (ImageView) v);
                            } else if (k == R.id.map_2_layer_visible) {
                                // The eye reflects whether the leaf is in the root selection; grey
                                // eye-off means disabled.
                                if (isLeaf(t)) {
                                    boolean del =
                                            CollectionUtils.treatNullAsEmpty(selectedSublayersByNode.get(ROOT)).contains(t.id);
                                    ((ImageView) v).setImageDrawable(ThemeUtils.tintDrawable(getContext(), del ? R.drawable.sdk_eye : R.drawable.sdk_eye_off_outline, ContextCompat.getColor(getContext(), del ? R.color.foreground_color : R.color.gray)));
                                    v.post(() -> {
                                        Collection<String> ancestorLayerId = layerAncestorsById.get(t.id);
                                        v.setOnClickListener((iv) -> {
                                            if (ancestorLayerId != null) {
                                                boolean disEnable = CollectionUtils.treatNullAsEmpty(selectedSublayersByNode.get(ROOT)).contains(t.id);
                                                ((ImageView) v).setImageDrawable(ThemeUtils.tintDrawable(getContext(), disEnable ? R.drawable.sdk_eye_off_outline : R.drawable.sdk_eye, disEnable ? ContextCompat.getColor(getContext(), R.color.gray) : ContextCompat.getColor(getContext(), R.color.foreground_color)));
                                                // Enabling adds the leaf to the set of each
                                                // ancestor, ROOT included, and disabling removes it,
                                                // so every folder count and the root selection
                                                // agree.
                                                if (!disEnable) {
                                                    trackEvent("IncludeLayer", mapOf("layerKey", t.id));
                                                    for (String ancestor : ancestorLayerId) {
                                                        if (selectedSublayersByNode.get(ancestor) != null) {
                                                            selectedSublayersByNode.get(ancestor).add(t.id);
                                                        }
                                                    }
                                                } else {
                                                    trackEvent("ExcludeLayer", mapOf("layerKey", t.id));
                                                    for (String ancestor : ancestorLayerId) {
                                                        if (selectedSublayersByNode.get(ancestor) != null) {
                                                            selectedSublayersByNode.get(ancestor).remove(t.id);
                                                        }
                                                    }
                                                }
                                            }
                                            // Tells the root dialog's receiver whether the root
                                            // selection now differs from the defaults, which shows
                                            // or hides its reset button.
                                            if (selectedSublayersByNode.get(ROOT) != null && !selectedSublayersByNode.get(ROOT).equals(defaultSublayersByNode.get(ROOT))) {
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(LAYER_CHANGED_BROADCAST).putExtra(LAYER_CHANGED_RESET_VISIBILITY_EXTRA, true));
                                            } else {
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(LAYER_CHANGED_BROADCAST).putExtra(LAYER_CHANGED_RESET_VISIBILITY_EXTRA, false));
                                            }
                                        });
                                    });
                                }
                            } else if (k == R.id.map_2_layer_visible_layout) {
                                v.setVisibility(isLeaf(t) ? View.VISIBLE : View.GONE);
                            }
                        },
                        (t, v) -> v.setOnClickListener((w) -> {
                            // Opening a folder dismisses this dialog, which also runs the dismiss
                            // reload below, before the child dialog appears.
                            if (!isLeaf(t)) {
                                dialogHolder.value.dismiss();
                                breadcrumb.push(layer.id);
                                showTree(t.id, breadcrumb);
                            } else {
                                trackEvent("SelectLayerFromPopup", mapOf("layerId", t.id, "layerName", t.name));
                                // A leaf tapped here is shown alone, in search mode, and goes into
                                // the search history.
                                selectLayerOrItem(t, null, false);
                                layerSelectorAlertDialog.dismiss();
                                storage.addToHistory(new MapEntry.Builder().layer(t).build());
                            }
                        }))))
                .setOnDismissListener((d) -> {
                    // Closing a dialog outside search mode reloads the root selection, so eye
                    // toggles take effect when the dialog closes.
                    if (!searchMode) {
                        getLayerItems(selectedSublayersByNode.get(ROOT), false);
                    }
                });
        dialogHolder.value = layerSelectorAlertDialog;
        layerSelectorAlertDialog.show();
    }

    /**
     * A layer counts as a leaf when it has no children list or the server flags it as a leaf, even
     * if it has children.
     */
    private boolean isLeaf(MapLayer2 l) {
        return l.children == null || TRUE.equals(l.isLeaf);
    }

    /**
     * Rebuilds every marker from the search item and the layer items, clustering items that fall
     * in the same small grid cell, and keeps the selected marker in place so its info window stays
     * open.
     */
    private synchronized void updateMarkers() {
        // Removes every marker except the live selected one, found by matching marker ids.
        for (Marker m : mAllMarkers.keySet()) {
            if (!m.getId().equals(ifNotNull(()->selectedMarker, (s)->s.getId()))) {
                m.remove();
            }
        }
        Set<MapItem> selectedMapItems= new HashSet<>();
        if(mSearchItem != null) {
            selectedMapItems.add(this.mSearchItem);
        }
        // The search item is always added; layer items are filtered to the current floor or to no
        // floor unless all floors are shown or search mode is active without a searched item.
        if ((showLayersOnAllFloors || searchMode) && mSearchItem == null) {
            selectedMapItems.addAll(mLayerItems);
        } else {
            selectedMapItems.addAll(mLayerItems.stream().filter(mi -> mi.floor == null || mi.floor.equals(floor)).collect(Collectors.toSet()));
        }

        Integer floorBeforeAdapt = floor;
        // Fitting runs in search mode only until it has happened once and only when no marker is
        // selected; adaptCameraAndChangeFloorIfNeeded clears canChangeFloor after a fit with
        // items.
        if(searchMode && canChangeFloor && this.selectedMarker == null) {
            adaptCameraAndChangeFloorIfNeeded(mSearchItem != null ? Collections.singleton(mSearchItem) : selectedMapItems);
            // A floor change has already rebuilt the markers for the new floor.
            if (!Objects.equals(floorBeforeAdapt, floor)) {
                return;
            }
        }

        // Items share a marker when their rounded coordinates and their having a layer match.
        // Latitude is rounded to 1/50000 degree and longitude to 1/100000, so 46.520004 and
        // 46.520012 give 2326000 and 2326001 and stay apart; search items never cluster with layer
        // items.
        mAllMarkers = selectedMapItems
                .stream()
                .collect(Collectors.groupingBy((t) ->
                        Math.round(t.latitude * 50000) + " " +
                                Math.round(t.longitude * 100_000) + " " +
                                (t.layerId != null)
                ))
                .entrySet().stream().collect(Collectors.toMap(
                        (e) -> {
                            MapItem theItem= e.getValue().iterator().next();
                            boolean isLayer = theItem.layerId != null;
                            int clusterSize = e.getValue().size();
                            MarkerOptions mo = new MarkerOptions();
                            mo.position(new LatLng(theItem.latitude, theItem.longitude));
                            // A lone item shows its own title and subtitle; a cluster shows its
                            // count and a hint to tap.
                            if (clusterSize == 1) {
                                mo.title(theItem.title);
                                mo.snippet(getMapItemSubtitle(theItem));
                            } else {
                                mo.title(clusterSize + " " + getString(R.string.map_results));
                                mo.snippet(getString(R.string.map_tap_to_see));
                            }
                            if (isLayer) {
                                Set<String> allLayer= e.getValue().stream().map(x->x.layerId).collect(Collectors.toSet());
                                String l = allLayer.iterator().next();
                                Bitmap layerItem;
                                // A cluster from one layer shows that layer's icon, while items
                                // from several layers show a badge with the number of distinct
                                // layers.
                                if(allLayer.size()==1) {
                                    layerItem = getLayerThumbnail(l);
                                } else {
                                    layerItem = drawNumberInBitmap(allLayer.size());
                                }
                                // The faded variant is the icon scaled to 70 percent of its width
                                // and height.
                                Bitmap layerItemFade = Bitmap.createScaledBitmap(layerItem,
                                        (int) (layerItem.getWidth() * 0.7),
                                        (int) (layerItem.getHeight() * 0.7), false);

                                // Only layer items whose floor differs from a known current floor
                                // are faded, both in alpha and size.
                                boolean shouldFade = (theItem.floor != null && this.floor!=null && !this.floor.equals(theItem.floor));
                                mo.alpha(shouldFade ? 0.7f : 1.0f);
                                mo.icon(BitmapDescriptorFactory.fromBitmap(shouldFade ? layerItemFade : layerItem));
                                // The icon's anchor comes from the layer thumbnail's percentages,
                                // or the center without a thumbnail.
                                MapItemThumbnail thumb = this.layersById.get(l) != null ? this.layersById.get(l).thumbnail : null;
                                mo.anchor(thumb != null ? thumb.anchorPercentX.floatValue() : 0.5f, thumb != null ? thumb.anchorPercentY.floatValue() : 0.5f);
                                // A marker anchored below 0.8 of its height lies flat on the map;
                                // one anchored near its bottom stands up like a pin.
                                mo.flat(mo.getAnchorV() < 0.8f);
                            }
                            Marker m = mMap.addMarker(mo);
                            if (m != null) {
                                // The marker is selected when it matches the selected item id or,
                                // with nothing selected in search mode, when it is the only item
                                // drawn and belongs to a layer, but only if the item is on the
                                // current floor or has no floor.
                                boolean preSelected = StringUtils.treatNullAsEmpty(theItem.id).equals(selectedMarkerId);
                                boolean autoSelect = selectedMarkerId== null&& isLayer && selectedMapItems.size() == 1 && searchMode;
                                boolean onCorrectFloor= theItem.floor==null || theItem.floor.equals(this.floor);
                                if((preSelected|| autoSelect) && onCorrectFloor) {
                                    // If a selected marker is still on the map, the new duplicate
                                    // is removed and the old marker becomes the key, so its open
                                    // info window survives the rebuild.
                                    if(this.selectedMarker==null) {
                                        this.selectedMarker= m;
                                    } else {
                                        m.remove();
                                        m= this.selectedMarker;
                                    }
                                    this.selectedMarkerId= theItem.id;
                                    // Posting waits until the marker has been added before its
                                    // info window is opened.
                                    new Handler(Looper.getMainLooper()).post(m::showInfoWindow);
                                }
                                // Only single-item markers with a link or details get the
                                // clickable tag that shows the details icon.
                                if (clusterSize==1 && isClickable(theItem)) {
                                    m.setTag(MAP_MARKER_CLICKABLE);
                                }
                            }
                            return m;
                        },
                        (e) -> new HashSet<>(e.getValue()),
                        (c1, c2) -> {
                            // Two clusters can map to the same reused selected marker; their item
                            // sets are then merged.
                            Set<MapItem> s = new HashSet<>(c1);
                            s.addAll(c2);
                            return s;
                        }));
    }

    /**
     * Moves to a floor that has selected items when the current floor has none, then fits the
     * camera to the items.
     */
    private void adaptCameraAndChangeFloorIfNeeded(final Set<MapItem> selectedItems) {
        if (floor != null) {
            List<Integer> presentFloor = selectedItems.stream().filter((x) -> x.floor !=null).map(x -> x.floor)
                    .sorted().distinct().collect(Collectors.toList());
            if (!presentFloor.contains(floor)) {
                // With item floors [-1, 2, 3] and floor 0 it moves to 2, the first higher floor.
                // With [-2, -1] and floor 0 no floor is higher, so it moves to -1, the last and
                // highest in the sorted list.
                for (Integer f : presentFloor) {
                    if (f>floor) {
                        changeFloor(f);
                        break;
                    } else if (presentFloor.indexOf(f) == presentFloor.size() -1) {
                        changeFloor(f);
                    }
                }
            }

        }
        adaptCamera(selectedItems);
        // Fitting non-empty items uses up canChangeFloor, so later marker rebuilds leave floor and
        // camera alone.
        if(!selectedItems.isEmpty()) {
            this.canChangeFloor = false;
        }
    }

    /**
     * Returns the downloaded thumbnail when the layer has one and its file decodes, caching the
     * bitmap; otherwise it returns a cached circle tinted from the layer id, so a layer shows a
     * colored circle until its download finishes and updateMarkers runs again.
     */
    private Bitmap getLayerThumbnail(final String l) {
        if(layersById.get(l)!=null && layersById.get(l).thumbnail!= null) {
            if (layerIcons.containsKey(l)) {
                return layerIcons.get(l);
            } else {
                String dirPath = MapMainWorker.getLayerThumbPath(getContext(), l);
                if (new File(dirPath).exists()) {
                    Bitmap b = BitmapFactory.decodeFile(dirPath);
                    if (b != null) {
                        layerIcons.put(l, b);
                        return layerIcons.get(l);
                    }
                }
            }
        }

        if (layerIconsFallback.containsKey(l)) {
            return layerIconsFallback.get(l);
        } else {
            layerIconsFallback.put(l, tintImage(defaultIcon, getLayerThumbTint(l)));
            return layerIconsFallback.get(l);
        }

    }

    /**
     * Draws the count in accent color, bold, centered on a copy of the circle icon; numbers above
     * 99 print as "99+".
     */
    public Bitmap drawNumberInBitmap(int number) {
        Bitmap.Config config =
                defaultIcon.getConfig();
        Bitmap bmp= defaultIcon.copy(config, true);

        Canvas canvas = new Canvas(bmp);
        Paint p= new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(getThemeAccentColor(getContext()));
        p.setTextSize(dp2px(displayMetrics.density, 15));

        p.setTypeface(Typeface.create(Typeface.DEFAULT,
                Typeface.BOLD));
        Rect bounds= new Rect();

        final String item = number>99?"99+":String.valueOf(number);
        // The canvas size is read before bounds is reused for the text's bounds.
        canvas.getClipBounds(bounds);
        int cHeight = bounds.height();
        int cWidth = bounds.width();
        p.setTextAlign(Paint.Align.LEFT);
        p.getTextBounds(item, 0, item.length(), bounds);
        // The left and bottom offsets of the text bounds correct for glyph bearing and baseline so
        // the ink box, not the baseline, is centered.
        float x = cWidth / 2f - bounds.width() / 2f - bounds.left;
        float y = cHeight / 2f + bounds.height() / 2f - bounds.bottom;
        canvas.drawText(item, x,y , p);
        return bmp;
    }

    /**
     * Derives a stable color from the layer id's hash so each layer keeps the same fallback tint.
     */
    private int getLayerThumbTint(final String l) {
        if (l != null) {
            // Each RGB channel is capped at 127 and alpha forced opaque, so a hash of 0x12ABCDEF
            // gives 0xFF2B4D6F, a darker color.
            return (l.hashCode() & 0x007f7f7f) | 0xff000000;
        } else {
            return 0xff000000;
        }
    }

    /**
     * Switches to a floor listed in floorsMap, animates the floor label, rebinds the arrows and
     * redraws tiles, labels and markers; other floors are ignored.
     */
    private synchronized void changeFloor(int newFloor) {
        if (!CollectionUtils.treatNullAsEmpty(floorsMap).containsKey(newFloor)) {
            return;
        }
        // A floor later in the sorted list than the current one uses the down animations; a
        // current floor missing from the list has index -1 and so counts as lowest.
        boolean down = floorsList.indexOf(floor) < floorsList.indexOf(newFloor);
        floor = newFloor;
        floorSelector.setInAnimation(getContext(), down ? R.anim.slide_in_down : R.anim.slide_in_up);
        floorSelector.setOutAnimation(getContext(), down ? R.anim.slide_out_down : R.anim.slide_out_up);
        floorSelector.setText(floorsMap.get(floor));
        setupFloorSelector();
        toogleCampusFloors();
    }

    /**
     * Fits the camera to the items: one item is zoomed to at the fixed zoom level, several are
     * framed by their bounds with 50 pixels of padding. An empty set returns at once, since a
     * bounds builder with no points cannot build.
     */
    private synchronized void adaptCamera(Set<MapItem> toFit) {
        if(toFit.isEmpty()) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(MapItem item : toFit) {
            builder.include(new LatLng(item.latitude, item.longitude));
        }
        LatLngBounds bounds= builder.build();

        // For a single item the bounds shrink to that point, so its northeast corner is the item's
        // position.
        CameraUpdate upd = toFit.size() ==1 ? CameraUpdateFactory.newLatLngZoom(bounds.northeast, MAP_ZOOM_LEVEL) :
                CameraUpdateFactory.newLatLngBounds(bounds,  50);
        mMap.animateCamera(upd);
    }

    /**
     * Zooms to the searched item only while it is also the selected marker.
     */
    private synchronized void adaptCamera() {
        if(this.mSearchItem!=null &&
                StringUtils.treatNullAsEmpty(this.mSearchItem.id).equals(this.selectedMarkerId)) {
            adaptCamera(Collections.singleton(this.mSearchItem));
        }

    }

    /**
     * Asks for location permission if neither is granted; otherwise animates to the last known
     * location, which may be null and then leaves the camera as it is.
     */
    private synchronized void adaptCameraToMe() {
        if(!hasPermission(ACCESS_FINE_LOCATION) && !hasPermission(ACCESS_COARSE_LOCATION)) {
            trackEvent("CenterOnSelf", mapOf("trackingEnabled", "NO"));
            safeCallOnParent(ValriVikActivity.class, (p)->p.requestPermissions(null,
                    new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, PERMISSION_REQUESTID_KEY));
            return;
        }
        if (mMap != null) {
            mMap.setMyLocationEnabled(true);
            mFusedLocationClient.getLastLocation().addOnSuccessListener((l) -> {
                trackEvent("CenterOnSelf", mapOf("trackingEnabled", "YES"));
                if(l!=null) {
                    LatLng loc = new LatLng(l.getLatitude(), l.getLongitude());
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(loc));
                }
            });
        }
    }

    /**
     * Rebuilds all layer maps from the server's layers under a synthetic ROOT node, then loads the
     * root selection with invalidation, or the URI layers if the launch URI named some.
     */
    private void setDefaultLayers() {
        this.layersById.clear();
        this.selectedSublayersByNode.clear();
        this.defaultSublayersByNode.clear();
        this.layerAncestorsById.clear();

        Deque<String> list = new ArrayDeque<>();
        MapLayer2 rnt = new MapLayer2.Builder().id(ROOT).name(getString(R.string.map_menu_layers)).children(mapLayers).build();
        processLayer(rnt, list);


        if (uriRequestedLayers == null) {
            getLayerItems(this.selectedSublayersByNode.get(ROOT), true);
        } else {
            setupUriLayers();
        }
    }

    /**
     * Shows the names of the URI layers in the search field and loads only those layers in search
     * mode; ids not in the tree are left out of the title but still requested.
     */
    private void setupUriLayers() {
        StringGluer titles= new StringGluer();
        for(String layer: uriRequestedLayers) {
            if( layersById.containsKey(layer)) {
                titles.addIfNotEmpty(layersById.get(layer).name);
            }
        }

        // The field is not focused here, so the text watcher stores the query without starting a
        // search.
        searchView.setText(titles.getIfNotEmpty(", "));
        this.searchMode= true;

        getLayerItems(this.uriRequestedLayers, true);

    }

    /**
     * The tile overlay is re-added after the floor change so its tiles are fetched again with the
     * new floor.
     */
    private void toogleCampusFloors() {
        removeCampus();
        removeLabels();
        // clean labels and campus before moving ...
        if(!this.showLayersOnAllFloors) {
            adaptCamera();
        }
        updateMarkers();
        showCampus();
        // Runs onCamMove so the label overlay for the new floor is downloaded for the current
        // view.
        onCamMove();
    }

    /**
     * Runs once per fragment, restored from saved state. It starts two sequential download chains:
     * the selected or URI layers first, then every layer with a thumbnail.
     */
    private void startDownloadingIcons() {
        if(!downloadedLayerIcons) {
            downloadedLayerIcons=true;
            MapMainWorker.prepareDir(getContext());
            downloadLayerIcons(new ArrayList<>(uriRequestedLayers==null?CollectionUtils.treatNullAsEmpty(selectedSublayersByNode.get(ROOT)):uriRequestedLayers), 0);
            downloadLayerIcons(layersById.entrySet().stream().filter(
                    (e)->e.getValue().thumbnail!=null
            ).map(Map.Entry::getKey).collect(Collectors.toList()), 0);
        }
    }

    private boolean hasPermission(final String perm) {
        return ContextCompat.checkSelfPermission(getContext(), perm) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sizes the overlay image to the aspect ratio of the box on a Mercator map while keeping its
     * area at the square of the map view's shorter side.
     */
    private OverlayWrapper createOverlayWrapper(int floor, double minLng, double minLat, double maxLng, double maxLat) {
        View mapFragment = mainView.findViewById(R.id.map_2_main_fragment);
        double aspectRatio = Math.abs(
                (convertLng(minLng) - convertLng(maxLng)) /
                (convertLat(minLat) - convertLat(maxLat)));
        double minSize= Math.min(mapFragment.getWidth(), mapFragment.getHeight());
        // Width is minSize times the root of the ratio and height minSize divided by it; a 1000
        // pixel view and ratio 4 give 2000 by 500.
        return new OverlayWrapper(minLng, minLat, maxLng, maxLat,
                (int)(minSize*Math.sqrt(aspectRatio)), (int)(minSize/Math.sqrt(aspectRatio)), floor);
    }

    /**
     * Mercator projection of a latitude, scaled like convertLng; latitude 0 gives 0 since tan of a
     * quarter pi is 1.
     */
    public static double convertLat(double lat) {
        return 180 / Math.PI * Math.log(Math.tan((90 + lat) * Math.PI / 360)) * 20037508.34 / 180d;

    }
    /**
     * Linear in longitude, so 180 maps to 20037508.34 and 90 to half of that.
     */
    public static double convertLng(double lng) {
        return 20037508.34 * lng / 180d;
    }

    /**
     * Replaces the tile overlay with one whose 512 pixel tiles are requested with the floor
     * current at request time.
     */
    private synchronized void showCampus() {
        removeCampus();
        UrlTileProvider provider = new UrlTileProvider(512, 512) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int z) {
                // With no floor known no tile URL is returned, so no tiles are drawn.
                Integer tileFloor = floor;
                if (tileFloor == null) {
                    return null;
                }

                String url = ValriVikHttpClient.overrideRawUrl(
                        ValriVikHttpClient.DUMMY_URL.newBuilder()
                        .addQueryParameter("action", "get_tile")
                        .addQueryParameter("x", Integer.toString(x))
                        .addQueryParameter("y", Integer.toString(y))
                        .addQueryParameter("z", Integer.toString(z))
                        .addQueryParameter("floor", Integer.toString(tileFloor))
                        .addQueryParameter("retina", "1").build(),
                                    pluginIdFromClass(getClass()),
                        safeFunctionCallOnParent(ValriVikActivity.class, ValriVikActivity::getVariant)).toString();
                try {
                    return new URL(url);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
            }
        };
        // Removing the old overlay first keeps a single tile layer on the map.
        mCampusOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
    }


    private synchronized void removeCampus() {
        if(mCampusOverlay !=null) {
            mCampusOverlay.remove();
            mCampusOverlay =null;
        }
    }

    /**
     * Replaces the label overlay with the downloaded image placed over the given bounds; a null
     * image only removes the old overlay.
     */
    private synchronized void showLabels(BitmapDescriptor overlaySource, LatLngBounds bounds) {
        removeLabels();
        if(overlaySource==null) {
            return;
        }
        GroundOverlayOptions customImage = new GroundOverlayOptions()
                .image(overlaySource)
                .positionFromBounds(bounds)
                .zIndex(1E08f);
        mGroundOverlay = mMap.addGroundOverlay(customImage);
    }

    private synchronized void removeLabels() {
        if(this.mGroundOverlay !=null){
            mGroundOverlay.remove();
            mGroundOverlay =null;
        }

    }

    /**
     * True only when the maps app package exists on the device and is enabled.
     */
    public boolean isGoogleMapsInstalledAndEnabled() {
        try {
            ApplicationInfo info = getContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Walks the tree depth first. Each node gets empty selected and default sets, and its
     * root-first ancestor path is stored; a server-default node is added to the sets of all its
     * ancestors.
     */
    private void processLayer(MapLayer2 layer, Deque<String> ancestors) {
        layersById.put(layer.id, layer);
        selectedSublayersByNode.put(layer.id, new HashSet<>());
        defaultSublayersByNode.put(layer.id, new HashSet<>());

        // For ROOT > A > B with B a default, B is added to ROOT's and A's sets and never to its
        // own.
        if(serverRequestedLayers.contains(layer.id)) {
            for (String ancestor : ancestors) {
                if (selectedSublayersByNode.containsKey(ancestor)) { selectedSublayersByNode.get(ancestor).add(layer.id); };
                if (defaultSublayersByNode.containsKey(ancestor)) { defaultSublayersByNode.get(ancestor).add(layer.id); };
            }
        }

        // The deque lists the nearest ancestor first, so reversing yields the path from ROOT; for
        // B above that is [ROOT, A].
        List<String> list = new ArrayList<>(ancestors);
        Collections.reverse(list);
        layerAncestorsById.put(layer.id, list);

        if (layer.children != null) {
            ancestors.push(layer.id);
            for (MapLayer2 child : layer.children) {
                processLayer(child, ancestors);
            }
            ancestors.pop();
        }
    }

    /**
     * Requests the layer configuration and applies floors, default layers and the overlay link,
     * then asks the map fragment for its map, where onMapObjectReady finishes the setup; an error
     * retry repeats the whole request.
     */
    private void getConfig() {
        layerSubscriptions.clear();

        ObservableThriftCall call = worker.methodCall(MapServiceClient.GetLayers2Call.class, null);
        ValriVikFragment.RequestObserver observer = new ValriVikFragment.RequestObserver<MapLayersResponse2>() {

            @Override
            public void onErrorRetry() {
                getConfig();
            }

            @Override
            public void onEmit(MapLayersResponse2 resp) {
                Timber.v("resp: %s", resp);
                // A floor restored from saved state is kept; only a missing floor takes the
                // server's default.
                if (floor == null) {
                    floor = resp.defaultFloor;
                }
                floorsMap = resp.floorNames;
                // A null floor map gives an empty list, matching the hidden floor controls.
                floorsList = new LinkedList<>(CollectionUtils.treatNullAsEmpty(floorsMap).keySet());
                floorsList.sort(Comparator.naturalOrder());
                // Defaults are taken only once, so later config responses do not change the
                // starting selection.
                if(serverRequestedLayers == null) {
                    serverRequestedLayers = new HashSet<>(CollectionUtils.treatNullAsEmpty(resp.defaultLayers));
                }

                mapLayers = resp.layers;
                // serverRequestedLayers and mapLayers are set above so processLayer can use them
                // when onMapObjectReady runs.
                mapFragment.getMapAsync((g) -> onMapObjectReady(g, resp));
                textOverlayButton = resp.textOverlayButton;
                TextView textOverlayButtonText = mainView.findViewById(R.id.map_2_overlay_button);
                textOverlayButtonText.setVisibility(textOverlayButton == null ? View.GONE : View.VISIBLE);
                if (textOverlayButton != null) {
                    textOverlayButtonText.setText(textOverlayButton.text);
                    if (textOverlayButton != null) {
                        textOverlayButtonText.setPaintFlags(textOverlayButtonText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        textOverlayButtonText.setOnClickListener(v -> {
                            trackEvent("TapOnOverlayButton", null);
                            safeCallOnParent(ValriVikActivity.class, p -> p.openUrl(textOverlayButton.url));
                        });
                    } else {
                        textOverlayButtonText.setOnClickListener(null);
                        textOverlayButtonText.setPaintFlags(textOverlayButtonText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    }
                }
            }
        };

        layerSubscriptions.add(call.subscribeToData(observer));
    }

    /**
     * Requests the items of the given layers, updates the banner, replaces mLayerItems and redraws
     * markers; invalidate calls invalidateCache on the call before subscribing.
     */
    private void getLayerItems(Set<String> layerIds, boolean invalidate) {
        // Clearing here also drops a pending config request, since both share layerSubscriptions;
        // a null set leaves nothing pending and loads nothing.
        layerSubscriptions.clear();

        if(layerIds == null) {
            return;
        }

        MapLayerItemsRequest2 req = new MapLayerItemsRequest2.Builder().layerIds(layerIds).build();
        ObservableThriftCall call = worker.methodCall( MapServiceClient.GetMapLayerItems2Call.class, req);
        ValriVikFragment.RequestObserver observer = new ValriVikFragment.RequestObserver<MapLayerItemsResponse2>() {
            @Override
            public void onGenericError(Throwable e) {
                showErrorRetrySnackBar(null);
            }

            @Override
            public void onEmit(MapLayerItemsResponse2 resp) {
                Timber.v("resp: %s", resp);
                TextView bannerText = mainView.findViewById(R.id.map_sdk_2_banner_text);
                banner = resp.banner;
                if (banner != null) {
                    bannerContainer.setVisibility(View.VISIBLE);
                    bannerText.setText(banner.text);
                    if (banner.url != null) {
                        bannerContainer.setOnClickListener(v -> {
                            trackEvent("TapOnBanner", null);
                            safeCallOnParent(ValriVikActivity.class, p -> p.openUrl(banner.url));
                        });
                    } else {
                        bannerContainer.setOnClickListener(null);
                    }
                } else {
                    bannerContainer.setVisibility(View.INVISIBLE);
                    bannerContainer.setOnClickListener(null);
                }


                // The response replaces all layer items rather than adding to them.
                mLayerItems.clear();
                mLayerItems.addAll(resp.mapItems);
                updateMarkers();
                // Only in search mode does an empty response report no results; an empty normal
                // selection just shows no markers.
                if(resp.mapItems.isEmpty() && searchMode) {
                    Toast.makeText(getContext(), getString(R.string.map_search_no_results), Toast.LENGTH_LONG).show();                }
            }
        };
        if(invalidate) {
            call.invalidateCache();
        }
        layerSubscriptions.add(call.subscribeToData(observer));
    }

    /**
     * Searches by item id or text query and shows the hits, selects a lone hit directly, or with
     * neither id nor query shows the history. Nothing happens while a search pick is already
     * shown.
     */
    private void search(final MapEntry entry) {
        if(searchMode) {
            return;
        }
        // An item from a history entry takes precedence over the stored item id; the query is sent
        // as well.
        String id = entry != null && entry.item != null ? entry.item.id : this.searchedItemId;
        if (id != null) {
            trackEvent("Search", mapOf("itemId", id));
        } else if (searchQuery != null) {
            trackEvent("Search", mapOf("query", searchQuery));
        } else {
            // The history is filled only when the list is meant to be open, and the list is then
            // shown or hidden to match.
            if (displayRecyclerView) {
                showSearchHistory();
            }
            displayRecyclerView(displayRecyclerView);
            return;
        }

        // A new search drops the previous one so an older response cannot overwrite newer results.
        searchSubscriptions.clear();
        MapSearchRequest3 req = new MapSearchRequest3.Builder().query(searchQuery).itemId(id).build();
        ObservableThriftCall call = worker.methodCall(MapServiceClient.Search3Call.class, req);
        ValriVikFragment.RequestObserver observer = new ValriVikFragment.RequestObserver<MapSearchResponse3>() {

            @Override
            public void onErrorRetry() {
                search(entry);
            }

            @Override
            public void onEmit(MapSearchResponse3 resp) {
                Timber.v("resp: %s", resp);

                List<Pair<Integer, MapEntry>> items = new ArrayList<>();

                RecyclerAdapter<Pair<Integer, MapEntry>> adapter = (RecyclerAdapter<Pair<Integer, MapEntry>>) recyclerView.getAdapter();
                // No hits for a history entry removes that entry and shows a toast; no hits from
                // typing shows a no-results row in the list.
                if (resp.mapEntries.isEmpty()) {
                    if (entry != null) {
                        storage.removeFromHistory(entry);
                        Toast.makeText(getContext(), getString(R.string.map_search_no_results), Toast.LENGTH_LONG).show();
                    } else {
                        items.add(new Pair<>(MAP_NO_RESULTS, null));
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        displayRecyclerView(true);
                    }
                } else if (resp.mapEntries.size() == 1 && (queryFromUri || !displayRecyclerView)) {
                    MapEntry singleEntry = resp.mapEntries.get(0);
                    if(entry!=null) {
                        storage.addToHistory(singleEntry);
                    }
                    selectLayerOrItem(singleEntry.layer, singleEntry.item, true);
                } else if (mSearchItem == null && mSearchLayer == null) {
                    searchView.setEnabled(true);
                    for(MapEntry resultEntry:resp.mapEntries) {
                        if (resultEntry.layer != null) {
                            items.add(new Pair<>(MAP_LAYER_ITEM, resultEntry));
                        } else {
                            items.add(new Pair<>(MAP_ITEM_LIST, resultEntry));
                        }
                    }
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    displayRecyclerView(true);
                }
            }
        };
        searchSubscriptions.add(call.subscribeToData(observer));
        searchSubscriptions.add(call.subscribeToWorkingStateChange(
                ObservableThriftCall.getGlueFor(pullRefreshLayout)));
    }

    /**
     * Fills the list with the stored history under a header, leaving the list empty when there is
     * none.
     */
    private void showSearchHistory() {
        List<Pair<Integer, MapEntry>> items = new ArrayList<>();
        if(!storage.getHistory().isEmpty()) {
            // The header row carries its title as the name of a throwaway layer because the header
            // cell reads layer.name.
            items.add(new Pair<>(MAP_SECTION_HEADER, new MapEntry.Builder().layer(
                    new MapLayer2.Builder().id("").name(getString(R.string.map_history_title)).build()).build()));

        }
        for (MapEntry entry : storage.getHistory()) {
            items.add(new Pair<>(MAP_SEARCH_HISTORY, entry));
        }
        RecyclerAdapter<Pair<Integer, MapEntry>> adapter= (RecyclerAdapter<Pair<Integer, MapEntry>>) recyclerView.getAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Enters search mode and drops any earlier selection. For a layer, target=true shows that
     * node's selected sublayers (a leaf, which has none, shows itself) and false shows the layer
     * alone. A layer with no set in the tree fetches nothing.
     */
    private void selectLayerOrItem(MapLayer2 layer, MapItem item, boolean target) {
        // canChangeFloor is turned back on so the next updateMarkers may fit floor and camera to
        // the new pick.
        this.searchMode = true;
        this.canChangeFloor= true;
        this.selectedMarkerId= null;
        if(this.selectedMarker!=null) {
            this.selectedMarker.remove();
            this.selectedMarker= null;
        }

        layerButton.setVisibility(View.INVISIBLE);
        bannerContainer.setVisibility(View.INVISIBLE);
        searchView.setEnabled(false);
        searchView.setText(item!=null?item.title:layer.name);

        if (item != null) {
            updateSearchParam(null, item.id);
            mSearchItem= item;
            // Setting the item's id as selected makes updateMarkers open its info window and lets
            // adaptCamera zoom to it.
            selectedMarkerId= item.id;
            updateMarkers();
            adaptCamera();
        } else {
            this.mSearchLayer= layer;
            getLayerItems(target && !isLeaf(layer)?selectedSublayersByNode.get(layer.id):Collections.singleton(layer.id), false);
        }
    }

    /**
     * Downloads a label image for the visible bounds and current floor. Bounds and floor are
     * captured so the result is placed where it was requested even if the camera has moved.
     */
    private void downloadOverlay() {
        if(floor == null || visibleRegion == null) {
            return;
        }
        LatLngBounds bnds = this.visibleRegion;
        int campusFloor= this.floor;

        OverlayWrapper args= createOverlayWrapper(campusFloor, bnds.southwest.longitude, bnds.southwest.latitude, bnds.northeast.longitude, bnds.northeast.latitude);

        ObservableRawCall call = worker.methodCall(OverlayCall.class, args);
        ValriVikFragment.RequestObserver observer = new ValriVikFragment.RequestObserver<BitmapDescriptor>() {
            @Override
            public void onError(Throwable e) {
                Timber.w(e,"Failed to download overlay in map");
                // A failed download clears the pending group so the next camera move can start a
                // new one.
                overlaySubscriptions.clear();
            }

            @Override
            public void onEmit(BitmapDescriptor resp) {
                Timber.v("Resp %s", resp);
                synchronized (MapMainFragment.this) {
                    showLabels(resp, bnds);
                    MapMainFragment.this.overlaySubscriptions.clear();
                    // The group is cleared before this check, so the onCamMove call can start a
                    // download for the newer view or floor.
                    if (!MapMainFragment.this.visibleRegion.equals(bnds) ||
                            MapMainFragment.this.floor!= campusFloor) {
                        onCamMove();
                    }
                }
            }
        };

        overlaySubscriptions.add(call.subscribeToData(observer));

    }

    /**
     * Downloads one layer's icon at a time, moving to the next index when a response or error
     * arrives; after the last one it redraws markers if resumed, so downloaded icons replace the
     * fallback circles.
     */
    private void downloadLayerIcons(List<String> lr, int index) {
        if(index>= lr.size()) {
            if (isResumed()) {
                updateMarkers();
            }
            return;
        }
        String layer= lr.get(index);
        IconsWrapper args= new IconsWrapper(layer, MapMainWorker.getLayerThumbPath(getContext(), layer));

        ObservableRawCall call = worker.methodCall(DownloadIconsCall.class, args);
        ValriVikFragment.RequestObserver observer = new ValriVikFragment.RequestObserver<MapStatusCode>() {
            @Override
            public void onError(Throwable e) {
                Timber.w(e,"Failed to download icons in map");
                // A failed icon counts as done, so one failure does not stop the rest of the
                // chain.
                onEmit(null);
            }
            @Override
            public void onEmit(MapStatusCode resp) {
                MapMainFragment.this.downloadLayerIcons(lr, index + 1);
            }
        };

        layerIconSubscriptions.add(call.subscribeToData(observer));
    }

    /**
     * Builds the list adapter, whose cell definer is chosen from the first value of each pair.
     */
    private RecyclerAdapter<Pair<Integer, MapEntry>> createSearchAdapter() {
        // Layer result: tapping it saves it to history, closes the list and shows that layer
        // alone.
        RecyclerAdapter<Pair<Integer, MapEntry>> adapter = new RecyclerAdapter<>(new CellDefiner<Pair<Integer, MapEntry>>(Baker.of(R.layout.map_2_suggestion_card), (t, v) -> {
            ImageView searchThumb = v.findViewById(R.id.map_2_search_thumb);
            loadLayerThumbnail(t.getValue1().layer, searchThumb);
            setSuggestionCardTitleAndSubtitle(v, t.getValue1());
            v.findViewById(R.id.map_2_search_remove).setVisibility(View.GONE);
            v.setOnClickListener((y) -> {
                trackEvent("MapLayerFromSearch", mapOf("layerId", t.getValue1().layer.id, "layerName", t.getValue1().layer.name));
                storage.addToHistory(t.getValue1());
                clearSearchView();
                selectLayerOrItem(t.getValue1().layer, null, false);
            });
        }));

        // History row: item entries repeat the search by id, while layer entries are looked up in
        // the current tree and removed from history if the layer no longer exists.
        adapter.setCellDefinerForType(MAP_SEARCH_HISTORY, new CellDefiner<Pair<Integer, MapEntry>>(Baker.of(R.layout.map_2_suggestion_card), (t, v) -> {
            setSuggestionCardTitleAndSubtitle(v, t.getValue1());
            ImageView searchThumb = v.findViewById(R.id.map_2_search_thumb);
            searchThumb.clearColorFilter();

            if (t.getValue1().layer!=null) {
                loadLayerThumbnail(t.getValue1().layer, searchThumb);
            } else {
                searchThumb.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sdk_map_marker));
                searchThumb.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.foreground_color), PorterDuff.Mode.SRC_IN));
            }

            ((ImageView) v.findViewById(R.id.map_2_search_remove)).setOnClickListener((w) -> {
                // A position below zero means the row is no longer bound, and the tap is then
                // ignored.
                int position = recyclerView.getChildAdapterPosition(v);
                if (position >= 0) {
                    trackEvent("DeleteHistoryEntry", mapOf("entryId", (t.getValue1().item != null ? t.getValue1().item.id : t.getValue1().layer.id), "entryTitle", (t.getValue1().item != null ? t.getValue1().item.title : t.getValue1().layer.name)));
                    storage.removeFromHistory(t.getValue1());
                    adapter.onItemDismiss(position);
                    // When the last entry is deleted the header above it is removed too; with the
                    // header at 0 and one entry at 1, both rows go.
                    if (storage.getHistory().size() == 0 && --position >= 0) {
                        adapter.onItemDismiss(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            v.setOnClickListener((w) -> {
                trackEvent("SelectHistoryEntry", mapOf("entryId", (t.getValue1().item != null ? t.getValue1().item.id : t.getValue1().layer.id), "entryTitle", (t.getValue1().item != null ? t.getValue1().item.title : t.getValue1().layer.name)));
                clearSearchView();
                if (t.getValue1().item != null) {
                    search(t.getValue1());
                } else {
                    MapLayer2 l = layersById.get(t.getValue1().layer.id);
                    if (l != null) {
                        storage.addToHistory(new MapEntry.Builder().layer(l).build());
                        selectLayerOrItem(l, null, false);
                    } else {
                        storage.removeFromHistory(t.getValue1());
                        Toast.makeText(getContext(), getString(R.string.map_search_no_results), Toast.LENGTH_LONG).show();
                    }
                }


            });
        }));

        // Item result: tapping it saves it to history, stores its id as the search parameter,
        // closes the list and selects the item.
        adapter.setCellDefinerForType(MAP_ITEM_LIST, new CellDefiner<Pair<Integer, MapEntry>>(Baker.of(R.layout.map_2_suggestion_card), (t, v) -> {
            setSuggestionCardTitleAndSubtitle(v, t.getValue1());

            ImageView searchThumb = v.findViewById(R.id.map_2_search_thumb);
            searchThumb.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sdk_map_marker));
            searchThumb.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.foreground_color), PorterDuff.Mode.SRC_IN));
            View removeButton = v.findViewById(R.id.map_2_search_remove);
            removeButton.setVisibility(View.GONE);

            v.setOnClickListener((w) -> {
                trackEvent("MapItemFromSearch", mapOf("itemId", t.getValue1().item.id, "itemTitle", t.getValue1().item.title));
                storage.addToHistory(t.getValue1());
                updateSearchParam(null, t.getValue1().item.id);
                clearSearchView();
                selectLayerOrItem(null, t.getValue1().item, false);
            });

        }));

        adapter.setCellDefinerForType(MAP_SECTION_HEADER, new CellDefiner<Pair<Integer, MapEntry>>(Baker.of(R.layout.sdk_2_std_recycler_header), (t, v) -> {
            ((TextView) v).setText(t.getValue1().layer.name);
        }));

        adapter.setCellDefinerForType(MAP_NO_RESULTS, new CellDefiner<Pair<Integer, MapEntry>>(Baker.of(R.layout.sdk_2_no_results), (t, v) -> {
            ((TextView) v).setText(R.string.map_search_no_results);
        }));

        adapter.setCellDefinerForType(CELL_TYPE_SPACER, new SpacerCellDefiner<>(getContext(), (p) -> 7));

        adapter.setViewTypeMapper((item) -> item.getValue0());

        return adapter;
    }

    /**
     * Shows the item's title and subtitle, or the layer's name with its folder path; a null
     * subtitle hides its view.
     */
    private void setSuggestionCardTitleAndSubtitle(View v, MapEntry entry) {
        ((TextView) v.findViewById(R.id.map_2_search_title)).setText(entry.item != null ? entry.item.title : entry.layer.name);
        String subtitle = entry.item != null ? getMapItemSubtitle(entry.item) : getLayerSubtitle(entry.layer);
        TextView subtitleView = v.findViewById(R.id.map_2_search_subtitle);
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Joins the names of the layer's ancestors, ROOT excluded, with " > "; a layer under ROOT >
     * Food > Cafes gets "Food > Cafes".
     */
    private String getLayerSubtitle(MapLayer2 layer) {
        StringGluer subtitle = new StringGluer();
        List<String> path = new ArrayList<>(CollectionUtils.treatNullAsEmpty(layerAncestorsById.get(layer.id)));
        path.remove(ROOT);
        for (String pathItem : path) {
            MapLayer2 pathItemLayer = layersById.get(pathItem);
            if (pathItemLayer != null) {
                subtitle.addIfNotEmpty(pathItemLayer.name);
            }
        }
        return subtitle.getIfNotEmpty(" > ");
    }

    /**
     * Loads the layer's thumbnail through Picasso when it has one, showing the leaf or folder
     * placeholder while loading and on error; without one it shows the placeholder tinted with the
     * foreground color.
     */
    private void loadLayerThumbnail(MapLayer2 layer, ImageView v) {
        // Load layer thumbnail or layer icon.
        int placeholder = isLeaf(layer) ? R.drawable.sdk_layers : R.drawable.sdk_folder;
        if (layer.thumbnail != null) {
            Uri uri = buildPicassoRawUri()
                    .appendQueryParameter("action", "get_layer_thumbnail")
                    .appendQueryParameter("layer_id", layer.id)
                    .build();
            picasso.load(uri).placeholder(placeholder).error(placeholder).into(v);
        } else {
            v.setImageDrawable(ContextCompat.getDrawable(getContext(), placeholder));
            v.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.foreground_color), PorterDuff.Mode.SRC_IN));
        }
    }

    @Override
    protected View getSnackBarAnchor() {
        return mainView.findViewById(R.id.map_2_coordinator);
    }

    /**
     * Setting both at once means choosing an item clears the text query, and typing clears the
     * item id.
     */
    private void updateSearchParam(final String query, final String id) {
        this.searchQuery= query;
        this.searchedItemId= id;
    }
}
