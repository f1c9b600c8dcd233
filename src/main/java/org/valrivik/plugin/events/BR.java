/*
 * Holds a single integer constant, _all, whose value is zero.
 */
package org.valrivik.plugin.events;

public class BR {
	public static final int _all = 0;
}
