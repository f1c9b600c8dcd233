/*
 * Drives the survey plugin through AppDriver. Before each test the server rule is started on DATA.
 * Each test then opens the support link through the app's router as a returning user, taps and
 * types on the form, and checks both what the server's store recorded under "survey" and which
 * texts the screen shows. Answers are read back from the store per question id, with several
 * values joined by commas. The first form's Send button leads, through its next, to the "thanks"
 * form, whose dropdown also gets its options from the server.
 */
package org.valrivik.plugin.survey.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.valrivik.stubs.host.AppDriver;
import org.valrivik.stubs.host.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The survey form's jobs, from the support survey URI that the print help page links to, against
 * the stand-in server on the form below (a tall screen shows the whole form).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SurveyTest {
	/**
	 * The id parameter, once percent-decoded, is "{}", the id of the first form in DATA, so this
	 * link opens the "Contact us" form.
	 */
	private static final String URI = "pchepvs://survey.plugin.valrivik.org/support/showSurvey?id=%7B%7D";
	/**
	 * Topic is required and allows an "other" text, so the form's text fields run in this order:
	 * index 0 is that other text and index 1 is the message. The two dropdowns list serverOptions,
	 * not inline options.
	 */
	private static final String DATA = """
			{"survey": {"forms": [
			 {"id": "{}", "title": "Contact us", "description": "Tell us what went wrong.",
			  "questions": [
			   {"id": "topic", "title": "Topic", "type": "RADIO", "required": true, "allowOther": true,
			    "options": [{"id": "print", "value": "Printing"}, {"id": "app", "value": "The app"}]},
			   {"id": "message", "title": "Message", "subtitle": "A few words are enough", "type": "PARAGRAPH", "required": true},
			   {"id": "building", "title": "Building", "type": "DROPDOWN", "placeholder": "Pick a building",
			    "serverOptions": [{"id": "lib", "value": "Library"}, {"id": "main", "value": "Main building"}]},
			   {"id": "day", "title": "Day", "type": "DATE", "placeholder": "When did it happen?"},
			   {"id": "shot", "title": "Screenshot", "type": "FILE"}],
			  "buttons": [{"id": "send", "title": "Send", "alert": "Thank you, we will answer soon.", "next": "thanks"}]},
			 {"id": "thanks", "title": "Thanks", "description": "Your message was sent.", "buttons": [],
			  "questions": [{"id": "reach", "title": "Reach me", "type": "DROPDOWN", "placeholder": "Pick a way",
			    "serverOptions": [{"id": "mail", "value": "By e-mail"}, {"id": "phone", "value": "By phone"}]}]}]}}
			""";

	@Rule
	public StandInServer server = new StandInServer();

	/**
	 * JUnit applies the rule around this method, so the server object exists when start loads
	 * DATA. A test that edits the store does so after this and before open.
	 */
	@Before
	public void startServer() throws Exception {
		server.start(DATA);
	}

	private AppDriver open() {
		AppDriver app = server.launchAsReturningUser();
		app.openUrl(URI);
		// Fails the test at once if the router sent the link anywhere but SurveyMainActivity,
		// before any tap is tried.
		assertEquals(SurveyMainActivity.class, app.current().getClass());
		return app;
	}

	/** The text fields of the form, in order. */
	private static List<EditText> fields(View view, List<EditText> found) {
		// Walks the tree depth first, so indices follow layout order. An EditText is not searched
		// further, and hidden fields are counted too, unlike AppDriver's lookups of visible views.
		if (view instanceof EditText) {
			found.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				fields(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	/** Types into the form's n-th text field, as a user does (the field has the focus). */
	private static void type(AppDriver app, int n, String text) {
		// The list is built again on each call, so the index refers to the form as it stands after
		// the earlier steps.
		EditText field = fields(app.current().getWindow().getDecorView(), new ArrayList<>()).get(n);
		field.requestFocus();
		field.setText(text);
		// Settling lets the form react to the new text before the next step.
		app.settle();
	}

	private JsonObject submission(int i) {
		// Submissions are counted in arrival order. The call throws when there is no submissions
		// array, so the required-question test checks for its absence instead.
		return server.store().section("survey").getAsJsonArray("submissions").get(i).getAsJsonObject();
	}

	private static String answer(JsonObject submission, String question) {
		JsonArray values = submission.getAsJsonObject("answers").getAsJsonArray(question);
		// A question with no answer gives null; values ["a","b"] come back as "a,b".
		return values == null ? null : String.join(",", values.asList().stream().map(v -> v.getAsString()).toList());
	}

	@Test
	public void formOpensFromTheSupportLinkWithItsQuestions() {
		AppDriver app = open();
		// "Attach a file" is not in DATA, so the FILE question's button label comes from the app
		// itself.
		assertTrue(app.visibleTexts().containsAll(List.of("Contact us", "Tell us what went wrong.", "Topic", "Printing",
				"The app", "Message", "A few words are enough", "Building", "Pick a building", "Day", "When did it happen?",
				"Screenshot", "Attach a file", "Send")));
	}

	@Test
	public void answersAreSubmittedWithTheButtonAndTheReplyShown() {
		AppDriver app = open();
		assertTrue(app.tap("Printing"));
		type(app, 1, "The printer jams");
		assertTrue(app.tap("Send"));
		JsonObject sent = submission(0);
		assertEquals("send", sent.get("buttonId").getAsString());
		// Answers are stored as option ids: tapping "Printing" records "print".
		assertEquals("print", answer(sent, "topic"));
		assertEquals("The printer jams", answer(sent, "message"));
		// The alert text comes from the Send button, and the description comes from the "thanks"
		// form that the button's next opened.
		assertTrue(app.visibleTexts().contains("Thank you, we will answer soon."));
		assertTrue(app.visibleTexts().contains("Your message was sent."));
	}

	@Test
	public void otherTextReplacesTheChosenOption() {
		AppDriver app = open();
		assertTrue(app.tap("Printing"));
		// Index 0 is the topic's other field, so its text replaces the chosen "print" in the
		// stored answer.
		type(app, 0, "Wi-Fi");
		type(app, 1, "No connection");
		assertTrue(app.tap("Send"));
		assertEquals("Wi-Fi", answer(submission(0), "topic"));
	}

	@Test
	public void requiredQuestionsLeftEmptyComeBackWithTheirErrors() {
		AppDriver app = open();
		// Topic is left unanswered while the message is filled, so exactly one error is expected.
		type(app, 1, "Only a message");
		assertTrue(app.tap("Send"));
		// Nothing was submitted: the submissions entry is still absent.
		assertNull(server.store().section("survey").get("submissions"));
		assertEquals(1, app.visibleTexts().stream().filter("This question needs an answer."::equals).count());
		// the answer given stays
		assertEquals("Only a message", fields(app.current().getWindow().getDecorView(), new ArrayList<>()).get(1).getText().toString());
	}

	@Test
	public void dropdownOptionsAreFetchedFromTheServer() {
		AppDriver app = open();
		assertTrue(app.tap("Pick a building"));
		assertTrue(app.visibleTexts().containsAll(List.of("Library", "Main building")));
		assertTrue(app.tap("Library"));
		assertTrue(app.visibleTexts().contains("Library"));
		assertTrue(app.tap("Printing"));
		type(app, 1, "Jam");
		assertTrue(app.tap("Send"));
		assertEquals("lib", answer(submission(0), "building"));
		// the form reached by the button's next asks for its own question's options
		assertTrue(app.tap("OK"));
		assertTrue(app.tap("Pick a way"));
		assertTrue(app.visibleTexts().containsAll(List.of("By e-mail", "By phone")));
		assertTrue(app.tap("By phone"));
		assertTrue(app.visibleTexts().contains("By phone"));
	}

	@Test
	public void dropdownWhoseChoicesShareAnIdIsShown() {
		// Edits the store before the form opens: the building question gets inline options in
		// which "lib" appears twice. The form must still show its questions.
		JsonObject building = server.store().section("survey").getAsJsonArray("forms").get(0).getAsJsonObject()
				.getAsJsonArray("questions").get(2).getAsJsonObject();
		building.add("options", JsonParser.parseString("""
				[{"id": "lib", "value": "Library"}, {"id": "lib", "value": "Learning centre"}, {"id": "main", "value": "Main building"}]"""));
		AppDriver app = open();
		assertTrue(app.visibleTexts().containsAll(List.of("Topic", "Building", "Pick a building", "Day", "Send")));
	}

	@Test
	public void pickedDateIsKeptInItsFormat() {
		AppDriver app = open();
		assertTrue(app.tap("Choose…"));
		DatePickerDialog picker = (DatePickerDialog) app.shownDialog();
		// The month is zero-based, as in DatePicker, so 0 is January and the stored answer reads
		// 2025-01-31.
		picker.updateDate(2025, 0, 31);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		assertTrue(app.tap("Printing"));
		type(app, 1, "Jam");
		assertTrue(app.tap("Send"));
		assertEquals("2025-01-31", answer(submission(0), "day"));
	}

	@Test
	public void attachedFileIsUploadedAndAnswersItsQuestion() throws Exception {
		AppDriver app = open();
		assertTrue(app.tap("Attach a file"));
		// The last intent sent outside the app is the request for content, checked to be
		// ACTION_GET_CONTENT.
		Intent picker = app.outside().get(app.outside().size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "screen.txt");
		Files.writeString(file.toPath(), "what the screen showed");
		shadowOf(app.current()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		app.settle();
		// Checked before Send: attaching uploads the file at once, and the stored answer is its
		// file name.
		assertEquals("screen.txt", server.store().uploads("survey").get(0).fileName);
		assertTrue(app.visibleTexts().contains("screen.txt"));
		assertTrue(app.tap("Printing"));
		type(app, 1, "See the file");
		assertTrue(app.tap("Send"));
		assertEquals("screen.txt", answer(submission(0), "shot"));
	}
}
