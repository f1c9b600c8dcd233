package org.valrivik.stubs.host;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import com.squareup.picasso.Picasso;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.io.ValriVikHttpClient;
import org.valrivik.plugin.dashboard.android.DashboardLauncherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import rx.plugins.RxJavaHooks;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android host, under Robolectric: it starts the app from its launcher as Android
 * does, starts each activity the app asks for (resolving implicit intents through the manifest),
 * hands results back to the activity that asked for them, and lets a caller open a URL through the
 * app's own router, tap a visible text, icon or menu item, read the visible texts (with the rows of
 * lists below the fold and what web views were given to load) and save a picture of the screen.
 * A screen covered by another pauses, as on Android. Screens of other apps (a browser) are not run:
 * their intents are kept (outside()), and while one is shown the app's screen stays paused; a URL
 * such an app hands back to this one comes in through openFromOutside.
 */
public class AppDriver {
	private static final long TYPING_PAUSE_MILLIS = 700;
	private static final long QUIET_MILLIS = 300;
	private static final long TIMEOUT_MILLIS = 15000;
	private static final long CALL_WAIT_MILLIS = 5000;
	private static final AtomicInteger BACKGROUND_WORK = new AtomicInteger();
	/** The height a scrolling list is laid out at while it is read, so that its rows below the fold lay out. */
	private static final int UNFOLDED_HEIGHT = 100000;

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> requests = new ArrayList<>();
	// the request code each screen was started with (null: not known, looked up by its intent)
	private final List<Integer> codes = new ArrayList<>();
	private final List<Activity> seen = new ArrayList<>();
	private final List<Intent> outside = new ArrayList<>();
	private int broadcastsSeen = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
	private final Set<Activity> paused = new HashSet<>();
	private final List<Runnable> unfolded = new ArrayList<>();
	private boolean covered;
	/** The permission requests the user has answered (Allow, Deny). */
	private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();

