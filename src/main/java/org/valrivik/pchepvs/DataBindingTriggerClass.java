/*
 * Declares an empty public class with no fields or methods.
 */
package org.valrivik.pchepvs;

public class DataBindingTriggerClass {
}
