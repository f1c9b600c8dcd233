/*
 * Declares one public integer constant, _all, fixed at zero.
 */
package org.valrivik.plugin.directory;

public class BR {
	public static final int _all = 0;
}
