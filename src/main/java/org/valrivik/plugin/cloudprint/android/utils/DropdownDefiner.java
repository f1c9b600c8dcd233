/*
 * Base class for the config dropdowns. It reads the value type from the subclass's generic
 * argument and builds "SimpleName.value" strings. These strings are both the labels and the keys
 * looked up in enabledConfigs and defaultConfigs. Call take before apply, because apply reads the
 * default that take recorded.
 */
package org.valrivik.plugin.cloudprint.android.utils;

import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class DropdownDefiner<T> {

    public abstract List<String> getOptions();
    public abstract String getSelectedOption();
    public abstract ConfigChangeAction setSelectedIndex(int index);
    public abstract List<ConfigParamTuple> getChildren();

    protected Class<?> getType() {
        // The subclass must extend DropdownDefiner with a concrete type argument; otherwise one of
        // these casts fails.
        return (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    protected String toString(T value) {
        return getType().getSimpleName() + "." + value;
    }

    protected DefaultValueDetector<T> getDefaultValueDetector(Set<String> enabledConfigs, Map<String, String> defaultConfigs) {
        String type = getType().getSimpleName();
        // A missing map entry gives "Type.null", the same string that toString produces for a null
        // option.
        String defaultValue = type + "." + defaultConfigs.get(type);
        return new DefaultValueDetector<T>() {
            private T selection;
            @SafeVarargs
            @Override
            public final List<T> take(T... values) {
                return Arrays.stream(values).filter((v) -> {
                    String strv = DropdownDefiner.this.toString(v);
                    if (defaultValue.equals(strv)) {
                        selection = v;
                    }
                    // The default is recorded even when it is not enabled; apply then cannot find
                    // it and falls back to index 0.
                    return enabledConfigs.contains(strv);
                }).collect(Collectors.toList());
            }

            @Override
            public ConfigChangeAction apply(List<T> options) {
                // indexOf returns -1 for a default that is not among the options, and max turns
                // that into 0. If nothing matched, selection is null, so an enabled null option is
                // picked.
                return setSelectedIndex(Math.max(0, options.indexOf(selection)));
            }
        };
    }
}
