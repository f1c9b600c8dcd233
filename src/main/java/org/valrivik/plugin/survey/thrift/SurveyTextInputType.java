package org.valrivik.plugin.survey.thrift;

/**
 * Keyboard and capitalization of a text answer.
 */
public enum SurveyTextInputType {
  /**
   * Whole numbers
   */
  NUMBER(1),

  /**
   * Decimal numbers
   */
  DECIMAL(2),

  /**
   * Phone number
   */
  PHONE(3),

  /**
   * Hidden text
   */
  PASSWORD(4),

  /**
   * Email address
   */
  EMAIL(5),

  /**
   * Web address
   */
  URL(6),

  /**
   * Text in capitals
   */
  CAPITALIZE_CHARACTERS(7),

  /**
   * Text, sentences capitalized
   */
  CAPITALIZE_SENTENCES(8),

  /**
   * Text, words capitalized
   */
  CAPITALIZE_WORDS(9),

  /**
   * Text as typed
   */
  CAPITALIZE_NOTHING(10);

  public final int value;

  private SurveyTextInputType(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static SurveyTextInputType findByValue(int value) {
    switch (value) {
      case 1:
        return NUMBER;
      case 2:
        return DECIMAL;
      case 3:
        return PHONE;
      case 4:
        return PASSWORD;
      case 5:
        return EMAIL;
      case 6:
        return URL;
      case 7:
        return CAPITALIZE_CHARACTERS;
      case 8:
        return CAPITALIZE_SENTENCES;
      case 9:
        return CAPITALIZE_WORDS;
      case 10:
        return CAPITALIZE_NOTHING;
      default:
        return null;
    }
  }
}
