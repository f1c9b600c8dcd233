/*
 * Holds a single public integer constant, _all, set to zero.
 */
package org.valrivik.plugin.beacons;

public class BR {
    public static final int _all = 0;
}
