/*
 * Binds a survey dropdown cell for choice questions. The card shows the texts of the selected
 * choices joined by commas, or the tuple's text as a placeholder. Tapping the card opens a dialog
 * listing a no-selection row followed by one radio row per choice. The radio rows use a
 * RadioCellDefiner built with the same state supplier, and the placeholder row stores an empty
 * answer. Both kinds of row call onSelect and dismiss the dialog, and the dismiss listener rebinds
 * the cell so it reads the state again.
 */
package org.valrivik.plugin.survey.android.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.PCAlertDialogBuilder;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.lambdas.QuadConsumer;
import org.valrivik.plugin.survey.R;
import org.valrivik.plugin.survey.thrift.SurveyAnswer;
import org.valrivik.plugin.survey.thrift.SurveyQuestionType;

public class DropdownCellDefiner extends CellDefiner<SurveyElementTuple> {
    /**
     * Kept as a field so showDropDown can hand the same supplier to RadioCellDefiner and to the
     * placeholder row.
     */
    private Supplier<GetFormResponseState> state;

    public DropdownCellDefiner(Context context, Supplier<GetFormResponseState> state,
                               QuadConsumer<String, String, String, String> sendUploadFileAction,
                               RecyclerView recyclerView,
                               @NonNull
                               Consumer<SurveyElementTuple> onSelect) {
        super(Baker.of(R.layout.survey_2_answer_dropdown));

        this.state = state;

        setMainCellViewBinder((tuple, view) -> {
            View title = view.findViewById(R.id.survey_2_answer_dropdown_title);
            // Visibility follows the tuple's flag, not whether a secondary text exists.
            title.setVisibility(tuple.getFlag() ? View.VISIBLE : View.GONE);
            ((TextView) title).setText(tuple.getSecondaryText());

            View card = view.findViewById(R.id.survey_2_answer_dropdown_card);
            // The triangle depends only on the disabled state, not on whether anything is
            // selected.
            view.findViewById(R.id.survey_2_answer_dropdown_triangle).setVisibility(
                    !tuple.getDisabled()
                            ? View.VISIBLE
                            : View.GONE
            );

            // A disabled card is grey and cannot be clicked, so it never opens the dialog.
            @ColorRes int bgId = tuple.getDisabled()
                    ? R.color.lighter_gray
                    : R.color.background_floating;

            ((CardView) card).setCardBackgroundColor(ContextCompat.getColor(context, bgId));
            card.setEnabled(!tuple.getDisabled());

            // The dismiss listener rebinds the cell at its current adapter position, so any answer
            // written while the dialog was open is displayed.
            card.setOnClickListener(v -> {
                // Listener called when the dialog is closed
                DialogInterface.OnDismissListener dismissListener = d -> {
                    recyclerView.getAdapter().notifyItemChanged(recyclerView.getChildAdapterPosition(view));
                };

                // The secondary text becomes the dialog title, and the tuple's text becomes the
                // placeholder row's label.
                showDropDown(context, tuple.getParentId(), tuple.getSecondaryText(), sendUploadFileAction,
                        dismissListener, tuple.getVector(), onSelect, tuple.getText());
            });

            // Show selected items from the state, in comma-separated list
            View answer = view.findViewById(R.id.survey_2_answer_dropdown_text);

            SurveyAnswer surveyAnswer = state.get().getAnswers().get(tuple.getParentId());

            // On duplicate choice ids the first choice is kept. A null choice text shows as empty.
            Map<String, String> choices = new HashMap<>();
            CollectionUtils.treatNullAsEmpty(tuple.getVector()).forEach(subTuple ->
                    choices.putIfAbsent(subTuple.getId(), subTuple.getText() == null ? "" : subTuple.getText()));

            // Stored ids that match no current choice are dropped, and the answer order is kept.
            // Answers ["b", "x"] with choices a and b display only b's text.
            List<String> selectedIds = (surveyAnswer == null)
                    ? new ArrayList<>()
                    : surveyAnswer.answers.stream()
                    .filter(choices::containsKey)
                    .collect(Collectors.toList());
            ((TextView) answer).setTypeface(null, selectedIds.isEmpty() ? Typeface.ITALIC : Typeface.NORMAL);

            // Texts are joined in answer order, so "Red" and "Blue" become "Red, Blue". With no
            // match the cell shows the tuple's text.
            String selectedItems = selectedIds.stream()
                    .map(choices::get)
                    .collect(Collectors.joining(", "));
            ((TextView) answer).setText(selectedIds.isEmpty() ? tuple.getText() : selectedItems);
        });
    }

