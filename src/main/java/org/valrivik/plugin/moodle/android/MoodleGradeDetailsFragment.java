/*
 * Reads the grade from the fragment arguments, shows its title in the action bar and builds a
 * vertical list of cards inside a scroll view, one card per non-null field. The card is the only
 * view that is inflated; the list and scroll view are made in code.
 */
package org.valrivik.plugin.moodle.android;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.plugin.moodle.R;
import org.valrivik.plugin.moodle.thrift.MoodleGrade2;

/**
 * Details of one grade item: the grade, and its weight, range, contribution to the course total and
 * feedback where the server gives them, one grade card each. No server call.
 */
public class MoodleGradeDetailsFragment extends ValriVikFragment {

    private MoodleGrade2 grade;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry the grade under ARG_GRADE_KEY, because onCreateView
        // dereferences it.
        grade = CastUtils.getParcelable(getArguments(), "ARG_GRADE_KEY", MoodleGrade2.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        safeCallOnParent(ValriVikActivity.class, activity -> activity.getSupportActionBar().setTitle(grade.title));

        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // Cards appear in this fixed order: grade, weight, range, contribution, feedback.
        addRow(inflater, list, R.string.moodle_grade_grade, grade.grade);
        addRow(inflater, list, R.string.moodle_grade_weight, grade.weight);
        addRow(inflater, list, R.string.moodle_grade_range, grade.range);
        addRow(inflater, list, R.string.moodle_grade_contribution, grade.courseContribution);
        // HTML feedback takes precedence over plain feedback when both are present. Compact mode
        // separates block elements with a single line break.
        addRow(inflater, list, R.string.moodle_grade_feedback, grade.feedbackHtml != null ? Html.fromHtml(grade.feedbackHtml, Html.FROM_HTML_MODE_COMPACT) : grade.feedback);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(list);
        return scrollView;
    }

    private static void addRow(LayoutInflater inflater, LinearLayout list, int label, CharSequence value) {
        // A missing value produces no card at all rather than an empty one.
        if (value == null) {
            return;
        }
        // The card is inflated with the list as parent for its layout params but not attached,
        // since addView attaches it below.
        View card = inflater.inflate(R.layout.moodle_2_grade_card, list, false);
        ((TextView) card.findViewById(R.id.moodle_2_grade_title)).setText(label);
        ((TextView) card.findViewById(R.id.moodle_2_grade_value)).setText(value);
        list.addView(card);
    }

    @Override
    protected String provideScreenName() {
        return "/moodle/grade/details";
    }
}
