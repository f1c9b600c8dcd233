package org.valrivik.plugin.directory.thrift;

/**
 * DIRECTORY_RAW_PROFILE_ID and DIRECTORY_RAW_THUMBNAIL_ID are both "id", so they share a key.
 * Field names start with "#".
 */
public final class Constants {

  /**
   * Additional fields shown in directory entry lists.
   */
  public static final String DIRECTORY_FIELD_ADDRESS = "#ADDRESS";

  public static final String DIRECTORY_FIELD_EMAIL = "#EMAIL";

  public static final String DIRECTORY_FIELD_JOB = "#JOB";

  public static final String DIRECTORY_FIELD_PHONE = "#PHONE";

  public static final String DIRECTORY_FIELD_WEBSITE = "#WEBSITE";

  /**
   * Action fetching a thumbnail.
   */
  public static final String DIRECTORY_RAW_ACTION_GET_THUMBNAIL = "get_thumbnail";

  /**
   * Key of the {@code action} parameter.
   */
  public static final String DIRECTORY_RAW_ACTION_KEY = "action";

  /**
   * Profile ID.
   */
  public static final String DIRECTORY_RAW_PROFILE_ID = "id";

  /**
   * Size of the thumbnail.
   */
  public static final String DIRECTORY_RAW_SIZE = "size";

  /**
   * Thumbnail ID.
   */
  public static final String DIRECTORY_RAW_THUMBNAIL_ID = "id";

  /**
   * Sizes of thumbnail.
   */
  public static final String DIRECTORY_THUMBNAIL_SIZE_FULL = "FULL";

  public static final String DIRECTORY_THUMBNAIL_SIZE_LARGE = "LARGE";

  public static final String DIRECTORY_THUMBNAIL_SIZE_SMALL = "SMALL";

  /**
   * The private constructor means the class only holds constants.
   */
  private Constants() {
  }
}
