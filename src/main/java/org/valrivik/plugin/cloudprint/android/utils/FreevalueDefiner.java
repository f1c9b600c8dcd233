package org.valrivik.plugin.cloudprint.android.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A number cell. Its text is both its title (localized) and its key in the saved configs; it is
 * shown when the available configs name it.
 */
public abstract class FreevalueDefiner {

    private final String text;
    private int value;

    protected FreevalueDefiner(String text, Map<String, String> defaultConfigs, int fallback) {
        this.text = text;
        String saved = defaultConfigs.get(text);
        int v;
        try {
            v = saved == null ? fallback : Integer.parseInt(saved);
        } catch (NumberFormatException e) {
            v = fallback;
        }
        this.value = v;
    }

    protected boolean isEnabled(Set<String> enabledConfigs) {
        return enabledConfigs.contains(text);
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }

    public ConfigChangeAction setValue(int value) {
        this.value = value;
        return ConfigChangeAction.NO_OP;
    }

    public List<ConfigParamTuple> getChildren() {
        return null;
    }
}