	/** Points the app at the given server, then starts the launcher activity and settles. */
	public static AppDriver launch(String serverBaseUrl) {
		freshProcess();
		// The device's key store, which SecureModel keeps the tokens' key in
		AndroidKeyStoreProvider.install();
		// a device with no managed configuration gives the app empty restrictions (Robolectric's are null)
		shadowOf((RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE))
				.setApplicationRestrictions(new Bundle());
		// a user taps the screen: the device is in touch mode, where a tapped list row takes no focus
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// as an idling resource does: work the app runs on RxJava's background threads is counted
		RxJavaHooks.setOnScheduleAction(action -> () -> {
			BACKGROUND_WORK.incrementAndGet();
			try {
				action.call();
			} finally {
				BACKGROUND_WORK.decrementAndGet();
			}
		});
		GlobalContext app = (GlobalContext) RuntimeEnvironment.getApplication();
		app.getModel().setServerBaseUrl(serverBaseUrl);
		AppDriver driver = new AppDriver();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, DashboardLauncherActivity.class);
		driver.start(launcher);
		driver.settle();
		return driver;
	}

	/**
	 * Robolectric keeps one JVM for all tests and a new Application for each, while Android starts
	 * each run in a new process: the app's process-wide singletons made for an earlier Application
	 * are dropped here, so they are built again for this one.
	 */
	private static void freshProcess() {
		try {
			setStatic(ValriVikHttpClient.class, "client", null);
			setStatic(ValriVikHttpClient.class, "globalContext", null);
			setStatic(ValriVikActivity.class, "createdPicasso", false);
			setStatic(Picasso.class, "singleton", null);
			// FileProvider keeps the folders it resolved per authority: the earlier run's
			Field paths = FileProvider.class.getDeclaredField("sCache");
			paths.setAccessible(true);
			((java.util.Map<?, ?>) paths.get(null)).clear();
			Field storages = GlobalContext.class.getDeclaredField("storages");
			storages.setAccessible(true);
			((java.util.Map<?, ?>) storages.get(null)).clear();
			BeaconsDevice.freshProcess();
			SnackbarKeeper.forget();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// On Android an uncaught exception ends the app's process alone; here the process is the JVM of every
		// test, which Crashlytics (started by the Application, finding no default handler) would end: print it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.err.println("Uncaught in " + thread.getName() + ": " + e));
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The activity on top of the stack. */
	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Every activity started so far, in order. */
	public List<Activity> started() {
		return seen;
	}

	/** The intents the app sent that no activity of this app handles (browser, other apps...). */
	public List<Intent> outside() {
		return outside;
	}

	/** The URL of the last intent sent to another app. */
	public String lastOpened() {
		return outside.get(outside.size() - 1).getDataString();
	}

	/** Starts an activity as the system does (a home-screen widget's configuration, a link), then settles. */
	public void startActivity(Intent intent) {
		start(intent);
		settle();
	}

	/**
	 * Opens a URL as another app does (e.g. a browser going to the app's scheme): a VIEW intent in
	 * a new task, resolved through the manifest; then settles.
	 */
	public void openFromOutside(String url) {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		settle();
	}

	/** Opens a URL through the app's router from the current screen, then settles. */
	public void openUrl(String url) {
		Activity from = current();
		GlobalContext.get().openUrl(from != null ? from : RuntimeEnvironment.getApplication(), url);
		settle();
	}

	/**
	 * Clicks the first visible view showing exactly this text or with this content description (or
	 * its clickable parent), a list's row below the fold included, in the pop-up shown (a pop-up
	 * menu, a field's suggestions) first, then in the dialog shown over the screen if there is one;
	 * else the shown action-bar or overflow-menu item with this title.
	 */
	public boolean tap(String text) {
		PopupWindow popup = shownPopup();
		View view = popup != null ? find(popup.getContentView(), text) : null;
		boolean tapped = click(view != null ? view : find(root(), text));
		fold();
		if (!tapped && !tapMenuItem(root(), text)) {
			// a later match, where the first one takes no tap (a screen's title over its button)
			tapped = click(find(root(), text, true));
			fold();
			if (!tapped) {
				return false;
			}
		}
		settle();
		return true;
	}

	/**
	 * Clicks the first visible view whose id has this resource name (or its clickable parent), a
	 * list's row below the fold included, in the dialog shown over the screen if there is one; then settles.
	 */
	public boolean tapId(String name) {
		boolean tapped = click(find(root(), view -> name.equals(idName(view))));
		fold();
		if (tapped) {
			settle();
		}
		return tapped;
	}

	/** The resource name of the view's id, or null (no id, or one made at run time, which has no package part). */
	private static String idName(View view) {
		try {
			return view.getId() == View.NO_ID || (view.getId() & 0xff000000) == 0 ? null : view.getResources().getResourceEntryName(view.getId());
		} catch (android.content.res.Resources.NotFoundException e) {
			return null;
		}
	}

	/**
	 * Clicks the view or its clickable parent (a list reports its row's click); false for none. A
	 * disabled one takes the tap and does nothing, as on a device.
	 */
	private static boolean click(View view) {
		while (view != null && !view.isClickable() && !(view.getParent() instanceof AdapterView)) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		if (view != null && !view.isEnabled()) {
			return true;
		} else if (view != null && view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
			// a row of a list (a dialog's choices): the list reports the row's click
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else if (view != null) {
			view.performClick();
		}
		return view != null;
	}

	/**
	 * Types the text into the first visible field showing this hint (in a dialog over the screen
	 * first), then pauses as a user does, past a search field's debounce, and settles.
	 */
	public boolean type(String hint, String text) {
		Dialog dialog = shownDialog();
		TextView field = findField(dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView(), hint);
		if (field == null) {
			return false;
		}
		// a user taps the field before typing, so it has the focus
		field.requestFocus();
		field.setText(text);
		try {
			Thread.sleep(TYPING_PAUSE_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		settle();
		if (field instanceof android.widget.AutoCompleteTextView && ((android.widget.AutoCompleteTextView) field).getAdapter() != null
				&& !((android.widget.AutoCompleteTextView) field).getAdapter().isEmpty()) {
			// its suggestions drop down, as on a device (Robolectric's window has no focus to show them)
			((android.widget.AutoCompleteTextView) field).showDropDown();
			settle();
		}
		return true;
	}

	/**
	 * Stands in for the system's file picker: hands the file back to the screen that asked for
	 * content (ACTION_GET_CONTENT) as its result, then settles. Returns false when none asked.
	 */
	public boolean pick(File file) {
		for (int i = outside.size() - 1; i >= 0; i--) {
			if (Intent.ACTION_GET_CONTENT.equals(outside.get(i).getAction())) {
				covered = false;
				shadowOf(current()).receiveResult(outside.get(i), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
				resumeTop();
				settle();
				return true;
			}
		}
		return false;
	}

	/** Long-presses the first visible view showing exactly this text or with this content description (or its long-clickable parent). */
	public boolean longTap(String text) {
		View view = find(root(), text);
		while (view != null && !view.isLongClickable()) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		if (view != null && view.isEnabled()) {
			view.performLongClick();
		}
		fold();
		if (view == null) {
			return false;
		}
		settle();
		return true;
	}

	/** The user waits: Android's clock runs on by that long, so the screens' delayed work comes due, then settles. */
	public void waitFor(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
		settle();
	}

	/**
	 * A drag of the list's row "from" onto row "to", released: what the list's touch helper reports;
	 * then settles. As on a device, it starts only where the touch helper allows it (long-press drag
	 * on, drag flags for the row, a drop over the target); else nothing moves and it returns false.
	 */
	public boolean drag(RecyclerView list, int from, int to) throws ReflectiveOperationException {
		Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
		callbackField.setAccessible(true);
		ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) callbackField.get(list.getItemDecorationAt(0));
		RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(from);
		RecyclerView.ViewHolder target = list.findViewHolderForAdapterPosition(to);
		int dragFlags = ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, 0xff);
		if (!callback.isLongPressDragEnabled() || (callback.getMovementFlags(list, dragged) & dragFlags) == 0
				|| !callback.canDropOver(list, dragged, target)) {
			return false;
		}
		callback.onMove(list, dragged, target);
		callback.clearView(list, dragged);
		settle();
		return true;
	}

	/**
	 * A drag of the list row showing "from" onto the place of the row showing "to" (rows of one
	 * list, below the fold included), with drag(list, from, to). Says what happened, as a step's line.
	 */
	public String drag(String from, String to) throws ReflectiveOperationException {
		View dragged = row(find(root(), view -> shows(view, from) && row(view) != null));
		View target = row(find(root(), view -> shows(view, to) && row(view) != null));
		String step = "drag \"" + from + "\" onto \"" + to + "\"";
		if (dragged == null || target == null || dragged.getParent() != target.getParent()) {
			step += ": no such rows shown";
		} else {
			RecyclerView list = (RecyclerView) dragged.getParent();
			if (!drag(list, list.getChildAdapterPosition(dragged), list.getChildAdapterPosition(target))) {
				step += ": the list does not let it be dragged there";
			}
		}
		fold();
		return step;
	}

	/** The row of a RecyclerView that holds the view, or null. */
	private static View row(View view) {
		while (view != null && !(view.getParent() instanceof RecyclerView)) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		return view;
	}

	/**
	 * The user pulls the shown list down: its SwipeRefreshLayout shows that it refreshes and calls
	 * its listener, as a pull does; then settles. False when none is shown.
	 */
	public boolean refresh() throws ReflectiveOperationException {
		SwipeRefreshLayout layout = (SwipeRefreshLayout) find(root(), view -> view instanceof SwipeRefreshLayout && view.isEnabled());
		fold();
		if (layout == null) {
			return false;
		}
		layout.setRefreshing(true);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		if (listener.get(layout) != null) {
			((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		}
		settle();
		return true;
	}

	/**
	 * The user swipes the shown pager (ViewPager or ViewPager2) a page on (next) or back, then
	 * settles. False when none is shown or it has no page there.
	 */
	public boolean swipe(boolean next) {
		View pager = find(root(), view -> view instanceof ViewPager || view instanceof ViewPager2);
		fold();
		int step = next ? 1 : -1;
		if (pager instanceof ViewPager && ((ViewPager) pager).getAdapter() != null) {
			int page = ((ViewPager) pager).getCurrentItem() + step;
			if (page < 0 || page >= ((ViewPager) pager).getAdapter().getCount()) {
				return false;
			}
			((ViewPager) pager).setCurrentItem(page, true);
		} else if (pager instanceof ViewPager2 && ((ViewPager2) pager).getAdapter() != null) {
			int page = ((ViewPager2) pager).getCurrentItem() + step;
			if (page < 0 || page >= ((ViewPager2) pager).getAdapter().getItemCount()) {
				return false;
			}
			((ViewPager2) pager).setCurrentItem(page, true);
		} else {
			return false;
		}
		settle();
		return true;
	}

	/**
	 * The keyboard's action key (Done, Search, Next...): the focused field gets the IME action it
	 * gives the keyboard, as the keyboard sends it; then settles. False when no single-line field
	 * has the focus (a multi-line one's key types a new line).
	 */
	public boolean enter() {
		View focused = root().findFocus();
		EditorInfo info = new EditorInfo();
		if (!(focused instanceof TextView) || focused.onCreateInputConnection(info) == null
				|| (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
			return false;
		}
		((TextView) focused).onEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
		settle();
		return true;
	}

	/**
	 * The user answers the permission request the app made last (not yet answered), as in the
	 * system's dialog, which covered the screen that asked: the permissions are granted (allow) or
	 * not, and the screen gets the result, then resumes and settles. False when none is waiting.
	 */
	public boolean answerPermissions(boolean allow) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			if (request == null || !answered.add(request)) {
				continue;
			}
			int[] results = new int[request.requestedPermissions.length];
			java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			if (allow) {
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			}
			boolean top = activity == current();
			if (top && paused.add(activity)) {
				// the system's dialog covers it (Robolectric may have kept the dialog's intent, covering it already)
				stack.get(i).pause();
			}
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
			if (top) {
				covered = false;
				resumeTop();
			}
			settle();
			return true;
		}
		return false;
	}

	/** The user turns the device: the current screen is made again from its saved state, then settles. */
	public void rotate() {
		stack.get(stack.size() - 1).recreate();
		seen.add(current());
		settle();
	}

	/** Presses back on the dialog shown over the current screen, else on the screen, then settles. */
	public void back() {
		if (covered) {
			// leaves the other app's screen
			covered = false;
			resumeTop();
		} else if (shownDialog() != null) {
			shownDialog().onBackPressed();
		} else {
			current().onBackPressed();
		}
		settle();
	}

	/** The texts of every shown TextView of the current screen, then of a dialog over it, in layout order. */
	public List<String> visibleTexts() {
		List<String> texts = new ArrayList<>();
		if (current() != null) {
			collect(current().getWindow().getDecorView(), texts);
		}
		Dialog dialog = shownDialog();
		if (dialog != null) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		fold();
		return texts;
	}

	/** The texts of the pop-up shown over the screen (a pop-up menu, a field's suggestions), in layout order. */
	public List<String> popupTexts() {
		List<String> texts = new ArrayList<>();
		if (shownPopup() != null) {
			collect(shownPopup().getContentView(), texts);
		}
		fold();
		return texts;
	}

	/** The pop-up shown over the screen (a pop-up menu, a field's suggestions), or null. */
	public PopupWindow shownPopup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	/** The dialog shown over the screen, or null. */
	public Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The first view of this type in the tree under root (depth first), or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Draws the current screen into a PNG file. */
	public void screenshot(File file) throws IOException {
		View root = current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Runs the main looper until nothing has happened for a while: no task ran, no activity was
	 * started or finished. Server calls run on background threads and post their results back.
	 */
	public void settle() {
		long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
		long quietSince = System.currentTimeMillis();
		long quietSinceOnClock = SystemClock.uptimeMillis();
		long lastWork = quietSince;
		while (System.currentTimeMillis() < deadline) {
			long now = System.currentTimeMillis();
			boolean busy = false;
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				busy = true;
			}
			busy |= followStarted();
			busy |= deliverBroadcasts();
			busy |= dropFinished(true);
			busy |= current() != null && scrollFrame(current().getWindow().getDecorView());
			if (busy) {
				lastWork = now;
			}
			// background work or a server call under way will post its result, unless held up for long
			boolean waiting = now - lastWork < CALL_WAIT_MILLIS && (BACKGROUND_WORK.get() > 0
					|| ValriVikHttpClient.get(GlobalContext.get()).dispatcher().runningCallsCount() > 0 || picassoBusy());
			if (busy || waiting) {
				quietSince = now;
				quietSinceOnClock = SystemClock.uptimeMillis();
			} else if (now - quietSince > QUIET_MILLIS && SystemClock.uptimeMillis() - quietSinceOnClock > QUIET_MILLIS) {
				// quiet for as long on Android's clock too, which a loaded machine runs slower than real
				// time: a task delayed meanwhile (Picasso's batched results) has come due
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			// Android's clock runs on meanwhile: delayed tasks (Picasso's batched results) come due
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Moves on each scroll under way under view, as drawing a frame does on the device: Robolectric
	 * draws none, so a scroll that moves as it is drawn (a pager turning to the next page) would stop
	 * at its start. Returns whether one moved.
	 */
	private static boolean scrollFrame(View view) {
		int x = view.getScrollX(), y = view.getScrollY();
		view.computeScroll();
		boolean moved = view.getScrollX() != x || view.getScrollY() != y;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				moved |= scrollFrame(((ViewGroup) view).getChildAt(i));
			}
		}
		return moved;
	}

	/** Starts what the app asked for, once each. */
	private boolean followStarted() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric records each start twice (plain and for result), newest first: each is
		// started once, in the order the app asked
		List<Intent> started = new ArrayList<>();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			started.add(0, next);
		}
		// the same intents, with their request codes: two screens started with like intents (the
		// same popup) get their own results
		List<Integer> requestCodes = new ArrayList<>();
		if (!stack.isEmpty()) {
			ShadowActivity.IntentForResult forResult;
			while ((forResult = shadowOf(current()).getNextStartedActivityForResult()) != null) {
				requestCodes.add(0, forResult.requestCode);
			}
		}
		for (int i = 0; i < started.size(); i++) {
			start(started.get(i), requestCodes.size() == started.size() ? requestCodes.get(i) : null);
		}
		return !started.isEmpty();
	}

	/**
	 * Robolectric hands a broadcast to the manifest's receivers by their actions alone, so one that
	 * carries a URI (a silent plugin URI) reaches none of them: each receiver whose filter matches
	 * it gets it here.
	 */
	private boolean deliverBroadcasts() {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		boolean any = false;
		while (broadcastsSeen < sent.size()) {
			Intent intent = sent.get(broadcastsSeen++);
			if (intent.getData() == null) {
				continue;
			}
			for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
				try {
					((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				any = true;
			}
		}
		return any;
	}

	private void start(Intent intent) {
		start(intent, null);
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, Integer requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
				System.out.println("(opened outside the app: " + intent + ")");
				outside.add(intent);
				if (info != null) {
					// another app's screen covers this one
					pauseTop();
					covered = true;
				}
				return;
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
			int from = stack.size(); // the first screen to close
			int reuse = -1; // a singleTop screen that gets the intent as a new one
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
				from = 0;
			} else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (int i = stack.size() - 1; i >= 0; i--) {
					if (stack.get(i).get().getClass() == cls) {
						from = i;
						break;
					}
				}
				if (from < stack.size() && singleTop(intent, component)) {
					reuse = from++;
				}
			} else if (!stack.isEmpty() && current().getClass() == cls && singleTop(intent, component)) {
				reuse = stack.size() - 1;
			}
			for (int i = from; i < stack.size(); i++) {
				stack.get(i).get().finish();
			}
			dropFinished(false);
			if (reuse >= 0) {
				covered = false;
				stack.get(reuse).newIntent(new Intent(intent).setComponent(component));
				if (!current().isFinishing()) {
					resumeTop();
				}
				return;
			}
			pauseTop();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, new Intent(intent).setComponent(component));
			stack.add(controller);
			requests.add(intent);
			codes.add(requestCode);
			controller.create().start().postCreate(null).resume();
			if (shadowOf(controller.get()).peekNextStartedActivity() != null) {
				// it opened another screen while starting, which covers it before its next task
				controller.pause();
				paused.add(controller.get());
			}
			controller.visible();
			seen.add(controller.get());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Destroys finished activities and hands their result to the activity below, which resumes
	 * if asked and nothing else covers it.
	 */
	private boolean dropFinished(boolean resume) {
		boolean any = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (!c.get().isFinishing()) {
				continue;
			}
			stack.remove(i);
			Intent request = requests.remove(i);
			Integer code = codes.remove(i);
			any = true;
			Activity finished = c.get();
			if (i > 0) {
				try {
					if (code == null) {
						shadowOf(stack.get(i - 1).get()).receiveResult(request, shadowOf(finished).getResultCode(),
								shadowOf(finished).getResultIntent());
					} else if (code >= 0) {
						shadowOf(stack.get(i - 1).get()).internalCallDispatchActivityResult(null, code,
								shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
					}
				} catch (RuntimeException notForResult) {
					// started without asking for a result
				}
			}
			if (!paused.remove(finished)) {
				c.pause();
			}
			c.stop().destroy();
		}
		if (any && resume && !covered) {
			resumeTop();
		}
		return any;
	}

	private void pauseTop() {
		if (!stack.isEmpty() && paused.add(current())) {
			stack.get(stack.size() - 1).pause();
		}
	}

	private void resumeTop() {
		if (!stack.isEmpty() && paused.remove(current())) {
			stack.get(stack.size() - 1).resume();
		}
	}

	private static boolean singleTop(Intent intent, ComponentName component) {
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
			return true;
		}
		try {
			return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0).launchMode
					== ActivityInfo.LAUNCH_SINGLE_TOP;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The window a user's tap reaches: the dialog shown over the screen, else the screen. */
	private View root() {
		Dialog dialog = shownDialog();
		return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
	}

	/** Whether the view lies beside its window (a pager's page next to the one shown), where a user does not see it. */
	private static boolean beside(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return view.getWidth() > 0 && (at[0] >= view.getRootView().getWidth() || at[0] + view.getWidth() <= 0);
	}

	private View find(View view, String text) {
		return find(view, text, false);
	}

	/** With tappable, a match that neither it nor a parent takes a tap (a screen's title) is passed over. */
	private View find(View view, String text, boolean tappable) {
		return find(view, v -> shows(v, text) && (!tappable || tappable(v)));
	}

	/** Whether the view shows exactly this text or has it as content description. */
	private static boolean shows(View view, String text) {
		return view instanceof TextView && text.contentEquals(((TextView) view).getText())
				|| view.getContentDescription() != null && text.contentEquals(view.getContentDescription());
	}

	/** The first visible view under view that matches (depth first), a list's rows below the fold included. */
	private View find(View view, Predicate<View> match) {
		if (!view.isShown() || beside(view)) {
			return null;
		}
		if (match.test(view)) {
			return view;
		}
		unfold(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean tappable(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.isClickable() || v.getParent() instanceof AdapterView) {
				return true;
			}
		}
		return false;
	}

	private static TextView findField(View view, String hint) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof EditText && ((EditText) view).getHint() != null && hint.contentEquals(((EditText) view).getHint())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findField(group.getChildAt(i), hint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Performs the shown action-bar or overflow-menu item with this title, of the first menu under view holding one. */
	private static boolean tapMenuItem(View view, String title) {
		if (!view.isShown()) {
			return false;
		}
		Menu menu = view instanceof ActionMenuView ? ((ActionMenuView) view).peekMenu() : null;
		for (int i = 0; menu != null && i < menu.size(); i++) {
			if (menu.getItem(i).isVisible() && title.contentEquals(menu.getItem(i).getTitle())) {
				((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
				return true;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (tapMenuItem(group.getChildAt(i), title)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A list that scrolls down further is laid out tall while it is read, so that its rows below the
	 * fold lay out as a user scrolling would bring them; fold() lays it out at its own size again.
	 */
	private void unfold(View view) {
		if ((view instanceof RecyclerView || view instanceof AbsListView) && view.canScrollVertically(1)) {
			int left = view.getLeft(), top = view.getTop(), right = view.getRight(), bottom = view.getBottom();
			lay(view, left, top, right, top + UNFOLDED_HEIGHT);
			unfolded.add(() -> lay(view, left, top, right, bottom));
		}
	}

	private void fold() {
		for (int i = unfolded.size() - 1; i >= 0; i--) {
			unfolded.remove(i).run();
		}
	}

	private static void lay(View view, int left, int top, int right, int bottom) {
		view.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));
		view.layout(left, top, right, bottom);
	}

	/** Robolectric renders no web page: a web view reads as the URL it was given to load, or the text of its HTML. */
	private static void collectWebView(WebView view, List<String> texts) {
		ShadowWebView web = shadowOf(view);
		if (web.getLastLoadedUrl() != null && !web.getLastLoadedUrl().equals("about:blank")) {
			texts.add(web.getLastLoadedUrl());
		}
		String html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
				: web.getLastLoadData() != null ? web.getLastLoadData().data : null;
		if (html != null) {
			String text = Html.fromHtml(html.replaceAll("(?is)<(head|style|script)\\b.*?</\\1>", ""), Html.FROM_HTML_MODE_LEGACY).toString();
			for (String line : text.replace('\uFFFC', ' ').split("\n")) {
				if (!line.trim().isEmpty()) {
					texts.add(line.trim());
				}
			}
		}
	}

	private void collect(View view, List<String> texts) {
		if (!view.isShown() || beside(view)) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof WebView) {
			collectWebView((WebView) view, texts);
		}
		unfold(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Whether Picasso still fetches a picture or has yet to hand one to the screen (its dispatcher's hunters and batch). */
	private static boolean picassoBusy() {
		try {
			Field singleton = Picasso.class.getDeclaredField("singleton");
			Field dispatcher = Picasso.class.getDeclaredField("dispatcher");
			singleton.setAccessible(true);
			dispatcher.setAccessible(true);
			Object picasso = singleton.get(null);
			if (picasso == null) {
				return false;
			}
			Object work = dispatcher.get(picasso);
			Field hunters = work.getClass().getDeclaredField("hunterMap");
			Field batch = work.getClass().getDeclaredField("batch");
			hunters.setAccessible(true);
			batch.setAccessible(true);
			return !((java.util.Map<?, ?>) hunters.get(work)).isEmpty() || !((List<?>) batch.get(work)).isEmpty();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
