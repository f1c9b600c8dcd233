package org.valrivik.plugin.survey.thrift;

/**
 * Various supported survey question types.
 */
@SuppressWarnings("all")
public enum SurveyQuestionType {

  /**
   * A single line of text.
   */
  TEXT(20),


  /**
   * A paragraph of text.
   */
  PARAGRAPH(30),


  /**
   * Radio buttons.
   */
  RADIO(40),


  /**
   * Checkboxes.
   */
  CHECKBOXES(50),


  /**
   * Dropdown menu.
   */
  DROPDOWN(60),


  /**
   * Multi-selection.
   */
  MULTI_SELECTION(70),


  /**
   * Location field.
   */
  LOCATION(80),


  /**
   * Date field.
   */
  DATE(100),


  /**
   * Time field.
   */
  TIME(101),


  /**
   * Date-time field.
   */
  DATE_TIME(102),


  /**
   * Image or picture.
   */
  IMAGE(120),


  /**
   * Group.
   */
  GROUP(130),


  /**
   * Person.
   */
  PERSON(140),


  /**
   * A file.
   */
  FILE(150),


  /**
   * HTML code.
   */
  HTML(160),


  /**
   * Color.
   */
  COLOR(170),


  /**
   * Icon.
   */
  ICON(180);

  /**
   * Wire value sent over Thrift. It is not the ordinal and has gaps, so it must never be derived
   * from a constant's position.
   */
  public final int value;

  private SurveyQuestionType(int value) {
    this.value = value;
  }

  /**
   * Maps a wire value back to its constant. It returns null for any value not listed, so callers
   * must handle values this client does not know.
   */
  public static SurveyQuestionType findByValue(int value) {
    switch (value) {
      case 20:
        return TEXT;
      case 30:
        return PARAGRAPH;
      case 40:
        return RADIO;
      case 50:
        return CHECKBOXES;
      case 60:
        return DROPDOWN;
      case 70:
        return MULTI_SELECTION;
      case 80:
        return LOCATION;
      case 100:
        return DATE;
      case 101:
        return TIME;
      case 102:
        return DATE_TIME;
      case 120:
        return IMAGE;
      case 130:
        return GROUP;
      case 140:
        return PERSON;
      case 150:
        return FILE;
      case 160:
        return HTML;
      case 170:
        return COLOR;
      case 180:
        return ICON;
      default:
        return null;
    }
  }
}
