/*
 * Data-binding resource id table with one entry, _all, set to 0.
 */
package org.valrivik.platform.android;

public class BR {
  public static final int _all = 0;
}
