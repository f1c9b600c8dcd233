package org.valrivik.plugin.cloudprint.android.utils;

/**
 * What the config list must do after a cell's value changed: nothing, or add or remove the cell's
 * children just below it.
 */
public enum ConfigChangeAction {
    NO_OP,
    ADD_CHILDREN,
    REMOVE_CHILDREN
}
