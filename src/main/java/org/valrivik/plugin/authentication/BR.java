/*
 * Holds a single int constant, _all, whose value is zero.
 */
package org.valrivik.plugin.authentication;

public class BR {
    public static final int _all = 0;
}
