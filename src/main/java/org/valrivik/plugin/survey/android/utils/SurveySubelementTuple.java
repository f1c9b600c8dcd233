package org.valrivik.plugin.survey.android.utils;

import org.javatuples.Tuple;

/**
 * One item under a survey cell: an option (id, text, more-info url, whether checking it submits
 * the form), a suggestion, or a named limit of a date picker (id MIN_DATE, text "2025-01-31").
 */
public class SurveySubelementTuple extends Tuple {

    public SurveySubelementTuple(String id, String text, String url, boolean onCheckedSubmit) {
        super(new Object[] { id, text, url, onCheckedSubmit });
    }

    public String getId() {
        return (String) getValue(0);
    }

    public String getText() {
        return (String) getValue(1);
    }

    public String getUrl() {
        return (String) getValue(2);
    }

    public boolean getOnCheckedSubmit() {
        return (Boolean) getValue(3);
    }

    @Override
    public int getSize() {
        return 4;
    }
}
