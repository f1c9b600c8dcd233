/*
 * Holds a single constant, _all, equal to 0.
 */
package org.valrivik.plugin.food;

public class BR {
    public static final int _all = 0;
}
