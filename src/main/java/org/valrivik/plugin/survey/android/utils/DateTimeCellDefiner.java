/*
 * Binds survey cells for date, time and date-and-time questions. The cell shows the stored answer
 * in the user's format, lets the user clear it, and opens pickers that write the new answer into
 * the shared answer map, keyed by the tuple's parent id. Answers are stored as server-format
 * strings: "yyyy-MM-dd", "HH:mm:ss" or "yyyy-MM-dd HH:mm:ss". A date-and-time question opens a
 * date picker that chains into a time picker, and the time picker prefixes the chosen date. After
 * every change the adapter is told to rebind the cell, which reads the state again.
 */
package org.valrivik.plugin.survey.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DateFormatUtils;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.plugin.survey.R;
import org.valrivik.plugin.survey.thrift.SurveyAnswer;
import org.valrivik.plugin.survey.thrift.SurveyQuestionType;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * SurveyElementTuple definer for date, time and date & time input cells.
 */
public class DateTimeCellDefiner extends CellDefiner<SurveyElementTuple> {
    /**
     * Stored answers are written and parsed with exactly these patterns. A string in any other
     * layout makes the parse calls below throw DateTimeParseException.
     */
    private static final DateTimeFormatter SERVER_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter SERVER_TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");
    public static final DateTimeFormatter SERVER_DATE_AND_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The state supplier is called on every bind and click, so the cell always reflects the
     * current answer map rather than a copy taken at construction.
     */
    public DateTimeCellDefiner(Context context, Supplier<GetFormResponseState> state, RecyclerView recyclerView, Resources resources) {
        super(Baker.of(R.layout.survey_2_answer_dropdown));

        setMainCellViewBinder((tuple, mainCell) -> {
            View titleView = mainCell.findViewById(R.id.survey_2_answer_dropdown_title);
            // The title is the secondary text (the hint), shown when there is one.
            titleView.setVisibility(tuple.getSecondaryText() == null ? View.GONE : View.VISIBLE);
            ((TextView) titleView).setText(tuple.getSecondaryText());
            View answerView = mainCell.findViewById(R.id.survey_2_answer_dropdown_text);

            // A missing answer gives an empty list, which shows the italic placeholder and hides
            // the delete button. Only the first answer string is ever displayed or edited.
            SurveyAnswer surveyAnswer = state.get().getAnswers().get(tuple.getParentId());
            List<String> answers = (surveyAnswer == null) ? new ArrayList<>() : surveyAnswer.answers.stream().collect(Collectors.toList());
            ((TextView) answerView).setTypeface(null, answers.isEmpty() ? Typeface.ITALIC : Typeface.NORMAL);

            // The item type picks the parse. DATE parses as a date, TIME as a time, and every
            // other type as a date-and-time. The value is converted to epoch millis in the system
            // zone because DateFormatUtils takes millis. A time is anchored on today's date, so
            // only its clock part matters.
            String defaultText = resources.getString(R.string.survey_dropdown_noselection);
            ((TextView) answerView).setText(
                answers.isEmpty()
                    ? defaultText
                    : (tuple.getItemType() == SurveyQuestionType.DATE.value)
                        ? DateFormatUtils.formatDate(context,
                                LocalDate.parse(answers.get(0), SERVER_DATE_FORMAT)
                                .atStartOfDay()
                                .atZone(ZoneId.systemDefault())
                                .toInstant()
                                .toEpochMilli())
                        : (tuple.getItemType() == SurveyQuestionType.TIME.value)
                            ? DateFormatUtils.formatTime(context,
                                    LocalTime.parse(answers.get(0), SERVER_TIME_FORMAT)
                                    .atDate(LocalDate.now())
                                    .atZone(ZoneId.systemDefault())
                                    .toInstant()
                                    .toEpochMilli())
                            : DateFormatUtils.formatDateTime(context,
                                    LocalDateTime.parse(answers.get(0), SERVER_DATE_AND_TIME_FORMAT)
                                    .atZone(ZoneId.systemDefault())
                                    .toInstant()
                                    .toEpochMilli()
                    ));

            // The delete button appears only when there is an answer. The triangle appears only
            // when there is no answer and the cell is enabled.
            mainCell.findViewById(R.id.survey_answer_dropdown_delete).setVisibility(answers.isEmpty() ? View.GONE : View.VISIBLE);
            // The triangle on the right bottom is not shown if some answer was selected
            mainCell.findViewById(R.id.survey_2_answer_dropdown_triangle).setVisibility(
                    answers.isEmpty() && !tuple.getDisabled()
                            ? View.VISIBLE
                            : View.GONE
            );

            // Listener for removing choice
            mainCell.findViewById(R.id.survey_answer_dropdown_delete).setOnClickListener(v -> {
                // The answer is removed from the map rather than set to an empty list. The cell is
                // then rebound at its current adapter position, so it falls back to the
                // placeholder.
                state.get().getAnswers().remove(tuple.getParentId());
                recyclerView.getAdapter().notifyItemChanged(recyclerView.getChildAdapterPosition(mainCell));
            });

            // Subelement id to text, used here only as a tag lookup for MIN_DATE, MAX_DATE,
            // MIN_TIME and MAX_TIME. Collectors.toMap throws on duplicate ids or on a null text.
            Map<String, String> idToTextMap = CollectionUtils.treatNullAsEmpty(tuple.getVector()).stream()
                    .collect(Collectors.toMap(SurveySubelementTuple::getId, SurveySubelementTuple::getText));

            // Listener for selecting choice
            View card = mainCell.findViewById(R.id.survey_2_answer_dropdown_card);

            // A disabled card is grey, and because it is also disabled the click listener below
            // does not fire.
            @ColorRes int bgId = tuple.getDisabled()
                    ? R.color.lighter_gray
                    : R.color.background_floating;

            ((CardView) card).setCardBackgroundColor(ContextCompat.getColor(context, bgId));
            card.setEnabled(!tuple.getDisabled());

            card.setOnClickListener(v -> {
                // The answer list was captured at bind time, so the picker opens on the value
                // shown when the cell was last bound, or on now when it is empty.
                String value = answers.isEmpty()
                        ? null
                        : answers.get(0);

                // onSubmit only rebinds the cell. The pickers write the new answer into the state
                // themselves, before they call it.
                Runnable onSubmit = () -> {
                    recyclerView.getAdapter().notifyItemChanged(recyclerView.getChildAdapterPosition(mainCell));
                };
                // DATE opens a date-only picker and TIME opens a time picker with no date prefix.
                // Any other type opens a date picker that goes on to a time picker.
                if (tuple.getItemType() == SurveyQuestionType.DATE.value)
                    showDatePicker(context, tuple.getParentId(), state, onSubmit, value, false, idToTextMap);
                else if (tuple.getItemType() == SurveyQuestionType.TIME.value)
                    showTimePicker(context, tuple.getParentId(), state, onSubmit, value, null, idToTextMap);
                else
                    showDatePicker(context, tuple.getParentId(), state, onSubmit, value, true, idToTextMap);
            });
        });
    }