    private void showDropDown(Context context, String parentId, String primaryText,
                              QuadConsumer<String, String, String, String> sendUploadFileAction,
                              DialogInterface.OnDismissListener dismissListener, Vector<SurveySubelementTuple> vector,
                              @NonNull
                              Consumer<SurveyElementTuple> onSelect,
                              String defaultText) {
        // A new list and dialog are built on every tap, so nothing carries over between openings.
        RecyclerView recyclerView = new RecyclerView(context);
        AlertDialog.Builder builder = new PCAlertDialogBuilder(context);

        MaterialToolbar toolbar = new MaterialToolbar(context);
        toolbar.setTitle(primaryText);

        builder.setView(recyclerView);
        builder.setCustomTitle(toolbar);

        // Fill the recycler view with elements of the dropdown
        RecyclerAdapter recyclerAdapter = new RecyclerAdapter<>();
        // Rows are matched to cell definers by getCellType, which must yield the types 15 and 0
        // registered below for these rows.
        recyclerAdapter.setViewTypeMapper((Function<SurveyElementTuple, Integer>) SurveyElementTuple::getCellType);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<SurveyElementTuple> choices = recyclerAdapter.getItems();
        // The placeholder row always comes first. Its last argument is true when any choice
        // submits on check, and false for a null vector, which leaves only this row.
        choices.add(SurveyElementTuple.forNoSelection(parentId, defaultText,
                vector != null && vector.stream().anyMatch(SurveySubelementTuple::getOnCheckedSubmit)));
        CollectionUtils.treatNullAsEmpty(vector).forEach(tuple -> {
            // Each choice becomes a row of type RADIO, keeping its id, text, url and
            // submit-on-check setting.
            choices.add(SurveyElementTuple.forAnswerRadio(parentId,
                    tuple.getId(), tuple.getText(), tuple.getUrl(), SurveyQuestionType.RADIO.value,
                    false, tuple.getOnCheckedSubmit(), null, null));
        });


        // The listener is set before create so the created dialog carries it. It therefore runs on
        // every way the dialog closes.
        builder.setOnDismissListener(dismissListener);

        // Create the dialog and use here
        AlertDialog dialog = builder.create();

        // Get the cell definer for RADIO
        recyclerAdapter.setCellDefinerForType(15,
                new RadioCellDefiner(context, state, sendUploadFileAction,
                        (tuple, cellId) -> {
                            // Close the dialog ...
                            onSelect.accept(tuple);
                            // The dialog is created before the definers so these lambdas can
                            // dismiss it. Dismissing triggers the rebind above.
                            dialog.dismiss();
                        },
                        null,
                        false));

        // Listener called when the placeholder element is clicked
        Consumer<SurveyElementTuple> noSelectionListener = tuple -> {
            // Choosing the placeholder stores an empty answer list rather than removing the key.
            // The cell shows that as no selection, since no ids match.
            state.get().getAnswers()
                    .put(parentId, new SurveyAnswer.Builder().answers(Collections.emptyList()).build());
            onSelect.accept(tuple);
            dialog.dismiss();
        };
        // Cell definer for the placeholder element
        recyclerAdapter.setCellDefinerForType(0, new CellDefiner<>(Baker.of(R.layout.survey_2_answer_radio),
                new int[]{ R.id.survey_2_answer_radio_text, R.id.survey_2_answer_radio_info,
                           R.id.survey_2_answer_radio_toggle, R.id.survey_2_answer_radio_indicator },
                (bindId, tuple, view) -> {
                    // The row gets the placeholder text in italics. Its radio is checked when
                    // there is no answer or an empty one, and its info and toggle views are
                    // hidden.
                    if (bindId == R.id.survey_2_answer_radio_text) {
                        // Set the placeholder text
                        ((TextView) view).setText(defaultText);
                        ((TextView) view).setTypeface(null, Typeface.ITALIC);
                    }
                    else if (bindId == R.id.survey_2_answer_radio_indicator) {
                        SurveyAnswer surveyAnswer = state.get().getAnswers().get(parentId);
                        // No answer or no selected answers
                        ((CompoundButton) view).setChecked(surveyAnswer == null
                                || surveyAnswer.answers.isEmpty());

                        // Tapping the radio itself has the same effect as choosing the
                        // placeholder: clear the answer, call onSelect and dismiss.
                        view.setOnClickListener(viewFromRadio -> {
                            // dismiss the dialog
                            noSelectionListener.accept(tuple);
                        });
                    }
                    else
                        // Hide everything that is not the placeholder text
                        view.setVisibility(View.GONE);
                },
                noSelectionListener));

        // The dialog is shown only after the adapter and both definers are set up.
        dialog.show();
    }

}
