/*
 * Holds a single public static integer constant, _all, set to zero.
 */
package org.valrivik.plugin.dashboard;

public class BR
{
    public static final int _all = 0;
}
