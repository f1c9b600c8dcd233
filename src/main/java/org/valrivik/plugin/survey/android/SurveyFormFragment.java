/*
 * Shows a survey form as a flat list of RecyclerView cells and sends the user's answers back to
 * the survey service. The form id comes from the "id" query parameter of the URI argument. The
 * form is loaded when the fragment resumes without one. show() turns the form into
 * SurveyElementTuple cells, and per-type cell definers render the cells and write answers into the
 * shared GetFormResponseState. Button cells submit those answers through the activity's generic
 * call, whose reply can replace the form, show an alert or open a url. Dropdown questions without
 * options fetch them separately, file questions pick a file and upload it, and every request
 * subscription is dropped on pause.
 */
package org.valrivik.plugin.survey.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;
import org.valrivik.platform.android.io.ObservableRawCall;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.plugin.survey.R;
import org.valrivik.plugin.survey.android.io.UploadFileCall;
import org.valrivik.plugin.survey.android.io.UploadFileRequest;
import org.valrivik.plugin.survey.android.utils.DateTimeCellDefiner;
import org.valrivik.plugin.survey.android.utils.DropdownCellDefiner;
import org.valrivik.plugin.survey.android.utils.GetFormResponseState;
import org.valrivik.plugin.survey.android.utils.RadioCellDefiner;
import org.valrivik.plugin.survey.android.utils.SurveyElementTuple;
import org.valrivik.plugin.survey.android.utils.SurveySubelementTuple;
import org.valrivik.plugin.survey.android.utils.TextCellDefiner;
import org.valrivik.plugin.survey.thrift.SurveyAnswer;
import org.valrivik.plugin.survey.thrift.SurveyButton;
import org.valrivik.plugin.survey.thrift.SurveyForm;
import org.valrivik.plugin.survey.thrift.SurveyFormRequest;
import org.valrivik.plugin.survey.thrift.SurveyFormResponse;
import org.valrivik.plugin.survey.thrift.SurveyOptionsRequest;
import org.valrivik.plugin.survey.thrift.SurveyOptionsResponse;
import org.valrivik.plugin.survey.thrift.SurveyQuestion;
import org.valrivik.plugin.survey.thrift.SurveyQuestionOption;
import org.valrivik.plugin.survey.thrift.SurveyQuestionType;
import org.valrivik.plugin.survey.thrift.SurveyServiceClient;
import org.valrivik.plugin.survey.thrift.SurveySubmissionRequest;
import org.valrivik.plugin.survey.thrift.SurveySubmissionResponse;

import rx.subscriptions.CompositeSubscription;

/**
 * A survey form: loads the form the URI names (query "id"), lists its cells through
 * SurveyElementTuple and the cell definers, which keep the answers in a GetFormResponseState, and
 * submits them with a form button. The reply's alert is shown, its url opened, and its form
 * (errors, next page) shown in place.
 */
public class SurveyFormFragment extends ValriVikFragment {
    /**
     * Key linking performGenericCall in submit() to the reply handler registered in
     * onActivityCreated.
     */
    private static final String SUBMIT_REQUESTID_KEY = "SURVEY_SUBMIT_REQUESTID";
    /**
     * Key linking the file picker launched in pickFile() to the result handler that calls
     * upload().
     */
    private static final String FILEPICKER_REQUESTID_KEY = "SURVEY_FILEPICKER_REQUESTID";

    /**
     * View-type keys for the adapter; the values only need to differ from each other and match
     * what SurveyElementTuple.getCellType returns.
     */
    private static final int CELL_TYPE_FORM_DESCRIPTION = 10;
    private static final int CELL_TYPE_QUESTION_TITLE = 11;
    private static final int CELL_TYPE_QUESTION_SUBTITLE = 12;
    private static final int CELL_TYPE_QUESTION_ERROR = 13;
    private static final int CELL_TYPE_RADIO = 15;
    private static final int CELL_TYPE_DROPDOWN = 16;
    private static final int CELL_TYPE_TEXT = 17;
    private static final int CELL_TYPE_BUTTON = 22;
    private static final int CELL_TYPE_DATE_TIME = 23;
    private static final int CELL_TYPE_FILE = 25;

