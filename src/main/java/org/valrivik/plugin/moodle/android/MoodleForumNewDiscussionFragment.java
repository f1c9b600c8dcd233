/*
 * Form for a new forum discussion with a subject and a message. The send menu item validates both
 * fields and starts MoodleForumSubmissionFragment for a result. On RESULT_OK this screen finishes
 * with RESULT_OK, which makes MoodleForumDiscussionFragment reload its list. The back button is
 * intercepted so that non-empty input asks for confirmation before the screen closes with
 * RESULT_CANCELED.
 */
package org.valrivik.plugin.moodle.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.function.Consumer;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.ui.PCAlertDialogBuilder;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.plugin.moodle.R;

public class MoodleForumNewDiscussionFragment extends ValriVikFragment {

    /**
     * Read from the arguments under the discussion list's forum id key and forwarded as "EXTRA_ID"
     * on submission.
     */
    private String forumId;

    private View mainView;
    private InputMethodManager inputManager;

    /**
     * Links submitNewDiscussion's startGenericActivityForResult to the result handler registered
     * in onActivityCreated.
     */
    private static final String CREATEDISCUSSION_REQUESTID_KEY = "CREATEDISCUSSION_REQUESTID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // The arguments are dereferenced without a null check, so this fragment expects to be
        // started with a bundle, as createNewDiscussion in the discussion list does.
        forumId = arguments.getString(MoodleForumDiscussionFragment.EXTRAS_KEY_MOODLE_FORUM_ID);

        // Used by submitNewDiscussion to hide the keyboard before validation or submission.
        inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Back presses go through checkAndThenFinish; the activity is finished with
        // RESULT_CANCELED only from its callback, and the interceptor returns true.
        safeCallOnParent(ValriVikActivity.class, activity -> activity.setBackButtonInterceptor(() -> {
            checkAndThenFinish(() -> {
                Intent returnIntent = new Intent();
                activity.setResult(Activity.RESULT_CANCELED, returnIntent);
                activity.finish();
            });
            return true;
        }));

        // Lets the fragment take part in the options menu, which is where getOptionsMenuItems adds
        // the send item.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        safeCallOnParent(ValriVikActivity.class, activity -> {
            // Only a RESULT_OK from the submission screen closes this form, passing RESULT_OK back
            // to the discussion list; any other result keeps the form open with its text.
            activity.setupResultHandler(CREATEDISCUSSION_REQUESTID_KEY, (resultCode, returnData, data) -> {
                if (resultCode == Activity.RESULT_OK) {
                    Intent returnIntent = new Intent();
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                }
            });
            // Asks for the soft keyboard to be shown, together with the focus request on the
            // subject field in onCreateView.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.moodle_forum_new_discussion, container, false);
        safeCallOnParent(ValriVikActivity.class, activity -> {
            // Rebuilds the menu so the send item from getOptionsMenuItems appears with this
            // screen.
            activity.invalidateOptionsMenu();
            activity.getSupportActionBar().setTitle(getResources().getString(R.string.moodle_forum_new_discussion_toolbar));
        });
        ((TextInputEditText) mainView.findViewById(R.id.moodle_new_discussion_subject)).requestFocus();
        return mainView;
    }

    @Override
    protected String provideScreenName() {
        return "/moodle/sections/forum/creation";
    }

    private void submitNewDiscussion() {

        inputManager.hideSoftInputFromWindow(mainView.getWindowToken(), 0);

        TextInputEditText titleInput = mainView.findViewById(R.id.moodle_new_discussion_subject);
        TextInputEditText messageInput = mainView.findViewById(R.id.moodle_new_discussion_message);

        String titleText = titleInput.getText().toString();
        String messageText = messageInput.getText().toString();

        // Both fields are checked before any error is shown. A subject "Exam" with an empty
        // message marks only the message field and starts nothing.
        boolean titleIsEmpty = StringUtils.treatEmptyAsNull(titleText) == null;
        boolean messageIsEmpty = StringUtils.treatEmptyAsNull(messageText) == null;
        if (titleIsEmpty || messageIsEmpty) {
            showErrorOnInput(titleIsEmpty, messageIsEmpty);
        } else {
            // Bundle read by MoodleForumSubmissionFragment; EXTRA_IS_DISCUSSION true marks the
            // submission as a new discussion.
            Bundle args = new Bundle();
            args.putString("EXTRA_ID", forumId);
            args.putString("EXTRA_SUBJECT", titleText);
            args.putString("EXTRA_MESSAGE", messageText);
            args.putBoolean("EXTRA_IS_DISCUSSION", true);

            safeCallOnParent(ValriVikActivity.class, activity -> {
                activity.startGenericActivityForResult(MoodleForumSubmissionFragment.class, args, true, true, CREATEDISCUSSION_REQUESTID_KEY);
            });
        }
    }

    /**
     * Updates the error state of both fields on each failed submission.
     */
    private void showErrorOnInput(boolean subjectIsEmpty, boolean messageIsEmpty) {
        TextInputLayout titleInput = mainView.findViewById(R.id.moodle_new_discussion_subject_input_layout);
        TextInputLayout messageInput = mainView.findViewById(R.id.moodle_new_discussion_message_input_layout);
        // Passing false clears an error left from an earlier attempt on a field that is now
        // filled.
        titleInput.setErrorEnabled(subjectIsEmpty);
        messageInput.setErrorEnabled(messageIsEmpty);
        if (subjectIsEmpty) {
            titleInput.setError(getString(R.string.moodle_forum_input_required));
        }
        if (messageIsEmpty) {
            messageInput.setError(getString(R.string.moodle_forum_input_required));
        }
    }

    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        // Appends a send item to the menu items from the superclass; tapping it tracks the event
        // and runs submitNewDiscussion.
        List<Consumer<MenuItem>> items = super.getOptionsMenuItems();
        items.add(item -> {
            item.setIcon(R.drawable.sdk_send);
            item.setTitle(R.string.moodle_forum_submit);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            item.setOnMenuItemClickListener(menuItem -> {
                trackEvent("SendNewDiscussion", null);
                submitNewDiscussion();
                return true;
            });
        });
        return items;
    }

    /**
     * Runs finish at once when subject and message are both empty. Otherwise it shows a
     * confirmation dialog: yes runs finish, and no keeps the user on the form.
     */
    private void checkAndThenFinish(Runnable finish) {
        TextInputEditText titleInput = mainView.findViewById(R.id.moodle_new_discussion_subject);
        TextInputEditText messageInput = mainView.findViewById(R.id.moodle_new_discussion_message);

        String titleText = titleInput.getText().toString();
        String messageText = messageInput.getText().toString();

        if (StringUtils.treatEmptyAsNull(titleText) == null && StringUtils.treatEmptyAsNull(messageText) == null) {
            finish.run();
        } else {
            new PCAlertDialogBuilder(getContext())
                    .setMessage(getString(R.string.moodle_forum_discussion_alert_message))
                    .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> finish.run())
                    .setNegativeButton(android.R.string.no, (dialogInterface, i) -> {
                        // Do nothing
                    })
                    .show();
        }

    }
}
