/*
 * Runs the IS-Academia schedule inside Robolectric, opening it each time by its URI, optionally
 * with a date, against a server rule that each test starts from DATA. Calendar checks draw the
 * shown page's WeekView onto a recording canvas, Drawn, then read which texts came out, their
 * colours, and where to send synthetic taps. List checks read rows straight from the list's
 * adapter. Menu entries, the display-mode dialog and the date picker are driven through helpers
 * that locate the shown fragment by walking the fragment managers. Several tests edit
 * server.store() or fail the next request, then reload to see the effect.
 */
package org.valrivik.plugin.isacademia.android;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alamkanak.weekview.WeekView;
import com.google.android.material.snackbar.SnackbarContentLayout;

import org.javatuples.Triplet;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrivik.platform.android.core.GenericActivity;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.plugin.isacademia.thrift.IsAcademiaServiceClient;
import org.valrivik.plugin.isacademia.thrift.IsaGradesRequest2;
import org.valrivik.plugin.isacademia.thrift.IsaGradesResponse2;
import org.valrivik.plugin.isacademia.thrift.StudyPeriod2;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import rx.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.valrivik.stubs.host.ScreenAssertions.assertNotShown;
import static org.valrivik.stubs.host.ScreenAssertions.assertShows;

/**
 * The IS-Academia plugin's jobs, each opened from its URI through the app's router, against the
 * stand-in server on the periods below ("day" = offset from today).
 */
