/*
 * Enum of reply status codes, each tied to the integer sent on the wire.
 */
package org.valrivik.plugin.communication.thrift;

@SuppressWarnings("all")
public enum CommStatusCode {
  /**
   * Everything is ok.
   */
  OK(200);

  public final int value;

  private CommStatusCode(int value) { this.value = value; }

  /**
   * Returns null for unrecognised values.
   */
  public static CommStatusCode findByValue(int value) {
    switch(value) {
      case 200:
        return OK;
      default:
        return null;
    }
  }
}
