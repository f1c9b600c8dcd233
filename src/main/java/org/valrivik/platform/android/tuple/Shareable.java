/*
 * Carries a single URL string and has no behavior.
 */
package org.valrivik.platform.android.tuple;

public class Shareable {
    public String url;
}