@RunWith(RobolectricTestRunner.class)
public class IsaScheduleTest {
	private static final String URI = "pchepvs://isacademia.plugin.valrivik.org/main";
	/**
	 * Days are offsets from today: Seminar falls in the week before, Exams is a full-day period
	 * over days 1 to 3, nothing is on day 5, and Lab on day 7 has its own tap link. Only Algebra
	 * carries details: one instructor entry and two location entries.
	 */
	private static final String DATA = """
			{"isacademia": {
			  "calendarSettingsUrl": "https://example.org/calendar", "pushNotifSettingsUrl": "https://example.org/notif",
			  "periods": [
			   {"title": "Algebra", "subtitle": "Room A1", "type": {"id": "lecture", "name": "Lecture", "color": "#1565C0"}, "day": 0, "start": "10:15", "end": "12:00",
			    "details": [{"id": "#INSTRUCTOR", "title": "Teacher", "entries": [{"title": "Ada Lovelace", "url": "https://example.org/ada"}]},
			                {"id": "#LOCATION", "title": "Rooms", "entries": [{"title": "A1"}, {"title": "A2"}]}]},
			   {"title": "Exams", "type": {"id": "exam", "name": "Exam", "color": "#C62828"}, "day": 1, "fullDay": true, "days": 3},
			   {"title": "Lab", "type": {"id": "lab", "name": "Lab", "color": "#2E7D32"}, "day": 7, "start": "14:00", "end": "16:00", "onTapUrl": "https://example.org/lab"},
			   {"title": "Seminar", "type": {"id": "seminar", "name": "Seminar", "color": "#6A1B9A"}, "day": -3, "start": "09:00", "end": "10:00"}]}}
			""";

	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		server.start(DATA);
	}

	/**
	 * Each call launches the app again and routes URI plus the query, so tests call it again to
	 * see stored choices or changed server data.
	 */
	private AppDriver open(String query) {
		AppDriver app = server.launchAsReturningUser();
		app.openUrl(URI + query);
		assertEquals(IsaMainActivity.class, app.current().getClass());
		return app;
	}

	@Test
	public void calendarDrawsTheDaysPeriodsAndWeekNumber() {
		AppDriver app = open("");
		// Titles are drawn with one leading space, hence " Algebra" in every lookup.
		Drawn drawn = draw(weekView(app));
		assertTrue(drawn.texts.toString(), drawn.texts.contains(" Algebra") && drawn.texts.contains("Room A1"));
		// The box drawn before the title has the type colour #1565C0 with full alpha added.
		assertEquals(0xFF1565C0, drawn.colorOf(" Algebra"));
		// The expected label is "W" and the week number under the default locale's week rules.
		int week = LocalDate.now().get(WeekFields.of(Locale.getDefault()).weekOfWeekBasedYear());
		assertShows(app, "W" + week);
		// Today has Algebra, so the empty-day card must stay hidden.
		assertNoEventsCard(app, "No events today", false);

		// a day without periods; the full-day ones go in the header, with their colour
		app = open("?date=" + LocalDate.now().plusDays(5));
		// Day 5 has no period; on a day other than today the card names "this day".
		assertNoEventsCard(app, "No events on this day", true);
		app = open("?date=" + LocalDate.now().plusDays(2));
		// Day 2 lies inside the Exams span, so Exams is drawn there too, in its own type colour.
		assertEquals(0xFFC62828, draw(weekView(app)).colorOf(" Exams"));
	}

	@Test
	public void tapOnPeriodOpensItsDetailsOrItsUrl() {
		AppDriver app = open("");
		WeekView view = weekView(app);
		// Taps the centre of the box drawn just before the Algebra title.
		tap(view, draw(view).rectOf(" Algebra"));
		app.settle();
		assertEquals(GenericActivity.class, app.current().getClass());
		assertShows(app, "Algebra", "Lecture", "Teacher", "Ada Lovelace", "Rooms", "A1", "A2");
		// the #INSTRUCTOR and #LOCATION entries have their icons
		RecyclerView details = AppDriver.find(app.current().getWindow().getDecorView(), RecyclerView.class);
		int icons = 0;
		for (int i = 0; i < details.getChildCount(); i++) {
			ImageView icon = AppDriver.find(details.getChildAt(i), ImageView.class);
			icons += icon != null && icon.isShown() && icon.getDrawable() != null ? 1 : 0;
		}
		// Three rows carry an icon: the one instructor entry and the two rooms.
		assertEquals(3, icons);
		assertTrue(app.tap("Ada Lovelace"));
		// An entry with a url opens it, which the driver records as the last opened link.
		assertEquals("https://example.org/ada", app.lastOpened());

		app = open("?date=" + LocalDate.now().plusDays(7));
		view = weekView(app);
		tap(view, draw(view).rectOf(" Lab"));
		app.settle();
		// A period with onTapUrl opens that link instead of a details screen.
		assertEquals("https://example.org/lab", app.lastOpened());
	}

	@Test
	public void listShowsWeeksAndLoadsTheNeighbouringOnes() {
		AppDriver app = open("");
		chooseMode(app, "List");
		LocalDate today = LocalDate.now();
		// The list starts with the week from today to six days on, under the current month's name,
		// with Exams split into one card per day.
		assertShows(app, today.format(DateTimeFormatter.ofPattern("MMMM", Locale.getDefault())), span(today, today.plusDays(6)), "Algebra",
				"Exams (day 1 of 3)");
		// Algebra's line joins its time range, written with " - ", and its subtitle after a
		// bullet.
		assertTrue(app.visibleTexts().stream().anyMatch(t -> t.contains(" - ") && t.endsWith(" • Room A1")));
		assertTrue(app.tap("Algebra"));
		assertEquals(GenericActivity.class, app.current().getClass());
		assertShows(app, "Algebra", "Lecture");
		app.back();

		// the loading rows fetch the week before, and the week after once scrolled to, each period in its week once
		scrollToEnd(app);
		// After scrolling, the list holds the week before with Seminar from day -3, this week with
		// all three Exams days, and the next week with Lab; only the first nine rows are compared,
		// as rows may continue after them.
		assertEquals(List.of(span(today.minusDays(7), today.minusDays(1)), "Seminar", span(today, today.plusDays(6)), "Algebra",
				"Exams (day 1 of 3)", "Exams (day 2 of 3)", "Exams (day 3 of 3)", span(today.plusDays(7), today.plusDays(13)), "Lab"),
				rows(app).subList(0, 9));
	}

	@Test
	public void listErrorsShowLoadMoreRowOrRetry() {
		AppDriver app = open("");
		chooseMode(app, "List");
		// a later week fails: its row offers to load it again
		server.failNext("isacademia", 500);
		scrollToEnd(app);
		// The failed week leaves a Load more row; tapping it loads that week, so the row count
		// grows.
		int weeks = rows(app).size();
		assertTrue(app.tap("Load more"));
		assertTrue(rows(app).size() > weeks);

		// the first week of a date fails: a retry
		server.failNext("isacademia", 500);
		// The month label opens the date picker; a date 60 days on starts a new first week, whose
		// load is the one that fails.
		assertTrue(app.tap(LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM", Locale.getDefault()))));
		pickDate(app, LocalDate.now().plusDays(60));
		// read and tapped on the snackbar alone: reading the whole screen would lay out the loading rows
		// of the weeks still listed, whose loads would replace the retried one
		SnackbarContentLayout snackbar = AppDriver.find(app.current().getWindow().getDecorView(), SnackbarContentLayout.class);
		assertEquals("Something went wrong. Please try again.", snackbar.getMessageView().getText().toString());
		assertEquals("Retry", snackbar.getActionView().getText().toString());
		snackbar.getActionView().performClick();
		app.settle();
		// After the retry the list starts on the picked date, with its week of days 60 to 66.
		assertShows(app, span(LocalDate.now().plusDays(60), LocalDate.now().plusDays(66)));
	}

	@Test
	public void displayModeIsKeptAndWeekRefusedOnNarrowDisplay() {
		AppDriver app = open("");
		chooseMode(app, "Week");
		// The Week mode is refused at this screen width with a dialog, which OK closes.
		assertShows(app, "The week view needs a wider screen. Turn your device sideways to use it.");
		assertTrue(app.tap("OK"));

		chooseMode(app, "Three days");
		assertEquals(IsaScheduleMainFragment.DisplayMode.THREE_DAYS, mainFragment(app).getDisplayMode());
		app = open("");
		// Three days is still the mode after opening the plugin again.
		assertEquals(IsaScheduleMainFragment.DisplayMode.THREE_DAYS, mainFragment(app).getDisplayMode());

		chooseMode(app, "List");
		app = open("");
		// The List mode is kept too, seen by its fragment being present; One day removes it.
		assertNotNull(find(app, IsaScheduleListFragment.class));
		chooseMode(app, "One day");
		assertNull(find(app, IsaScheduleListFragment.class));
		assertEquals(IsaScheduleMainFragment.DisplayMode.ONE_DAY, mainFragment(app).getDisplayMode());
	}

	@Test
	public void datesFollowSwipeDatePickerAndToday() {
		AppDriver app = open("");
		ViewPager pager = AppDriver.find(app.current().getWindow().getDecorView(), ViewPager.class);
		// Swiping the pager one page on shows day 1, where the Exams period is drawn.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		app.settle();
		assertTrue(draw(weekView(app)).texts.contains(" Exams"));

		menu(app, "Go to date");
		pickDate(app, LocalDate.now().plusDays(7));
		assertTrue(draw(weekView(app)).texts.contains(" Lab"));

		menu(app, "Today");
		assertTrue(draw(weekView(app)).texts.contains(" Algebra"));

		// the list's month label opens the date picker too
		chooseMode(app, "List");
		assertTrue(app.tap(LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM", Locale.getDefault()))));
		pickDate(app, LocalDate.now().minusDays(3));
		// The picked date, three days back, starts the list, so Seminar from day -3 comes before
		// Algebra and the week reads from day -3 to day 3.
		assertTrue(app.visibleTexts().indexOf("Seminar") < app.visibleTexts().indexOf("Algebra"));
		assertShows(app, span(LocalDate.now().minusDays(3), LocalDate.now().plusDays(3)));
	}

	@Test
	public void listStaysOnTodayAfterTodayThenRefresh() {
		AppDriver app = open("");
		chooseMode(app, "List");
		LocalDate today = LocalDate.now();
		String month = today.format(DateTimeFormatter.ofPattern("MMMM", Locale.getDefault()));
		assertTrue(app.tap(month));
		pickDate(app, today.plusDays(60));

		menu(app, "Today");
		menu(app, "Refresh");
		// Today then Refresh must bring the list back to today's week rather than reloading the
		// week picked 60 days on.
		assertShows(app, month, span(today, today.plusDays(6)), "Algebra");
	}

	@Test
	public void refreshFromMenuAndSilentUri() {
		AppDriver app = open("");
		chooseMode(app, "List");
		// rename changes the server's data only; the screen shows it after a reload.
		rename("Algebra", "Linear algebra");
		menu(app, "Refresh");
		assertShows(app, "Linear algebra");

		rename("Linear algebra", "Geometry");
		// The refreshSchedule URI reloads the list in place, with no menu tap.
		app.openUrl("pchepvs://isacademia.plugin.valrivik.org/refreshSchedule");
		assertShows(app, "Geometry");

		chooseMode(app, "One day");
		rename("Geometry", "Topology");
		app.openUrl("pchepvs://isacademia.plugin.valrivik.org/refreshSchedule");
		// The same URI also reloads the calendar in One day mode.
		assertTrue(draw(weekView(app)).texts.contains(" Topology"));
	}

	@Test
	public void settingsLinksFollowTheReply() {
		AppDriver app = open("");
		menu(app, "Calendar settings");
		// Both menu links come from the reply's settings fields.
		assertEquals("https://example.org/calendar", app.lastOpened());
		menu(app, "Notification settings");
		assertEquals("https://example.org/notif", app.lastOpened());

		server.store().section("isacademia").remove("calendarSettingsUrl");
		app = open("");
		// Without calendarSettingsUrl in the reply, that entry is hidden, which menuItem reports
		// as absent.
		assertNull(menuItem(app, "Calendar settings"));
		assertNotNull(menuItem(app, "Notification settings"));
	}

	@Test
	public void icsLinkIsCopiedAndServesThePeriods() throws Exception {
		AppDriver app = open("");
		menu(app, "Calendar subscription");
		assertTrue(app.tap("Copy the subscription link"));
		// The server stores the key it handed out, so the expected link can be built from it.
		String key = server.store().section("isacademia").get("icsKey").getAsString();
		String link = ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString();
		assertEquals(server.baseUrl() + "/raw-isacademia?action=get_ics&key=" + key, link);
		assertShows(app, "Copied to the clipboard");
		// Fetching the copied link returns the periods as an ICS file, with each title as SUMMARY
		// and subtitle as LOCATION.
		try (InputStream in = new URL(link).openStream()) {
			String ics = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(ics, ics.contains("SUMMARY:Algebra") && ics.contains("LOCATION:Room A1"));
		}

		assertTrue(app.tap("Add it to your Google Calendar"));
		assertEquals("https://calendar.google.com/calendar/r/settings/addbyurl", app.lastOpened());
	}

	@Test
	public void statusOtherThanOkIsAnError() {
		// A reply whose statusCode is not OK counts as a failure even though the request itself
		// succeeds.
		server.store().section("isacademia").addProperty("statusCode", 500);
		AppDriver app = open("");
		chooseMode(app, "List");
		assertShows(app, "Something went wrong. Please try again.");
		assertNotShown(app, "Algebra");
	}

	@Test
	public void gradesCallIsAnswered() throws Exception {
		AppDriver app = open("");
		// The page fragment's private worker field is read by reflection to issue a call the
		// screen does not make itself.
		Field field = IsaSchedulePageFragment.class.getDeclaredField("worker");
		field.setAccessible(true);
		IsaMainWorker worker = (IsaMainWorker) field.get(find(app, IsaSchedulePageFragment.class));
		List<IsaGradesResponse2> replies = new ArrayList<>();
		ObservableThriftCall<IsaGradesResponse2> call = worker.methodCall(IsAcademiaServiceClient.GetGrades2Call.class, new IsaGradesRequest2.Builder().build());
		call.subscribeToData(new Observer<IsaGradesResponse2>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				// Failing here makes a failed call show as a test error rather than only as an
				// empty replies list.
				throw new AssertionError(e);
			}

			@Override
			public void onNext(IsaGradesResponse2 reply) {
				replies.add(reply);
			}
		});
		// settle lets the call complete before the server's call log and the replies are checked.
		app.settle();
		assertTrue(server.calls().contains("isacademia.getGrades2"));
		assertFalse(replies.isEmpty());
	}

	// helpers

	private void rename(String title, String newTitle) {
		// Every period with exactly that title is renamed in the server's store, in place.
		server.store().section("isacademia").getAsJsonArray("periods").forEach(p -> {
			if (title.equals(p.getAsJsonObject().get("title").getAsString())) {
				p.getAsJsonObject().addProperty("title", newTitle);
			}
		});
	}

	private static String span(LocalDate start, LocalDate end) {
		DateTimeFormatter month = DateTimeFormatter.ofPattern("MMM", Locale.getDefault());
		// Builds a week header as the screen writes it: start month abbreviation and day, an en
		// dash, then the end day. The end month is added only when the months differ, both years
		// when the years differ, and the end year also when it is not the current year; a week
		// from the 3rd to the 9th of one month this year reads as that month followed by 3 – 9.
		return start.format(month) + " " + start.getDayOfMonth() + (start.getYear() != end.getYear() ? ", " + start.getYear() : "") + " – "
				+ (start.getMonth() == end.getMonth() ? "" : end.format(month) + " ") + end.getDayOfMonth()
				+ (start.getYear() != end.getYear() || end.getYear() != LocalDate.now().getYear() ? ", " + end.getYear() : "");
	}

	/** Titles of the list's week headers and period cards, in order. */
	@SuppressWarnings("unchecked")
	private static List<String> rows(AppDriver app) {
		RecyclerView list = AppDriver.find(find(app, IsaScheduleListFragment.class).getView(), RecyclerView.class);
		// Rows whose first value is above 1 are dropped, leaving the header and card kinds; each
		// title is trimmed of surrounding spaces.
		return ((RecyclerAdapter<Triplet<Integer, StudyPeriod2, Boolean>>) list.getAdapter()).getItems().stream()
				.filter(row -> row.getValue0() <= 1).map(row -> row.getValue1().title.trim()).collect(Collectors.toList());
	}

	/**
	 * Lets the shown page's 300 ms timer, which updates the "no events" card, run once more, and again
	 * (a loaded machine may hold its thread back) until the card shows the text or not, for 5 s at most.
	 */
	private static void assertNoEventsCard(AppDriver app, String text, boolean shown) {
		// The do-while waits at least once even when the card already matches, and each 400 ms
		// sleep outlasts one 300 ms tick; the final assert lists the visible texts on failure.
		long deadline = System.currentTimeMillis() + 5000;
		do {
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			app.settle();
		} while (app.visibleTexts().contains(text) != shown && System.currentTimeMillis() < deadline);
		assertEquals(app.visibleTexts().toString(), shown, app.visibleTexts().contains(text));
	}

	private static void scrollToEnd(AppDriver app) {
		RecyclerView list = AppDriver.find(find(app, IsaScheduleListFragment.class).getView(), RecyclerView.class);
		// Moving to the last row lays out the loading row at the end, which starts the next week's
		// load.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		app.settle();
	}

	private static void chooseMode(AppDriver app, String mode) {
		menu(app, "Display mode");
		Dialog dialog = app.shownDialog();
		ListView list = AppDriver.find(dialog.getWindow().getDecorView(), ListView.class);
		// Clicks the entry whose label equals mode; a label not in the list clicks nothing.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (mode.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		app.settle();
	}

	private static void pickDate(AppDriver app, LocalDate date) {
		DatePickerDialog dialog = (DatePickerDialog) app.shownDialog();
		// DatePickerDialog months count from 0, so the month value is lowered by one.
		dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		app.settle();
	}

	private static MenuItem menuItem(AppDriver app, String title) {
		Toolbar toolbar = AppDriver.find(app.current().getWindow().getDecorView(), Toolbar.class);
		for (int i = 0; i < toolbar.getMenu().size(); i++) {
			MenuItem item = toolbar.getMenu().getItem(i);
			// Only visible items count, so an item the screen hides reads as missing.
			if (title.contentEquals(item.getTitle()) && item.isVisible()) {
				return item;
			}
		}
		return null;
	}

	private static void menu(AppDriver app, String title) {
		MenuItem item = menuItem(app, title);
		// Fails with the title when the item is missing or hidden; otherwise the item is invoked
		// as a tap would, then the screen settles.
		assertNotNull("no menu item " + title, item);
		((MenuItemImpl) item).invoke();
		app.settle();
	}

	private static <T extends Fragment> T find(AppDriver app, Class<T> type) {
		List<Fragment> fragments = new ArrayList<>(((FragmentActivity) app.current()).getSupportFragmentManager().getFragments());
		// Breadth-first walk: each fragment is taken from the front and its children added at the
		// back, so top-level fragments are checked before nested ones; the visible-hint check
		// takes, among several added pages, the one flagged as shown.
		while (!fragments.isEmpty()) {
			Fragment fragment = fragments.remove(0);
			if (type.isInstance(fragment) && fragment.isAdded() && fragment.getUserVisibleHint()) {
				return type.cast(fragment);
			}
			fragments.addAll(fragment.getChildFragmentManager().getFragments());
		}
		return null;
	}

	private static IsaScheduleMainFragment mainFragment(AppDriver app) {
		return find(app, IsaScheduleMainFragment.class);
	}

	/** The calendar of the page shown. */
	private static WeekView weekView(AppDriver app) {
		// Looks only inside the visible page fragment's view, so the calendar returned belongs to
		// the page on screen.
		return AppDriver.find(find(app, IsaSchedulePageFragment.class).getView(), WeekView.class);
	}

	private static void tap(View view, RectF rect) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap; the caller settles
		// afterwards.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
	}

	/** What a view draws: its texts, and the colour and place of the box drawn before each. */
	private static Drawn draw(View view) {
		Drawn drawn = new Drawn();
		view.draw(drawn);
		return drawn;
	}

	/**
	 * Only drawRect and drawText are recorded; each text is paired with the last box and colour
	 * drawn before it, or an empty box and colour 0 if none came first.
	 */
	private static class Drawn extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<RectF> rects = new ArrayList<>();
		final List<Integer> colors = new ArrayList<>();
		private RectF lastRect = new RectF();
		private int lastColor;

		@Override
		public void drawRect(RectF rect, Paint paint) {
			// The rect is copied so the stored box keeps its values if the caller reuses its
			// object.
			lastRect = new RectF(rect);
			lastColor = paint.getColor();
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			rects.add(lastRect);
			colors.add(lastColor);
		}

		int colorOf(String text) {
			// Returns the values of the first drawing of that text; a missing text fails with the
			// list of texts drawn.
			assertTrue(texts.toString(), texts.contains(text));
			return colors.get(texts.indexOf(text));
		}

		RectF rectOf(String text) {
			assertTrue(texts.toString(), texts.contains(text));
			return rects.get(texts.indexOf(text));
		}
	}
}
