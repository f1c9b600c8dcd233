package org.valrivik.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
import org.valrivik.plugin.survey.thrift.SurveyStatus;
import org.valrivik.plugin.survey.thrift.SurveySubmissionRequest;
import org.valrivik.plugin.survey.thrift.SurveySubmissionResponse;
import org.valrivik.plugin.survey.thrift.SurveyTextInputType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the survey service, over the "survey" object of the data file: its "forms" (by id),
 * a question's server-side options ("serverOptions", filtered by the search text), submissions
 * (required questions left empty come back with their errors; else the submission is kept in
 * "submissions" and the button's alert, url and next form are answered) and file uploads (raw
 * "upload", answered with the file's name).
 */
public class SurveyStub extends PluginService {

    public SurveyStub() {
        super("survey");
        method("getForm", SurveyFormRequest.ADAPTER, SurveyFormResponse.ADAPTER, (ex, request) ->
                new SurveyFormResponse.Builder().status(SurveyStatus.OK).form(form(ex, request.formId, null, null)).build());
        method("getQuestionOptions", SurveyOptionsRequest.ADAPTER, SurveyOptionsResponse.ADAPTER, this::getQuestionOptions);
        method("submitForm", SurveySubmissionRequest.ADAPTER, SurveySubmissionResponse.ADAPTER, this::submitForm);
    }

    private JsonObject formData(Exchange ex, String formId) {
        JsonObject f = find(ex.store.section(pluginId()), "forms", "id", formId);
        if (f == null) {
            throw new HttpError(404);
        }
        return f;
    }

    private SurveyForm form(Exchange ex, String formId, Map<String, SurveyAnswer> answers, Map<String, String> errors) {
        JsonObject f = formData(ex, formId);
        String lang = ex.lang();
        List<SurveyQuestion> questions = new ArrayList<>();
        for (JsonObject q : objects(f, "questions")) {
            questions.add(new SurveyQuestion.Builder()
                    .id(str(q, "id"))
                    .title(text(q, "title", lang))
                    .subtitle(text(q, "subtitle", lang))
                    .type(SurveyQuestionType.valueOf(str(q, "type")))
                    .options(q.has("options") ? options(objects(q, "options"), lang, null) : null)
                    .placeholder(text(q, "placeholder", lang))
                    .disabled(bool(q, "disabled"))
                    .moreInfoUrl(str(q, "moreInfoUrl"))
                    .inputType(q.has("inputType") ? SurveyTextInputType.valueOf(str(q, "inputType")) : null)
                    .allowOther(bool(q, "allowOther"))
                    .build());
        }
        List<SurveyButton> buttons = new ArrayList<>();
        for (JsonObject b : objects(f, "buttons")) {
            buttons.add(new SurveyButton.Builder().id(str(b, "id")).title(text(b, "title", lang)).build());
        }
        return new SurveyForm.Builder()
                .id(formId)
                .title(text(f, "title", lang))
                .description(text(f, "description", lang))
                .questions(questions)
                .answers(answers)
                .errors(errors)
                .buttons(buttons)
                .build();
    }

    private static List<SurveyQuestionOption> options(List<JsonObject> data, String lang, String search) {
        List<SurveyQuestionOption> options = new ArrayList<>();
        for (JsonObject o : data) {
            String value = text(o, "value", lang);
            if (search == null || value.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) {
                options.add(new SurveyQuestionOption.Builder().id(str(o, "id")).value(value)
                        .moreInfoUrl(str(o, "moreInfoUrl")).onCheckedSubmit(bool(o, "onCheckedSubmit")).build());
            }
        }
        return options;
    }

    private SurveyOptionsResponse getQuestionOptions(Exchange ex, SurveyOptionsRequest request) {
        JsonObject q = find(formData(ex, request.formId), "questions", "id", request.questionId);
        return new SurveyOptionsResponse.Builder()
                .options(options(objects(q, "serverOptions"), ex.lang(), request.searchQuery))
                .build();
    }

    private SurveySubmissionResponse submitForm(Exchange ex, SurveySubmissionRequest request) {
        JsonObject f = formData(ex, request.formId);
        Map<String, String> errors = new LinkedHashMap<>();
        for (JsonObject q : objects(f, "questions")) {
            SurveyAnswer answer = request.answers.get(str(q, "id"));
            boolean empty = answer == null || answer.answers.stream().allMatch(a -> a == null || a.isEmpty());
            if (isTrue(q, "required") && empty) {
                errors.put(str(q, "id"), str(f, "requiredError", "This question needs an answer."));
            }
        }
        if (!errors.isEmpty()) {
            return new SurveySubmissionResponse.Builder().status(SurveyStatus.SUBMISSION_REJECTED)
                    .form(form(ex, request.formId, request.answers, errors)).build();
        }

        JsonObject submission = new JsonObject();
        submission.addProperty("formId", request.formId);
        submission.addProperty("buttonId", request.buttonId);
        submission.addProperty("user", ex.username());
        JsonObject answers = new JsonObject();
        for (Map.Entry<String, SurveyAnswer> e : request.answers.entrySet()) {
            com.google.gson.JsonArray values = new com.google.gson.JsonArray();
            e.getValue().answers.forEach(values::add);
            answers.add(e.getKey(), values);
        }
        submission.add("answers", answers);
        JsonObject d = ex.store.section(pluginId());
        if (!d.has("submissions")) {
            d.add("submissions", new com.google.gson.JsonArray());
        }
        d.getAsJsonArray("submissions").add(submission);

        JsonObject button = find(f, "buttons", "id", request.buttonId);
        String next = str(button, "next");
        return new SurveySubmissionResponse.Builder().status(SurveyStatus.OK)
                .alert(text(button, "alert", ex.lang()))
                .url(str(button, "url"))
                .form(next != null ? form(ex, next, null, null) : null)
                .build();
    }

    @Override
    public Reply raw(Exchange ex) throws IOException {
        if (!"upload".equals(ex.param("action")) || ex.files.isEmpty()) {
            return Reply.status(400);
        }
        formData(ex, ex.param("form_id"));
        Store.Upload upload = ex.files.get(0);
        ex.store.keepUpload(pluginId(), upload);
        return Reply.text("text/plain", upload.fileName);
    }
}
