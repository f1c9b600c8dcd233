/*
 * Declares one public integer constant, _all, whose value is zero.
 */
package org.valrivik.plugin.map;

public class BR {
	public static final int _all = 0;
}
