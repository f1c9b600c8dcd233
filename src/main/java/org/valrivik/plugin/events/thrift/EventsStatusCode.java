/*
 * Maps status code 200 to OK; findByValue returns null for any other code.
 */
package org.valrivik.plugin.events.thrift;

public enum EventsStatusCode {
  OK(200);

  public final int value;

  EventsStatusCode(int value) {
    this.value = value;
  }

  public static EventsStatusCode findByValue(int value) {
    switch (value) {
      case 200: return OK;
      default: return null;
    }
  }
}
