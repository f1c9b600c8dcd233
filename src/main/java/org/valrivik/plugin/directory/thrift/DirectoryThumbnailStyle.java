package org.valrivik.plugin.directory.thrift;

/**
 * How the search results show their thumbnails: round, square, or not at all.
 */
public enum DirectoryThumbnailStyle {
  CIRCLE(0),
  SQUARE(1),
  NONE(2),
  ;

  public final int value;

  private DirectoryThumbnailStyle(int value) {
    this.value = value;
  }

  public static DirectoryThumbnailStyle findByValue(int value) {
    switch (value) {
      case 0:
        return CIRCLE;
      case 1:
        return SQUARE;
      case 2:
        return NONE;
      default:
        return null;
    }
  }
}
