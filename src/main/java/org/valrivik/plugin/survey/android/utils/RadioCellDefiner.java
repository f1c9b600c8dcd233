/*
 * Binds one answer option of a survey question into a reused row holding text, an info icon, a
 * switch and a radio indicator. Every listener reads and writes the shared answer map through
 * getFormResponseState when it fires, not when the row is bound. A checkbox option adds or removes
 * its item id in the question's answer. A radio option replaces the answer with its own id and
 * broadcasts that id locally, so sibling rows of the same question uncheck themselves.
 */
package org.valrivik.plugin.survey.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.LocalBroadcastManager;
import org.valrivik.platform.android.core.ValriVikNotifPermissionHandlerFragment;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.PCSwitch;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.platform.android.utils.lambdas.QuadConsumer;
import org.valrivik.plugin.survey.R;
import org.valrivik.plugin.survey.thrift.SurveyAnswer;
import org.valrivik.plugin.survey.thrift.SurveyQuestionType;

public class RadioCellDefiner extends CellDefiner<SurveyElementTuple> {
    /**
     * Action of the local broadcast a picked radio row sends; the question id travels as the
     * intent category and the chosen item id under BROADCAST_ANSWER_KEY.
     */
    public static final String BROADCAST_RADIO = "org.valrivik.plugin.survey.BROADCAST_RADIO";
    public static final String BROADCAST_ANSWER_KEY = "ANSWER";

