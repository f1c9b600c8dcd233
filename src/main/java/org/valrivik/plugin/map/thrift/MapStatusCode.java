/*
 * Maps Thrift integer status values to enum constants; only 200 is defined, as OK.
 */
package org.valrivik.plugin.map.thrift;

public enum MapStatusCode {
  /**
   * Everything is okay.
   */
  OK(200),
  ;

  public final int value;

  private MapStatusCode(int value) {
    this.value = value;
  }

  /**
   * Any other value returns null.
   */
  public static MapStatusCode findByValue(int value) {
    switch (value) {
      case 200:
        return OK;
      default:
        return null;
    }
  }
}
