/*
 * Maps wire integers to status constants; findByValue returns OK for 200 and null for every other
 * value, which callers must check.
 */
package org.valrivik.plugin.transport.thrift;

@SuppressWarnings("all")
public enum TransportStatusCode {
  OK(200);

  public final int value;

  private TransportStatusCode(int value) {
    this.value = value;
  }

  public static TransportStatusCode findByValue(final int value) {
    switch (value) {
      case 200:
        return OK;
      default:
        return null;
    }
  }
}
