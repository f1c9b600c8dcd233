package org.valrivik.stubs.host;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Maps renderer and the fused location provider, which need Google Play services
 * (not on this host): Robolectric shadows of the play-services-maps and play-services-location
 * classes the app calls. The app's own code and the real library classes run unchanged; only what
 * would reach Play services is answered here. SupportMapFragment shows a blank view and hands
 * getMapAsync a GoogleMap that draws nothing but keeps what the app gives it (markers, tile and
 * ground overlays, camera, info window adapter, listeners), so that tests and the start program
 * read it and play the user's part: tap a marker, its info window or the map, move the camera. The
 * camera follows Web Mercator over the map view's size. The fused location provider answers the
 * last known location of Robolectric's LocationManager, which a run sets with locate().
 * A test class uses it with the @Config of MapTest (its shadows and instrumented packages); the
 * start program has it from its package's robolectric.properties (src/test/resources).
 */
public final class MapHost {
	private MapHost() {
	}

	/** The device's last known location from "latitude,longitude" (the start program's: the permission stays the user's to give); nothing for null or empty. */
	public static void locate(String latitudeLongitude) {
		if (latitudeLongitude != null && !latitudeLongitude.isEmpty()) {
			String[] parts = latitudeLongitude.split(",");
			place(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
		}
	}

	/** Gives the app the location permission and makes this the device's last known location. */
	public static void locate(double latitude, double longitude) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		place(latitude, longitude);
	}