    /**
     * The answers the user has entered, shared with every cell definer through suppliers and read
     * in full by submit().
     */
    private final GetFormResponseState state = new GetFormResponseState();
    /**
     * Holds every live request subscription so that onPause and load() can drop them together.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /** Options fetched from the server, by question id, for the questions that ask for them. */
    private final Map<String, List<SurveyQuestionOption>> fetchedOptions = new HashMap<>();

    /**
     * Obtained through createOrGetWorker, which supplies the worker that both the direct calls
     * here and the submit call go through.
     */
    private SurveyWorker worker;
    private String formId;
    /**
     * Null until the first form arrives; onResume uses that to decide between a full load and
     * refetching options.
     */
    private SurveyForm form;
    /** The file question a picked file answers. */
    private String fileQuestionId;

    private RecyclerView recyclerView;
    private ColorfulSwipeRefreshLayout pullRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        worker = createOrGetWorker(this, SurveyWorker.class);
        Uri uri = CastUtils.getParcelable(getArguments(), ValriVikUriActivity.ARG_DATA_URI_KEY, Uri.class);
        // Stays null when the fragment was given no URI.
        formId = uri != null ? uri.getQueryParameter("id") : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        safeCallOnParent(ValriVikActivity.class, activity -> {
            // Registered once per activity creation; handles every submit reply made under
            // SUBMIT_REQUESTID_KEY, whichever button started it.
            activity.setupGenericCallHandler(SUBMIT_REQUESTID_KEY, new GenericCallHandler<SurveySubmissionResponse>() {
                @Override
                public void onResponse(Bundle arguments, SurveySubmissionResponse response) {
                    if (response.form != null) {
                        // Answers are cleared before showing the reply's form, so the putIfAbsent
                        // in show() takes that form's answers instead of keeping the old ones.
                        state.getAnswers().clear();
                        show(response.form);
                    }
                    if (response.alert != null) {
                        DialogUtils.alert(getContext(), null, response.alert, () -> { });
                    }
                    if (response.url != null) {
                        activity.openUrl(response.url);
                    }
                }
            });
            activity.setupResultHandler(FILEPICKER_REQUESTID_KEY, (resultCode, request, data) -> {
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    // Uses the question remembered by pickFile(), since the result arrives through
                    // the activity without saying which file cell asked.
                    upload(fileQuestionId, data.getData());
                }
            });
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getContext());
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(recyclerView);
        // Pull-to-refresh is turned off; the layout only shows the loading indicator, which is
        // linked to the call in load().
        pullRefreshLayout.setEnabled(false);

