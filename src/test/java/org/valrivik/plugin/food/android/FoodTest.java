/*
 * Runs the food plugin inside Robolectric through an AppDriver, against a server rule that each
 * test starts from DATA. Each screen is checked by the texts it shows, the activity in front, the
 * calls the server received or the data it stored. Most tests enter through openFood, which goes
 * from the home screen to the Food entry; the others open a food URI directly. Several tests
 * change server.store() or make the next food request fail between two loads, so the order of
 * opening, changing and reopening is what they check.
 */
package org.valrivik.plugin.food.android;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrivik.platform.android.core.GenericActivity;
import org.valrivik.plugin.food.R;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.valrivik.stubs.host.ScreenAssertions.assertNotShown;
import static org.valrivik.stubs.host.ScreenAssertions.assertShows;

/**
 * The food plugin's jobs, each reached as a user reaches it (home screen, then the food entry, or a
 * food URI opened through the app's router), against the stand-in server on the data below.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodTest {
	/**
	 * Meal days are offsets from today, the same offsets day() adds to the current date. Only m1
	 * has a price and only m2 the fish tag. m3 has one plain title instead of one per language,
	 * and the Pizzeria badge links back into the food URI with the dinner type chosen.
	 */
	private static final String DATA = """
			{"dashboard": {"plugins": [{"pluginId": "food", "name": "Food"}]},
			 "food": {
			  "pictureStyle": "NONE", "mealsPictureStyle": "NONE",
			  "languages": [{"id": "en", "name": "English"}, {"id": "fr", "name": "Français"}],
			  "restaurants": [
			   {"id": "main", "name": "Main restaurant", "badges": [{"text": "Open until 14:00", "backgroundColor": "#2E86C1"}]},
			   {"id": "cafe", "name": "Cafeteria"},
			   {"id": "pizza", "name": "Pizzeria",
			    "badges": [{"text": "Evening menu", "onTapUrl": "pchepvs://food.plugin.valrivik.org/main?mealTypeId=dinner"}]}],
			  "types": [{"id": "lunch", "name": {"en": "Lunch", "fr": "Déjeuner"}}, {"id": "dinner", "name": {"en": "Dinner", "fr": "Dîner"}}],
			  "tags": [{"id": "fish", "name": {"en": "Fish", "fr": "Poisson"}}],
			  "meals": [
			   {"id": "m1", "day": 0, "restaurantId": "main", "typeIds": ["lunch"], "title": {"en": "Vegetable curry", "fr": "Curry de légumes"}, "price": 9.5, "priceCurrency": "CHF"},
			   {"id": "m2", "day": 0, "restaurantId": "cafe", "typeIds": ["lunch"], "tagIds": ["fish"], "title": {"en": "Fish and chips", "fr": "Poisson frites"}},
			   {"id": "m3", "day": 0, "restaurantId": "pizza", "typeIds": ["dinner"], "title": "Pizza margherita"},
			   {"id": "m4", "day": 1, "restaurantId": "main", "typeIds": ["lunch"], "title": {"en": "Roast chicken", "fr": "Poulet rôti"}}]}}
			""";

	/**
	 * JUnit builds a new instance of this class for each test, so each test gets its own server
	 * object, started from DATA before the test runs.
	 */
	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		server.start(DATA);
	}

	/** Home screen, then its food entry. */
	private AppDriver openFood() {
		// Fails at once if the home screen has no Food entry or the tap opens another activity;
		// tests call it again within a test to come back into the plugin after a back, a server
		// change or a failure.
		AppDriver app = server.launchAsReturningUser();
		assertTrue(app.tap("Food"));
		assertEquals(FoodMainActivity.class, app.current().getClass());
		return app;
	}

	@Test
	public void tabsFollowUriAndStoredChoice() {
		AppDriver app = openFood();
		assertShows(app, "Main restaurant", "Restaurants", "Meal types", "All meals");
		assertTrue(app.tap("Meal types"));
		assertShows(app, "Lunch");

		// the chosen tab comes back next time
		app.back();
		assertTrue(app.tap("Food"));
		assertShows(app, "Lunch");
		// The restaurant list is gone, so the screen reopened on Meal types rather than on the
		// Restaurants tab shown at first.
		assertNotShown(app, "Main restaurant");

		// A tab named in the URI wins over the stored one; All meals starts on today's page, so
		// the title is day(0).
		app.openUrl("pchepvs://food.plugin.valrivik.org/main?tab=ALL_MEALS");
		assertShows(app, day(0, Locale.ENGLISH), "Vegetable curry");
	}

	@Test
	public void restaurantListHidesAndOpensRestaurant() {
		AppDriver app = openFood();
		assertShows(app, "Main restaurant", "Open until 14:00", "Cafeteria", "Pizzeria", "No hidden restaurants");

		assertTrue(app.tap("Hide restaurants"));
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("Cafeteria"));
		// Tapping a restaurant in the dialog only toggles its check, so the dialog stays up until
		// OK applies the choice.
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("OK"));
		assertNotShown(app, "Cafeteria");
		// One hidden restaurant gives the singular count line.
		assertShows(app, "1 hidden restaurant");

		assertTrue(app.tap("Hide restaurants"));
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("Cafeteria"));
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("OK"));
		// The same steps again uncheck Cafeteria, which brings it back and resets the count line.
		assertShows(app, "Cafeteria", "No hidden restaurants");

		assertTrue(app.tap("Main restaurant"));
		assertEquals(GenericActivity.class, app.current().getClass());
		// A restaurant opens in a GenericActivity with only its own meals; m1's price 9.5 in CHF
		// is written with two decimals, and the pizzeria's meal stays out.
		assertShows(app, "Main restaurant", "Vegetable curry", "9.50 CHF");
		assertNotShown(app, "Pizza margherita");
	}

	@Test
	public void mealTypeListOpensTypeMeals() {
		AppDriver app = openFood();
		assertTrue(app.tap("Meal types"));
		assertShows(app, "Lunch", "Dinner", "No hidden meal types");
		assertTrue(app.tap("Dinner"));
		// Only m3 has the dinner type, so the main restaurant's lunch meal is absent.
		assertShows(app, "Dinner", "Pizza margherita");
		assertNotShown(app, "Vegetable curry");
	}

	@Test
	public void allMealsDayByDayWithLanguageAndTagFilter() {
		AppDriver app = openFood();
		assertTrue(app.tap("All meals"));
		assertEquals(day(0, Locale.ENGLISH), dayTitle(app));
		assertShows(app, "Main restaurant", "Vegetable curry", "Cafeteria", "Fish and chips");

		click(app, R.id.food_2_frame_forward);
		assertEquals(day(1, Locale.ENGLISH), dayTitle(app));
		assertShows(app, "Roast chicken");

		click(app, R.id.food_2_frame_language);
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("Français"));
		// The French choice changes both the meal titles and the day title, which day() builds in
		// the French locale.
		assertEquals(day(1, Locale.FRENCH), dayTitle(app));
		assertShows(app, "Poulet rôti");

		// the language is kept for the other days
		click(app, R.id.food_2_frame_back);
		assertEquals(day(0, Locale.FRENCH), dayTitle(app));
		assertShows(app, "Curry de légumes", "Poisson frites");

		click(app, R.id.food_2_frame_filter);
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("Poisson"));
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("OK"));
		assertShows(app, "Curry de légumes");
		// Checking Poisson in the filter dialog removes m2, the only meal with the fish tag, and
		// keeps the untagged m1.
		assertNotShown(app, "Poisson frites");
	}

	@Test
	public void newDayRangeAfterARotationShowsTodayNotTheDayAtTheOldPosition() {
		AppDriver app = openFood();
		assertTrue(app.tap("All meals"));
		click(app, R.id.food_2_frame_forward);
		app.rotate();
		assertEquals(day(1, Locale.ENGLISH), dayTitle(app));

		// meals two days back now served: the next answer starts the days at -2, and the pager goes to today as without the turn
		JsonObject meal = new JsonObject();
		meal.addProperty("id", "m5");
		meal.addProperty("day", -2);
		meal.addProperty("restaurantId", "main");
		meal.addProperty("title", "Lasagne");
		server.store().section("food").getAsJsonArray("meals").add(meal);
		click(app, R.id.food_2_frame_language);
		assertTrue(app.tap("Français"));
		// Before the change the days began at 0, so day 1 sat at position 1; with days now
		// starting at -2, position 1 would be day -1, and the title must be today instead.
		assertEquals(day(0, Locale.FRENCH), dayTitle(app));
		assertShows(app, "Curry de légumes");
	}

	@Test
	public void restaurantUriShowsItsMealsAndBadgeOpensItsUrl() {
		AppDriver app = server.launchAsReturningUser();
		app.openUrl("pchepvs://food.plugin.valrivik.org/main?restaurantId=pizza");
		assertEquals(FoodMainActivity.class, app.current().getClass());
		assertShows(app, "Pizzeria", "Evening menu", "Pizza margherita");
		assertNotShown(app, "Vegetable curry");

		assertTrue(app.tap("Evening menu"));
		// The badge's onTapUrl asks for the main screen with mealTypeId=dinner, so the Dinner
		// meals replace the restaurant view and its badge.
		assertShows(app, "Dinner", "Pizza margherita");
		assertNotShown(app, "Evening menu");
	}

	@Test
	public void satisfactionReportIsRecorded() {
		AppDriver app = server.launchAsReturningUser();
		app.openUrl("pchepvs://food.plugin.valrivik.org/main?restaurantId=main");
		assertTrue(app.tap("Satisfied"));
		assertTrue(server.calls().contains("food.reportFoodSatisfaction"));
		// The server keeps a count per restaurant id and answer; one SATISFIED report out of one
		// gives the 100% line with the singular word.
		assertEquals(1, server.store().section("food").getAsJsonObject("satisfaction").getAsJsonObject("main").get("SATISFIED").getAsInt());
		assertShows(app, "100% satisfied (1 report)");
	}

	@Test
	public void hiddenAndReorderedRestaurantsKeptAcrossRestarts() throws Exception {
		AppDriver app = openFood();
		assertTrue(app.tap("Hide restaurants"));
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("Cafeteria"));
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("OK"));
		// drag Pizzeria (row 2 under the spacer) onto Main restaurant (row 1)
		app.drag(AppDriver.find(app.current().getWindow().getDecorView(), RecyclerView.class), 2, 1);

		// Opening the food entry again must show the order and the hidden set saved on the first
		// visit.
		app = openFood();
		List<String> texts = app.visibleTexts();
		// Both checks on Pizzeria are needed: indexOf gives -1 for a missing text, and -1 alone
		// would pass the comparison; the text list is the failure message.
		assertTrue(texts.toString(), texts.indexOf("Pizzeria") >= 0 && texts.indexOf("Pizzeria") < texts.indexOf("Main restaurant"));
		assertNotShown(app, "Cafeteria");
		assertShows(app, "1 hidden restaurant");
	}

	@Test
	public void serverErrorShownThenRetried() {
		// The next food request fails with HTTP 500, so the first load shows the error and the
		// retry succeeds.
		server.failNext("food", 500);
		AppDriver app = openFood();
		assertShows(app, "Something went wrong. Please try again.");
		assertNotShown(app, "Main restaurant");
		assertTrue(app.tap("Retry"));
		assertShows(app, "Main restaurant");
	}

	@Test
	public void cachedListShownFirstThenRefreshed() {
		openFood();
		JsonObject main = server.store().section("food").getAsJsonArray("restaurants").get(0).getAsJsonObject();
		// The first openFood loaded the list once; renaming the server's first restaurant lets a
		// later successful load be told from the saved copy.
		main.addProperty("name", "Main hall");

		// server unreachable: the saved list, with a notice
		server.failNext("food", 500);
		AppDriver app = openFood();
		// With the refresh failing, the old name still shows from the list saved on the earlier
		// visit, together with the notice.
		assertShows(app, "Main restaurant", "Could not refresh the data.");

		app = openFood();
		// This load succeeds, so the new name replaces the saved one.
		assertShows(app, "Main hall");
		assertNotShown(app, "Main restaurant");
	}

	private static String day(int offset, Locale locale) {
		String title = LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("EEEE d MMMM", locale));
		// The title is the full day name, day number and full month name in the given locale; the
		// first letter is raised with a locale-free rule, since French day names start in lower
		// case while the screen's title does not.
		return title.substring(0, 1).toUpperCase(Locale.ROOT) + title.substring(1);
	}

	private static String dayTitle(AppDriver app) {
		// Reads the all-meals title view of the activity in front; any other screen gives a cast
		// or null error.
		return ((TextView) app.current().findViewById(R.id.food_2_frame_title)).getText().toString();
	}

	private static void click(AppDriver app, int id) {
		// performClick is true only when the view has a click listener, so the assert also checks
		// the id names a clickable control; settle lets the click's work finish before the next
		// check.
		assertTrue(app.current().findViewById(id).performClick());
		app.settle();
	}
}
