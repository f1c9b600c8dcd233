/*
 * Declares a single integer constant, _all, fixed at zero.
 */
package org.valrivik.plugin.chat;

public class BR {
  public static final int _all = 0;
}
