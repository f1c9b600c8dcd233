/*
 * Exercises the moodle plugin's screens end to end under Robolectric: the JSON below seeds the
 * server rule, and each test opens a moodle URI through `AppDriver` and drives it by visible text.
 * Section dates are given as days relative to today, so the "current" section and due dates hold
 * on any run day. Results are read back from the screen texts, from the server's call log and its
 * JSON store, and from the Robolectric log and recorded intents. The `tracked` helper counts views
 * per trackingId from the store's "tracking" object. The other helpers chain the usual taps:
 * `openMoodle`, then `openCourse`, then `openDiscussionWithReplies`.
 */
package org.valrivik.plugin.moodle.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.valrivik.plugin.cloudprint.android.PrintConfigFragment;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valrivik.stubs.host.ScreenAssertions.assertNotShown;
import static org.valrivik.stubs.host.ScreenAssertions.assertShows;

/**
 * The moodle plugin's jobs, reached from the moodle URI through the app's router, against the
 * stand-in server on the data below.
 */
@RunWith(RobolectricTestRunner.class)
public class MoodleTest {
	/**
	 * Entry URI of the moodle home; other tests open the course, showFolder and files/main URIs
	 * directly.
	 */
	private static final String MAIN = "pchepvs://moodle.plugin.valrivik.org/main";
	/**
	 * Week 1 runs from 14 to 7 days ago and Week 2 from yesterday to 6 days ahead, so Week 2 is
	 * the current section. Course list "now" holds algo and bio; "all" adds old (History). Only
	 * Algorithms has sections, assignments, grades and a forum.
	 */
	private static final String DATA = """
			{"moodle": {
			  "selectedListId": "now",
			  "courseLists": [{"id": "now", "title": "This semester", "courses": ["algo", "bio"]},
			                  {"id": "all", "title": "All courses", "courses": ["algo", "bio", "old"]}],
			  "courses": [
			   {"id": "algo", "title": "Algorithms", "subtitle": "CS-250", "trackingId": "t-algo",
			    "sections": [
			     {"id": "w1", "title": "Week 1", "startInDays": -14, "endInDays": -7, "resources": [
			       {"type": "file", "name": "Sorting", "extension": "pdf", "url": "https://lms.example/files/sorting.pdf", "data": "sorting.pdf", "isPrintable": true, "pages": 2, "trackingId": "t-sorting"},
			       {"type": "url", "name": "Visualiser", "url": "https://visual.example/sort", "trackingId": "t-vis"}]},
			     {"id": "w2", "title": "Week 2", "startInDays": -1, "endInDays": 6, "resources": [
			       {"type": "folder", "id": "f-ex", "name": "Exercises", "trackingId": "t-ex", "resources": [
			         {"type": "file", "name": "Series 1", "extension": "txt", "url": "https://lms.example/files/series1.txt", "data": "series1.txt"}]},
			       {"type": "forum", "name": "Questions", "forumId": "fo1", "trackingId": "t-forum"},
			       {"type": "assignment", "id": "a2"},
			       {"type": "label", "name": "Exam on Friday"}]}],
			    "assignments": [
			     {"id": "a1", "name": "Homework 1", "dueInDays": -3, "trackingId": "t-a1", "status": "SUBMITTED", "statusText": "Submitted for grading", "grade": "5.5",
			      "grader": {"name": "Prof. Turing", "url": "https://lms.example/user/turing"}, "feedbackHtml": "<p>Good work</p>",
			      "attachments": [{"name": "hw1-answers", "extension": "txt", "url": "https://lms.example/files/hw1.txt", "data": "hw1.txt"}]},
			     {"id": "a2", "name": "Homework 2", "dueInDays": 5, "trackingId": "t-a2", "statusText": "No submission", "attachments": []}],
			    "grades": [{"title": "Homework 1", "grade": "5.5", "weight": "20 %", "range": "1–6", "feedback": "Well done"}],
			    "globalGrade": {"title": "Total", "grade": "5.5"}},
			   {"id": "bio", "title": "Biology", "subtitle": "BIO-101"},
			   {"id": "old", "title": "History", "subtitle": "HIS-100"}],
			  "forums": [{"id": "fo1", "canCreateDiscussions": true, "discussions": [
			   {"id": "d1", "trackingId": "t-d1", "post": {"postId": "p1", "date": 1700000000000, "subject": "Exam room?", "message": "Where is the exam?",
			     "author": {"name": "Ada Student", "url": "https://lms.example/user/ada"}, "canReply": true}}]}]
			}}
			""";

