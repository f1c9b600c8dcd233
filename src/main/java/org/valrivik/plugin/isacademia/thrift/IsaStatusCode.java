/*
 * Maps the wire integer of a status code to its constant; only 200 is known.
 */
package org.valrivik.plugin.isacademia.thrift;

public enum IsaStatusCode {
  OK(200);

  public final int value;

  private IsaStatusCode(int value) {
    this.value = value;
  }

  public static IsaStatusCode findByValue(int value) {
    switch (value) {
      case 200:
        return OK;
      default:
        return null;
    }
  }
}