    /**
     * The picker opens on today when there is no value. Otherwise it opens on the date part of the
     * stored value, parsed with the pattern that matches hasTime.
     */
    static void showDatePicker(Context context, String key, Supplier<GetFormResponseState> state,
                               Runnable onSubmit, @Nullable String value, boolean hasTime,
                               Map<String, String> tags) {
        LocalDate now = LocalDate.now();
        DialogUtils.showDatePicker(context,
                value == null
                        ? now
                        : (hasTime
                            ? LocalDateTime.parse(value, SERVER_DATE_AND_TIME_FORMAT).toLocalDate()
                            : LocalDate.parse(value, SERVER_DATE_FORMAT)
                          ),
                   (localDate) -> {
                    // In date-and-time mode the old time part (the text after the space, for
                    // example "14:05:00") becomes the time picker's default, and the chosen date
                    // becomes its prefix. Nothing is stored until the time picker's callback runs.
                    if (hasTime) showTimePicker(context, key, state, onSubmit, value == null ? null : value.split(" ")[1],
                            localDate.format(SERVER_DATE_FORMAT), tags);
                    else {
                        // A date-only answer is stored as a one-element list holding the
                        // "yyyy-MM-dd" string.
                        state.get().getAnswers()
                                .put(key, new SurveyAnswer.Builder().answers(Collections.singletonList(localDate.format(SERVER_DATE_FORMAT))).build());
                        onSubmit.run();
                    }
                },
                getLongMillisFromStringDate(tags.get("MIN_DATE")),
                getLongMillisFromStringDate(tags.get("MAX_DATE")));
    }

