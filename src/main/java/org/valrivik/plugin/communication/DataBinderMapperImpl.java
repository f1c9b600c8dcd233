package org.valrivik.plugin.communication;

/**
 * This module binds no layout itself: it is the platform module's empty mapper under this
 * module's name, which the app's mapper lists.
 */
public class DataBinderMapperImpl extends org.valrivik.platform.android.DataBinderMapperImpl {
}
