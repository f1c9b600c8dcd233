package org.valrivik.plugin.survey.android.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.valrivik.plugin.survey.thrift.SurveyAnswer;

/**
 * The answers of the form shown, by question id, as the cells change them.
 */
public class GetFormResponseState {

    private final Map<String, SurveyAnswer> answers = new LinkedHashMap<>();

    public Map<String, SurveyAnswer> getAnswers() {
        return answers;
    }
}
