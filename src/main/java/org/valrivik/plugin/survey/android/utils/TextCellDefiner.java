/*
 * Binds a survey element tuple to a text-entry cell and writes what the user types into the shared
 * form response state. The binder set in the constructor runs on every bind and resets the field:
 * line count, input type, hint, enabled flag, and the initial text taken from the stored answer.
 * It also sets an autocomplete list, which is present only when the tuple has subelements and no
 * secondary text. While the field has focus, a TextListener records each edit into the answers map
 * under the parent id. For RADIO questions the listener broadcasts the typed answer, and a
 * receiver clears the text when a broadcast for the same question carries an option id.
 */
package org.valrivik.plugin.survey.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.valrivik.platform.android.core.LocalBroadcastManager;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.plugin.survey.R;
import org.valrivik.plugin.survey.thrift.SurveyAnswer;
import org.valrivik.plugin.survey.thrift.SurveyQuestionType;
import org.valrivik.plugin.survey.thrift.SurveyTextInputType;

import timber.log.Timber;

public class TextCellDefiner extends CellDefiner<SurveyElementTuple> {
    /**
     * Read through get() on every bind and every edit rather than cached, so each read sees
     * whatever state object the supplier returns at that moment.
     */
    private Supplier<GetFormResponseState> state;

    /**
     * @param responseStateSupplier Supplier for the state
     * @param onSelected Called if a text cell becomes selected
     */
    public TextCellDefiner(Context context, Consumer<SurveyElementTuple> onSelected, Supplier<GetFormResponseState> responseStateSupplier, Baker.Iface _service) {
        super(_service);
        this.state = responseStateSupplier;
        // Cell views are reused across binds, so each step below overwrites or detaches whatever
        // an earlier bind left on the view.
        setMainCellViewBinder(((data, cellView) -> {
            int cellType = data.getCellType();
            TextView textView = cellView.findViewById(R.id.survey_2_answer_text_input);

            // cell type 17 takes its line count from the tuple's amount
            int lines = (cellType == 17) ? data.getAmount() : 1;

            textView.setMinLines(lines);
            // A single-line field is capped at one line; any larger count is only a minimum, so
            // the field can grow.
            textView.setMaxLines((lines == 1) ? 1 : Integer.MAX_VALUE);

            int inputType = convertInputType(SurveyTextInputType.findByValue(data.getItemType()));
            // For example, three lines with a NUMBER item type give TYPE_TEXT_FLAG_MULTI_LINE |
            // TYPE_CLASS_NUMBER.
            textView.setInputType((lines > 1) ? InputType.TYPE_TEXT_FLAG_MULTI_LINE | inputType : inputType);
            textView.setEnabled(!data.getDisabled());

            // cell type 20 shows its hint on the surrounding input layout
            if (cellType == 20) {
                TextInputLayout inputLayout = cellView.findViewById(R.id.survey_2_answer_text_input_wrapper);
                inputLayout.setHint(data.getText());
            } else {
                textView.setHint((data.getText() != null) ? data.getText() : context.getString(R.string.survey_text_default_hint));
            }

            // Answers are keyed by the parent id; a missing entry becomes an empty list, so the
            // field starts blank.
            SurveyAnswer answer = state.get().getAnswers().get(data.getParentId());
            List<String> currentSelectedAnswers = (answer == null) ? new LinkedList<>() : new LinkedList<>(answer.answers);

            Set<String> options;
            // Options are the subelement ids, collected only when both secondary text and vector
            // are present. They are removed from the displayed answers so the field shows free
            // text, not a chosen option: stored ["opt1", "hello"] with options {opt1} shows
            // "hello".
            if (data.getSecondaryText() == null || data.getVector() == null) {
                options = new HashSet<>();
            } else {
                options = CollectionUtils.treatNullAsEmpty(data.getVector())
                        .stream()
                        .map(SurveySubelementTuple::getId)
                        .collect(Collectors.toSet());
                currentSelectedAnswers.removeAll(options);
            }

            // The watcher exists only while the field has focus, so the setText call below does
            // not write into the state while the field is unfocused. The listener is kept in the
            // cell view's tag so losing focus detaches that same instance.
            textView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    TextListener listener = new TextListener();
                    listener.setSelectedQuestion(data.getParentId(), data.getSecondaryText(), options, context);
                    textView.addTextChangedListener(listener);
                    cellView.setTag(listener);

                    onSelected.accept(data);
                } else {
                    TextListener listener = (TextListener) cellView.getTag();
                    if (listener != null) {
                        textView.removeTextChangedListener(listener);
                    }
                }
            });

            // The first remaining answer is shown; null clears text left over from an earlier
            // bind.
            textView.setText((currentSelectedAnswers.size() > 0) ? currentSelectedAnswers.get(0) : null);

            // A null adapter removes any list set by an earlier bind. The cast requires the
            // layout's text input to be a MaterialAutoCompleteTextView.
            ArrayAdapter<String> arrayAdapter = (data.getSecondaryText() == null && data.getVector() != null) ?
                    new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line,
                            CollectionUtils.treatNullAsEmpty(data.getVector())
                                    .stream()
                                    .map(SurveySubelementTuple::getText)
                                    .collect(Collectors.toList())) : null;
            ((MaterialAutoCompleteTextView) textView).setAdapter(arrayAdapter);