	/** Makes this the device's last known location. */
	private static void place(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location location = new Location(provider);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setTime(System.currentTimeMillis());
			shadowOf(manager).setProviderEnabled(provider, true);
			shadowOf(manager).setLastKnownLocation(provider, location);
		}
	}

	/** The map the activity shows, or null. */
	public static ShadowGoogleMap map(Activity activity) {
		if (activity instanceof FragmentActivity) {
			for (Fragment fragment : allFragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments())) {
				if (fragment instanceof SupportMapFragment) {
					ShadowSupportMapFragment shadow = Shadow.extract(fragment);
					return shadow.map == null ? null : Shadow.extract(shadow.map);
				}
			}
		}
		return null;
	}

	/**
	 * Taps what the map of the current screen shows with this title: the open info window, else a
	 * marker; then settles. False when there is none.
	 */
	public static boolean tap(AppDriver app, String title) {
		app.settle();
		ShadowGoogleMap map = map(app.current());
		if (map == null) {
			return false;
		}
		if (map.infoWindow != null && title.equals(map.infoWindow.getTitle())) {
			map.tapInfoWindow();
		} else {
			Marker marker = map.marker(title);
			if (marker == null) {
				return false;
			}
			map.tapMarker(marker);
		}
		app.settle();
		return true;
	}

	/** The bitmap a marker icon or ground overlay image holds. */
	public static Bitmap bitmap(BitmapDescriptor descriptor) {
		return (Bitmap) unwrap(descriptor);
	}

	/** What the map of the activity shows, one line each (nothing when it shows no map). */
	public static List<String> describe(Activity activity) {
		List<String> lines = new ArrayList<>();
		ShadowGoogleMap map = map(activity);
		if (map == null) {
			return lines;
		}
		CameraPosition camera = map.camera;
		lines.add(String.format(Locale.ROOT, "[map] camera %.5f,%.5f zoom %.1f%s", camera.target.latitude,
				camera.target.longitude, camera.zoom, map.myLocation ? ", my location shown" : ""));
		for (TileOverlay tiles : map.tileOverlays) {
			lines.add("[map] tiles: " + map.centreTile(tiles));
		}
		for (GroundOverlay overlay : map.groundOverlays) {
			ShadowGroundOverlay shadow = Shadow.extract(overlay);
			Bitmap image = bitmap(shadow.options.getImage());
			lines.add(String.format(Locale.ROOT, "[map] ground overlay %dx%d over %s", image.getWidth(), image.getHeight(),
					shadow.options.getBounds()));
		}
		for (Marker marker : map.markers) {
			ShadowMarker shadow = Shadow.extract(marker);
			lines.add("[map] marker \"" + marker.getTitle() + "\"" + (marker.getSnippet() != null ? " - " + marker.getSnippet() : "")
					+ (shadow.options.getAlpha() < 1 ? " (faded: other floor)" : ""));
		}
		if (map.infoWindowView != null) {
			List<String> texts = new ArrayList<>();
			collectTexts(map.infoWindowView, texts);
			lines.add("[map] info window: " + String.join(" | ", texts));
		}
		return lines;
	}

	/** The blank map view, and the map handed to getMapAsync (one per fragment, as the SDK does). */
	@Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
	public static class ShadowSupportMapFragment {
		@RealObject
		private SupportMapFragment fragment;
		private GoogleMap map;

		@Implementation
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// A map is used by touch: the screen is in touch mode, as a phone's is once touched, so
			// no field takes the focus by itself when a focused view hides
			((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
			return new FrameLayout(inflater.getContext());
		}

		@Implementation
		public void getMapAsync(OnMapReadyCallback callback) {
			if (map == null) {
				map = new GoogleMap(inert(IGoogleMapDelegate.class));
				((ShadowGoogleMap) Shadow.extract(map)).view = fragment.getView();
			}
			new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
		}
	}

	/**
	 * The framework's own view switching for the floor name's TextSwitcher: Robolectric's built-in
	 * shadow keeps the displayed child apart from the index TextSwitcher.setText reads, so a new
	 * floor name would land on the hidden view. With this shadow the real code runs.
	 */
	@Implements(ViewAnimator.class)
	public static class ShadowViewAnimator extends ShadowViewGroup {
	}

	/** A map that keeps what it is given and plays the renderer's answers to the user. */
	@Implements(value = GoogleMap.class, isInAndroidSdk = false)
	public static class ShadowGoogleMap {
		@RealObject
		private GoogleMap realMap;
		private View view;
		private int markerIds;
		public final List<Marker> markers = new ArrayList<>();
		public final List<TileOverlay> tileOverlays = new ArrayList<>();
		public final List<GroundOverlay> groundOverlays = new ArrayList<>();
		public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
		public boolean myLocation;
		/** The marker whose info window is open, and the view the app gave for it. */
		public Marker infoWindow;
		public View infoWindowView;
		private GoogleMap.InfoWindowAdapter infoWindowAdapter;
		private GoogleMap.OnMarkerClickListener markerClickListener;
		private GoogleMap.OnInfoWindowClickListener infoWindowClickListener;
		private GoogleMap.OnInfoWindowCloseListener infoWindowCloseListener;
		private GoogleMap.OnMapClickListener mapClickListener;
		private GoogleMap.OnCameraMoveListener cameraMoveListener;

		@Implementation
		public Marker addMarker(MarkerOptions options) {
			Marker marker = wrapper(Marker.class);
			ShadowMarker shadow = Shadow.extract(marker);
			shadow.map = this;
			shadow.options = options;
			shadow.id = "m" + markerIds++;
			markers.add(marker);
			return marker;
		}

		@Implementation
		public TileOverlay addTileOverlay(TileOverlayOptions options) {
			TileOverlay overlay = wrapper(TileOverlay.class);
			ShadowTileOverlay shadow = Shadow.extract(overlay);
			shadow.map = this;
			shadow.options = options;
			tileOverlays.add(overlay);
			return overlay;
		}

		@Implementation
		public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
			GroundOverlay overlay = wrapper(GroundOverlay.class);
			ShadowGroundOverlay shadow = Shadow.extract(overlay);
			shadow.map = this;
			shadow.options = options;
			groundOverlays.add(overlay);
			return overlay;
		}

		@Implementation
		public void clear() {
			hideInfoWindow();
			markers.clear();
			tileOverlays.clear();
			groundOverlays.clear();
		}

		@Implementation
		public CameraPosition getCameraPosition() {
			return camera;
		}

		@Implementation
		public Projection getProjection() {
			Projection projection = wrapper(Projection.class);
			((ShadowProjection) Shadow.extract(projection)).map = this;
			return projection;
		}

		@Implementation
		public void moveCamera(CameraUpdate update) {
			@SuppressWarnings("unchecked")
			Function<ShadowGoogleMap, CameraPosition> move = (Function<ShadowGoogleMap, CameraPosition>) unwrap(update);
			camera = move.apply(this);
			if (cameraMoveListener != null && alive()) {
				cameraMoveListener.onCameraMove();
			}
		}

		@Implementation
		public void animateCamera(CameraUpdate update) {
			moveCamera(update);
		}

		@Implementation
		public void animateCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
			moveCamera(update);
			if (callback != null) {
				callback.onFinish();
			}
		}

		@Implementation
		public void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
			animateCamera(update, callback);
		}

		@Implementation
		public void setMyLocationEnabled(boolean enabled) {
			myLocation = enabled;
		}

		@Implementation
		public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
			infoWindowAdapter = adapter;
		}

		@Implementation
		public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
			markerClickListener = listener;
		}

		@Implementation
		public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
			infoWindowClickListener = listener;
		}

		@Implementation
		public void setOnInfoWindowCloseListener(GoogleMap.OnInfoWindowCloseListener listener) {
			infoWindowCloseListener = listener;
		}

		@Implementation
		public void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
			mapClickListener = listener;
		}

		@Implementation
		public void setOnCameraMoveListener(GoogleMap.OnCameraMoveListener listener) {
			cameraMoveListener = listener;
		}

		/** The first marker with that title, or null. */
		public Marker marker(String title) {
			return markers.stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
		}

		/** A tap on the marker: its listener, and unless that consumes it, the camera on it and its info window. */
		public void tapMarker(Marker marker) {
			if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
				animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				marker.showInfoWindow();
			}
		}

		public void tapInfoWindow() {
			if (infoWindow != null && infoWindowClickListener != null) {
				infoWindowClickListener.onInfoWindowClick(infoWindow);
			}
		}

		/** A tap on the map away from the markers: it closes the info window. */
		public void tapMap(LatLng point) {
			hideInfoWindow();
			if (mapClickListener != null) {
				mapClickListener.onMapClick(point);
			}
		}

		/** The URL of the tile under the camera's centre, and what the server answers for it. */
		public String centreTile(TileOverlay overlay) {
			UrlTileProvider provider = (UrlTileProvider) ((ShadowTileOverlay) Shadow.extract(overlay)).options.getTileProvider();
			int z = (int) camera.zoom;
			double n = Math.pow(2, z);
			int x = (int) ((camera.target.longitude + 180) / 360 * n);
			int y = (int) ((1 - mercatorY(camera.target.latitude) / Math.PI) / 2 * n);
			try {
				Tile tile = provider.getTile(x, y, z);
				return provider.getTileUrl(x, y, z) + (tile != null && tile.data != null ? " (" + tile.data.length + " bytes)" : " (no tile)");
			} catch (RuntimeException e) {
				return "the tile URL fails: " + e;
			}
		}

		private void showInfoWindow(Marker marker) {
			hideInfoWindow();
			infoWindow = marker;
			if (infoWindowAdapter != null) {
				infoWindowView = infoWindowAdapter.getInfoWindow(marker);
				if (infoWindowView == null) {
					infoWindowView = infoWindowAdapter.getInfoContents(marker);
				}
			}
		}

		private void hideInfoWindow() {
			Marker shown = infoWindow;
			infoWindow = null;
			infoWindowView = null;
			if (shown != null && infoWindowCloseListener != null && alive()) {
				infoWindowCloseListener.onInfoWindowClose(shown);
			}
		}

		/** Whether the map is alive: once its fragment's view has left the screen, it calls the app's listeners no more. */
		private boolean alive() {
			return view == null || view.isAttachedToWindow();
		}

		/** The map view's size in dp (a phone's when it is not laid out). */
		private double[] sizeDp() {
			float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
			return view == null || view.getWidth() == 0 ? new double[] {360, 640}
					: new double[] {view.getWidth() / density, view.getHeight() / density};
		}

		/** The camera that shows the bounds in a view of that size in dp, less the padding. */
		private CameraPosition fit(LatLngBounds bounds, double widthDp, double heightDp, double paddingDp) {
			double west = bounds.southwest.longitude;
			double east = bounds.northeast.longitude;
			double north = mercatorY(bounds.northeast.latitude);
			double south = mercatorY(bounds.southwest.latitude);
			double zoomX = Math.log(Math.max(1, widthDp - 2 * paddingDp) / Math.max(1e-9, (east - west) / 360 * 256)) / Math.log(2);
			double zoomY = Math.log(Math.max(1, heightDp - 2 * paddingDp) / Math.max(1e-9, (north - south) / (2 * Math.PI) * 256)) / Math.log(2);
			double zoom = Math.max(0, Math.min(21, Math.min(zoomX, zoomY)));
			return new CameraPosition(new LatLng(latitude((north + south) / 2), (west + east) / 2), (float) zoom, 0, 0);
		}
	}

	@Implements(value = Marker.class, isInAndroidSdk = false)
	public static class ShadowMarker {
		@RealObject
		private Marker marker;
		private ShadowGoogleMap map;
		public MarkerOptions options;
		private String id;
		private Object tag;

		@Implementation
		public String getId() {
			return id;
		}

		@Implementation
		public String getTitle() {
			return options.getTitle();
		}

		@Implementation
		public String getSnippet() {
			return options.getSnippet();
		}

		@Implementation
		public LatLng getPosition() {
			return options.getPosition();
		}

		@Implementation
		public Object getTag() {
			return tag;
		}

		@Implementation
		public void setTag(Object tag) {
			this.tag = tag;
		}

		@Implementation
		public void showInfoWindow() {
			if (map.markers.stream().anyMatch(m -> m == marker)) {
				map.showInfoWindow(marker);
			}
		}

		@Implementation
		public void hideInfoWindow() {
			if (map.infoWindow == marker) {
				map.hideInfoWindow();
			}
		}

		@Implementation
		public boolean isInfoWindowShown() {
			return map.infoWindow == marker;
		}

		@Implementation
		public void remove() {
			hideInfoWindow();
			map.markers.removeIf(m -> m == marker);
		}

		@Implementation
		public boolean equals(Object other) {
			return marker == other;
		}

		@Implementation
		public int hashCode() {
			return System.identityHashCode(marker);
		}
	}

	@Implements(value = TileOverlay.class, isInAndroidSdk = false)
	public static class ShadowTileOverlay {
		@RealObject
		private TileOverlay overlay;
		private ShadowGoogleMap map;
		public TileOverlayOptions options;

		@Implementation
		public void remove() {
			map.tileOverlays.removeIf(o -> o == overlay);
		}
	}

	@Implements(value = GroundOverlay.class, isInAndroidSdk = false)
	public static class ShadowGroundOverlay {
		@RealObject
		private GroundOverlay overlay;
		private ShadowGoogleMap map;
		public GroundOverlayOptions options;

		@Implementation
		public void remove() {
			map.groundOverlays.removeIf(o -> o == overlay);
		}
	}

	/** What the map view shows: the region around the camera's target at its zoom. */
	@Implements(value = Projection.class, isInAndroidSdk = false)
	public static class ShadowProjection {
		private ShadowGoogleMap map;

		@Implementation
		public VisibleRegion getVisibleRegion() {
			double[] size = map.sizeDp();
			double scale = 256 * Math.pow(2, map.camera.zoom);
			double halfLng = size[0] / 2 / scale * 360;
			double halfY = size[1] / 2 / scale * 2 * Math.PI;
			double y = mercatorY(map.camera.target.latitude);
			LatLng southwest = new LatLng(latitude(y - halfY), map.camera.target.longitude - halfLng);
			LatLng northeast = new LatLng(latitude(y + halfY), map.camera.target.longitude + halfLng);
			return new VisibleRegion(southwest, new LatLng(southwest.latitude, northeast.longitude),
					new LatLng(northeast.latitude, southwest.longitude), northeast, new LatLngBounds(southwest, northeast));
		}
	}

	/** Camera updates are moves the map applies to itself. */
	@Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
	public static class ShadowCameraUpdateFactory {
		@Implementation
		public static CameraUpdate newLatLng(LatLng target) {
			return update(map -> new CameraPosition(target, map.camera.zoom, 0, 0));
		}

		@Implementation
		public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
			return update(map -> new CameraPosition(target, zoom, 0, 0));
		}

		@Implementation
		public static CameraUpdate newCameraPosition(CameraPosition position) {
			return update(map -> position);
		}

		@Implementation
		public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
			float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
			return update(map -> map.fit(bounds, map.sizeDp()[0], map.sizeDp()[1], padding / density));
		}

		@Implementation
		public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
			float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
			return update(map -> map.fit(bounds, width / density, height / density, padding / density));
		}

		private static CameraUpdate update(Function<ShadowGoogleMap, CameraPosition> move) {
			return ReflectionHelpers.callConstructor(CameraUpdate.class,
					ReflectionHelpers.ClassParameter.from(IObjectWrapper.class, ObjectWrapper.wrap(move)));
		}
	}

	/** A bitmap descriptor holds its bitmap. */
	@Implements(value = BitmapDescriptorFactory.class, isInAndroidSdk = false)
	public static class ShadowBitmapDescriptorFactory {
		@Implementation
		public static BitmapDescriptor fromBitmap(Bitmap image) {
			return new BitmapDescriptor(ObjectWrapper.wrap(image));
		}
	}

	/** The fused location provider answers the LocationManager's most recent last known location. */
	@Implements(value = LocationServices.class, isInAndroidSdk = false)
	public static class ShadowLocationServices {
		@Implementation
		public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
			return (FusedLocationProviderClient) Proxy.newProxyInstance(MapHost.class.getClassLoader(),
					new Class<?>[] {FusedLocationProviderClient.class}, (proxy, method, args) -> {
						if (!method.getName().equals("getLastLocation")) {
							return INERT.invoke(proxy, method, args);
						}
						LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
						Location best = null;
						for (String provider : manager.getProviders(true)) {
							Location location = manager.getLastKnownLocation(provider);
							if (location != null && (best == null || location.getTime() > best.getTime())) {
								best = location;
							}
						}
						return Tasks.forResult(best);
					});
		}
	}

	/** Answers every call with nothing: false, zero, null, or another such object for an interface. */
	private static final InvocationHandler INERT = (proxy, method, args) -> {
		switch (method.getName()) {
			case "equals":
				return args != null && args.length == 1 && proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return "stand-in " + method.getDeclaringClass().getSimpleName();
		}
		Class<?> type = method.getReturnType();
		if (type == boolean.class) {
			return false;
		} else if (type == int.class || type == short.class || type == byte.class) {
			return 0;
		} else if (type == long.class) {
			return 0L;
		} else if (type == float.class) {
			return 0f;
		} else if (type == double.class) {
			return 0d;
		} else if (type.isInterface()) {
			return inert(type);
		}
		return null;
	};

	@SuppressWarnings("unchecked")
	private static <T> T inert(Class<T> type) {
		return (T) Proxy.newProxyInstance(MapHost.class.getClassLoader(), new Class<?>[] {type}, INERT);
	}

	/** A library object over an inert delegate (its one constructor takes the delegate); the shadow does its work. */
	private static <T> T wrapper(Class<T> type) {
		for (Constructor<?> constructor : type.getDeclaredConstructors()) {
			if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInterface()) {
				try {
					constructor.setAccessible(true);
					return type.cast(constructor.newInstance(inert(constructor.getParameterTypes()[0])));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalStateException("no delegate constructor in " + type);
	}

	/** The object a library holder (camera update, bitmap descriptor) wraps. */
	private static Object unwrap(Object holder) {
		for (Field field : holder.getClass().getDeclaredFields()) {
			if (field.getType() == IObjectWrapper.class) {
				try {
					field.setAccessible(true);
					return ObjectWrapper.unwrap((IObjectWrapper) field.get(holder));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalStateException("nothing wrapped in " + holder);
	}

	private static double mercatorY(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}

	private static double latitude(double mercatorY) {
		return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
	}

	private static List<Fragment> allFragments(List<Fragment> fragments) {
		List<Fragment> all = new ArrayList<>();
		for (Fragment fragment : fragments) {
			all.add(fragment);
			if (fragment.isAdded()) {
				all.addAll(allFragments(fragment.getChildFragmentManager().getFragments()));
			}
		}
		return all;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
