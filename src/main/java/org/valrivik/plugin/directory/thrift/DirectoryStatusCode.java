/*
 * Maps the directory status codes to their wire integers; findByValue reverses the mapping and
 * returns null for any unlisted number.
 */
package org.valrivik.plugin.directory.thrift;

/**
 * General status code for directory services.
 */
public enum DirectoryStatusCode {
  OK(200),
  STALE_PAGINATION_COOKIE(450),
  ;

  public final int value;

  private DirectoryStatusCode(int value) {
    this.value = value;
  }

  public static DirectoryStatusCode findByValue(int value) {
    switch (value) {
      case 200:
        return OK;
      case 450:
        return STALE_PAGINATION_COOKIE;
      default:
        return null;
    }
  }
}