            // The text view's tag holds the receiver from the previous bind; unregistering it
            // stops a reused view from reacting to another question's broadcasts.
            BroadcastReceiver broadcastReceiver = (BroadcastReceiver) textView.getTag();
            if (broadcastReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
            }
            broadcastReceiver = SurveyQuestionType.RADIO.name().equals(data.getSecondaryText()) ? new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A receiver is created only for RADIO questions. Clearing focus runs first so
                    // the focus listener detaches the watcher; the following setText(null) then
                    // neither writes an empty answer nor broadcasts again.
                    final boolean removeAnswer = options.contains(intent.getStringExtra("ANSWER"));
                    if (removeAnswer) {
                        textView.post(() -> {
                            textView.clearFocus();
                            textView.setText(null);
                        });
                    }
                }
            } : null;

            if (broadcastReceiver != null) {
                IntentFilter filter = new IntentFilter("org.valrivik.plugin.survey.BROADCAST_RADIO");
                // Using the parent id as category limits delivery to broadcasts sent for the same
                // question.
                filter.addCategory(data.getParentId());

                LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
            }
            // Stored even when null, so the next bind finds nothing to unregister.
            textView.setTag(broadcastReceiver);
        }));
    }

    /**
     * Maps the survey input type to Android InputType flags; for example, DECIMAL gives
     * TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL.
     */
    private static int convertInputType(SurveyTextInputType type) {
        // A question without an input type (or with one this app does not know) takes plain text.
        if (type == null) {
            return InputType.TYPE_CLASS_TEXT;
        }
        switch (type) {
            case NUMBER: return InputType.TYPE_CLASS_NUMBER;
            case DECIMAL: return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            case PHONE: return InputType.TYPE_CLASS_PHONE;
            case PASSWORD: return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            case EMAIL: return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case URL: return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            case CAPITALIZE_CHARACTERS: return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            case CAPITALIZE_SENTENCES: return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            case CAPITALIZE_WORDS: return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            case CAPITALIZE_NOTHING: return InputType.TYPE_CLASS_TEXT;
        }
        // Reached only for an enum constant the switch does not list; it is logged and 0 is
        // returned.
        Timber.e(new RuntimeException("Unknown input type"));
        return 0;
    }

    /**
     * A new instance is created on each focus gain and holds the question id, type and option ids
     * captured at that bind.
     */
    private class TextListener implements TextWatcher {
        private String currentQuestionId;
        private String type;
        private Set<String> options;
        private Context context;
        public void setSelectedQuestion(String currentQuestionId, String type, Set<String> options, Context context) {
            this.currentQuestionId = currentQuestionId;
            this.type = type;
            this.options = options;
            this.context = context;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Selected option ids are kept, previous free text is dropped and the current text is
            // added. For example, stored ["a", "old"] with options {a, b} and typed "new" gives
            // {a, new}; the HashSet does not keep the order.
            if (SurveyQuestionType.CHECKBOXES.name().equals(type)) {
                SurveyAnswer answer = state.get().getAnswers().get(currentQuestionId);
                Set<String> currentSelectedAnswers = (answer == null) ?
                        new HashSet<>() :
                        new HashSet<>(answer.answers);
                currentSelectedAnswers.retainAll(options);

                if (s.length() > 0) {
                    currentSelectedAnswers.add(s.toString());
                }
                state.get().getAnswers().put(currentQuestionId, new SurveyAnswer.Builder()
                        .answers(new ArrayList<>(currentSelectedAnswers)).build());
            } else if (SurveyQuestionType.RADIO.name().equals(type)) {
                // The typed text replaces the whole answer, and the broadcast reaches every
                // receiver registered under this question id, including this cell's own. That
                // receiver clears the text only when it equals an option id.
                List<String> responsesList = s.length() > 0 ? Collections.singletonList(s.toString()) : Collections.emptyList();
                state.get().getAnswers().put(currentQuestionId, new SurveyAnswer.Builder().answers(responsesList).build());

                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("org.valrivik.plugin.survey.BROADCAST_RADIO")
                                .addCategory(currentQuestionId)
                                .putExtra("ANSWER", s.length() > 0 ? s.toString() : null));
            } else {
                // Any other type stores the text as a one-element list, or an empty list when the
                // field is empty.
                List<String> responsesList = s.length() == 0 ? Collections.emptyList() : Collections.singletonList(s.toString());

                state.get().getAnswers().put(currentQuestionId, new SurveyAnswer.Builder().answers(responsesList).build());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
