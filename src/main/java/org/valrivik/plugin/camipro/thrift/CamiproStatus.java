/*
 * Names status 200 as OK; findByValue maps an int back to its constant and returns null for any
 * other value.
 */
package org.valrivik.plugin.camipro.thrift;

public enum CamiproStatus {
  /**
   * Server responded successfully
   */
  OK(200);

  public final int value;

  private CamiproStatus(int value) {
    this.value = value;
  }

  public static CamiproStatus findByValue(int value) {
    switch (value) {
      case 200:
        return OK;
      default:
        return null;
    }
  }
}
