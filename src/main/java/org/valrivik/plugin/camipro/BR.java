/*
 * Declares one public static int constant, _all, set to zero.
 */
package org.valrivik.plugin.camipro;

public class BR {
    public static final int _all = 0;
}
