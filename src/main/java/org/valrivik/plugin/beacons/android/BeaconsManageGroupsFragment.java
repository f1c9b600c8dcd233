/*
 * Lists beacon groups from the backend as switches and lets the user start or stop monitoring each
 * one. updateDisplay fetches the groups, optionally limited to ids from the opening URI, and
 * stores them in the worker by id. It sets each switch from device capabilities, permissions and
 * whether the registrar already monitors the group's regions. Turning a switch on runs
 * doAllChecksAndStartMonitoring, which fixes one missing prerequisite at a time and is re-entered
 * from the result and permission handlers registered in onActivityCreated; each handler finds the
 * group again by id. Start and stop register or clear regions locally, report to the backend, and
 * undo the local change if that call fails.
 */
package org.valrivik.plugin.beacons.android;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.javatuples.Pair;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.BooleanSettingHolder;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.PCAlertDialogBuilder;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.plugin.beacons.R;
import org.valrivik.plugin.beacons.thrift.BeaconGroup;
import org.valrivik.plugin.beacons.thrift.BeaconGroupMonitoringRequest;
import org.valrivik.plugin.beacons.thrift.BeaconGroupMonitoringResponse;
import org.valrivik.plugin.beacons.thrift.BeaconRegionRequest;
import org.valrivik.plugin.beacons.thrift.BeaconRegionResponse;
import org.valrivik.plugin.beacons.thrift.BeaconsServiceClient;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

import static java.util.stream.Collectors.toMap;
import static org.valrivik.platform.android.utils.CollectionUtils.mapOf;
import static org.valrivik.platform.android.utils.CollectionUtils.treatNullAsEmpty;
import static org.valrivik.plugin.beacons.android.BeaconsUtils.areBleRegionsMonitored;
import static org.valrivik.plugin.beacons.android.BeaconsUtils.areGeoRegionsMonitored;
import static org.valrivik.plugin.beacons.android.BeaconsUtils.hasBle;
import static org.valrivik.plugin.beacons.android.BeaconsUtils.hasGeo;
import static org.valrivik.plugin.beacons.android.BeaconsUtils.updateBleGroup;
import static org.valrivik.plugin.beacons.android.BeaconsUtils.updateGeoGroup;

public class BeaconsManageGroupsFragment extends ValriVikFragment {

    /**
     * Key under which the group id travels in intent extras and request bundles, so result and
     * permission handlers can look the group up again in the worker's map after the round trip.
     */
    public static final String
            ARG_GROUP_ID_KEY = "GROUP_ID";

    /**
     * View type for the switch row; updateDisplay tags every row with it, and the adapter's view
     * type mapper reads it back from the pair's first value.
     */
    private static final int
            CELL_TYPE_SWITCH_NOTIF = 0;

    /**
     * Request ids shared with the parent activity: each one registered in onActivityCreated routes
     * a later activity result, permission answer or backend reply back to the matching handler in
     * this fragment.
     */
    private static final String
            ENABLE_GPS_FROM_SETTINGS_KEY = "ENABLE_GPS_FROM_SETTINGS",
            LOCATION_PERMISSION_REQUEST_ID_KEY = "LOCATION_PERMISSION_REQUEST_ID",
            ACTIVITY_PERMISSION_REQUEST_ID_KEY = "ACTIVITY_PERMISSION_REQUEST_ID",
            BACKGROUND_LOCATION_PERMISSION_REQUEST_ID_KEY = "BACKGROUND_LOCATION_PERMISSION_REQUEST",
            OPEN_PERMISSION_SETTINGS_KEY = "OPEN_PERMISSION_SETTINGS",
            ENABLE_BLUETOOTH_REQUEST_ID_KEY = "ENABLE_BLUETOOTH_REQUEST_ID",
            START_MONITOR_REQUEST_ID_KEY = "START_MONITOR_REQUEST_ID",
            STOP_MONITOR_REQUEST_ID_KEY = "STOP_MONITOR_REQUEST_ID";

    /**
     * Repeated query parameter in the opening URI; each of its values becomes one entry of
     * groupIds.
     */
    private static final String OPEN_URL_QUERY_PARAMETER_GROUP_IDS = "groupIds[]";

    /**
     * Null when the device has no Bluetooth adapter; isBluetoothEnabled and missingBle both treat
     * null as unavailable.
     */
    private BluetoothAdapter bluetoothAdapter;
    private LocationManager locationManager;
    private GlobalContext globalContext;
    /**
     * Computed once in onCreate: true when there is no adapter or no Bluetooth LE feature, which
     * blocks every group with BLE regions.
     */
    private boolean missingBle;
    /**
     * True when no push token was available at creation; groups that require notifications then
     * can never show as monitored and cannot be started.
     */
    private boolean missingPush;