    public RadioCellDefiner(Context context, Supplier<GetFormResponseState> getFormResponseState,
                            QuadConsumer<String, String, String, String> openMoreInfo,
                            BiConsumer<SurveyElementTuple, Boolean> invalidateFormLayout,
                            Consumer<SurveyElementTuple> handleNotification, boolean showAllAnswerCheckboxes) {
        // The binder below is called once per id in this array with the matching child view; the
        // second lambda sets the click listener of the whole row.
        super(
                Baker.of(R.layout.survey_2_answer_radio),
                new int[]{R.id.survey_2_answer_radio_text, R.id.survey_2_answer_radio_info, R.id.survey_2_answer_radio_toggle, R.id.survey_2_answer_radio_indicator},
                (i, data, view) -> {
                    // Recomputed on each bind of each child: the first flag is true if any channel
                    // listed for the option is disabled, the second if the option needs critical
                    // alerts and that permission still has to be requested.
                    boolean notifChannelOff = data.getPushNotifChannel().stream().anyMatch(x -> !GlobalContext.areNotificationsAndChannelsEnabled(context, x));
                    boolean notifCriticalOff = data.getPushNotifCritical().shouldRequestCriticalPermission() && GlobalContext.shouldRequestEmergencyNotifPermission(context, true);
                    if (i == R.id.survey_2_answer_radio_text) {
                        TextView textView = (TextView) view;
                        textView.setText(data.getText());
                        textView.setTextColor(ContextCompat.getColor(context, data.getDisabled() ? R.color.darker_gray : R.color.primary_text_light));
                    } else if (i == R.id.survey_2_answer_radio_info) {
                        // The info icon shows only when the option has a more-info URL; a tap
                        // passes question id, option id, URL and text to openMoreInfo.
                        view.setVisibility(data.getMoreInfoUrl() == null ? View.GONE : View.VISIBLE);
                        view.setOnClickListener(x -> openMoreInfo.accept(data.getParentId(), data.getItemId(), data.getMoreInfoUrl(), data.getText()));
                        ThemeUtils.accentTintImage(context, (ImageView) view);
                    } else if (i == R.id.survey_2_answer_radio_toggle) {
                        // Views are reused across rows, so the switch is hidden and its listeners
                        // dropped first; clearing the checked listener keeps setChecked below from
                        // firing a former row's listener into another question's answer.
                        view.setVisibility(View.GONE);
                        CompoundButton compoundButton = ((CompoundButton) view);
                        compoundButton.setOnCheckedChangeListener(null);
                        view.setOnClickListener(null);

                        if (data.getItemType() == SurveyQuestionType.CHECKBOXES.value) {
                            view.setVisibility(showAllAnswerCheckboxes ? View.GONE : View.VISIBLE);
                            view.setEnabled(!data.getDisabled());

                            SurveyAnswer sa = getFormResponseState.get().getAnswers().get(data.getParentId());
                            // Checked only if the stored answer lists this option and none of its
                            // notification channels is off.
                            compoundButton.setChecked(sa != null && sa.answers.contains(data.getItemId()) && !notifChannelOff);

                            boolean notifCriticalOff2 = notifCriticalOff;
                            compoundButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                // The answer is read again at change time, since sibling rows may
                                // have altered it after this bind; the LinkedHashSet keeps stored
                                // order and ignores a duplicate add.
                                SurveyAnswer sa2 = getFormResponseState.get().getAnswers().get(data.getParentId());
                                Set<String> existingAnswers = sa2 == null ? new LinkedHashSet<>() : new LinkedHashSet<>(sa2.answers);

                                // Checking an option whose channels or critical permission are off
                                // goes to handleNotification and leaves the answer unchanged;
                                // unchecking, or a null handler, always records.
                                if ((notifChannelOff || notifCriticalOff2) && isChecked && handleNotification != null)
                                    handleNotification.accept(data);
                                else {
                                    if (isChecked)
                                        existingAnswers.add(data.getItemId());
                                    else
                                        existingAnswers.remove(data.getItemId());
                                    // A new SurveyAnswer replaces the old one: with [a, b] stored,
                                    // checking c gives [a, b, c] and unchecking a gives [b].
                                    getFormResponseState.get().getAnswers().put(data.getParentId(),
                                            new SurveyAnswer.Builder().answers(new ArrayList<>(existingAnswers)).build());

                                    invalidateFormLayout.accept(data, isChecked);
                                }
                            });
                        }
                    } else if (i == R.id.survey_2_answer_radio_indicator) {
                        view.setVisibility(View.GONE);
                        CompoundButton compoundButton = ((CompoundButton) view);
                        compoundButton.setOnCheckedChangeListener(null);
                        view.setOnClickListener(null);
                        // The tag holds the receiver this view registered for its last radio row;
                        // unregistering it stops a reused view from reacting to its former
                        // question.
                        BroadcastReceiver previous = (BroadcastReceiver) view.getTag();
                        if (previous != null) {
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(previous);
                            view.setTag(null);
                        }

                        if (data.getItemType() == SurveyQuestionType.RADIO.value) {
                            view.setVisibility(View.VISIBLE);
                            view.setEnabled(!data.getDisabled());

                            SurveyAnswer sa = getFormResponseState.get().getAnswers().get(data.getParentId());
                            // A radio also shows unchecked when a channel is off, or when critical
                            // permission is missing and the option's critical setting is anything
                            // but Attempt.
                            compoundButton.setChecked((sa != null && sa.answers.contains(data.getItemId()) && !notifChannelOff && !(notifCriticalOff && data.getPushNotifCritical() != ValriVikNotifPermissionHandlerFragment.PushNotifCritical.Attempt)));

                            view.setOnClickListener(x -> {
                                // A radio answer holds exactly one id, the tapped one, replacing
                                // any earlier choice.
                                getFormResponseState.get().getAnswers().put(data.getParentId(),
                                        new SurveyAnswer.Builder().answers(Collections.singletonList(data.getItemId())).build());
                                // Each receiver registered under this question id gets the
                                // broadcast, this row's own included, and sets its indicator to
                                // whether the id is its own option.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_RADIO).addCategory(data.getParentId()).putExtra(BROADCAST_ANSWER_KEY, data.getItemId()));
                                invalidateFormLayout.accept(data, true);
                            });

                            BroadcastReceiver receiver = (BroadcastReceiver) view.getTag();
                            if (receiver != null)
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);

                            receiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    boolean chosen = data.getItemId().equals(intent.getStringExtra(BROADCAST_ANSWER_KEY));
                                    // Posted to the view's queue so the check change runs on the
                                    // UI thread after the receiver returns.
                                    view.post(() -> compoundButton.setChecked(chosen));
                                }
                            };
                            view.setTag(receiver);

                            IntentFilter intentFilter = new IntentFilter(BROADCAST_RADIO);
                            // An intent matches a filter only if all its categories are in it, so
                            // only rows of the same question react.
                            intentFilter.addCategory(data.getParentId());
                            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
                        }
                    }
                },
                (def, view) -> view.setOnClickListener(def.getDisabled() ? null : x -> {
                    // A row tap flips the switch for checkbox options, running its checked
                    // listener, and clicks the indicator for radio options; disabled rows get no
                    // row listener.
                    if (def.getItemType() == SurveyQuestionType.CHECKBOXES.value) {
                        PCSwitch pcs = view.findViewById(R.id.survey_2_answer_radio_toggle);
                        pcs.setChecked(!pcs.isChecked());
                    } else if (def.getItemType() == SurveyQuestionType.RADIO.value) {
                        ((CompoundButton) view.findViewById(R.id.survey_2_answer_radio_indicator)).performClick();
                    }
                })
        );
    }
}
