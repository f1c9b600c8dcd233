package org.valrivik.plugin.survey.thrift;

/**
 * Standardized statuses for the Survey plugin.
 */
@SuppressWarnings("all")
public enum SurveyStatus {

  /**
   * Success.
   */
  OK(200),


  /**
   * The submission was rejected.
   */
  SUBMISSION_REJECTED(410);

  public final int value;

  private SurveyStatus(int value) {
    this.value = value;
  }

  /**
   * Maps a status code to its constant. Any code other than 200 or 410 yields null.
   */
  public static SurveyStatus findByValue(int value) {
    switch (value) {
      case 200:
        return OK;
      case 410:
        return SUBMISSION_REJECTED;
      default:
        return null;
    }
  }
}
