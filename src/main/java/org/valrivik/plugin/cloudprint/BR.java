/*
 * Declares one public constant, _all, whose value is zero.
 */
package org.valrivik.plugin.cloudprint;

public class BR {
    public final static int _all = 0;
}
