/*
 * Holds a single data-binding resource id, _all, set to 0.
 */
package org.valrivik.pchepvs;

public class BR {
  public static final int _all = 0;
}