    /**
     * Shows a time picker.
     * @param withDateTag indicates which string date to prefix the string time with
     * (formatted in "yyyy-MM-dd")
     */
    static void showTimePicker(@NonNull Context context, String key, Supplier<GetFormResponseState> state,
                               Runnable onSubmit, @Nullable String value, String withDateTag, Map<String, String> tags) {
        // The picker opens on the current time when there is no stored value, or else on the
        // parsed "HH:mm:ss" value.
        LocalTime defaultTime = (value == null)
                ? LocalTime.now()
                : LocalTime.parse(value, SERVER_TIME_FORMAT);

        DialogUtils.showTimePicker(
                        context,
                        defaultTime,
                        time -> {
                            // Zero-padded 24-hour "HH:mm:ss" strings sort in time order, so plain
                            // string comparison works against the tags: "09:30:00" < "14:00:00".
                            // This holds only if the tags use the same zero-padded layout.
                            String timeText = time.format(SERVER_TIME_FORMAT);
                            String minTime = tags.get("MIN_TIME");
                            String maxTime = tags.get("MAX_TIME");
                            // The locale comes from the application context, which must be a
                            // GlobalContext, or this cast throws.
                            Locale locale = ((GlobalContext) context.getApplicationContext()).getCurrentLocale();
                            DateTimeFormatter minMaxTimeFormat = DateTimeFormatter
                                    .ofLocalizedTime(FormatStyle.MEDIUM).withLocale(locale);

                            String dateNotOk = null;
                            // The tag strings are reformatted as localized medium-style times only
                            // for the message. If both checks fail, the max message wins because
                            // it is assigned last.
                            if (minTime != null && timeText.compareTo(minTime) < 0) {
                                minTime = minMaxTimeFormat.format(LocalTime.parse(minTime));
                                dateNotOk = context.getString(R.string.survey_time_before_min, minTime);
                            }
                            if (maxTime != null && timeText.compareTo(maxTime) > 0) {
                                maxTime = minMaxTimeFormat.format(LocalTime.parse(maxTime));
                                dateNotOk = context.getString(R.string.survey_time_after_max, maxTime);
                            }

                            // The toast explains the rejection, and the picker reopens with the
                            // original value and the same tags. The return keeps the out-of-range
                            // time from being saved.
                            if (dateNotOk != null) {
                                Toast.makeText(context, dateNotOk, Toast.LENGTH_LONG).show();
                                // Re-open the dialog
                                showTimePicker(context, key, state, onSubmit, value, withDateTag, tags);
                                return;
                            }

                            // When the picker was chained from the date picker, the stored answer
                            // becomes "yyyy-MM-dd HH:mm:ss"; otherwise it is the time alone.
                            String answer = (withDateTag == null)
                                    ? timeText
                                    : withDateTag + " " + timeText;
                            state.get().getAnswers()
                                    .put(key, new SurveyAnswer.Builder().answers(Collections.singletonList(answer)).build());
                            onSubmit.run();
                        });
    }

    /**
     * @param stringDate date (formatted as "yyyy-MM-dd") to convert.
     * @return the date at the start of the day, in the milliseconds in the epoch, from the string date.
     * null if the input is null
     */
    @Nullable
    private static Long getLongMillisFromStringDate(String stringDate) {
        // The result is midnight at the start of that date in the system zone, used as the date
        // picker's min or max bound. An absent tag gives null.
        return stringDate == null
                ? null
                : LocalDate.parse(stringDate, SERVER_DATE_FORMAT)
                    .atStartOfDay()
                    .atZone(ZoneId.systemDefault())
                    .toInstant()
                    .toEpochMilli();
    }
}
