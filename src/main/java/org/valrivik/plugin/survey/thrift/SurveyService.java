/*
 * Asynchronous contract for the survey backend: fetch a form, fetch a question's options, and
 * submit a filled-in form, with each result delivered through the given callback instead of a
 * return value.
 */
package org.valrivik.plugin.survey.thrift;

import com.microsoft.thrifty.service.ServiceMethodCallback;

@SuppressWarnings("all")
public interface SurveyService {
  void getForm(SurveyFormRequest request, ServiceMethodCallback<SurveyFormResponse> callback);

  /**
   * Returns the options of a question.
   */
  void getQuestionOptions(SurveyOptionsRequest request, ServiceMethodCallback<SurveyOptionsResponse> callback);

  /**
   * Submits a filled-in form.
   */
  void submitForm(SurveySubmissionRequest request, ServiceMethodCallback<SurveySubmissionResponse> callback);
}