    /**
     * Holds the beacon groups from the last regions response, keyed by id; every handler looks
     * groups up here, so a lookup yields null for an id absent from that response.
     */
    private BeaconsMainWorker worker = null;
    /**
     * Holds the subscriptions of the current regions call; cleared on each refresh and on pause so
     * only one call feeds the list at a time.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private RecyclerView recyclerView = null;
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;
    /**
     * The groups we want to show information about.
     */
    private Set<String> groupIds = new HashSet<>();

    /**
     * Reads the optional group filter from the DATA_URI argument and probes device capabilities;
     * the missingBle and missingPush flags are set only here, so they stay fixed for the
     * fragment's life.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        worker = createOrGetWorker(this, BeaconsMainWorker.class);
        globalContext = (GlobalContext) getContext().getApplicationContext();

        Bundle args = getArguments();
        if (args != null) {
            final Uri dataUri = CastUtils.getParcelable(args, "DATA_URI", Uri.class);
            // Only a URI with at least one groupIds[] value replaces the set; otherwise it stays
            // empty. For example ?groupIds[]=a&groupIds[]=b&groupIds[]=a yields the set {a, b},
            // since duplicates collapse.
            if (dataUri != null && dataUri.getQueryParameters(OPEN_URL_QUERY_PARAMETER_GROUP_IDS).size() > 0) {
                this.groupIds = new HashSet<String>(dataUri.getQueryParameters(OPEN_URL_QUERY_PARAMETER_GROUP_IDS));
            }
        }

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        final BluetoothManager bluetoothManager = (BluetoothManager) globalContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        final PackageManager packageManager = getContext().getPackageManager();
        missingBle = bluetoothAdapter == null || !packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        // A null token returned through the parent GlobalContext marks push as missing.
        missingPush = this.safeFunctionCallOnParent(GlobalContext.class, c -> c.getPushNotifToken()) == null;
    }

    /**
     * Registers on the parent activity a handler for every request id this fragment uses; results
     * arriving later are dispatched through them, and each handler re-reads the group from the
     * worker using the id in the returned intent or bundle.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        safeCallOnParent(ValriVikActivity.class, a -> {
            // A refused Bluetooth request only redraws the list, which shows the switch off
            // because the group's regions were never registered.
            a.setupResultHandler(ENABLE_BLUETOOTH_REQUEST_ID_KEY, (resultCode, data, extras) -> {
                if (resultCode == Activity.RESULT_OK) {
                    doAllChecksAndStartMonitoring(worker.getBeaconGroupsById().get(data.getStringExtra(ARG_GROUP_ID_KEY)));
                } else
                    updateDisplay(false);
            });

            // The permission settings screen is rechecked regardless of result code, since the
            // checks themselves read the current permission state.
            a.setupResultHandler(OPEN_PERMISSION_SETTINGS_KEY, (resultCode, data, extras) -> doAllChecksAndStartMonitoring(worker.getBeaconGroupsById().get(data.getStringExtra(ARG_GROUP_ID_KEY))));
            a.setupResultHandler(ENABLE_GPS_FROM_SETTINGS_KEY, (resultCode, data, extras) -> {
                if (resultCode == Activity.RESULT_OK) {
                    doAllChecksAndStartMonitoring(worker.getBeaconGroupsById().get(data.getStringExtra(ARG_GROUP_ID_KEY)));
                } else
                    updateDisplay(false);
            });

            // All three permission requests share checkPermissions, which decides only by the
            // first permission and first result of the request.
            a.setupPermissionHandler(LOCATION_PERMISSION_REQUEST_ID_KEY, this::checkPermissions);
            a.setupPermissionHandler(BACKGROUND_LOCATION_PERMISSION_REQUEST_ID_KEY, this::checkPermissions);
            a.setupPermissionHandler(ACTIVITY_PERMISSION_REQUEST_ID_KEY, this::checkPermissions);
            // On success a start reply just redraws; on error the local registration made before
            // the call is undone.
            a.setupGenericCallHandler(START_MONITOR_REQUEST_ID_KEY, new GenericCallHandler<BeaconGroupMonitoringResponse>() {
                @Override
                public void onResultOk(Bundle bundle, Throwable error, BeaconGroupMonitoringResponse res) {
                    Timber.v("resp: " + res);
                    super.onResultOk(bundle, error, res);
                    // A failed start clears the regions registered just before the call, so local
                    // monitoring matches the backend, and the user is offered a retry of the whole
                    // check chain.
                    if (error != null) {
                        final BeaconGroup group = worker.getBeaconGroupsById().get(bundle.getString(ARG_GROUP_ID_KEY));
                        if (hasBle(group)) {
                            updateBleGroup(globalContext, group.id, null, new HashSet<>());
                        }
                        if (hasGeo(group)) {
                            updateGeoGroup(globalContext, group.id, null, new HashSet<>());
                        }
                        showErrorRetrySnackBar(() -> doAllChecksAndStartMonitoring(group));
                    }
                }

                // A successful reply only redraws, so the switch reflects the registrar state now
                // in place.
                @Override
                public void onResponse(Bundle bundle, BeaconGroupMonitoringResponse res) {
                    final BeaconsManageGroupsFragment frag = BeaconsManageGroupsFragment.this;
                    frag.updateDisplay(false);
                }
            });
            a.setupGenericCallHandler(STOP_MONITOR_REQUEST_ID_KEY, new GenericCallHandler<BeaconGroupMonitoringResponse>() {
                @Override
                public void onResultOk(Bundle bundle, Throwable error, BeaconGroupMonitoringResponse res) {
                    Timber.v("resp: " + res);
                    super.onResultOk(bundle, error, res);
                    // A failed stop registers the group's regions again, undoing the clearing done
                    // in stopMonitoringGroup, and the retry repeats the stop.
                    if (error != null) {
                        final BeaconGroup group = worker.getBeaconGroupsById().get(bundle.getString(ARG_GROUP_ID_KEY));
                        if (hasBle(group)) {
                            updateBleGroup(globalContext, group.id, group.requiresUserActivities, group.regions);
                        }
                        if (hasGeo(group)) {
                            updateGeoGroup(globalContext, group.id, group.requiresUserActivities, group.regions);
                        }
                        showErrorRetrySnackBar(() -> stopMonitoringGroup(group));
                    }
                }

                @Override
                public void onResponse(Bundle bundle, BeaconGroupMonitoringResponse res) {
                    final BeaconsManageGroupsFragment frag = BeaconsManageGroupsFragment.this;
                    frag.updateDisplay(false);
                }
            });
        });
    }

    /**
     * Check that the appropriate permissions have been granted (or not granted) by the user
     * if the permissions have not been granted then an explanation is displayed
     */
    private void checkPermissions(final Bundle bundle, final String[] permissions, final int[] grantResults) {
        // Granting the first permission restarts the check chain; for the location request that is
        // fine location, and the rerun still checks coarse through haveLocationPermission. A
        // denial where the rationale should not be shown leads to the settings dialog; an empty
        // result array, a denial where the rationale may still be shown, or a null answer from the
        // parent call falls through to a redraw.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doAllChecksAndStartMonitoring(worker.getBeaconGroupsById().get(bundle.getString(ARG_GROUP_ID_KEY)));
        } else if (grantResults.length > 0 && Boolean.FALSE.equals(safeFunctionCallOnParent(ValriVikActivity.class,
                c -> ActivityCompat.shouldShowRequestPermissionRationale((Activity) c, permissions[0])))) {
            // The dialog message is chosen by the first permission requested; any other permission
            // returns here without a dialog or a redraw.
            final String billboardText;
            switch (permissions[0]) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    billboardText = getString(R.string.beacons_location_request_text);
                    break;
                case Manifest.permission.ACTIVITY_RECOGNITION:
                    billboardText = getString(R.string.beacons_activity_request_text);
                    break;
                case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                    billboardText = getString(R.string.beacons_background_location_request_text);
                    break;
                default:
                    return;
            }
            final PCAlertDialogBuilder alertDialogBuilder = new PCAlertDialogBuilder(getContext());
            alertDialogBuilder.setMessage(billboardText);
            alertDialogBuilder.setPositiveButton(R.string.sdk_ok, (d, whichButton) -> {
                // Opens this app's details page in system settings; the group id is attached to
                // the intent for the OPEN_PERMISSION_SETTINGS handler to rerun the checks.
                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null));
                intent.putExtra(ARG_GROUP_ID_KEY, bundle.getString(ARG_GROUP_ID_KEY));
                safeCallOnParent(ValriVikActivity.class, a -> a.startActivityForResult(intent, OPEN_PERMISSION_SETTINGS_KEY));
            });
            // Cancelling only dismisses the dialog; no redraw happens in this path.
            alertDialogBuilder.setNegativeButton(R.string.sdk_cancel, (d, whichButton) -> {
                d.dismiss();
            });
            alertDialogBuilder.show();
        } else {
            updateDisplay(false);
        }
    }

    /**
     * Detaches the adapter and removes child views from the recycler view when the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    /**
     * Builds the view in code, a swipe-refresh layout wrapping the recycler view; the action bar
     * title is blanked until a regions response supplies one.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        //noinspection ConstantConditions
        safeCallOnParent(ValriVikActivity.class, a -> a.getSupportActionBar().setTitle(""));

        recyclerView = new RecyclerView(getContext());
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(recyclerView);
        // Pulling down forces a refresh, which invalidates the cached regions response before
        // subscribing again.
        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));

        // Each item pairs a view type with its holder; the cell definer takes the holder from the
        // pair's second value and the type mapper takes the type from the first.
        RecyclerAdapter<Pair<Integer, BooleanSettingHolder>> adapter = new RecyclerAdapter<>(BooleanSettingHolder.getCellDefiner(p -> p.getValue1(), false));
        adapter.setViewTypeMapper(p -> p.getValue0());
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Restores the scroll position saved under STATE_RECYCLERVIEW_KEY by onSaveInstanceState;
        // the layout manager is set just above, so the restore has a target.
        if (savedInstanceState != null) {
            Parcelable savedRecyclerLayoutState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
        }

        return pullRefreshLayout;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the layout manager state that onCreateView reads back; this uses recyclerView, so
        // it relies on the view having been created.
        savedInstanceState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner and drops the regions call subscriptions, so a response arriving while
        // paused does not touch the list; onResume reloads it.
        pullRefreshLayout.setRefreshing(false);
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, so switches pick up permission, Bluetooth or location changes
        // made while the fragment was hidden.
        updateDisplay(false);
    }

    /**
     * Make the http call to update the information about the group
     */
    @SuppressWarnings("unchecked")
    private void updateDisplay(final boolean forceRefresh) {
        // Location state is sampled once, before the call, and reused for every row built from the
        // response.
        final boolean locationEnabledAndhavePermission = isLocationEnabled() && haveLocationPermission();

        // Dropping earlier subscriptions keeps an earlier, slower call from overwriting the rows
        // of this one.
        subscriptions.clear();

        final BeaconRegionRequest request = new BeaconRegionRequest.Builder()
                .beaconGroupIds(this.groupIds)
                .build();
        Timber.v("req: " + request);
        // Without forceRefresh this call may be answered from cache, since invalidateCache runs
        // only on a forced refresh.
        final ObservableThriftCall<BeaconRegionResponse> req = worker.methodCall(BeaconsServiceClient.GetRegionsCall.class, request);
        final RequestObserver<BeaconRegionResponse> reqObserver = new RequestObserver<BeaconRegionResponse>() {
            @Override
            public void onErrorRetry() {
                updateDisplay(false);
            }

            @Override
            public void onEmit(@NonNull BeaconRegionResponse resp) {
                Timber.v("resp: " + resp);
                safeCallOnParent(ValriVikActivity.class, a -> {
                    a.getSupportActionBar().setTitle(resp.barTitle);
                });
                final List<Pair<Integer, BooleanSettingHolder>> items = new LinkedList<>();
                // The worker's map is rebuilt from each response before the rows are made, so
                // handlers triggered later find the group; toMap throws IllegalStateException if a
                // response holds two groups with the same id.
                worker.setBeaconGroupsById(treatNullAsEmpty(resp.beaconGroups).stream().collect(toMap(g -> g.id, g -> g)));
                for (final BeaconGroup group : treatNullAsEmpty(resp.beaconGroups)) {
                    // A switch shows on only when every prerequisite still holds and the registrar
                    // already monitors the group's regions. Example: a geo group with
                    // requiresUserActivities true, location on and granted, push present, regions
                    // monitored, but activity recognition denied on Android 10 or later, yields
                    // false.
                    boolean notifAreOk = !(Boolean.TRUE.equals(group.requiresNotifications) && missingPush);
                    boolean monitoring = locationEnabledAndhavePermission && notifAreOk;
                    if (hasGeo(group))
                        monitoring = monitoring && areGeoRegionsMonitored(globalContext, group.regions) && haveBackgroundPermission(true);
                    if (hasBle(group))
                        monitoring = monitoring && areBleRegionsMonitored(globalContext, group.regions) && !missingBle && isBluetoothEnabled();
                    if (Boolean.TRUE.equals(group.requiresUserActivities))
                        monitoring = monitoring && haveActivityPermission();

                    final BooleanSettingHolder holder = new BooleanSettingHolder()
                            .setChecked(monitoring)
                            .setTitle(group.name)
                            .setSubtitle(group.details);
                    // Toggling records an analytics event, then starts or stops; starting may stop
                    // at a dialog or system screen and continue later through the registered
                    // handlers.
                    holder.setOnCheckedChange((buttonView, isChecked) -> {
                        trackEvent(isChecked ? "CheckedGroup" : "UncheckedGroup", mapOf("groupId", group.id));
                        if (isChecked) {
                            doAllChecksAndStartMonitoring(group);
                        } else {
                            stopMonitoringGroup(group);
                        }
                    });
                    items.add(new Pair<>(CELL_TYPE_SWITCH_NOTIF, holder));
                }
                // Replacing all items and calling notifyDataSetChanged rebuilds every row, so each
                // switch is reset to the state computed above.
                RecyclerAdapter adapter = (RecyclerAdapter) recyclerView.getAdapter();
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        };
        // The working-state glue drives the pull-to-refresh spinner; it joins the same composite,
        // so pause and the next refresh detach it too.
        subscriptions.add(req.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        // Invalidation happens before subscribing to data, so a forced refresh is not answered
        // with the cached response.
        if (forceRefresh) {
            req.invalidateCache();
        }
        subscriptions.add(req.subscribeToData(reqObserver));
    }

    /**
     * Checks prerequisites in a fixed order and handles only the first one missing; each case
     * either shows an error and redraws, or hands off to a system screen or permission prompt
     * whose handler calls this method again with the same group. Example: a BLE group with
     * Bluetooth off and location permission missing first asks to enable Bluetooth; on RESULT_OK
     * the rerun then requests location permission.
     */
    private void doAllChecksAndStartMonitoring(final BeaconGroup group) {
        final boolean hasGeo = hasGeo(group);
        final boolean hasBle = hasBle(group);

        final Bundle bundle = new Bundle();

        // A null group means the id was not found in the worker's map; the error is logged and the
        // list redrawn.
        if (group == null) {
            Timber.e(new RuntimeException("BeaconGroup null"));
            updateDisplay(false);
            return;
        }
        bundle.putString(ARG_GROUP_ID_KEY, group.id);

        // Missing BLE hardware or push token cannot be fixed from here, so these cases show an
        // error and redraw, which turns the switch back off.
        if (missingBle && hasBle) {
            showLegitimateErrorSnackBar(getString(R.string.sdk_error_no_ble));
            updateDisplay(false);
        } else if (Boolean.TRUE.equals(group.requiresNotifications) && missingPush) {
            showLegitimateErrorSnackBar(getString(R.string.sdk_error_no_push_token));
            updateDisplay(false);
        } else if (!isBluetoothEnabled() && hasBle) {
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableBtIntent.putExtra(ARG_GROUP_ID_KEY, group.id);
            safeCallOnParent(ValriVikActivity.class,
                    a -> a.startActivityForResult(enableBtIntent, ENABLE_BLUETOOTH_REQUEST_ID_KEY));
        } else if (!haveLocationPermission()) {
            safeCallOnParent(ValriVikActivity.class,
                    a -> a.requestPermissions(bundle,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            LOCATION_PERMISSION_REQUEST_ID_KEY));
        } else if (!haveBackgroundPermission(hasGeo)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                final PCAlertDialogBuilder alertDialogBuilder = new PCAlertDialogBuilder(getContext());
                alertDialogBuilder.setMessage(getString(R.string.beacons_background_location_request_text));
                alertDialogBuilder.setPositiveButton(R.string.sdk_ok, (d, whichButton) -> {
                    safeCallOnParent(ValriVikActivity.class,
                            a -> a.requestPermissions(bundle,
                                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                    BACKGROUND_LOCATION_PERMISSION_REQUEST_ID_KEY));
                });
                alertDialogBuilder.setNegativeButton(R.string.sdk_cancel, (d, w) -> {
                    updateDisplay(false);
                });
                alertDialogBuilder.setOnCancelListener(a -> updateDisplay(false));
                alertDialogBuilder.show();
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                safeCallOnParent(ValriVikActivity.class,
                        a -> a.requestPermissions(bundle,
                                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                BACKGROUND_LOCATION_PERMISSION_REQUEST_ID_KEY));
            }
        } else if (!isLocationEnabled()) {
            // Location services off: the settings client checks a high-accuracy request; success
            // reruns the chain, and a resolvable failure opens the system resolution dialog, whose
            // result reaches the ENABLE_GPS_FROM_SETTINGS handler with the group id.
            final LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            final Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(getActivity()).checkLocationSettings(builder.build());
            task.addOnSuccessListener(getActivity(), response -> {
                doAllChecksAndStartMonitoring(group);
            });
            task.addOnFailureListener(getActivity(), e -> {
                if (e instanceof ResolvableApiException) {
                    final Intent additionnalData = new Intent();
                    additionnalData.putExtra(ARG_GROUP_ID_KEY, group.id);
                    safeCallOnParent(ValriVikActivity.class,
                            a -> a.startResolutionForResult(getActivity(), ENABLE_GPS_FROM_SETTINGS_KEY, (ResolvableApiException) e, additionnalData));
                }
            });
        } else if (!haveActivityPermission() && Boolean.TRUE.equals(group.requiresUserActivities) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            safeCallOnParent(ValriVikActivity.class,
                    a -> a.requestPermissions(bundle,
                            new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                            ACTIVITY_PERMISSION_REQUEST_ID_KEY));
        } else {
            // All checks passed: regions are registered locally first, then the backend is told;
            // the START handler clears them again if that call fails.
            if (hasBle) {
                updateBleGroup(globalContext, group.id, group.requiresUserActivities, group.regions);
            }
            if (hasGeo) {
                updateGeoGroup(globalContext, group.id, group.requiresUserActivities, group.regions);
            }
            safeCallOnParent(ValriVikActivity.class, a -> {
                final BeaconGroupMonitoringRequest request = new BeaconGroupMonitoringRequest.Builder().groupId(group.id).build();
                // PREVENT_CANCEL is set in the bundle passed to the generic call; the same bundle
                // carries the group id that the START handler reads back.
                bundle.putBoolean("PREVENT_CANCEL", true);
                a.performGenericCall(BeaconsMainWorker.class, BeaconsServiceClient.StartedMonitoringGroupCall.class, request, START_MONITOR_REQUEST_ID_KEY, bundle);
            });
        }
    }

    /**
     * Stop monitoring the group.
     * Updates the registrar with info about the regions for the group and tells the backend via a call.
     */
    private void stopMonitoringGroup(final BeaconGroup group) {
        // Registering an empty region set with a null activity requirement removes the group
        // locally; the STOP handler restores group.regions if the backend call fails.
        if (hasBle(group)) {
            updateBleGroup(globalContext, group.id, null, new HashSet<>());
        }
        if (hasGeo(group)) {
            updateGeoGroup(globalContext, group.id, null, new HashSet<>());
        }
        safeCallOnParent(ValriVikActivity.class, a -> {
            final BeaconGroupMonitoringRequest request = new BeaconGroupMonitoringRequest.Builder().groupId(group.id).build();
            final Bundle bundle = new Bundle();
            bundle.putBoolean("PREVENT_CANCEL", true);
            bundle.putString(ARG_GROUP_ID_KEY, group.id);
            a.performGenericCall(BeaconsMainWorker.class, BeaconsServiceClient.StoppedMonitoringGroupCall.class, request, STOP_MONITOR_REQUEST_ID_KEY, bundle);
        });
    }

    /**
     * False also when the device has no adapter.
     */
    private boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    private boolean isLocationEnabled() {
        // Either the GPS or the network provider being on counts as location enabled.
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    private boolean haveLocationPermission() {
        // Both coarse and fine must be granted; coarse alone returns false.
        return (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Non-geo groups, and Android versions before 10, need no background location, so they return
     * true.
     */
    private boolean haveBackgroundPermission(final boolean isGeoGroup) {
        if (isGeoGroup && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * Before Android 10 activity recognition is not a runtime permission, so it counts as granted.
     */
    private boolean haveActivityPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    @Override
    protected String provideScreenName() {
        return "/beacons/manage";
    }

    @Override
    protected Map<String, String> provideScreenParams() {
        // Reads the worker's map, so it reflects the last response stored there; ids are sorted
        // and comma-joined, so {b, a} gives "a,b".
        return mapOf("groupIds", worker.getBeaconGroupsById().keySet().stream().sorted().collect(Collectors.joining(",")));
    }
}