        RecyclerAdapter<SurveyElementTuple> adapter = new RecyclerAdapter<>();
        adapter.setViewTypeMapper(SurveyElementTuple::getCellType);
        adapter.setCellDefinerForType(CELL_TYPE_FORM_DESCRIPTION, textCell(Typeface.NORMAL, R.color.primary_text_light));
        adapter.setCellDefinerForType(CELL_TYPE_QUESTION_TITLE, textCell(Typeface.BOLD, R.color.primary_text_light));
        adapter.setCellDefinerForType(CELL_TYPE_QUESTION_SUBTITLE, textCell(Typeface.NORMAL, R.color.darker_gray));
        adapter.setCellDefinerForType(CELL_TYPE_QUESTION_ERROR, textCell(Typeface.BOLD, R.color.survey_error));
        adapter.setCellDefinerForType(CELL_TYPE_RADIO, new RadioCellDefiner(getContext(), () -> state,
                (questionId, answerId, url, text) -> openUrl(url),
                (tuple, checked) -> recyclerView.post(() -> adapter.notifyDataSetChanged()),
                null, false));
        adapter.setCellDefinerForType(CELL_TYPE_DROPDOWN, new DropdownCellDefiner(getContext(), () -> state,
                (questionId, answerId, url, text) -> openUrl(url), recyclerView, tuple -> { }));
        adapter.setCellDefinerForType(CELL_TYPE_TEXT, new TextCellDefiner(getContext(), tuple -> { }, () -> state,
                Baker.of(R.layout.survey_2_answer_text)));
        adapter.setCellDefinerForType(CELL_TYPE_DATE_TIME, new DateTimeCellDefiner(getContext(), () -> state, recyclerView, getResources()));
        adapter.setCellDefinerForType(CELL_TYPE_BUTTON, new CellDefiner<>(Baker.of(R.layout.survey_2_button), (tuple, view) -> {
            MaterialButton button = view.findViewById(R.id.survey_2_button);
            button.setText(tuple.getText());
            button.setOnClickListener(v -> submit(tuple.getItemId()));
        }));
        adapter.setCellDefinerForType(CELL_TYPE_FILE, new CellDefiner<>(Baker.of(R.layout.survey_2_button), (tuple, view) -> {
            MaterialButton button = view.findViewById(R.id.survey_2_button);
            // The file cell looks up its answer by the question id stored as the tuple's parent
            // id; after an upload, the first answer string becomes the button label.
            SurveyAnswer answer = state.getAnswers().get(tuple.getParentId());
            button.setText(answer != null && !answer.answers.isEmpty() ? answer.answers.get(0) : getString(R.string.survey_attach_file));
            button.setEnabled(!tuple.getDisabled());
            button.setOnClickListener(v -> pickFile(tuple.getParentId()));
        }));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setBackgroundResource(R.color.background);