	@Rule
	public StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		// Tests that need files or changed data on the server call `server.start` again themselves
		// after preparing them.
		server.start(DATA);
	}

	/**
	 * Every call launches a new app as a returning user and checks that the router opened
	 * `MoodleMainActivity`.
	 */
	private AppDriver openMoodle() {
		AppDriver app = server.launchAsReturningUser();
		app.openUrl(MAIN);
		assertEquals(MoodleMainActivity.class, app.current().getClass());
		return app;
	}

	@Test
	public void courseListByChosenListWithHiddenCourses() {
		AppDriver app = openMoodle();
		// The chosen list is "now", so History, which is only in "all", is not shown.
		assertShows(app, "Courses", "This semester ▼", "Algorithms", "CS-250", "Biology", "No hidden courses");
		assertNotShown(app, "History");

		// another list, kept for the next visit
		toolbar(app).performClick();
		app.settle();
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("All courses"));
		assertShows(app, "All courses ▼", "Algorithms", "Biology", "History");

		// hidden courses leave the list, and stay hidden
		assertTrue(app.tap("Hide courses"));
		assertNotNull(app.shownDialog());
		// The hide dialog toggles courses and is still open after a toggle, until OK closes it.
		assertTrue(app.tap("Biology"));
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("OK"));
		assertNotShown(app, "Biology");
		// One hidden course gives the singular "1 hidden course"; none gives "No hidden courses".
		assertShows(app, "1 hidden course");

		// Leaving and opening the URI again shows that both the chosen list and the hidden set are
		// kept.
		app.back();
		app.openUrl(MAIN);
		assertShows(app, "All courses ▼", "History", "1 hidden course");
		assertNotShown(app, "Biology");

		assertTrue(app.tap("Hide courses"));
		assertNotNull(app.shownDialog());
		// Toggling Biology a second time unhides it.
		assertTrue(app.tap("Biology"));
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("OK"));
		assertShows(app, "Biology", "No hidden courses");
	}

	@Test
	public void courseContentsBySectionWithSearchAndTracking() {
		AppDriver app = openMoodle();
		assertTrue(app.tap("Algorithms"));
		// the current section (by date) first, with the course's tabs
		assertShows(app, "Algorithms", "Week 2 ▼", "Exercises", "Questions", "Homework 2", "Exam on Friday", "Files", "Assignments", "Grades");
		assertNotShown(app, "Sorting");
		assertTrue(server.calls().contains("moodle.trackViewResource"));
		// Opening the course counts one view of its trackingId "t-algo".
		assertEquals(1, tracked("t-algo"));
		// the screens and the user's actions reach the analytics tracker
		assertTrue(logged("[SCREEN] AnalyticsScreen[screenName=/moodle/courses"));
		// The event line names the screen, its fragment and the course id and title as logged; a
		// change to any of them breaks this exact match.
		assertTrue(logged("[EVENT] AnalyticsScreen[screenName=/moodle/courses, screenClass=MoodleCoursesTabFragment, variant=null, screenParams=null]-ViewCourse (courseId: algo, courseTitle: Algorithms)"));
		assertTrue(logged("[SCREEN] AnalyticsScreen[screenName=/moodle/sections"));

		// all sections, kept for this course
		toolbar(app).performClick();
		app.settle();
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("All sections"));
		// "All sections" lists Week 1's resources and Week 2's title together.
		assertShows(app, "All sections (Week 1) ▼", "Sorting", "Visualiser", "Week 2", "Exercises");
		app.back();
		// Reopening the course shows the section choice kept for this course.
		assertTrue(app.tap("Algorithms"));
		assertShows(app, "Sorting", "Exercises");

		// search finds files inside folders too
		assertTrue(app.type("Search in this course", "series"));
		assertShows(app, "Series 1");
		assertNotShown(app, "Sorting");
		assertTrue(app.type("Search in this course", "nothing like this"));
		assertShows(app, "No match found");
	}

	@Test
	public void fileDownloadedOpenedSharedFavouredAndPrinted() throws Exception {
		// The file is written before the server is started again, so the download of "sorting.pdf"
		// returns these bytes.
		Files.writeString(server.file("sorting.pdf").toPath(), "%PDF-1.4 sorting");
		server.start(DATA);
		AppDriver app = openCourse("All sections");

		assertTrue(app.tap("Sorting"));
		// The download request carries the resource URL, URL-encoded, as `file_path`.
		assertTrue(server.calls().contains("raw-moodle?action=download_file&file_path=https%3A%2F%2Flms.example%2Ffiles%2Fsorting.pdf"));
		Intent open = app.outside().get(app.outside().size() - 1);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The file is opened through the app's content provider authority, with the MIME type
		// taken from the "pdf" extension.
		assertEquals("org.valrivik.pchepvs.moodle_files_provider", open.getData().getAuthority());
		assertEquals("application/pdf", open.getType());
		assertEquals(1, tracked("t-sorting"));

		// opened again from its local copy
		assertTrue(app.tap("Sorting"));
		// The second opening uses the local copy: still one raw-moodle request in total, but the
		// tracking count goes up to 2.
		assertEquals(1, server.calls().stream().filter(c -> c.startsWith("raw-moodle")).count());
		assertEquals(2, tracked("t-sorting"));

		// "⋮" opens the resource's pop-up menu, and `tapInPopup` picks an entry in it.
		assertTrue(app.tap("⋮"));
		tapInPopup(app, "Add to favourites");
		assertTrue(app.tap("Show favourites only"));
		assertShows(app, "Showing favourites only", "Sorting");
		assertNotShown(app, "Visualiser");

		assertTrue(app.tap("⋮"));
		tapInPopup(app, "Share");
		Intent share = app.outside().get(app.outside().size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());

		assertTrue(app.tap("⋮"));
		tapInPopup(app, "Print");
		assertTrue(server.calls().contains("moodle.printFile"));
		// the print settings open on the document made from the file (behind the print service's sign-in)
		Intent config = app.started().stream().map(Activity::getIntent)
				.filter(in -> PrintConfigFragment.class.equals(in.getSerializableExtra("FRAGMENT_CLASS_KEY"))).findFirst().orElseThrow();
		Bundle args = config.getBundleExtra("FRAGMENT_ARGS_KEY");
		assertEquals(1001L, args.getLong("FILE_ID"));
		assertEquals("sorting.pdf", args.getString("FILE_NAME"));
		// The print document is named after the resource name plus its extension: "Sorting" +
		// ".pdf".
		assertEquals("Sorting.pdf", server.store().section("cloudprint").getAsJsonArray("documents").get(0).getAsJsonObject().get("name").getAsString());
	}

	@Test
	public void assignmentsAndGradesFromCourseUri() throws Exception {
		Files.writeString(server.file("hw1.txt").toPath(), "answers");
		server.start(DATA);
		AppDriver app = server.launchAsReturningUser();
		// The course URI opens `MoodleCourseMainActivity` directly, without the moodle home.
		app.openUrl("pchepvs://moodle.plugin.valrivik.org/course?id=algo");
		assertEquals(MoodleCourseMainActivity.class, app.current().getClass());

		assertTrue(app.tap("Assignments"));
		// Homework 1 was due 3 days ago; Homework 2, due in 5 days, is listed under "Upcoming".
		assertShows(app, "Homework 1", "Upcoming", "Homework 2");
		// turning the device makes the course screen again on its tab
		app.rotate();
		assertShows(app, "Homework 1", "Upcoming", "Homework 2");
		assertTrue(app.tap("Homework 1"));
		// The attachment is shown as name plus extension: "hw1-answers" + ".txt".
		assertShows(app, "Homework 1", "5.5", "Prof. Turing", "hw1-answers.txt", "Submitted for grading");
		assertEquals(1, tracked("t-a1"));
		// the attachment is kept under its course
		assertTrue(app.tap("hw1-answers.txt"));
		// Attachments are saved under the local moodle path followed by the course id, here
		// "algo".
		assertTrue(new File(MoodleMainWorker.getLocalPath(app.current()) + "algo").isDirectory());
		assertTrue(app.tap("Prof. Turing"));
		assertEquals("https://lms.example/user/turing", app.lastOpened());

		app.openUrl("pchepvs://moodle.plugin.valrivik.org/course?id=algo");

		assertTrue(app.tap("Grades"));
		// The "globalGrade" row is labelled "Course total" rather than by its title "Total".
		assertShows(app, "Homework 1", "5.5", "Course total");
		assertTrue(app.tap("Homework 1"));
		assertShows(app, "Weight", "20 %", "Range", "1–6", "Feedback", "Well done");
	}

	@Test
	public void gradeAddedOnRefreshIsNotStyledAsTheCourseTotal() throws Exception {
		AppDriver app = server.launchAsReturningUser();
		app.openUrl("pchepvs://moodle.plugin.valrivik.org/course?id=algo");
		assertTrue(app.tap("Grades"));
		assertShows(app, "Homework 1", "Course total");
		// The new grade is added to the store after the first load, so only the refresh brings it
		// in.
		server.store().section("moodle").getAsJsonArray("courses").get(0).getAsJsonObject().getAsJsonArray("grades")
				.add(JsonParser.parseString("{\"title\": \"Lab report\", \"grade\": \"5.0\"}"));
		assertTrue(app.refresh());
		ArrayList<View> found = new ArrayList<>();
		app.current().getWindow().getDecorView().findViewsWithText(found, "Lab report", View.FIND_VIEWS_WITH_TEXT);
		// The first view found with this text is taken to be the grade row's title.
		TextView title = (TextView) found.get(0);
		// a row that showed the total before, reused for this grade, is plain again
		assertFalse("in capitals", title.isAllCaps());
		assertFalse("in bold", title.getTypeface() != null && title.getTypeface().isBold());
	}

	@Test
	public void forumDiscussionsNewDiscussionAndReply() {
		AppDriver app = openCourse("Week 2");
		assertTrue(app.tap("Questions"));
		// The discussion has no "children" in the data, so it shows "Replies: 0".
		assertShows(app, "Exam room?", "Started by Ada Student", "Replies: 0");
		assertEquals(1, tracked("t-forum"));

		assertTrue(app.tap("New discussion"));
		assertTrue(app.type("Subject", "Lab hours"));
		assertTrue(app.tap("Send"));
		// Sending with a subject but no message shows "Required" and does not send.
		assertShows(app, "Required");
		assertTrue(app.type("Message", "When is the lab open?"));
		assertTrue(app.tap("Send"));
		assertShows(app, "Lab hours", "Exam room?");

		assertTrue(app.tap("Exam room?"));
		assertEquals(1, tracked("t-d1"));
		assertShows(app, "Ada Student");
		assertTrue(app.tap("Reply"));
		assertTrue(app.type("Message", "Room B"));
		assertTrue(app.tap("Send"));
		JsonObject reply = server.store().section("moodle").getAsJsonArray("forums").get(0).getAsJsonObject()
				.getAsJsonArray("discussions").get(0).getAsJsonObject().getAsJsonObject("post")
				.getAsJsonArray("children").get(0).getAsJsonObject();
		// The reply is stored as the first child of the discussion's first post.
		assertEquals("Room B", reply.get("message").getAsString());
		// the thread is read again, the reply under its post
		assertShows(app, "Ada Student", "Guest");
	}

	@Test
	public void replyOnAnotherPostAfterDiscardingADraftOpensAnEmptyCard() {
		AppDriver app = openDiscussionWithReplies("""
				[{"postId": "p2", "date": 1700000100000, "subject": "Re: Exam room?", "message": "Room A, I think", "author": {"name": "Bob Student"}}]""");
		// The floating button opens an empty reply card before any Reply is tapped.
		assertTrue(app.tapId("forum_fab"));
		assertTrue(app.type("Message", "Room B"));
		// the cursor after the draft, where typing leaves it
		EditText message = app.current().findViewById(org.valrivik.plugin.moodle.R.id.moodle_new_post_message);
		// The cursor is moved to the end of the draft by hand, since `app.type` may not leave it
		// there.
		message.setSelection(message.length());
		// replying to Bob instead throws the draft away, once confirmed
		assertTrue(app.tap("Reply"));
		// A confirmation dialog comes first, and OK is what discards the draft.
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("OK"));
		assertNotShown(app, "Room B");
		assertEquals("", ((TextView) app.current().findViewById(org.valrivik.plugin.moodle.R.id.moodle_new_post_message)).getText().toString());
	}

	@Test
	public void replyCardComesAfterThePostsWholeThread() {
		AppDriver app = openDiscussionWithReplies("""
				[{"postId": "p2", "date": 1700000100000, "subject": "Re: Exam room?", "message": "Room A, I think", "author": {"name": "Bob Student"}, "children": [
				  {"postId": "p3", "date": 1700000200000, "subject": "Re: Exam room?", "message": "No, room C", "author": {"name": "Cleo Student"}, "children": [
				    {"postId": "p4", "date": 1700000300000, "subject": "Re: Exam room?", "message": "Are you sure?", "author": {"name": "Bob Student"}}]}]},
				 {"postId": "p5", "date": 1700000400000, "subject": "Re: Exam room?", "message": "Ask the teacher", "author": {"name": "Dan Student"}}]""");
		// Reply on Bob's post: the card goes below the replies to it and theirs, before the next thread
		assertTrue(app.tap("Reply"));
		assertTrue(app.type("Message", "Thanks"));
		List<String> shown = app.visibleTexts();
		// Indexes in `visibleTexts` follow the screen order: the card comes after p4 (the deepest
		// reply under p2) and before p5.
		assertTrue(shown.toString(), shown.indexOf("Are you sure?") < shown.indexOf("Thanks"));
		assertTrue(shown.toString(), shown.indexOf("Thanks") < shown.indexOf("Ask the teacher"));
	}

	@Test
	public void folderByDeepLinkAndOpenedFromCourse() {
		AppDriver app = openMoodle();
		app.openUrl("pchepvs://moodle.plugin.valrivik.org/showFolder?id=f-ex");
		assertEquals(MoodleFolderActivity.class, app.current().getClass());
		// The deep link shows the folder without opening the course.
		assertShows(app, "Exercises", "Series 1");
		app.back();

		assertTrue(app.tap("Algorithms"));
		assertTrue(app.tap("Exercises"));
		assertShows(app, "Exercises", "Series 1");
		// Opening the folder from the course counts one view of "t-ex"; the count is 1 after both
		// openings.
		assertEquals(1, tracked("t-ex"));
		app.back();

		// a link opens outside the app
		toolbar(app).performClick();
		app.settle();
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("All sections"));
		assertTrue(app.tap("Visualiser"));
		// A url resource opens outside the app, and its tracking count goes up.
		assertEquals("https://visual.example/sort", app.lastOpened());
		assertEquals(1, tracked("t-vis"));
	}

	@Test
	public void homeTabsKeptSettingsAndStaleFiles() throws Exception {
		Files.writeString(server.file("series1.txt").toPath(), "series");
		// Only series1 gets "lastModifiedInDays", so the server has a newer copy than the one
		// downloaded.
		server.start(DATA.replace("\"data\": \"series1.txt\"", "\"data\": \"series1.txt\", \"lastModifiedInDays\": 1"));
		AppDriver app = openMoodle();
		assertTrue(app.tap("Calendar"));
		// The Calendar tab fetches the schedule from the server.
		assertTrue(server.calls().contains("isacademia.getSchedule2"));
		assertTrue(app.tap("Settings"));
		assertShows(app, "Downloaded files: 0 B", "Always download new versions of files");

		// a newer file on the server is downloaded again only when the setting asks for it
		app.openUrl("pchepvs://moodle.plugin.valrivik.org/showFolder?id=f-ex");
		assertTrue(app.tap("Series 1"));
		assertTrue(app.tap("Series 1"));
		// Two taps, one download: with the setting off, the local copy is used even though the
		// server's copy is newer.
		assertEquals(1, server.calls().stream().filter(c -> c.startsWith("raw-moodle")).count());
		app.back();
		// 6 B is the size of the stored file, "series" being 6 bytes.
		assertShows(app, "Downloaded files: 6 B");
		assertTrue(app.tap("Always download new versions of files"));
		app.openUrl("pchepvs://moodle.plugin.valrivik.org/showFolder?id=f-ex");
		assertTrue(app.tap("Series 1"));
		// With the setting on, the next opening downloads the file again, so there are 2
		// raw-moodle requests.
		assertEquals(2, server.calls().stream().filter(c -> c.startsWith("raw-moodle")).count());
		app.back();

		// the settings tab is kept, also when the screen is made again, and clearing asks first
		assertShows(app, "Downloaded files: 6 B");
		app.rotate();
		assertShows(app, "Downloaded files: 6 B");
		app.current().findViewById(org.valrivik.plugin.moodle.R.id.moodle_2_storage_clear).performClick();
		app.settle();
		// Clearing asks first in a dialog, and "Delete" in it removes the files, bringing the size
		// back to 0 B.
		assertNotNull(app.shownDialog());
		assertTrue(app.tap("Delete"));
		assertShows(app, "Downloaded files: 0 B");
	}

	@Test
	public void filesVariantHidesSettingsAssignmentsGradesAndFolderCounts() {
		AppDriver app = server.launchAsReturningUser();
		// The "files" variant keeps Courses and Calendar but has no Settings tab, and its course
		// screen has no Assignments or Grades tabs.
		app.openUrl("pchepvs://moodle.plugin.valrivik.org/files/main");
		assertShows(app, "Courses", "Calendar", "Algorithms");
		assertNotShown(app, "Settings");
		assertTrue(app.tap("Algorithms"));
		assertShows(app, "Exercises");
		assertNotShown(app, "Assignments");
		assertNotShown(app, "Grades");
		// The variant leaves the folder count empty, while the main variant shows "1", the one
		// file in Exercises.
		assertEquals("", ((TextView) app.current().findViewById(org.valrivik.plugin.moodle.R.id.moodle_2_resource_folder_count)).getText().toString());
		app.openUrl(MAIN);
		assertTrue(app.tap("Algorithms"));
		assertShows(app, "Files", "Assignments", "Grades");
		assertEquals("1", ((TextView) app.current().findViewById(org.valrivik.plugin.moodle.R.id.moodle_2_resource_folder_count)).getText().toString());
	}

	/** The moodle home, then the course, in the section chosen. */
	private AppDriver openCourse(String section) {
		// The section picker is opened from the toolbar, and `section` must be one of its entries,
		// such as "Week 2" or "All sections".
		AppDriver app = openMoodle();
		assertTrue(app.tap("Algorithms"));
		toolbar(app).performClick();
		app.settle();
		assertNotNull(app.shownDialog());
		assertTrue(app.tap(section));
		return app;
	}

	/** The discussion "Exam room?" opened, its first post answered by these replies (as in the data file). */
	private AppDriver openDiscussionWithReplies(String replies) {
		// The replies are written into the store before anything is opened, so the first load of
		// the thread already has them.
		server.store().section("moodle").getAsJsonArray("forums").get(0).getAsJsonObject()
				.getAsJsonArray("discussions").get(0).getAsJsonObject().getAsJsonObject("post")
				.add("children", JsonParser.parseString(replies));
		AppDriver app = openCourse("Week 2");
		assertTrue(app.tap("Questions"));
		assertTrue(app.tap("Exam room?"));
		return app;
	}

	private static void tapInPopup(AppDriver app, String text) {
		// Takes the latest pop-up window that Robolectric recorded; it must still be showing.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("no pop-up menu", popup != null && popup.isShowing());
		ListView menu = AppDriver.find(popup.getContentView(), ListView.class);
		for (int i = 0; i < menu.getChildCount(); i++) {
			ArrayList<View> found = new ArrayList<>();
			// `FIND_VIEWS_WITH_TEXT` matches a substring regardless of case, so the first row
			// containing `text` is clicked.
			menu.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				menu.performItemClick(menu.getChildAt(i), i, 0);
				app.settle();
				return;
			}
		}
		throw new AssertionError("no " + text + " in the pop-up menu");
	}

	private static boolean logged(String text) {
		// Substring search over all messages in the Robolectric log, which is where the analytics
		// lines are checked.
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
	}

	private int tracked(String trackingId) {
		JsonObject tracking = server.store().section("moodle").getAsJsonObject("tracking");
		// Returns 0 when the store has no "tracking" object yet, or no entry for this id.
		return tracking != null && tracking.has(trackingId) ? tracking.get(trackingId).getAsInt() : 0;
	}

	private static MaterialToolbar toolbar(AppDriver app) {
		// The first `MaterialToolbar` in the activity's view tree; clicking it opens the list or
		// section picker.
		return AppDriver.find(app.current().getWindow().getDecorView(), MaterialToolbar.class);
	}
}