        safeCallOnParent(ValriVikActivity.class, activity -> activity.getSupportActionBar().setTitle(R.string.survey_plugin_title));
        return pullRefreshLayout;
    }

    /**
     * Builds a plain text cell; the four text cell types differ only in typeface style and color
     * resource.
     */
    private CellDefiner<SurveyElementTuple> textCell(int style, int color) {
        return new CellDefiner<>(Baker.of(R.layout.survey_2_text), (tuple, view) -> {
            ((TextView) view).setText(tuple.getText());
            ((TextView) view).setTypeface(null, style);
            ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), color));
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a form, everything is loaded; otherwise only options whose fetch was marked but
        // never finished are requested again, since onPause dropped those subscriptions.
        if (form == null) {
            load();
        } else {
            // Iterates over a copy of the keys because fetchOptions and a quick emit can write to
            // the map during the loop.
            for (String questionId : new ArrayList<>(fetchedOptions.keySet())) {
                if (fetchedOptions.get(questionId) == null) {
                    fetchOptions(questionId);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        subscriptions.clear();
    }

    private void load() {
        // Clears first so a retry does not leave the previous call's subscriptions active next to
        // the new ones.
        subscriptions.clear();
        ObservableThriftCall<SurveyFormResponse> call = worker.methodCall(SurveyServiceClient.GetFormCall.class,
                new SurveyFormRequest.Builder().formId(formId).build());
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        subscriptions.add(call.subscribeToData(new RequestObserver<SurveyFormResponse>() {
            @Override
            public void onErrorRetry() {
                // The cache is invalidated before retrying, so the retry fetches anew rather than
                // replaying the failed result.
                call.invalidateCache();
                load();
            }

            @Override
            public void onEmit(SurveyFormResponse response) {
                if (response.form != null) {
                    show(response.form);
                }
            }
        }));
    }

    /**
     * Lists the form's cells: description, then each question's title, subtitle, error and answer
     * cells, then its buttons. The form's answers are kept, unless answered already here.
     */
    private void show(SurveyForm form) {
        // The form is stored before the cells are built, because fetchOptions and submit read
        // form.id later.
        this.form = form;
        safeCallOnParent(ValriVikActivity.class, activity -> activity.getSupportActionBar().setTitle(form.title));
        if (form.answers != null) {
            for (Map.Entry<String, SurveyAnswer> answer : form.answers.entrySet()) {
                // Answers already in the state win over the form's, so a relisting after an
                // options fetch keeps the user's edits.
                state.getAnswers().putIfAbsent(answer.getKey(), answer.getValue());
            }
        }

        List<SurveyElementTuple> cells = new ArrayList<>();
        if (form.description != null) {
            cells.add(SurveyElementTuple.forFormDescription(form.description));
        }
        for (SurveyQuestion q : form.questions) {
            cells.add(SurveyElementTuple.forQuestionTitle(q.id, q.title, q.moreInfoUrl));
            if (q.subtitle != null) {
                cells.add(SurveyElementTuple.forQuestionSubtitle(q.subtitle));
            }
            // An error cell appears only when the form carries a message for this question id,
            // placed right above the question's answer cells.
            if (form.errors != null && form.errors.get(q.id) != null) {
                cells.add(SurveyElementTuple.forQuestionError(form.errors.get(q.id)));
            }
            addAnswerCells(cells, q);
        }
        for (SurveyButton button : form.buttons) {
            // Buttons always come last; their ids reach submit() through the cell's item id.
            cells.add(SurveyElementTuple.forButton(button.id, button.title, null, 0, null, null, null));
        }

        // The adapter created in onCreateView is reused; only its items are replaced.
        RecyclerAdapter<SurveyElementTuple> adapter = (RecyclerAdapter<SurveyElementTuple>) recyclerView.getAdapter();
        adapter.setItems(cells);
        adapter.notifyDataSetChanged();
    }

    private void addAnswerCells(List<SurveyElementTuple> cells, SurveyQuestion q) {
        // Missing disabled and inputType values default to enabled and 0.
        boolean disabled = Boolean.TRUE.equals(q.disabled);
        int inputType = q.inputType != null ? q.inputType.value : 0;
        switch (q.type) {
            case TEXT:
                cells.add(SurveyElementTuple.forAnswerText(q.id, null, inputType, 1, subelements(q.options), false));
                break;
            case PARAGRAPH:
                cells.add(SurveyElementTuple.forAnswerText(q.id, null, inputType, 4, null, false));
                break;
            case RADIO:
            case CHECKBOXES:
                // One cell per option, so a question with 3 options adds 3 cells; absent options
                // add none.
                for (SurveyQuestionOption o : q.options != null ? q.options : new ArrayList<SurveyQuestionOption>()) {
                    cells.add(SurveyElementTuple.forAnswerRadio(q.id, o.id, o.value, o.moreInfoUrl, q.type.value,
                            disabled, false, o.permissionRequirements, o.requireEnabledNotifChannel));
                }
                if (Boolean.TRUE.equals(q.allowOther)) {
                    // Passes the question type's name as the tuple's second argument, which
                    // separates this extra text cell from a plain text answer.
                    cells.add(SurveyElementTuple.forAnswerText(q.id, q.type.name(), inputType, 1, subelements(q.options), false));
                }
                break;
            case DROPDOWN:
                // Options in the form take priority; otherwise the fetched ones are used, which
                // are null while a fetch is pending.
                List<SurveyQuestionOption> options = q.options != null ? q.options : fetchedOptions.get(q.id);
                // A null entry marks the fetch as started, so relisting does not ask again; when
                // the reply arrives it stores a list, empty if none was sent, and calls show(),
                // which then finds options.
                if (options == null && !fetchedOptions.containsKey(q.id)) {
                    fetchedOptions.put(q.id, null);
                    fetchOptions(q.id);
                }
                cells.add(SurveyElementTuple.forAnswerDropdown(q.id, q.placeholder != null ? q.placeholder
                        : getString(R.string.survey_dropdown_noselection), subelements(options), null, disabled, false));
                break;
            case DATE:
            case TIME:
            case DATE_TIME:
                cells.add(SurveyElementTuple.forAnswerDateTime(q.id, null, disabled, subelements(q.options), q.type.value, q.placeholder));
                break;
            case FILE:
                cells.add(SurveyElementTuple.forAnswerFile(q.id, null, disabled));
                break;
            default:
                break;
        }
    }

    private static Vector<SurveySubelementTuple> subelements(List<SurveyQuestionOption> options) {
        // Null stays null so cells can tell missing options apart from an empty list; a missing
        // onCheckedSubmit counts as false.
        if (options == null) {
            return null;
        }
        Vector<SurveySubelementTuple> vector = new Vector<>();
        for (SurveyQuestionOption o : options) {
            vector.add(new SurveySubelementTuple(o.id, o.value, o.moreInfoUrl, Boolean.TRUE.equals(o.onCheckedSubmit)));
        }
        return vector;
    }

    /** Asks the server for a question's options, then lists the form again with them. */
    private void fetchOptions(String questionId) {
        // Requires form to be set, which holds because only show() and onResume call this after a
        // form exists.
        ObservableThriftCall<SurveyOptionsResponse> call = worker.methodCall(SurveyServiceClient.GetQuestionOptionsCall.class,
                new SurveyOptionsRequest.Builder().formId(form.id).questionId(questionId).build());
        subscriptions.add(call.subscribeToData(new RequestObserver<SurveyOptionsResponse>() {
            @Override
            public void onEmit(SurveyOptionsResponse response) {
                // An absent option list is stored as empty, never null, so onResume does not
                // refetch a question that has been answered.
                fetchedOptions.put(questionId, response.options != null ? response.options : new ArrayList<SurveyQuestionOption>());
                show(form);
            }
        }));
    }

    private void submit(String buttonId) {
        SurveySubmissionRequest request = new SurveySubmissionRequest.Builder()
                .formId(form.id)
                .answers(new LinkedHashMap<>(state.getAnswers()))
                .buttonId(buttonId)
                .build();
        // Sent through the activity under SUBMIT_REQUESTID_KEY, so the reply reaches the handler
        // set up in onActivityCreated.
        safeCallOnParent(ValriVikActivity.class, activity -> activity.performGenericCall(SurveyWorker.class,
                SurveyServiceClient.SubmitFormCall.class, request, SUBMIT_REQUESTID_KEY, null));
    }

    private void pickFile(String questionId) {
        // Remembered for the picker result, which the handler in onActivityCreated passes to
        // upload().
        fileQuestionId = questionId;
        safeCallOnParent(ValriVikActivity.class, activity -> activity.startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), FILEPICKER_REQUESTID_KEY));
    }

    /** Uploads the picked file; what the server answers becomes the question's answer. */
    private void upload(String questionId, Uri uri) {
        // The file is sent with the form id and the uri under the part name "upload".
        ObservableRawCall<String> call = worker.methodCall(UploadFileCall.class, new UploadFileRequest(form.id, uri, "upload"));
        subscriptions.add(call.subscribeToData(new RequestObserver<String>() {
            @Override
            public void onEmit(String reply) {
                List<String> answer = new ArrayList<>();
                answer.add(reply);
                // The server's reply replaces any earlier answer to this question as a one-element
                // answer list, which the file cell then shows as its label.
                state.getAnswers().put(questionId, new SurveyAnswer.Builder().answers(answer).build());
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }));
    }

    private void openUrl(String url) {
        // Links with a null url are ignored.
        if (url != null) {
            safeCallOnParent(ValriVikActivity.class, activity -> activity.openUrl(url));
        }
    }

    @Override
    protected String provideScreenName() {
        // Fixed screen name reported for this fragment.
        return "/survey";
    }
}
